/*
 * Sign-up screen that builds a layout sized to the display and waits for the back or entry button.
 * On entry it requires a non-empty user ID and password, packs them with the invite number into a
 * SignUpItem and starts InquiryActivity for a result. That result closes the screen when its
 * status code is "0" and otherwise shows the returned message. onDestroy detaches the button
 * listeners before cleaning up the view.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import jp.quaverel.anicrit.apiitems.SignUpItem;
import jp.quaverel.anicrit.layout.AddAccountLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class AddAccountActivity extends Activity implements OnClickListener {

	private Tools tools = Tools.getInstance();
	
	private AddAccountLayout 	layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature request has to happen before setContentView, so it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 画面サイズの取得 */
		@SuppressWarnings("deprecation")
		Display dsp = getWindowManager().getDefaultDisplay();
		Point p = tools.getDisplaySize(dsp);
		
		layout = new AddAccountLayout(this, p);
		
		// 各アイテムへのハンドラ設定
		layout.getBackBtn().setOnClickListener(this);
		layout.getEntryBtn().setOnClickListener(this);
		
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so the layout's buttons must carry these Config ids
		// for either case to run.
		switch (v.getId()) {
		case Config.BUTTON_BACK:
			// 戻る
			finish();
			break;

		case Config.BUTTON_SIGNUP_ENTRY:
			// 登録ボタン
			if (layout.getLoginID().length() <= 0) {
				Toast.makeText(this, "ユーザーIDを入力してください", Toast.LENGTH_LONG).show();
				
			} else if (layout.getLoginPassword().length() <= 0) {
				Toast.makeText(this, "パスワードを入力してください", Toast.LENGTH_LONG).show();
				
			} else {
				// 登録処理起動（確認認証）
				Intent intent = new Intent(this, InquiryActivity.class);
				SignUpItem item = new SignUpItem();
				item.setUserId(layout.getLoginID());
				item.setPassword(layout.getLoginPassword());
				item.setInviteNo(layout.getInviteNo());
				// The item travels as an extra under this key, so the receiving activity must read
				// the same name.
				intent.putExtra("signup_item", item);
				// The result comes back under request code INQUIRY_SIGN_UP, which is the only code
				// onActivityResult handles.
				intent.putExtra("type", Config.INQUIRY_SIGN_UP);
				startActivityForResult(intent, Config.INQUIRY_SIGN_UP);				
			}
			break;
			

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		super.onActivityResult(request_code, result_code, data);
		switch (request_code) {
		case Config.INQUIRY_SIGN_UP:
			switch(result_code)
			{
			case RESULT_OK:
				// On success the reply is read back as a SignUpItem from the "data" extra.
				SignUpItem item = (SignUpItem)data.getExtras().get("data");
				// Status code "0" counts as a completed sign-up; any other code shows the server's
				// message and keeps the form open.
				if(item.getStatusCode().equals("0"))
				{
                	Toast.makeText(this, "登録完了しました。", Toast.LENGTH_LONG).show();
                	finish();
				}
				else
				{
                	Toast.makeText(this, item.getStatusMessage(), Toast.LENGTH_LONG).show();
				}
				break;
				
			default:
            	// Any result other than RESULT_OK, including a cancelled inquiry, shows the
            	// generic failure message.
            	Toast.makeText(this, "リクエストに失敗しました", Toast.LENGTH_LONG).show();
				break;
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(this.getClass().getName(), "onDestroy");
		// Listeners are cleared before the view cleanup so the buttons no longer point back to
		// this activity.
		layout.getBackBtn().setOnClickListener(null);
		layout.getEntryBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
