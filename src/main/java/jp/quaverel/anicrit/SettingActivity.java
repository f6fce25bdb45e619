/*
 * Runs the settings screen. Two switches store their states per user in SharedPreferences, and
 * other entries open the bug report, review, privacy policy and user agreement screens, show a
 * version dialog, or log out after confirmation. Each per-user key is the stored user_sex number,
 * then the stored user_id, then a suffix, so switch values saved for one account are not read for
 * another. onCreate restores both switch states before attaching listeners, and onCheckedChanged
 * writes each change back. onDestroy detaches every listener attached in onCreate before cleaning
 * up the layout.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.layout.SettingLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * 設定用環境画面 アクティビティクラス
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener,
        OnCheckedChangeListener {

    /** Toolsクラス */
    private Tools tools = Tools.getInstance();

    /** プリファレンス */
    private SharedPreferences sharedPref;

    /** 共通レイアウト */
    private SettingLayout layout;

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初期化
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ウィンドウサイズをチェックする準備
        Display disp = this.getWindowManager().getDefaultDisplay();
        Point point = tools.getDisplaySize(disp);

        // プリファレンスの初期化
        sharedPref = tools.getSharedPreferences(this);

        // レイアウト設定クラス
        layout = new SettingLayout(this, point);

        // 保存された設定を復元
        layout.setCalendarDispBtn(sharedPref.getBoolean(
                String.valueOf(sharedPref.getInt("user_sex", 0))
                        + sharedPref.getString("user_id", "") + "_dispCalendar", true));
        // Keys are built as String.valueOf(user_sex) + user_id + suffix; with user_sex 1 and
        // user_id "abc" the top-set key is "1abc_topsetUse". An unset key falls back to false
        // here, and to true for the calendar display setting above.
        layout.setTopsetBtn(sharedPref.getBoolean(
                String.valueOf(sharedPref.getInt("user_sex", 0))
                        + sharedPref.getString("user_id", "") + "_topsetUse", false));

        // スイッチのリスナーを設定
        layout.getCalendarDsipBtn().setOnCheckedChangeListener(this);
        // Both switch listeners, this one and the calendar one above, are attached only after the
        // switches are restored. Any change fired while restoring therefore reaches no handler
        // here, writes no preferences and opens no top-set notice.
        layout.getTopSetBtn().setOnCheckedChangeListener(this);

        // ボタン等のリスナを設定
        layout.getBackBtn().setOnClickListener(this);
        layout.getBugReports().setOnClickListener(this);
        layout.getReview().setOnClickListener(this);
        layout.getPrivacyPolicy().setOnClickListener(this);
        layout.getUserAgreement().setOnClickListener(this);
        layout.getVersionInfo().setOnClickListener(this);
        layout.getLogout().setOnClickListener(this);

        // init
        this.setContentView(layout);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        Log.e(getClass().getName(), "onClick()");
        Intent intent;
        // Each case matches a view id constant from Config. The four navigation entries start
        // their screens on top of this one without finishing it, so going back returns here.
        switch (v.getId()) {
        // 戻るボタン
        case Config.BUTTON_BACK:
            finish();
            break;
        // 不具合報告
        case Config.BUTTON_SETTING_BUG_REPORT:
            intent = new Intent(this, BugReportsActivity.class);
            startActivity(intent);
            break;
        // レビュー
        case Config.BUTTON_SETTING_REVIEW:
            intent = new Intent(this, ReviewActivity.class);
            startActivity(intent);
            break;
        // プライバシーポリシー
        case Config.BUTTON_SETTING_PRIVACY_POLICY:
            intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
            break;
        // 利用規約
        case Config.BUTTON_SETTING_USER_AGREEMENT:
            intent = new Intent(this, UserAgreementActivity.class);
            startActivity(intent);
            break;
        // バージョン情報
        case Config.BUTTON_SETTING_VERSION_INFO:
            // The version dialog's OK listener is empty; pressing OK or cancelling just dismisses
            // the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Anicirt for Android VER.1.0");
            dialog.setCancelable(true);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            dialog.show();
            break;
        // ログアウト
        case Config.BUTTON_SETTING_LOGOUT:
            AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
            logoutDialog.setMessage("ログアウトしますか？");
            logoutDialog.setCancelable(true);
            // Confirming clears the shared AnicritDatas data, blanks the stored login value for
            // the current user, commits, and closes settings. Pressing "いいえ" or cancelling leaves
            // everything unchanged.
            logoutDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // 共有データを削除
                    AnicritDatas datas = AnicritDatas.getInstance();
                    datas.clear();

                    // プリファレンスに保存されていたログイン情報を削除
                    sharedPref = tools.getSharedPreferences(SettingActivity.this);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // The _login key is built from the user_sex and user_id still in preferences,
                    // e.g. "1abc_login". Only its value is set to an empty string; user_sex,
                    // user_id and the two switch settings are kept.
                    editor.putString(
                            String.valueOf(sharedPref.getInt("user_sex", 0))
                                    + sharedPref.getString("user_id", "") + "_login", "");

                    // commit writes synchronously, so the change is stored before finish() closes
                    // the screen.
                    editor.commit();
                    finish();
                }
            });
            logoutDialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            logoutDialog.show();
            break;
        default:
            break;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(
     * android.widget.CompoundButton, boolean)
     */
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        Log.e(getClass().getName(), "onCheckedChanged()");

        // プリファレンスの編集を開始
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (v.getId()) {
        case Config.BUTTON_SETTING_CALENDAR_DISP:
            // カレンダー表示設定
            Log.e(getClass().getName(), "calendarChanged : " + isChecked);
            editor.putBoolean(
                    String.valueOf(sharedPref.getInt("user_sex", 0))
                            + sharedPref.getString("user_id", "") + "_dispCalendar", isChecked);
            break;
        case Config.BUTTON_SETTING_TOPSET:
            // トップセット使用設定
            editor.putBoolean(
                    String.valueOf(sharedPref.getInt("user_sex", 0))
                            + sharedPref.getString("user_id", "") + "_topsetUse", isChecked);
            // The notice appears only when top-set is turned on; turning it off just saves false.
            if (isChecked) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("設定はアルバムから選択しておこなってください。");
                dialog.setCancelable(true);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                dialog.show();
            }
            break;
        default:
            break;
        }
        // 設定を保存
        editor.commit();
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        // Every listener attached in onCreate, seven click listeners and two checked-change
        // listeners, is removed here. The layout then goes to Tools.cleanupView, followed by the
        // superclass teardown.
        Log.e(getClass().getName(), "onDestroy");

        // レイアウトのリスナーを解除
        layout.getBackBtn().setOnClickListener(null);
        layout.getCalendarDsipBtn().setOnCheckedChangeListener(null);
        layout.getTopSetBtn().setOnCheckedChangeListener(null);
        layout.getBugReports().setOnClickListener(null);
        layout.getReview().setOnClickListener(null);
        layout.getPrivacyPolicy().setOnClickListener(null);
        layout.getUserAgreement().setOnClickListener(null);
        layout.getVersionInfo().setOnClickListener(null);
        layout.getLogout().setOnClickListener(null);

        // レイアウトを解放
        Tools.cleanupView(layout);
        super.onDestroy();
    }

}
