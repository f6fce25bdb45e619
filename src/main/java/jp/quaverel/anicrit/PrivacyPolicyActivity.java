/*
 * Shows a fixed privacy policy page in a full-screen layout without a title bar, and closes when
 * its back button is pressed. onCreate builds the layout from the measured display size, wires the
 * back button to this activity, gives the layout the page address, and only then installs it as
 * the content view. onDestroy detaches the listener before handing the layout to
 * Tools.cleanupView.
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

import jp.quaverel.anicrit.layout.PrivacyPolicyLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * プライバシーポリシーアクティビティクラス
 * 
 */
public class PrivacyPolicyActivity extends Activity implements OnClickListener {

    /** Toolsクラス */
    private Tools tools = Tools.getInstance();

    /** プライバシーポリシーレイアウトクラス */
    private PrivacyPolicyLayout layout;

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 初期化
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ウィンドウサイズをチェックする準備
        Display disp = getWindowManager().getDefaultDisplay();
        // The measured display size is passed to the layout constructor, so it is obtained before
        // the layout is built.
        Point point = tools.getDisplaySize(disp);

        // プライバシーポリシーレイアウトを設定
        layout = new PrivacyPolicyLayout(this, point);

        // 戻るボタンのリスナーを設定
        layout.getBackBtn().setOnClickListener(this);

        // プライバシーポリシーのURLを設定
        layout.setUrl("http://www.app-maker.example/privacypolicy/");

        // プライバシーポリシーを表示
        setContentView(layout);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Only a view whose id equals Config.BUTTON_BACK closes the screen; clicks from any other
        // view fall through to the empty default.
        switch (v.getId()) {

        // 戻るボタン
        case Config.BUTTON_BACK:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * タッチを使用不可にする
     */
    public void setTouchUnEnabled() {
        // Only the back button is affected, so the screen cannot be closed with it until
        // setTouchEnabled enables it again.
        layout.getBackBtn().setEnabled(false);
    }

    /**
     * タッチを使用可能にする
     */
    public void setTouchEnabled() {
        layout.getBackBtn().setEnabled(true);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        Log.e(getClass().getName(), "onDestroy");

        // 戻るボタンのリスナーを解放
        layout.getBackBtn().setOnClickListener(null);

        // レイアウトを解放
        Tools.cleanupView(layout);
        super.onDestroy();
    }
}
