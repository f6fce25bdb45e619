/*
 * Shows a web page under a header whose left slot holds a back button and whose right slot
 * receives two arrow buttons that step through the WebView's history. The constructor builds the
 * header, configures the WebView and stacks the two vertically; setUrl then loads a page. This
 * object is the click listener for both arrows and routes them by id in onClick, while the back
 * button gets no listener here and reaches the caller through getBackBtn.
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
 * Silences the lint warning about the literal /data/data/ path used for the app cache below.
 */
@SuppressLint("SdCardPath")
public class UserAgreementLayout extends LinearLayout implements View.OnClickListener {

	private WebView webView;
	private Button back_btn;
	private Button next;
	private Button prev;
	private Tools tools = Tools.getInstance();
	
	public UserAgreementLayout(Context context, Point display_size) {
		super(context);

		tools.setContext(context);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// ヘッダ表示
		Header header = new Header(context, "利用規約",display_size);
		// 戻るボタン作成
		back_btn = new Button(context);
		//リソース画像設定
		back_btn.setBackgroundResource(R.drawable.back_btn);
		// 戻るボタンサイズ
		LayoutParams back_btn_lp = new LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		//戻るボタンにレイアウトの設定
		back_btn.setLayoutParams(back_btn_lp);
		//戻るボタンにIDを設定
		back_btn.setId(Config.BUTTON_BACK);
		//戻るボタンを表示する
		header.setLeftBtn(back_btn);
		
		// Prevボタン作成
		prev = new Button(context);

		//リソース画像設定
		prev.setBackgroundResource(R.drawable.arrow_left);
		
		//Prevボタンサイズ
		LayoutParams prev_btn_lp = new LayoutParams(tools.d2p(16),tools.d2p(20));
		// Prev gets a right margin of tools.d2p(32), while next below gets tools.d2p(16).
		prev_btn_lp.setMargins(0, 0, tools.d2p(32), 0);
		
		//Prevボタンにレイアウトの設定
		prev.setLayoutParams(prev_btn_lp);
		//Prevボタンにイベントを設定
		prev.setId(Config.BUTTON_PREV);
		// Taps arrive in onClick below, which tells prev from next by the id set above.
		prev.setOnClickListener(this);
		
		//Prevボタンを表示する
		header.setRightBtn(prev);
		
		// Nextボタン作成
		next = new Button(context);
		
		//リソース画像設定
		next.setBackgroundResource(R.drawable.arrow_right);
		
		//Nextボタンサイズ
		LayoutParams next_btn_lp = new LayoutParams(tools.d2p(16),tools.d2p(20));
		next_btn_lp.setMargins(0, 0, tools.d2p(16), 0);
		
		//Nextボタンにレイアウトの設定
		next.setLayoutParams(next_btn_lp);
		//Nextボタンにイベントを設定
		next.setId(Config.BUTTON_NEXT);
		next.setOnClickListener(this);
		
		//Nextボタンを表示する
		header.setRightBtn(next);
		
		addView(header);
		
		// Added after the header, so it sits beneath it in the vertical stack.
		webView = new WebView(context);
		
		//WebViewClient設定
		webView.setWebViewClient(new AnicritWebClient(context));
		
		//WebChromeClient
		webView.setWebChromeClient(new WebChromeClient());
		
		//設定
		WebSettings setting = webView.getSettings();
		// JavaScript を有効にする
        setting.setJavaScriptEnabled(true);

        setting.setGeolocationEnabled(true);

        // JavaScript の window.open を許可
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 画像を自動ロードする
        setting.setLoadsImagesAutomatically(true);

        // データベースの有効化
        setting.setDatabaseEnabled(true);

        // DOM Storage の有効化
        setting.setDomStorageEnabled(true);

        // The path is built from the package name; for example, a package a.b gives
        // /data/data/a.b/cache.
        setting.setAppCachePath("/data/data/" + context.getPackageName() + "/cache");

        setting.setAppCacheEnabled(true);

        setting.setAllowFileAccess(true);

        setting.setUseWideViewPort(true);

        setting.setLoadWithOverviewMode(true);

        setting.setBuiltInZoomControls(true);

        setting.setUseWideViewPort(true);

        setting.setLoadWithOverviewMode(true);

        setting.setBuiltInZoomControls(true);

        setting.setCacheMode(WebSettings.LOAD_DEFAULT); 
        
		addView(webView);
		
	}
	
	public Button getBackBtn(){
		return back_btn;
	}
	
	/**
	 * The page loaded here starts the history that the prev and next arrows walk through.
	 */
	public void setUrl(String url){
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the two arrow ids leads to no action.
		switch(v.getId()){
		case Config.BUTTON_PREV: // 戻るボタン
			// On the first page canGoBack is false and the tap does nothing; the canGoForward
			// check covers the newest page the same way.
			if(webView.canGoBack()){
				webView.goBack();
			}
			break;
		case Config.BUTTON_NEXT: // 進むボタン
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		}
	}

}
