/*
 * Steers link handling in a WebView. Links whose path ends in .pdf are queued with the system
 * DownloadManager, and every other link is loaded in the same WebView. onLoadResource and
 * onPageFinished share the loginCookie field, copying the cookie read for the most recently loaded
 * resource back onto the finished page's URL.
 */
package jp.quaverel.anicrit.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AnicritWebClient extends WebViewClient {

    private Context context;

    /**
     * Overwritten on every resource load, so it holds the cookie of whichever URL loaded last.
     */
    private String loginCookie;

    public AnicritWebClient(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadResource(WebView wv, String url) {
        CookieManager cMgr = CookieManager.getInstance();
        loginCookie = cMgr.getCookie(url);
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        CookieManager cMgr = CookieManager.getInstance();
        cMgr.setCookie(url, loginCookie);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // mailto: などパスを持たないURIではgetPath()がnullになる
        String path = uri.getPath();
        if (path != null && path.endsWith(".pdf")) {
            Toast.makeText(context, "ダウンロード中...", Toast.LENGTH_LONG).show();
            DownloadFile(uri);
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView not to load the URL itself, so the loadUrl call above
        // is the only navigation for non-PDF links.
        return true;
    }

    public void DownloadFile(Uri uri) {
        String filename = "";
        // The file name is the last path segment: "/docs/a.pdf" splits into "", "docs", "a.pdf"
        // and yields "a.pdf".
        String[] paths = uri.getPath().split("/");
        filename = paths[paths.length - 1];
        //PDF用のDownloadManagerを作成
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //ダウンロード先の指定（今回は、Environment.DIRECTORY_DOWNLOADSで指定）
        request.setDestinationInExternalFilesDir(context.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS,
                "/" + filename);
        //ダウンロード中とダウンロード完了後に表示するタイトルの設定
        request.setTitle(filename);
        //ダウンロードを許可するネットワークを指定
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //PDFと認識させる
        request.setMimeType("application/pdf");
        //DownloadManagerを取得してAndroidにダウンロードをキューイング
        DownloadManager dlm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dlm.enqueue(request);

    }
}
