/*
 * Lets the user post a review. When the post button is pressed, the rating control and body text
 * field are read from the layout and packed into a ReviewItem together with the login token from
 * preferences. The item is sent through a ReviewAsyncTask, which runs apart from the click. The
 * back button simply closes the screen. Listeners on both buttons are set in onCreate and cleared
 * again in onDestroy.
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
import android.view.Window;

import jp.quaverel.anicrit.apiitems.ReviewItem;
import jp.quaverel.anicrit.asynctask.ReviewAsyncTask;
import jp.quaverel.anicrit.layout.ReviewLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * レビュー画面用 アクティビティクラス
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ReviewActivity extends Activity implements View.OnClickListener {

    /** Toolsクラス */
    private Tools tools = Tools.getInstance();

    /** プリファレンス */
    private SharedPreferences sharedPref;

    /** 共通レイアウト */
    private ReviewLayout layout;

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初期化
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初期化
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // プリファレンスの初期化
        sharedPref = tools.getSharedPreferences(this);

        // 画面サイズ取得
        Display disp = this.getWindowManager().getDefaultDisplay();
        Point point = tools.getDisplaySize(disp);

        // レイアウト設定クラス
        layout = new ReviewLayout(this, point);

        // ボタン等のリスナを設定
        layout.getBackBtn().setOnClickListener(this);
        layout.getEntryBtn().setOnClickListener(this);

        // init
        this.setContentView(layout);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch (v.getId()) {
        // 戻るボタン
        case Config.BUTTON_BACK:
            finish();
            break;
        // 投稿ボタン
        case Config.BUTTON_EVENT_EDIT:
            // Each click builds a new ReviewItem, so pressing post twice starts two independent
            // submissions.
            ReviewItem item = new ReviewItem();
            // The token is read under the "token" key; when no token is stored, an empty string is
            // sent.
            item.setToken(sharedPref.getString("token", ""));
            // The float rating is cast to int, which drops any fraction: a rating of 3.5 is sent
            // as 3.
            item.setRate((int) layout.getEvaluation().getRating());
            item.setBody(layout.getBodyText().getText().toString());
            // The activity is passed as both of the task's first two constructor arguments. The
            // task runs asynchronously, so onClick returns before the review is sent.
            new ReviewAsyncTask(
                    ReviewActivity.this, 
                    ReviewActivity.this, 
                    item).execute("Param1");
            break;
        default:
            break;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result from another activity is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        Log.e(getClass().getName(), "onDestroy");

        // レイアウトのリスナーを解除
        layout.getBackBtn().setOnClickListener(null);
        layout.getEntryBtn().setOnClickListener(null);

        // レイアウトを解放
        Tools.cleanupView(layout);
        super.onDestroy();
    }
}
