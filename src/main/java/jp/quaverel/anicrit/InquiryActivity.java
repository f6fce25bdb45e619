/*
 * Runs one API call per launch and hands the outcome back to the caller through setResult.
 * onCreate reads the int "type" extra, which picks a path from Config.PATH and decides how the
 * item in the extras is sent: as query parameters, as form fields, or as multipart parts. It then
 * shows a progress dialog with an abort button and starts a worker thread. That thread runs
 * httpRequestStart, which sends the request, parses a 200 body into json, and sets read_result. A
 * runnable posted back to the main thread turns thread, read_result and json into a result code
 * and intent, dismisses the dialog, and finishes. thread, read_result and json are shared between
 * the worker thread, the dialog's cancel listener and that runnable.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.apiitems.AlbumsItem;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.apiitems.EventsItem;
import jp.quaverel.anicrit.apiitems.ImageItem;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.apiitems.LoginItem;
import jp.quaverel.anicrit.apiitems.SignUpItem;
import jp.quaverel.anicrit.layout.TranslucentLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**********************************
 * 各種API問い合わせ処理を行うActivity
 **********************************/
public class InquiryActivity extends Activity implements Runnable {
    /**
     * Shared helper; it builds the progress dialog for each type and the result intent that is
     * returned on success.
     */
    private Tools tools = Tools.getInstance();
    /**
     * Shown at the end of onCreate and dismissed only by the runnable posted from run(), just
     * before finish().
     */
    private ProgressDialog dialog;            // 処理中にくるくるさせるダイアログ
    private Bitmap bmp;                        // 画像用変数
    private Toast toast;                    // トースター
    private TranslucentLayout layout;        // 透過レイアウト

    // 通信関連変数
    private Handler mHandler = new Handler();
    /**
     * Also works as a running flag. start() launches a worker only while it is null, and stop()
     * sets it back to null, which the posted runnable reads as a cancel.
     */
    private Thread thread;

    /**
     * Holds one of the literals "GET", "POST", "DELETE" or "POST_IMAGE", set in onCreate.
     * httpRequestStart compares it with ==, which matches only because both sides are the same
     * interned literals, so any new value must also be assigned as a literal.
     */
    private String requestType;
    /**
     * Written and read only inside httpRequestStart on the worker thread; it is reset to null
     * before each execute.
     */
    private HttpResponse httpResponse;
    /**
     * Holds the scheme, authority, path and, for GET and DELETE, the query. Its toString is the
     * full URL for every request type, including POSTs whose fields travel in the body.
     */
    private Uri.Builder uriBuilder;
    /**
     * 0 means the body was read and parsed, 99 means any failure, and 1 is set when the dialog is
     * cancelled. The worker thread writes it and the main-thread runnable reads it.
     */
    private int read_result = 0;
    // パラメータタイプ
    private int type = 0;

    // JSONパーサー
    private JsonParser json;

    // POSTメソッド用パラメータ保存用配列
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();

    // POSTメソッド画像ファイル用パラメータ
    private MultipartEntity multipart_entity;

