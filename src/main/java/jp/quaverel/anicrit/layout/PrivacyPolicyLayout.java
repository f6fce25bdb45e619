/*
 * Shows the privacy policy page in a WebView under a header that has a back button and previous
 * and next arrows. The arrows are handled here through onClick, which steps through the WebView's
 * history. The back button is only exposed through getBackBtn. Nothing loads until a caller passes
 * an address to setUrl.
 */
package jp.quaverel.anicrit.layout;

import android.annotation.SuppressLint;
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
 * Suppresses the lint warning for the literal "/data/data/" path used as the cache location below.
 */
@SuppressLint("SdCardPath")
public class PrivacyPolicyLayout extends LinearLayout implements View.OnClickListener{
	private Tools oTools = Tools.getInstance();
	
	private WebView webView;
	private Button back_btn,prev,next;
	
	public PrivacyPolicyLayout(Context context,Point oSize) {
		super(context);
		oTools.setContext(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		//ヘッダー
		Header oHeader = new Header(context,"プライバシーポリシー",oSize);
			back_btn = new Button(context);
				back_btn.setBackgroundResource(R.drawable.back_btn);
				LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(Config.HEADER_BUTTON_WIDTH),oTools.d2p(Config.HEADER_BUTTON_HEIGHT));
				back_btn.setLayoutParams(back_btn_lp);
				back_btn.setId(Config.BUTTON_BACK);
				oHeader.setLeftBtn(back_btn);
			// Both arrows are passed to setRightBtn, prev first and then next, and each has this
			// layout as its click listener. The right margins of 32dp and 16dp set the spacing
			// between them.
			prev = new Button(context);
				prev.setBackgroundResource(R.drawable.arrow_left);
				LinearLayout.LayoutParams prev_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(16),oTools.d2p(20));
				prev_btn_lp.setMargins(0, 0, oTools.d2p(32), 0);
				prev.setLayoutParams(prev_btn_lp);
				prev.setId(Config.BUTTON_PREV);
				prev.setOnClickListener(this);
				oHeader.setRightBtn(prev);
			next = new Button(context);
				next.setBackgroundResource(R.drawable.arrow_right);
				LinearLayout.LayoutParams next_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(16),oTools.d2p(20));
				next_btn_lp.setMargins(0, 0, oTools.d2p(16), 0);
				next.setLayoutParams(next_btn_lp);
				next.setId(Config.BUTTON_NEXT);
				next.setOnClickListener(this);
				oHeader.setRightBtn(next);
		addView(oHeader);
		
		//WebView
		webView = new WebView(context);
		// AnicritWebClient handles page navigation, and the plain WebChromeClient lets JavaScript
		// dialogs and similar browser UI work.
		webView.setWebViewClient(new AnicritWebClient(context));
		webView.setWebChromeClient(new WebChromeClient());
		// Turns on JavaScript, storage, caching and file access. Wide viewport together with
		// overview mode scales the page to fit the screen width, and built-in zoom lets the user
		// zoom afterwards.
		WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        // The cache path is built from the package name, so the package "a.b" gives
        // "/data/data/a.b/cache".
        setting.setAppCachePath("/data/data/" + context.getPackageName() + "/cache");
        setting.setAppCacheEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		addView(webView);
	}

	public Button getBackBtn(){
		return back_btn;
	}
	
	public void setUrl(String url){
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// Only the two arrow ids are handled. The canGoBack and canGoForward checks make a tap do
		// nothing at either end of the history.
		switch(v.getId()){
			case Config.BUTTON_PREV:
				if(webView.canGoBack())
				webView.goBack();
				break;
			case Config.BUTTON_NEXT:
				if(webView.canGoForward())
				webView.goForward();
				break;
		}
	}
	
	
}
