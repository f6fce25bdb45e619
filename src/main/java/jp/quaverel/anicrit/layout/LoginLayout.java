/*
 * Builds the login screen as one centered vertical column inside a ScrollView. The column holds
 * the logo, a two-choice sex selector, ID and password fields, the login button, a password
 * reminder link and the account creation button. No listeners are attached here: the owner gets
 * each control through the getters, tells them apart by their Config ids, reads the typed text
 * with getLoginID and getLoginPassword, and can hide or show the whole screen with displayGone and
 * displayVisible.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class LoginLayout extends LinearLayout {
	private Button      facebook_auth_btn;
    private EditText    login_id;
    private EditText    login_passwd;
    private RadioGroup  select_sex;
    private ScrollView  sv;
    private TextView    passwd_remainder;

    private Tools       tools = Tools.getInstance();

    private Button     login_btn;
    private Button     add_account_btn;
    private int        MP    = LayoutParams.MATCH_PARENT;
    private int        WC    = LayoutParams.WRAP_CONTENT;

    public LoginLayout(Context context) {
        super(context);
        tools.setContext(context);

        // One 276x46 dp size is shared by both text fields and both main buttons, so they line up
        // in the column.
        int width  = tools.d2p(276);
        int height = tools.d2p(46);

        LinearLayout.LayoutParams title_logo_lp;

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        sv = new ScrollView(context);
        LinearLayout.LayoutParams sv_lp = new LinearLayout.LayoutParams(MP, WC);
        // Weight 1 lets the ScrollView, the only child of this layout, take all the height left
        // over, so the form scrolls when the keyboard or a small screen leaves too little room.
        sv_lp.weight = 1.0f;
        sv.setLayoutParams(sv_lp);

        LinearLayout sv_layout = new LinearLayout(context);
        sv_layout.setGravity(Gravity.CENTER_HORIZONTAL);
        sv_layout.setOrientation(LinearLayout.VERTICAL);

		/////////////////////////////////////////////////////////////////////////////////
		// ロゴ
		/////////////////////////////////////////////////////////////////////////////////
        ImageView title_logo = new ImageView(context);
        title_logo_lp = new LinearLayout.LayoutParams(MP, WC);
        title_logo_lp.setMargins(0, tools.d2p(65f), 0, 0);
        title_logo.setImageResource(R.drawable.login_logo);
        title_logo.setLayoutParams(title_logo_lp);
        sv_layout.addView(title_logo);

        // The horizontal box only wraps the RadioGroup so that the group can be centered with a 25
        // dp gap below the logo.
        LinearLayout select_sex_box = new LinearLayout(context);
        select_sex_box.setOrientation(LinearLayout.HORIZONTAL);
        select_sex_box.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams select_sex_box_lp = new LinearLayout.LayoutParams(MP, WC);
		select_sex_box_lp.setMargins(0, tools.d2p(25f), 0, 0);
        select_sex_box.setLayoutParams(select_sex_box_lp);

        select_sex = new RadioGroup(context);
        LinearLayout.LayoutParams select_sex_lp = new LinearLayout.LayoutParams(MP, WC);
        select_sex_lp.setMargins(0, 0, 0, 0);
        select_sex.setLayoutParams(select_sex_lp);
        select_sex.setOrientation(RadioGroup.HORIZONTAL);
        select_sex.setGravity(Gravity.CENTER_HORIZONTAL);

        select_sex_box.addView(select_sex);

        RadioButton sex_man = new RadioButton(context);
        sex_man.setButtonDrawable(R.drawable.add_account_man);
        LinearLayout.LayoutParams sex_man_lp
			= new LinearLayout.LayoutParams(tools.d2p(80f), tools.d2p(80f));
        sex_man.setLayoutParams(sex_man_lp);
        // Ids 0 and 1 are what getCheckedRadioButtonId on getSelectSex reports. This button starts
        // checked, so the reported id is 0 until the user picks the other one.
        sex_man.setId(0);
        sex_man.setSelected(true);
        sex_man.setChecked(true);
        select_sex.addView(sex_man);

        RadioButton sex_woman = new RadioButton(context);
        sex_woman.setButtonDrawable(R.drawable.add_account_woman);
        LinearLayout.LayoutParams sex_woman_lp
            = new LinearLayout.LayoutParams(tools.d2p(80f), tools.d2p(80f));
        sex_woman.setLayoutParams(sex_woman_lp);
        // No setChecked call here; the RadioGroup unchecks sex_man automatically when this one is
        // chosen, keeping exactly one checked.
        sex_woman.setId(1);
        select_sex.addView(sex_woman);

        sv_layout.addView(select_sex_box);

		/////////////////////////////////////////////////////////////////////////////////
		// ログインID用フォーム
		/////////////////////////////////////////////////////////////////////////////////
        login_id = new EditText(context);
        LinearLayout.LayoutParams login_id_lp = new LinearLayout.LayoutParams(width, height);
		login_id_lp.setMargins(tools.d2p(20f), tools.d2p(10f), tools.d2p(20f), 0);
		login_id.setLayoutParams(login_id_lp);
        login_id.setHint(R.string.login_id_hint);
        // Plain text input with no autocomplete or email variation; the ID is read back as typed
        // through getLoginID.
        login_id.setInputType(InputType.TYPE_CLASS_TEXT);
        login_id.setTextSize(12f);
        sv_layout.addView(login_id);

		/////////////////////////////////////////////////////////////////////////////////
		// パスワード用フォーム
		/////////////////////////////////////////////////////////////////////////////////
        login_passwd = new EditText(context);
        LinearLayout.LayoutParams login_passwd_lp = new LinearLayout.LayoutParams(width, height);
		login_passwd_lp.setMargins(tools.d2p(20f), tools.d2p(10f), tools.d2p(20f), 0);
		login_passwd.setLayoutParams(login_passwd_lp);
        // The password variation masks the typed characters, and it only takes effect when
        // combined with TYPE_CLASS_TEXT as it is here.
        login_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        login_passwd.setHint(R.string.login_passwd_hint);
        login_passwd.setTextSize(12f);
		sv_layout.addView(login_passwd);

		/////////////////////////////////////////////////////////////////////////////////
		// ログインボタン
		/////////////////////////////////////////////////////////////////////////////////
		login_btn = new Button(context);
		login_btn.setBackgroundResource(R.drawable.login_btn);
		LinearLayout.LayoutParams login_btn_lp = new LinearLayout.LayoutParams(width, height);
		login_btn_lp.setMargins(tools.d2p(20f), tools.d2p(10f), tools.d2p(20f), 0);
        login_btn.setId(Config.BUTTON_LOGIN);
		login_btn.setLayoutParams(login_btn_lp);
		sv_layout.addView(login_btn);

		/////////////////////////////////////////////////////////////////////////////////
		// パスワードリマインダーへのリンク
		/////////////////////////////////////////////////////////////////////////////////
		passwd_remainder = new TextView(context);
		passwd_remainder.setText("パスワードを忘れた方はこちら");
		passwd_remainder.setTextColor(0xFF1565C0);
		passwd_remainder.setPadding(0, tools.d2p(10f), 0, 0);
		// The reminder link is a TextView made clickable so that the owner can attach a listener
		// to it like a button and look it up by Config.BUTTON_PASSWORD_REMAINDER.
		passwd_remainder.setId(Config.BUTTON_PASSWORD_REMAINDER);
		passwd_remainder.setClickable(true);
		sv_layout.addView(passwd_remainder);

		/////////////////////////////////////////////////////////////////////////////////
		// アカウント作成ボタン
		/////////////////////////////////////////////////////////////////////////////////
		add_account_btn = new Button(context);
		add_account_btn.setBackgroundResource(R.drawable.add_account_btn);
		LinearLayout.LayoutParams add_account_btn_lp = new LinearLayout.LayoutParams(width, height);
		// A 30 dp top margin instead of the 10 dp used above sets the account creation button
		// apart from the login group.
		add_account_btn_lp.setMargins(tools.d2p(20f), tools.d2p(30f), tools.d2p(20f), 0);
        add_account_btn.setId(Config.BUTTON_ADD_ACCOUNT);
		add_account_btn.setLayoutParams(add_account_btn_lp);
		sv_layout.addView(add_account_btn);

        // A ScrollView accepts only one direct child, so every control goes into sv_layout first
        // and only sv_layout is added.
        sv.addView(sv_layout);
        addView(sv);
    }

    /**
     * 性別選択フォームのグループを返します
     */
    public RadioGroup getSelectSex() {
        return select_sex;
    }

	/**
	 * ログインボタンを返します
	 */
	public Button getLoginBtn() {
		return login_btn;
	}

	/**
	 * アカウント作成ボタンを返します
	 */
	public Button getAddAccountBtn() {
		return add_account_btn;
	}

	/**
	 * FacebookAPI認証ボタンを返します
	 */
	public Button getFacebookBtn() {
		return facebook_auth_btn;
	}

    /**
     * ログインID用フォームを公開します
     */
    public EditText getLoginIDEditor() {
        return login_id;
    }

	/**
	 * パスワード用フォームを公開します
	 */
	public EditText getLoginPasswordEditor() {
		return login_passwd;
	}

    /**
     * ScrollViewを取得します
     */
    public ScrollView getScrollView() {
        return sv;
    }

	public String getLoginID() {
		// Returns the current field contents as typed, with no trimming; an empty field gives an
		// empty string.
		return login_id.getText().toString();
	}

	public String getLoginPassword() {
		return login_passwd.getText().toString();
	}

    /**
     * パスワード忘れを返します
     */
    public TextView getPasswordRemainder() {
        return passwd_remainder;
    }

    /**
     * 該当ビューを消します
     */
    public void displayGone() {
        // GONE removes the layout from measurement as well as from sight, so it takes no space
        // until displayVisible is called.
        setVisibility(View.GONE);
    }

    /**
     * 該当ビューを表示させます
     */
    public void displayVisible() {
        setVisibility(View.VISIBLE);
    }
}
