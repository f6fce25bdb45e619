/*
 * Builds a centered vertical password-reissue screen with a logo, an explanation text, an email
 * field and a send button. Nothing here attaches a listener or checks the address: the owner
 * handles the button, found through getSendMailBtn or by Config.BUTTON_SEND_MAIL, and reads the
 * typed address with getEMail.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PasswordRemainderLayout extends LinearLayout {
	private Button   send_mail_btn;
	private EditText email;
	private Tools    tools       = Tools.getInstance();
	private int      MP          = LayoutParams.MATCH_PARENT;
	private int      WC          = LayoutParams.WRAP_CONTENT;

	public PasswordRemainderLayout(Context context) {
		super(context);
		tools.setContext(context);

	    LinearLayout.LayoutParams title_logo_lp;

		// The 276x50 dp size is shared by the email field and the send button.
		int width  = tools.d2p(276);
		int height = tools.d2p(50);

		// Gravity CENTER on the root centers the column both ways, so the 130 dp top margin on the
		// explanation text pushes it down from the logo.
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		ImageView title_logo = new ImageView(context);
		title_logo_lp = new LinearLayout.LayoutParams(MP, WC);
		title_logo.setImageResource(R.drawable.login_logo);
		title_logo.setLayoutParams(title_logo_lp);
		addView(title_logo);

		TextView password_remainder_info = new TextView(context);
		LinearLayout.LayoutParams password_remainder_info_lp = new LinearLayout.LayoutParams(width, WC);
		password_remainder_info_lp.setMargins(tools.d2p(20), tools.d2p(130), tools.d2p(20), 0);
		password_remainder_info.setLayoutParams(password_remainder_info_lp);
		password_remainder_info.setText("入力されたメールアドレスにパスワード再発行メールを送信します。");
		password_remainder_info.setTextSize(18f);
		addView(password_remainder_info);

		email = new EditText(context);
		LinearLayout.LayoutParams email_lp = new LinearLayout.LayoutParams(width, height);
		email_lp.setMargins(tools.d2p(20), tools.d2p(50), tools.d2p(20), 0);
		email.setLayoutParams(email_lp);
		email.setHint(R.string.mail_address_hint);
		email.setTextSize(12f);
		addView(email);

		send_mail_btn = new Button(context);
		send_mail_btn.setText("メールを送信");
		send_mail_btn.setTextSize(12f);
		LinearLayout.LayoutParams login_btn_lp = new LinearLayout.LayoutParams(width, height);
		login_btn_lp.setMargins(tools.d2p(20), tools.d2p(30), tools.d2p(20), 0);
		// Config.BUTTON_SEND_MAIL lets the owner identify this button by id in a shared click
		// handler.
		send_mail_btn.setId(Config.BUTTON_SEND_MAIL);
		send_mail_btn.setLayoutParams(login_btn_lp);
		addView(send_mail_btn);
	}

	/**
	 * 入力したメールアドレスを取得します
	 */
	public String getEMail() {
		// Returns the field contents exactly as typed, with no trimming or format check, and an
		// empty string when nothing has been entered.
		return email.getText().toString();
	}

	/**
	 * メール送信ボタンを取得します
	 */
	public Button getSendMailBtn() {
		return send_mail_btn;
	}
}
