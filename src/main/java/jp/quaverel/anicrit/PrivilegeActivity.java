/*
 * Shows the privilege (coupon) page in a title-less full-screen layout with a back button that
 * closes it. The page address comes from the coupon response held in the shared AnicritDatas
 * singleton. That response must already be present when onCreate runs, because its address is read
 * without a check. Setup follows a fixed order: measure the display, build the layout, wire the
 * button, set the address, then show it. Teardown detaches the listener and cleans up the layout
 * before super.onDestroy.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.layout.PrivilegeLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * アニ通特権(クーポン画面) Mainアクティビティクラス
 * 
 */
public class PrivilegeActivity extends Activity implements OnClickListener {

    /** Toolsクラス */
    private Tools tools = Tools.getInstance();

    /** アニクリ共有データ */
    private AnicritDatas datas = AnicritDatas.getInstance();

    /** アニ通特権レイアウトクラス */
    private PrivilegeLayout layout;

    /** プリファレンス */
    private SharedPreferences sharedPref;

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

        // プリファレンスを取得
        sharedPref = tools.getSharedPreferences(this);

        // ウィンドウサイズをチェックする準備
        Display disp = getWindowManager().getDefaultDisplay();
        // The display size is measured before the PrivilegeLayout is constructed, because the
        // constructor takes it as an argument.
        Point point = tools.getDisplaySize(disp);

        // 特権レイアウトを設定
        layout = new PrivilegeLayout(this, point);

        // 戻るボタンのリスナーを設定
        layout.getBackBtn().setOnClickListener(this);

        // 特権ページのURLを設定
        layout.setUrl(datas.getCouponRes().getUrl());

        // 特権ページを表示
        setContentView(layout);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Back button clicks, identified by Config.BUTTON_BACK, end the activity; finish() leads
        // to onDestroy, where the listener is released.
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
        // The back button's listener is cleared first, so the button no longer references this
        // activity. The layout then goes to Tools.cleanupView before the superclass teardown.
        Log.e(getClass().getName(), "onDestroy");

        // 戻るボタンのリスナーを解放
        layout.getBackBtn().setOnClickListener(null);

        // レイアウトを解放
        Tools.cleanupView(layout);
        super.onDestroy();
    }
}
