/*
 * Shows the terms-of-use screen. onCreate measures the default display, builds a
 * UserAgreementLayout sized to it, sends its back button's clicks to this activity and loads a
 * fixed terms page into it. Tapping back finishes the activity. setTouchUnEnabled and
 * setTouchEnabled switch that button off and on, and onDestroy detaches the listener before
 * handing the layout to Tools.cleanupView.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import jp.quaverel.anicrit.layout.UserAgreementLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * 利用規約 Activity
 */
public class UserAgreementActivity extends Activity implements OnClickListener
{
	/** ツール群 */
	private Tools tools = Tools.getInstance();

	/** レイアウト */
	private UserAgreementLayout layout;

	/**
	 * Activity生成時
	 * 
	 * @param savedInstanceState 保存された直前の状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView below, since Android only accepts window feature requests
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = tools.getDisplaySize(display);

		layout = new UserAgreementLayout(this, size);
		layout.getBackBtn().setOnClickListener(this);

		/* Load data */
		layout.setUrl("https://www.app-site.example/terms.php");

		setContentView(layout);
	}

	/**
	 * 画面押下時
	 * 
	 * @param v 押された部品
	 */
	@Override
	public void onClick(View v)
	{
		// Only Config.BUTTON_BACK is acted on; a click from any other id falls to default and does
		// nothing.
		switch(v.getId())
		{
		// 戻るボタン
		case Config.BUTTON_BACK:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * UIをロックする
	 */
	public void setTouchUnEnabled()
	{
		layout.getBackBtn().setEnabled(false);
	}

	/**
	 * UIのロックを解除する
	 */
	public void setTouchEnabled()
	{
		layout.getBackBtn().setEnabled(true);
	}

	@Override
	protected void onDestroy()
	{
		Log.e(this.getClass().getName(), "onDestroy");
		// The listener is cleared before cleanup so the destroyed layout no longer refers back to
		// this activity.
		layout.getBackBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
