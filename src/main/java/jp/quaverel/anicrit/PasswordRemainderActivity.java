/*
 * Shows the password reminder form and handles its send button. A tap only shows a toast saying
 * the mail was sent, and onDestroy detaches the listener and cleans up the layout.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import jp.quaverel.anicrit.layout.PasswordRemainderLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * パスワードリマインダー Activity
 *
 */

public class PasswordRemainderActivity extends Activity implements View.OnClickListener{
	private PasswordRemainderLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* ActionBar(TitleBar) Delete */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* パスワードリマインダー画面 */
		layout = new PasswordRemainderLayout(this);
		// The activity itself is the listener and dispatches by view id against
		// Config.BUTTON_SEND_MAIL.
		layout.getSendMailBtn().setOnClickListener(this);
		 /* Layoutセット REMINDER */
	    setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case Config.BUTTON_SEND_MAIL :
			/* 送信ボタンのイベント処理 */
			// TODO SEND TO MAIL
			Toast.makeText(this, "メールを送信しました", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.e(this.getClass().getName(),"onDestroy");
		// The listener is detached before the layout is passed to Tools.cleanupView.
		layout.getSendMailBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