    /*
     * 初回起動時のメインメソッド
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole request is set up here in order: read the type, build the URI and body, show
        // the dialog, and only then start the worker thread.
        super.onCreate(savedInstanceState);
        // タイトルは表示させない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which runs near the end of onCreate; otherwise the
        // window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明度対応のViewを作成
        layout = new TranslucentLayout(this);

        // インテントから値を取得
        Intent intent = getIntent();
        // A missing extra gives 0. The value indexes Config.PATH on the next lines, so a type
        // outside that array throws there, before the switch's default case can reject it.
        this.type = intent.getIntExtra("type", 0);

        // URIビルダを生成
        uriBuilder = new Uri.Builder();

        // Created for every type, but parts are added only in the add-photo case and it is sent
        // only when requestType is "POST_IMAGE".
        multipart_entity = new MultipartEntity();

        // URIパス
        uriBuilder.scheme("https");
        uriBuilder.authority("api.example");
        // Replaces any earlier path, so the chosen type alone decides the endpoint.
        uriBuilder.path(Config.PATH[this.type]); // パスを設定
        // パスタイプ別処理
        requestType = "GET";    // 初期値はGET
        // Each case casts a differently keyed extra ("signup_item", "login_item", "events_item",
        // "data", ...). A missing key gives null, and the first getter call then throws
        // NullPointerException. GET and DELETE cases append query parameters, while POST cases
        // fill post_params, which become a UTF-8 form body.
        switch (this.type) {
            case Config.INQUIRY_SIGN_UP:    // 通常ユーザ登録
                requestType = "POST";
                Bundle b = intent.getExtras();
                SignUpItem signup_item = (SignUpItem) b.get("signup_item");
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("userId", signup_item.getUserId()));
                post_params.add(new BasicNameValuePair("password", signup_item.getPassword()));
                post_params.add(new BasicNameValuePair("inviteToken", signup_item.getInviteNo()));
                break;
            // Sends gender as the decimal string of getSexId(), e.g. 2 becomes "2".
            case Config.INQUIRY_LOGIN:    // とりあえずユーザ登録
                requestType = "POST";
                b = intent.getExtras();
                LoginItem login_item = (LoginItem) b.get("login_item");
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("gender", Integer.toString(login_item.getSexId())));
                post_params.add(new BasicNameValuePair("userId", login_item.getUserId()));
                post_params.add(new BasicNameValuePair("password", login_item.getPassword()));
                break;
            // Year and month are passed through as the item's strings, without any conversion
            // here.
            case Config.INQUIRY_EVENTS:    // 月ごとのイベント取得
                b = intent.getExtras();
                EventsItem events_item = (EventsItem) b.get("events_item");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", events_item.getToken());
                uriBuilder.appendQueryParameter("year", events_item.getYear());
                uriBuilder.appendQueryParameter("month", events_item.getMonth());
                break;
            // Numeric fields (alert, alertDay, icon) are turned into decimal strings, while
            // imageId is already a string on EventItem.
            case Config.INQUIRY_ADD_EVENT: // イベント追加
                requestType = "POST";
                b = intent.getExtras();
                EventItem event_item = (EventItem) b.get("addevent_item");
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("token", event_item.getToken()));
                post_params.add(new BasicNameValuePair("eventType", event_item.getType()));
                post_params.add(new BasicNameValuePair("title", event_item.getTitle()));
                post_params.add(new BasicNameValuePair("place", event_item.getPlace()));
                post_params.add(new BasicNameValuePair("date", event_item.getDate()));
                post_params.add(new BasicNameValuePair("startTime", event_item.getFromTime()));
                post_params.add(new BasicNameValuePair("endTime", event_item.getToTime()));
                post_params.add(new BasicNameValuePair("alert", Integer.toString(event_item.getAlert())));
                post_params.add(new BasicNameValuePair("alertDay", Integer.toString(event_item.getAlertDay())));
                post_params.add(new BasicNameValuePair("alertTime", event_item.getAlertTime()));
                post_params.add(new BasicNameValuePair("icon", Integer.toString(event_item.getIcon())));
                post_params.add(new BasicNameValuePair("imageId", event_item.getImageId()));
                post_params.add(new BasicNameValuePair("comment", event_item.getComment()));
                break;
            case Config.INQUIRY_GET_EVENT: // 個別イベント取得
                b = intent.getExtras();
                EventItem get_event_item = (EventItem) b.get("data");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", get_event_item.getToken());
                uriBuilder.appendQueryParameter("eventId", get_event_item.getEventId());
                break;
            // Uses the same fields as the add-event case plus eventId, sent to the path chosen for
            // the edit type.
            case Config.INQUIRY_EDIT_EVENT: // イベント編集
                requestType = "POST";
                b = intent.getExtras();
                EventItem edit_event_item = (EventItem) b.get("editevent_item");
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("token", edit_event_item.getToken()));
                post_params.add(new BasicNameValuePair("eventId", edit_event_item.getEventId()));
                post_params.add(new BasicNameValuePair("eventType", edit_event_item.getType()));
                post_params.add(new BasicNameValuePair("title", edit_event_item.getTitle()));
                post_params.add(new BasicNameValuePair("place", edit_event_item.getPlace()));
                post_params.add(new BasicNameValuePair("date", edit_event_item.getDate()));
                post_params.add(new BasicNameValuePair("startTime", edit_event_item.getFromTime()));
                post_params.add(new BasicNameValuePair("endTime", edit_event_item.getToTime()));
                post_params.add(new BasicNameValuePair("alert", Integer.toString(edit_event_item.getAlert())));
                post_params.add(new BasicNameValuePair("alertDay", Integer.toString(edit_event_item.getAlertDay())));
                post_params.add(new BasicNameValuePair("alertTime", edit_event_item.getAlertTime()));
                post_params.add(new BasicNameValuePair("icon", Integer.toString(edit_event_item.getIcon())));
                post_params.add(new BasicNameValuePair("imageId", edit_event_item.getImageId()));
                post_params.add(new BasicNameValuePair("comment", edit_event_item.getComment()));
                break;
            // Builds exactly the same query as INQUIRY_EVENTS. Only the type differs, which
            // selects the path and how tools.getAPIIntent builds the result.
            case Config.INQUIRY_PREV_EVENTS:    // 月ごとのイベント（前月）取得
                b = intent.getExtras();
                EventsItem prev_events_item = (EventsItem) b.get("events_item");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", prev_events_item.getToken());
                uriBuilder.appendQueryParameter("year", prev_events_item.getYear());
                uriBuilder.appendQueryParameter("month", prev_events_item.getMonth());
                break;
            case Config.INQUIRY_NEXT_EVENTS:    // 月ごとのイベント（翌月）取得
                b = intent.getExtras();
                EventsItem next_events_item = (EventsItem) b.get("events_item");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", next_events_item.getToken());
                uriBuilder.appendQueryParameter("year", next_events_item.getYear());
                uriBuilder.appendQueryParameter("month", next_events_item.getMonth());
                break;
            case Config.INQUIRY_GET_PHOTOS: // 画像一覧
                b = intent.getExtras();
                ImagesItem get_images_item = (ImagesItem) b.get("data");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", get_images_item.getToken());
                break;
            // StringBody can throw UnsupportedEncodingException. If it does, the parts added so
            // far stay in the entity and the request is still sent with them.
            case Config.INQUIRY_ADD_PHOTO: // 画像追加
                requestType = "POST_IMAGE";
                b = intent.getExtras();
                ImageItem image_item = (ImageItem) b.get("image_item");
                // The file is not checked here. A missing or unreadable file shows up only while
                // execute writes the body, as an IOException that sets read_result to 99.
                File image = new File(image_item.getFileName());
                try {
                    multipart_entity.addPart("v", new StringBody(Config.API_VERSION));
                    multipart_entity.addPart("token", new StringBody(image_item.getToken()));
                    // The part is always labelled image/jpeg, whatever the file's real format.
                    multipart_entity.addPart("fileName", new FileBody(image, "image/jpeg"));
                    multipart_entity.addPart("title", new StringBody(image_item.getTitle()));
                    multipart_entity.addPart("comment", new StringBody(image_item.getComment()));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                break;
            case Config.INQUIRY_DELETE_PHOTO: // 画像削除
                // A DELETE request has no body, so its parameters go in the query.
                requestType = "DELETE";
                b = intent.getExtras();
                ImageItem del_image_item = (ImageItem) b.get("image_item");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", del_image_item.getToken());
                // ImageItem stores imageId as an int, so it is turned into a string here.
                uriBuilder.appendQueryParameter("imageId", Integer.toString(del_image_item.getImageId()));
                break;
            case Config.INQUIRY_GET_ALBUMS: // アルバム一覧
                b = intent.getExtras();
                AlbumsItem get_albums_item = (AlbumsItem) b.get("data");
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                uriBuilder.appendQueryParameter("token", get_albums_item.getToken());
                break;
            // finish() only schedules the close, so onCreate returns here: no dialog, no request.
            default:
                // Cancels a toast still held in the field before showing the new one.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                Toast.makeText(this, "無効なリクエストです", Toast.LENGTH_LONG).show();
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish();
                return;
        }
        // トークンを含むクエリは出力しない
        Log.e("checkURI", "URI = " + uriBuilder.build().buildUpon().clearQuery().toString());

        // アプリ情報
        PackageInfo packageInfo = null;
        // The lookup names this app's own package. If it fails, the exception is only printed and
        // versionCode stays at -1.
        try {
            packageInfo = getPackageManager().getPackageInfo("jp.quaverel.anicrit", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Stays -1 whenever packageInfo could not be read.
        int versionCode = -1;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }

        // ダイアログの作成
        dialog = tools.makeInquiryDialog(this, this.type);
        // ボタンの作成
        dialog.setButton(ProgressDialog.BUTTON2, "中止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling, rather than dismissing, is what triggers the OnCancelListener
                // registered next.
                dialog.cancel();
            }
        });
        // キャンセルイベント
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // stop() clears the thread, which the handler in run() reads as a cancel, whatever
                // read_result the request sets afterwards; it returns RESULT_CANCELED.
                read_result = 1;
                // Clears the thread field only; the request on the worker thread keeps running
                // until it ends on its own.
                stop();
            }
        });
        // Shown before the worker starts, so it is already visible for the whole request.
        dialog.show();

        // コンテンツ表示
        setContentView(layout);
        // 初期化
        init();
        // スレッド開始
        start();
    }

    /*
     * 初期化メソッド
     */
    public void init() {
        // Clears the thread field so the next start() creates a new worker.
        thread = null;
    }

