/*
 * Builds the new-account screen as a vertical layout: a header with a back button, then a
 * scrolling column holding a logo, three text fields (login id, password, invite code) and an
 * entry button. The caller gets both buttons through getters and reads the typed values as strings
 * through the three text getters.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Point;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class AddAccountLayout extends LinearLayout{
	/**
	 * Shorthand for the LayoutParams size constants, used to keep the view-building calls short.
	 */
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private Tools tools;
	
	/** Button */
	private Button back_btn;
	private Button entry_btn;
	
	/** EditText */
	private EditText login_id;
	private EditText login_passwd;
	private EditText invite_no;
	
	public AddAccountLayout(Context context, Point display_size) {
		super(context);
		// Tools is a shared instance obtained through getInstance, and it is given this context
		// before the tools.d2p sizing calls that follow.
		tools = Tools.getInstance();
		tools.setContext(context);
		
		// One width and height shared by the three fields and the entry button, so all four line
		// up in a column of equal size.
		int item_width = tools.d2p(276);
		int item_height = tools.d2p(50);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Header header = new Header(context,"新規登録",display_size);
		/** Back_button */
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		// Config.BUTTON_BACK is the same id the back button gets in every layout of this package.
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);

		this.addView(header);

		/**
		 *	以下スクロールさせたい領域 
		 */
		ScrollView sv = new ScrollView(context);
		LinearLayout.LayoutParams sv_lp = new LinearLayout.LayoutParams(MP,WC);
		// A weight of 1 with a WRAP_CONTENT height makes the scroll view take whatever height the
		// header leaves, so its content scrolls when it is taller than that space.
		sv_lp.weight = 1;
		sv.setLayoutParams(sv_lp);
		/** レイアウト余白調整用 LinearLayout  */
		LinearLayout sv_layout = new LinearLayout(context);
		sv_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		sv_layout.setOrientation(LinearLayout.VERTICAL);
		/** ロゴ表示 */
		ImageView title_logo = new ImageView(context);
		LinearLayout.LayoutParams title_logo_lp = new LinearLayout.LayoutParams(MP, WC);
		title_logo_lp.setMargins(0, tools.d2p(20), 0, 0);
		title_logo.setImageResource(R.drawable.login_logo);
		title_logo.setLayoutParams(title_logo_lp);
		sv_layout.addView(title_logo);
		/** ログインID入力用EditText */
		login_id = new EditText(context);
		LinearLayout.LayoutParams login_id_lp = new LinearLayout.LayoutParams(item_width,item_height);
		login_id_lp.setMargins(0, tools.d2p(10), 0, 0);
		login_id.setLayoutParams(login_id_lp);
		login_id.setHint(R.string.login_id_hint);
		login_id.setInputType(InputType.TYPE_CLASS_TEXT);
		login_id.setTextSize(12);
		sv_layout.addView(login_id);
		/** ログインパスワード入力用EditText */
		login_passwd = new EditText(context);
		LinearLayout.LayoutParams login_passwd_lp = new LinearLayout.LayoutParams(item_width,item_height);
		login_passwd_lp.setMargins(0, tools.d2p(10), 0, 0);
		login_passwd.setLayoutParams(login_passwd_lp);
		// The password variation only takes effect combined with TYPE_CLASS_TEXT, and it masks the
		// typed characters.
		login_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		login_passwd.setHint(R.string.login_passwd_hint);
		login_passwd.setTextSize(12);
		sv_layout.addView(login_passwd);
		/** 招待コード入力用EditText */
		invite_no = new EditText(context);
		LinearLayout.LayoutParams invite_no_lp = new LinearLayout.LayoutParams(item_width,item_height);
		invite_no_lp.setMargins(0, tools.d2p(10), 0, 0);
		invite_no.setLayoutParams(invite_no_lp);
		invite_no.setHint(R.string.invite_no_hint);
		invite_no.setInputType(InputType.TYPE_CLASS_TEXT);
		invite_no.setTextSize(12);
		sv_layout.addView(invite_no);
		/** 申請ボタン */
		entry_btn = new Button(context);
		entry_btn.setBackgroundResource(R.drawable.apply_btn);
		LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(item_width, item_height);
		entry_btn_lp.setMargins(tools.d2p(20), tools.d2p(10), tools.d2p(20), 0);
		entry_btn.setLayoutParams(entry_btn_lp);
		entry_btn.setId(Config.BUTTON_SIGNUP_ENTRY);
		sv_layout.addView(entry_btn);
		
		sv.addView(sv_layout);
		this.addView(sv);
	}
	public Button getBackBtn(){
		return back_btn;
	}
	public Button getEntryBtn(){
		return entry_btn;
	}
	/**
	 * Each call reads the field's current text; an empty field gives "" rather than null.
	 */
	public String getLoginID(){
		return login_id.getText().toString();
	}
	public String getLoginPassword(){
		return login_passwd.getText().toString();
	}
	public String getInviteNo(){
		return invite_no.getText().toString();
	}
}
