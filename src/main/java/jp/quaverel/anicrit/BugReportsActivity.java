/*
 * Bug report form that sizes its layout to the display and sends the report in the background. On
 * the matching button id it copies the summary and body text into a BugReportItem together with
 * the token saved in shared preferences. It then hands the item to BugReportsAsyncTask. The back
 * button just finishes the activity, and onDestroy detaches listeners and cleans up the view.
 */
package jp.quaverel.anicrit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import jp.quaverel.anicrit.apiitems.BugReportItem;
import jp.quaverel.anicrit.asynctask.BugReportsAsyncTask;
import jp.quaverel.anicrit.layout.BugReportsLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

@SuppressLint("SimpleDateFormat")
public class BugReportsActivity extends Activity implements OnClickListener {

	private Tools tools = Tools.getInstance();
	
	private BugReportsLayout 	layout;
	private SharedPreferences sharedPref;
	
	//***************************************************************************************
	// 主な動作
	//  ・コンストラクタ 		onCreate()
	//  ・ライフサイクルの終了	onDestroy()
	//***************************************************************************************
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Preferences are kept so the token can be read at click time rather than at startup.
		sharedPref = tools.getSharedPreferences(this);
		
		/* 画面サイズの取得 */
		@SuppressWarnings("deprecation")
		Display dsp = getWindowManager().getDefaultDisplay();
		Point p = tools.getDisplaySize(dsp);
		
		layout = new BugReportsLayout(this, p);
		
		// 各アイテムへのハンドラ設定
		layout.getBackBtn().setOnClickListener(this);
		layout.getEntryBtn().setOnClickListener(this);
		
		setContentView(layout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case Config.BUTTON_BACK:
			// 戻る
			finish();
			break;

		// Sending starts only when the clicked view's id is BUTTON_EVENT_EDIT.
		case Config.BUTTON_EVENT_EDIT:
			// 登録ボタン
			{
				BugReportItem item   = new BugReportItem();

				// 各種パラメータの取得・設定
				item.setToken(sharedPref.getString("token", ""));
				
				item.setSummary(layout.getSummaryText().getText().toString());
				item.setBody   (layout.getBodyText().getText().toString());

				// 通信開始
				BugReportsAsyncTask asyncTask = new BugReportsAsyncTask(this, this, item);
				asyncTask.execute("Param1");
			}
			break;
			

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		// Only delegates; no result is handled here.
		super.onActivityResult(request_code, result_code, data);
	}

	@Override
	protected void onDestroy() {
		Log.e(this.getClass().getName(), "onDestroy");
		// Detaching the click listeners first leaves the buttons with no reference back to this
		// activity once it is destroyed.
		layout.getBackBtn().setOnClickListener(null);
		layout.getEntryBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
