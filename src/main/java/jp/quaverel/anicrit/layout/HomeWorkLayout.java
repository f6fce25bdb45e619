/*
 * Builds a vertical screen with a header on top and a WebView filling the rest. The header holds a
 * back button on the left and previous/next arrow buttons on the right. The constructor wires only
 * the arrows to this object's onClick, which steps the WebView through its own history instead of
 * loading new addresses. The back button gets no listener here; the owner fetches it with
 * getBackBtn. Nothing is shown until setUrl is called, and the context passed in must be an
 * Activity because the constructor casts it.
 */
package jp.quaverel.anicrit.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.AnicritWebClient;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * Silences the lint warning about the hardcoded "/data/data/" path that the app cache setting
 * below is built from.
 */
@SuppressLint("SdCardPath")
public class HomeWorkLayout extends LinearLayout implements View.OnClickListener {
    private Button  next;
    private Button  prev;

    private int     MP      = LayoutParams.MATCH_PARENT;
    private int     WC      = LayoutParams.WRAP_CONTENT;

    /**
     * Shared Tools instance; the constructor calls setContext on it before any of the d2p sizing
     * calls.
     */
    private Tools   tools   = Tools.getInstance();

    private WebView webView;

    private Activity mActivity;

    private Button back_btn;

    public HomeWorkLayout(Context context, Point size) {
        super(context);
        // The cast throws ClassCastException if this layout is built from a non-Activity context,
        // such as the application context.
        mActivity = (Activity) context;
        tools.setContext(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams base_lp = new LinearLayout.LayoutParams(MP, MP);
        setLayoutParams(base_lp);

        Header header = new Header(context, "宿題一覧", 2, 2, 2, size);

        // 戻るボタン
        back_btn = new Button(context);
        back_btn.setBackgroundResource(R.drawable.back_btn);
        LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(WC, WC);

        back_btn.setLayoutParams(back_btn_lp);
        // The Config.BUTTON_BACK id lets whoever attaches a listener tell this button apart by id.
        back_btn.setId(Config.BUTTON_BACK);
        header.setLeftBtn(back_btn);

            prev = new Button(context);
            prev.setBackgroundResource(R.drawable.arrow_left);

            // Both arrows are sized 16x20 through d2p; prev gets a 32 right margin and next only
            // 16, so the gap between the two arrows is wider than the gap to the edge.
            LinearLayout.LayoutParams prev_btn_lp = new LinearLayout.LayoutParams(tools.d2p(16f),
                                                                                  tools.d2p(20f));
            prev_btn_lp.setMargins(0, 0, tools.d2p(32f), 0);

            prev.setLayoutParams(prev_btn_lp);
            prev.setId(Config.BUTTON_PREV);
            // Only prev and next get this object as their listener, so onClick never sees the back
            // button.
            prev.setOnClickListener(this);

            header.setRightBtn(prev);

            next = new Button(context);
            next.setBackgroundResource(R.drawable.arrow_right);

            LinearLayout.LayoutParams next_btn_lp = new LinearLayout.LayoutParams(tools.d2p(16f),
                                                                                  tools.d2p(20f));
            next_btn_lp.setMargins(0, 0, tools.d2p(16f), 0);

            next.setLayoutParams(next_btn_lp);
            next.setId(Config.BUTTON_NEXT);
            next.setOnClickListener(this);

            header.setRightBtn(next);


        addView(header);

        webView = new WebView(context);
        webView.setWebViewClient(new AnicritWebClient(mActivity));

        webView.setWebChromeClient(new WebChromeClient());

        WebSettings setting = webView.getSettings();

        // JavaScript, script-opened windows, DOM storage and the database API are all switched on
        // so that pages relying on them work inside this view.
        setting.setJavaScriptEnabled(true);

        setting.setGeolocationEnabled(true);

        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setLoadsImagesAutomatically(true);

        // HTML5のDatabase Storage APIを有効にするか否かです。
        setting.setDatabaseEnabled(true);

        setting.setDomStorageEnabled(true);

        /** キャッシュ **/
        setting.setAppCachePath("/data/data/" + context.getPackageName() + "/cache");

        setting.setAppCacheEnabled(true);

        setting.setAllowFileAccess(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        addView(webView);
    }

    /**
     * 戻るボタンを返します
     * @return {Button} 戻るボタン
     */
    public Button getBackBtn() {
        return back_btn;
    }

    /**
     * 表示するURLをセットします
     * @param url 表示させるURL
     */
    public void setUrl(String url) {
        // Each page loaded here or reached through a link adds to the WebView history that the
        // prev/next buttons walk.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids assigned in the constructor; ids other than the two arrows fall
        // through and do nothing.
        switch(v.getId()) {
            case Config.BUTTON_PREV: // 過去の宿題
                // The canGoBack guard makes a tap on the first page of the history a no-op;
                // canGoForward does the same at the newest page.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            break;
            case Config.BUTTON_NEXT: // 次回の宿題
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            break;
        }
    }
}
