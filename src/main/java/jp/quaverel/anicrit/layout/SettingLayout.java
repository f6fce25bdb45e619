/*
 * Builds a settings screen as a vertical stack: a header holding a back button, two rows pairing a
 * title with a toggle, then six rows pairing a title with a right arrow, every row but the last
 * followed by a thin gray divider. Everything is assembled in the constructor, which also reads
 * shared preferences once to decide whether the calendar row and its divider are hidden. The
 * toggles start unchecked, and the caller applies their real state through setCalendarDispBtn and
 * setTopsetBtn. No listener is set here; the getters hand out the back button, toggles and
 * clickable rows so the caller can attach them.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class SettingLayout extends LinearLayout {

	/**
	 * Shorthands for LayoutParams.WRAP_CONTENT and MATCH_PARENT, used when sizing the rows below.
	 */
	private int WC = LayoutParams.WRAP_CONTENT;
	private int MP = LayoutParams.MATCH_PARENT;
	/**
	 * Shared instance from Tools.getInstance; every size in this layout passes through its d2p
	 * method.
	 */
	private Tools tools = Tools.getInstance();
	private Button back_btn;
	private ToggleButton calendar_disp_btn;
	private ToggleButton topset_btn;
	/**
	 * The clickable rows are kept as fields only so the getters at the end can return them.
	 */
	private LinearLayout bug_reports_line;
	private LinearLayout review_line;
	private LinearLayout privacy_policy_line;
	private LinearLayout user_agreement_line;
	private LinearLayout version_info_line;
	private LinearLayout logout_line;
	/**
	 * Read once in the constructor and not used after construction.
	 */
	private SharedPreferences sharedPref;

	public SettingLayout(Context context, Point display_size) {
		super(context);

		// Tools is given this context before any of its other methods are called below, including
		// d2p and getSharedPreferences.
		tools.setContext(context);
		setOrientation(LinearLayout.VERTICAL);

		// ヘッダ表示
		Header header = new Header(context, "設定", display_size);
		// 戻るボタン作成
		back_btn = new Button(context);
		// リソース画像設定
		back_btn.setBackgroundResource(R.drawable.back_btn);
		// 戻るボタンサイズ
		LayoutParams back_btn_lp = new LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		//戻るボタンにレイアウトの設定
		back_btn.setLayoutParams(back_btn_lp);
		//戻るボタンにIDを設定
		back_btn.setId(Config.BUTTON_BACK);
		// 戻るボタンを表示する
		header.setLeftBtn(back_btn);

		// The header is added first, so it sits at the top of the vertical stack.
		addView(header);

		// 境界線のレイアウト
		LayoutParams back_btn_border_lp = new LayoutParams(MP,
				tools.d2p(1));
		// One params object for the dividers: full width, height tools.d2p(1) and a margin of
		// tools.d2p(5) on every side. The same instance is passed to all seven dividers, so
		// changing it changes each of them.
		back_btn_border_lp
				.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
		
		// カレンダー表示行作成
		LinearLayout calendar_disp_line = new LinearLayout(context);
		LayoutParams calendar_disp_line_lp = new LayoutParams(MP,
				WC);
		calendar_disp_line.setLayoutParams(calendar_disp_line_lp);
		calendar_disp_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10), tools.d2p(10));
		calendar_disp_line.setOrientation(LinearLayout.HORIZONTAL);
		// Centering keeps the title and toggle together as one block in the middle of the row.
		calendar_disp_line.setGravity(Gravity.CENTER);
		calendar_disp_line.setBackgroundResource(R.drawable.setting_selector);

		TextView calendar_disp_title = new TextView(context);

		// Title width 236 plus toggle width 54 gives 290, the same total as 278 plus 12 in the
		// arrow rows, so toggles and arrows line up at the right edge of a block of the same
		// width.
		LayoutParams calendar_disp_title_lp = new LayoutParams(tools.d2p(236), WC);
		calendar_disp_title.setLayoutParams(calendar_disp_title_lp);
		calendar_disp_title.setText(R.string.pref_calendar_disp);
		calendar_disp_line.addView(calendar_disp_title);

		calendar_disp_btn = new ToggleButton(context);
		// The Config id tags the toggle so a handler that receives it can tell it apart by getId.
		calendar_disp_btn.setId(Config.BUTTON_SETTING_CALENDAR_DISP);
		calendar_disp_btn.setBackgroundResource(R.drawable.toggle_btn);
		
		LayoutParams calendar_disp_btn_lp = new LayoutParams(tools.d2p(54), tools.d2p(20));
		calendar_disp_btn.setLayoutParams(calendar_disp_btn_lp);
		calendar_disp_btn.setTextOn("");
		calendar_disp_btn.setTextOff("");
		// Starts unchecked because the stored setting is not read here; the caller must call
		// setCalendarDispBtn after construction to show the real state.
		calendar_disp_btn.setChecked(false);
		calendar_disp_line.addView(calendar_disp_btn);

		addView(calendar_disp_line);
		
		// 境界線作成
		LinearLayout border1 = new LinearLayout(context);
		// Reuses the shared divider params built above.
		border1.setLayoutParams(back_btn_border_lp);
		border1.setBackgroundColor(Color.GRAY);
		addView(border1);
		// カレンダー表示行作成ここまで
		
		//共有設定読み込み
		sharedPref = tools.getSharedPreferences(context);
		// The key joins the stored user_sex int, the user_id string and the suffix _topType; for
		// example, user_sex 2 and user_id abc give the key 2abc_topType. Only a stored value of
		// exactly "1" hides the row; an absent key returns the default, which does not equal "1",
		// so the row stays visible.
		if (sharedPref
				.getString(Integer.toString(sharedPref.getInt("user_sex", 0))+sharedPref.getString("user_id", "")+ "_topType", "")
				.equals("1")) {
			// GONE rather than removal: the row and its toggle still exist and the calendar toggle
			// getter and setter still work, but the row takes up no space.
			calendar_disp_line.setVisibility(View.GONE);
			border1.setVisibility(View.GONE);
		}
		
		// Top設定表示行作成
		LinearLayout topset_line = new LinearLayout(context);
		LayoutParams topset_line_lp = new LayoutParams(MP,
				WC);
		topset_line.setLayoutParams(topset_line_lp);
		topset_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10), tools.d2p(10));
		topset_line.setOrientation(LinearLayout.HORIZONTAL);
		topset_line.setGravity(Gravity.CENTER);
		topset_line.setBackgroundResource(R.drawable.setting_selector);

		TextView topset_title = new TextView(context);

		LayoutParams topset_title_lp = new LayoutParams(tools.d2p(236), WC);
		topset_title.setLayoutParams(topset_title_lp);
		topset_title.setText(R.string.pref_topset);
		topset_line.addView(topset_title);

		// Built the same way as the calendar toggle; its checked state is supplied by the caller
		// through setTopsetBtn.
		topset_btn = new ToggleButton(context);
		topset_btn.setBackgroundResource(R.drawable.toggle_btn);
		topset_btn.setId(Config.BUTTON_SETTING_TOPSET);
		LayoutParams topset_btn_lp = new LayoutParams(tools.d2p(54), tools.d2p(20));
		topset_btn.setLayoutParams(topset_btn_lp);
		topset_btn.setTextOn("");
		topset_btn.setTextOff("");
		// Unchecked until the caller applies the stored value with setTopsetBtn.
		topset_btn.setChecked(false);
		topset_line.addView(topset_btn);

		addView(topset_line);
		
		//境界線作成
		LinearLayout border2 = new LinearLayout(context);
		border2.setLayoutParams(back_btn_border_lp);
		border2.setBackgroundColor(Color.GRAY);
		addView(border2);
		// Top設定表示行作成ここまで
				
		// 不具合報告行作成
		bug_reports_line = new LinearLayout(context);
		LayoutParams bug_reports_line_lp = new LayoutParams(MP, WC);
		bug_reports_line.setLayoutParams(bug_reports_line_lp);

		// The row itself carries the id and is what getBugReports returns, so the whole row is the
		// tap target rather than its title or arrow.
		bug_reports_line.setId(Config.BUTTON_SETTING_BUG_REPORT);
		bug_reports_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10),
				tools.d2p(10));
		bug_reports_line.setOrientation(LinearLayout.HORIZONTAL);
		bug_reports_line.setGravity(Gravity.CENTER);
		bug_reports_line.setBackgroundResource(R.drawable.setting_selector);
		// A LinearLayout does not take presses by default; marking it clickable lets a listener
		// attached through the getter fire.
		bug_reports_line.setClickable(true);

		TextView bug_reports_title = new TextView(context);

		// Wider than the toggle-row titles because the arrow beside it is only 12 wide: 278 + 12 =
		// 290.
		LayoutParams bug_reports_title_lp = new LayoutParams(tools.d2p(278), WC);
		bug_reports_title.setLayoutParams(bug_reports_title_lp);
		bug_reports_title.setText(R.string.pref_bug_reports);
		bug_reports_line.addView(bug_reports_title);

		ImageView bug_reports_arrow_right = new ImageView(context);
		bug_reports_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		// The arrow is neither clickable nor given an id, so a tap on it is handled by the row.
		LayoutParams bug_reports_arrow_right_lp = new LayoutParams(tools.d2p(12), tools.d2p(20));
		bug_reports_arrow_right.setLayoutParams(bug_reports_arrow_right_lp);
		bug_reports_line.addView(bug_reports_arrow_right);

		addView(bug_reports_line);

		LinearLayout border3 = new LinearLayout(context);
		border3.setLayoutParams(back_btn_border_lp);
		border3.setBackgroundColor(Color.GRAY);
		addView(border3);
		// 不具合報告行作成ここまで

		// レビュー行作成
		review_line = new LinearLayout(context);
		LayoutParams review_line_lp = new LayoutParams(MP, WC);
		review_line.setLayoutParams(review_line_lp);

		// Same structure as the bug report row; only the id and the text differ.
		review_line.setId(Config.BUTTON_SETTING_REVIEW);
		review_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10),
				tools.d2p(10));
		review_line.setOrientation(LinearLayout.HORIZONTAL);
		review_line.setGravity(Gravity.CENTER);
		review_line.setBackgroundResource(R.drawable.setting_selector);
		review_line.setClickable(true);

		TextView review_title = new TextView(context);

		LayoutParams review_title_lp = new LayoutParams(tools.d2p(278), WC);
		review_title.setLayoutParams(review_title_lp);
		review_title.setText(R.string.pref_review);
		review_line.addView(review_title);

		ImageView review_arrow_right = new ImageView(context);
		review_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		LayoutParams review_arrow_right_lp = new LayoutParams(tools.d2p(12), tools.d2p(20));
		review_arrow_right.setLayoutParams(review_arrow_right_lp);
		review_line.addView(review_arrow_right);

		addView(review_line);

		LinearLayout border4 = new LinearLayout(context);
		border4.setLayoutParams(back_btn_border_lp);
		border4.setBackgroundColor(Color.GRAY);
		addView(border4);
		// レビュー行作成ここまで

		// プライバシーポリシー行作成
		privacy_policy_line = new LinearLayout(context);
		LayoutParams privacy_policy_line_lp = new LayoutParams(MP, WC);
		privacy_policy_line.setLayoutParams(privacy_policy_line_lp);

		// Same pattern again: the row carries the id, the title and arrow are plain children.
		privacy_policy_line.setId(Config.BUTTON_SETTING_PRIVACY_POLICY);
		privacy_policy_line.setPadding(tools.d2p(10), tools.d2p(10),
				tools.d2p(10), tools.d2p(10));
		privacy_policy_line.setOrientation(LinearLayout.HORIZONTAL);
		privacy_policy_line.setGravity(Gravity.CENTER);
		privacy_policy_line.setBackgroundResource(R.drawable.setting_selector);
		privacy_policy_line.setClickable(true);

		TextView privacy_policy_title = new TextView(context);

		LayoutParams privacy_policy_title_lp = new LayoutParams(tools.d2p(278), WC);
		privacy_policy_title.setLayoutParams(privacy_policy_title_lp);
		privacy_policy_title.setText(R.string.pref_privacy_policy);
		privacy_policy_line.addView(privacy_policy_title);

		ImageView privacy_policy_arrow_right = new ImageView(context);
		privacy_policy_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		LayoutParams privacy_policy_arrow_right_lp = new LayoutParams(tools.d2p(12), tools.d2p(20));
		privacy_policy_arrow_right.setLayoutParams(privacy_policy_arrow_right_lp);
		privacy_policy_line.addView(privacy_policy_arrow_right);

		addView(privacy_policy_line);

		LinearLayout border5 = new LinearLayout(context);
		border5.setLayoutParams(back_btn_border_lp);
		border5.setBackgroundColor(Color.GRAY);
		addView(border5);
		// プライバシーポリシー行作成ここまで

		// 利用規約行作成
		user_agreement_line = new LinearLayout(context);
		LayoutParams user_agreement_line_lp = new LayoutParams(MP, WC);
		user_agreement_line.setLayoutParams(user_agreement_line_lp);

		// The id is what distinguishes this row from its identical siblings when it reaches a
		// click handler.
		user_agreement_line.setId(Config.BUTTON_SETTING_USER_AGREEMENT);
		user_agreement_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10),
				tools.d2p(10));
		user_agreement_line.setOrientation(LinearLayout.HORIZONTAL);
		user_agreement_line.setGravity(Gravity.CENTER);
		user_agreement_line.setBackgroundResource(R.drawable.setting_selector);
		user_agreement_line.setClickable(true);

		TextView user_agreement_title = new TextView(context);

		LayoutParams user_agreement_title_lp = new LayoutParams(
				tools.d2p(278), WC);
		user_agreement_title.setLayoutParams(user_agreement_title_lp);
		user_agreement_title.setText(R.string.pref_user_agreement);
		user_agreement_line.addView(user_agreement_title);

		ImageView user_agreement_arrow_right = new ImageView(context);
		user_agreement_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		LayoutParams user_agreement_arrow_right_lp = new LayoutParams(tools.d2p(12),
				tools.d2p(20));
		user_agreement_arrow_right.setLayoutParams(user_agreement_arrow_right_lp);
		user_agreement_line.addView(user_agreement_arrow_right);

		addView(user_agreement_line);

		LinearLayout border6 = new LinearLayout(context);
		border6.setLayoutParams(back_btn_border_lp);
		border6.setBackgroundColor(Color.GRAY);
		addView(border6);
		// 利用規約行作成ここまで

		// バージョン情報行作成
		version_info_line = new LinearLayout(context);
		LayoutParams version_info_line_lp = new LayoutParams(MP,
				WC);
		version_info_line.setLayoutParams(version_info_line_lp);

		// Built like the rows above, with its own Config id.
		version_info_line.setId(Config.BUTTON_SETTING_VERSION_INFO);
		version_info_line.setPadding(tools.d2p(10), tools.d2p(10), tools.d2p(10),
				tools.d2p(10));
		version_info_line.setOrientation(LinearLayout.HORIZONTAL);
		version_info_line.setGravity(Gravity.CENTER);
		version_info_line.setBackgroundResource(R.drawable.setting_selector);
		version_info_line.setClickable(true);

		TextView version_info_title = new TextView(context);

		LayoutParams version_info_title_lp = new LayoutParams(
				tools.d2p(278), WC);
		version_info_title.setLayoutParams(version_info_title_lp);
		version_info_title.setText(R.string.pref_version_info);
		version_info_line.addView(version_info_title);

		ImageView version_arrow_right = new ImageView(context);
		version_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		LayoutParams version_arrow_right_lp = new LayoutParams(tools.d2p(12), tools.d2p(20));
		version_arrow_right.setLayoutParams(version_arrow_right_lp);
		version_info_line.addView(version_arrow_right);

		addView(version_info_line);

		LinearLayout border7 = new LinearLayout(context);
		border7.setLayoutParams(back_btn_border_lp);
		border7.setBackgroundColor(Color.GRAY);
		addView(border7);
		// バージョン情報行作成ここまで
		
		//ログアウト行作成
		logout_line = new LinearLayout(context);
		LayoutParams logout_line_lp = new LayoutParams(MP, WC);
		logout_line.setLayoutParams(version_info_line_lp);

		// The logout row follows the same row pattern with its own id.
		logout_line.setId(Config.BUTTON_SETTING_LOGOUT);
		logout_line.setPadding(tools.d2p(10), tools.d2p(10),
				tools.d2p(10), tools.d2p(10));
		logout_line.setOrientation(LinearLayout.HORIZONTAL);
		logout_line.setGravity(Gravity.CENTER);
		logout_line.setBackgroundResource(R.drawable.setting_selector);
		logout_line.setClickable(true);

		TextView logout_title = new TextView(context);

		LayoutParams logout_title_lp = new LayoutParams(
				tools.d2p(278), WC);
		logout_title.setLayoutParams(logout_title_lp);
		logout_title.setText(R.string.pref_logout);
		logout_line.addView(logout_title);

		ImageView logout_arrow_right = new ImageView(context);
		logout_arrow_right.setBackgroundResource(R.drawable.arrow_right);
		LayoutParams logout_arrow_right_lp = new LayoutParams(tools.d2p(12), tools.d2p(20));
		logout_arrow_right.setLayoutParams(logout_arrow_right_lp);
		logout_line.addView(logout_arrow_right);

		// Logout is the last row, so no divider is added after it.
		addView(logout_line);
		// ログアウト行作成ここまで

	}

	public void setCalendarDispBtn(boolean sw) {
		// Only changes the checked state; no preference is written here.
		calendar_disp_btn.setChecked(sw);
	}

	public void setTopsetBtn(boolean sw) {
		topset_btn.setChecked(sw);
	}

	// 戻るボタン取得
	public Button getBackBtn() {
		// Carries Config.BUTTON_BACK and has no listener in this class, so the caller attaches
		// one.
		return back_btn;
	}

	public ToggleButton getCalendarDsipBtn() {
		return calendar_disp_btn;
	}

	public ToggleButton getTopSetBtn() {
		return topset_btn;
	}

	/**
	 * Returns the same row instance on every call, the one built in the constructor.
	 */
	public LinearLayout getBugReports() {
		return bug_reports_line;
	}

	public LinearLayout getReview() {
		return review_line;
	}

	public LinearLayout getPrivacyPolicy() {
		return privacy_policy_line;
	}

	public LinearLayout getUserAgreement() {
		return user_agreement_line;
	}

	public LinearLayout getVersionInfo() {
		return version_info_line;
	}

	public LinearLayout getLogout() {
		return logout_line;
	}

}
