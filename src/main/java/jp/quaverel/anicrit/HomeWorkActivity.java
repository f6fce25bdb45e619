/*
 * Shows a screen built by HomeWorkLayout, loaded with the "url" extra from the launching intent,
 * and closes it when the back button is pressed. setTouchUnEnabled and setTouchEnabled switch that
 * back button off and on. onDestroy removes its listener before Tools.cleanupView tears down the
 * layout.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.quaverel.anicrit.layout.HomeWorkLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class HomeWorkActivity extends Activity implements View.OnClickListener {
	// layout
	private HomeWorkLayout layout;

	// tools
	private Tools tools = Tools.getInstance();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* WindowManagerのインスタンス取得 */
		WindowManager wm = getWindowManager();
		/* Displayのインスタンス取得 */
		Display disp = wm.getDefaultDisplay();
		/* 高さ・幅を取得し格納する */
		Point windowSize = tools.getDisplaySize(disp);

		Intent intent = getIntent();
		// The "url" extra is held in date and handed to the layout through setUrl.
		String date = intent.getStringExtra("url");

		String home_work_url = "http://www.app.example/todo/plist.php";
		Log.w("Config.URL", home_work_url);
		Log.w("got URL", date);

		// The layout is sized to the display, and back button clicks come to onClick.
		layout = new HomeWorkLayout(HomeWorkActivity.this, windowSize);
		layout.getBackBtn().setOnClickListener(this);

		layout.setUrl(date);

		setContentView(layout);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 戻るボタンが押された場合 */
		case Config.BUTTON_BACK:
			finish();
			break;
		}
	}

	/**
	 * Sets the touch un enabled.
	 */
	public void setTouchUnEnabled() {
		// Only the back button is disabled; the layout's other views are not touched.
		layout.getBackBtn().setEnabled(false);
	}

	/**
	 * Sets the touch enabled.
	 */
	public void setTouchEnabled() {
		layout.getBackBtn().setEnabled(true);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Log.e(getClass().getName(), "onDestroy");

		// The listener is cleared first so the button stops referring to this activity before the
		// layout is cleaned up.
		layout.getBackBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