    /*
     * スレッドを開始するメソッド
     */
    public void start() {
        // Stops a second call from launching a second concurrent request.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Runs on the worker thread. The request blocks here, and the outcome is posted to mHandler
     * because setResult, dismiss and finish belong on the main thread where the handler was
     * created.
     */
    @Override
    public void run() {
        // HTTPリクエストを送信する
        httpRequestStart();

        // メッセージの送信
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // A null thread means the dialog was cancelled, and that takes precedence: even a
                // request that finished with read_result 0 then reports case 1.
                switch (thread == null ? 1 : read_result) {
                    case 0: // 通信成功時
                        // オプションが99 = リターン値が必要な場合
                        if (type == Config.INQUIRY_TEST) {
                            // For INQUIRY_TEST without a bitmap, the JSON status message goes into
                            // the "RESULT_VAL" extra.
                            if (bmp == null) {
                                // ステータスコードを結果としてセット
                                Intent intent = new Intent();
                                intent.putExtra("RESULT_VAL", json.getStatusMsg());
                                // Here the result code is the API's own status code from the
                                // parsed JSON, not RESULT_OK.
                                setResult(Integer.valueOf(json.getStatusCode()), intent);
                            } else {
                                Intent intent = new Intent();
                                // With a bitmap set, no request was made (see httpRequestStart),
                                // so only RESULT_OK is returned.
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            // 結果のインテントを作成する
                            Intent intent = tools.getAPIIntent(type, json);
                            // 結果をセットする
                            setResult(RESULT_OK, intent);
                        }
                        break;
                    case 1: // キャンセル
                        // No intent is attached, so the caller gets null data.
                        setResult(RESULT_CANCELED);
                        break;
                    default: // 通信失敗時
                        // 99 is the code the caller sees for any network, HTTP status or parse
                        // failure.
                        setResult(99);
                        break;
                }
                // Dismissed before finish() so the dialog's window is not left attached to a
                // finishing activity.
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Builds the request for requestType, executes it synchronously, and records the outcome in
     * read_result and json. Only status 200 with a readable body counts as success; every other
     * path sets 99. It must run off the main thread, and it is called from run().
     */
    public void httpRequestStart() {
        // 読み込みのスタート

        Log.e(getClass().getName(), "checkRun HttpRequestStart");
        // クライアントオブジェクトを作成する
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // Sets a 10-second limit for opening the connection; a timeout raises an IOException,
        // which is recorded as 99.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        // Sets a 10-second limit between reads of the response, with the same 99 outcome on
        // timeout.
        HttpConnectionParams.setSoTimeout(params, 10000);

        HttpUriRequest request = null;
        if (requestType == "POST") {
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run in practice.
                httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
                request = httpPost;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "PUT") {
            HttpPut httpPut = new HttpPut(uriBuilder.toString());
            try {
                httpPut.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
                request = httpPut;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "DELETE") {
            // Carries no entity; all DELETE parameters are already in the URI's query.
            request = new HttpDelete(uriBuilder.toString());
        } else if (requestType == "POST_IMAGE") {
            // Sends the multipart entity built in onCreate as the POST body; Content-Type and
            // boundary come from the entity.
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            httpPost.setEntity(multipart_entity);
            request = httpPost;
        } else {
            // Used for every requestType not matched above, with the query set up in onCreate.
            request = new HttpGet(uriBuilder.toString());
        }

        // HTTPリクエストを送信する
        if (this.type == Config.INQUIRY_TEST) {
            // With a bitmap already present the network is skipped and read_result is set to 0
            // directly.
            if (bmp == null) {
                httpResponse = null;
                try {
                    // HTTPリクエストを送信する
                    httpResponse = httpClient.execute(request);
                    // ステータス行とステータスコード
                    int status_code = httpResponse.getStatusLine().getStatusCode();
                    // Only exactly 200 counts as success. For example, 201 or 404 falls to the
                    // default branch and gives 99 without reading the body.
                    switch (status_code) {
                        case 200: // OK
                            // HTTPレスポンスのエンティティを取得する
                            if (httpResponse != null) {
                                HttpEntity httpEntity = httpResponse.getEntity();
                                try {
                                    // Reads the whole body into a string before parsing.
                                    // ParseException and IOException from EntityUtils both become
                                    // 99.
                                    json = new JsonParser(EntityUtils.toString(httpEntity));
                                    read_result = 0;
                                } catch (ParseException e) {
                                    read_result = 99;
                                } catch (IOException e) {
                                    read_result = 99;
                                } finally {
                                    try {
                                        // Finishes consuming the entity. If this throws, the
                                        // result is 99 even when parsing already succeeded,
                                        // because the finally block runs after the assignment of
                                        // 0.
                                        httpEntity.consumeContent();
                                    } catch (IOException e) {
                                        read_result = 99;
                                    }
                                }
                            }
                            break;
                        default: // その他
                            read_result = 99;
                            break;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Covers protocol errors; connection, timeout and I/O errors go to the
                    // IOException catch below, and both give 99.
                    read_result = 99;
                } catch (IOException e) {
                    e.printStackTrace();
                    read_result = 99;
                }
            } else {
                read_result = 0;
            }
        } else {
            httpResponse = null;
            try {
                // HTTPリクエストを送信する
                httpResponse = httpClient.execute(request);
                // ステータス行とステータスコード
                Log.e("ERROR_CODE", "" + httpResponse.getStatusLine().getStatusCode());
                // Same rule as the test branch: only 200 leads to reading and parsing the body.
                int status_code = httpResponse.getStatusLine().getStatusCode();
                switch (status_code) {
                    case 200: // OK
                        // HTTPレスポンスのエンティティを取得する
                        if (httpResponse != null) {
                            HttpEntity httpEntity = httpResponse.getEntity();
                            try {
                                String tmp = EntityUtils.toString(httpEntity);
                                // The body string is kept in tmp only to pass it to the parser.
                                json = new JsonParser(tmp);
                                read_result = 0;
                            } catch (ParseException e) {
                                read_result = 99;
                            } catch (IOException e) {
                                read_result = 99;
                            } finally {
                                try {
                                    // As in the test branch, a failure here overrides an earlier
                                    // successful result.
                                    httpEntity.consumeContent();
                                } catch (IOException e) {
                                    read_result = 99;
                                }
                            }
                        }
                        break;
                    default: // その他
                        read_result = 99;
                        break;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Network and protocol failures both leave json unchanged and set read_result to
                // 99.
                read_result = 99;
            } catch (IOException e) {
                e.printStackTrace();
                read_result = 99;
            }
        }
        // closes the connection, also one whose error body was never read
        httpClient.getConnectionManager().shutdown();
    }

    /*
     * スレッドを止めるメソッド
     */
    public void stop() {
        // Does not interrupt the worker. It only makes the posted runnable report a cancel once
        // the request returns.
        thread = null;
    }

    @Override
    protected void onDestroy() {
        // Cancels a toast still held in the field so it does not outlive the activity.
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // Because super.onKeyDown is not called for back, the activity's default back handling
            // does not start, so back does not close this activity while it has focus.
            case KeyEvent.KEYCODE_BACK: // バックキーの無効化
                ret = false;
                break;
            default:
                // Other keys keep the default handling.
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
