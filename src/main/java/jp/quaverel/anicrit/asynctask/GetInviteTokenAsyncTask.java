/*
 * Fetches an invite token from the server on a background thread, then hands an invitation message
 * containing it to a messaging, SMS or mail app, chosen by the type given to the constructor. For
 * each request, doInBackground first calls setUriBuilder, which fills the shared uriBuilder,
 * requestType and post_params fields, and then httpRequestStart, which sends them and stores the
 * parsed reply in the json field; the two must run in that order. Each parsed reply goes to
 * tools.setInitData, and onPostExecute reads the token back from the AnicritDatas singleton.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.InvitationActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The String argument is only logged and the Long result is a fixed constant, so success or
 * failure travels to onPostExecute through the read_result field instead. The task also acts as a
 * dialog cancel listener that forwards cancellation to itself.
 */
public class GetInviteTokenAsyncTask extends AsyncTask<String, Integer, Long> implements
        DialogInterface.OnCancelListener {
    private Tools tools = Tools.getInstance();;
    private AnicritDatas datas = AnicritDatas.getInstance();
    private final String TAG = "GetInviteTokenAsyncTask";
    /**
     * 0 means every request succeeded; doInBackground sets 99 when any request fails, and nothing
     * in a run sets it back to 0, so a single failure decides the outcome in onPostExecute.
     */
    private int read_result = 0;
    /**
     * Form fields for the next POST or PUT; setUriBuilder clears and refills them before each
     * request.
     */
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
    private Uri.Builder uriBuilder;
    private MultipartEntity multipart_entity;
    private HttpResponse httpResponse;
    private JsonParser json;
    private SharedPreferences sharedPref;
    private String requestType;
    private Context context;
    /**
     * Picks the share channel in onPostExecute by comparison with the Config.BUTTON_INVITATION_*
     * constants.
     */
    private int type;
    private InvitationActivity act;
    private String mail_title = "アニクリに招待します";
    private String mail_body = "";

    /**
     * Requests sent after the initial one, in array order; it holds only the invite-token request.
     */
    private int[] types = { Config.INQUIRY_GET_INVITE_TOKEN };

    /**
     * The activity must be an InvitationActivity, or the cast throws ClassCastException here.
     * Shared preferences are fetched once and later supply the credentials and token that
     * setUriBuilder posts.
     */
    public GetInviteTokenAsyncTask(Activity activity, final Context context_, int type_) {
        this.context = context_;
        this.act = (InvitationActivity) activity;
        this.type = type_;
        sharedPref = tools.getSharedPreferences(context_);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
    }

    @Override
    protected Long doInBackground(String... params) {
        // execute must be given at least one string, because params[0] is read for this log line.
        Log.d(TAG, "doInBackground - " + params[0]);
        // キャンセルされていたら何も処理を行わない
        if (isCancelled()) {
            // キャンセルされたよ
            Log.d(TAG, "Cancelled!");
            // Same constant as a normal run; a cancelled AsyncTask gets onCancelled instead of
            // onPostExecute, so the value only reaches the log.
            return 123l;
        }

        datas = AnicritDatas.getInstance();

        // The request with Config.PATH index 2 is sent first, and its reply is stored before the
        // invite-token request runs.
        int initType = 2;
        setUriBuilder(initType);

        // アニクリにアクセス→Json取得→通信ステータスを返す
        if (httpRequestStart() == 0) {
            // JsonをParse→データを格納
            tools.setInitData(initType, json, -1);
        } else {
            // A failed first request does not stop the loop; the token request is still sent, but
            // onPostExecute will report the generic failure.
            read_result = 99;
        }

        // Cancellation is checked only between requests, so a request already in flight runs until
        // it finishes or times out.
        for (int type_id = 0; type_id < types.length; type_id++) {
            // キャンセルが入っていたらループを抜け出し終了する
            if (isCancelled()) {
                // キャンセルされたよ
                Log.d(TAG, "Cancelled!");
                break;
            }

            setUriBuilder(types[type_id]);
            if (httpRequestStart() == 0) {
                tools.setInitData(types[type_id], json, -1);
            } else {
                read_result = 99;
            }
        }

        return 123l;
    }

    /**
     * Resets all per-request state and chooses the method and form fields by type; a type not
     * listed in the switch is sent as a GET with no fields. Example: INQUIRY_GET_INVITE_TOKEN
     * yields a POST to Config.PATH at that index with the fields v and token.
     */
    private void setUriBuilder(int type) {
        uriBuilder = new Uri.Builder();
        post_params.clear();
        multipart_entity = new MultipartEntity();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.invite-app.example");
        requestType = "GET";
        // Config.PATH needs an entry at the type index, or this throws
        // ArrayIndexOutOfBoundsException.
        uriBuilder.path(Config.PATH[type]);

        switch (type) {
        case Config.INQUIRY_RELOGIN:
            requestType = "POST";
            // POST定義
            post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
            // A missing preference becomes gender 0 here and an empty string for the user id,
            // password and token.
            post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt(
                    "user_sex", 0))));
            post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
            post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
            break;

        case Config.INQUIRY_GET_INVITE_TOKEN:
            requestType = "POST";
            // POST定義
            post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
            post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));
            break;

        default:
            break;
        }
        // The URI is built only so its path can be logged; the request itself uses
        // uriBuilder.toString().
        Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
    }

    /**
     * Sends the request described by the current uriBuilder, requestType and post_params fields.
     * It returns 0 when a 200 reply body is read and parsed into json, and 99 otherwise. The local
     * read_result shadows the field, so only the caller changes the field.
     */
    private int httpRequestStart() {
        int read_result = 0;
        // 通信テスト
        Log.e(TAG, "checkRun HttpRequestStart");
        HttpClient httpClient = new DefaultHttpClient();

        // タイムアウト設定
        HttpParams httpParameters = httpClient.getParams();
        // Connecting and each socket read are limited to 10 seconds apiece, which bounds how long
        // one request can hold doInBackground.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        // HttpUriRequest defined (for GET)
        HttpUriRequest request = null;

        if (requestType == "POST") {
            // HttpPost defined
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
                request = httpPost;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "PUT") {
            // HttpPut defined
            HttpPut httpPut = new HttpPut(uriBuilder.toString());
            try {
                httpPut.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
                request = httpPut;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "DELETE") {
            // HttpDelete defined
            request = new HttpDelete(uriBuilder.toString());
        } else if (requestType == "POST_IMAGE") {
            // HttpPost defined
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            httpPost.setEntity(multipart_entity);
            request = httpPost;
        } else {
            // HttpGet defined
            request = new HttpGet(uriBuilder.toString());
        }

        // HttpResponse定義
        httpResponse = null;

        try {
            // リクエスト
            httpResponse = httpClient.execute(request);
            // Only status 200 counts; any other status gives 99 without reading the body.
            switch (httpResponse.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // コンテンツの受け取り
                if (httpResponse != null) {
                    HttpEntity entity = httpResponse.getEntity();
                    // Failure is set before reading, so a ParseException or IOException while
                    // reading or parsing leaves 99; only a successful parse reaches the reset to
                    // 0.
                    read_result = 99;
                    try {
                        // 取得
                        String s = EntityUtils.toString(entity);
                        // Jsonに変換
                        this.json = new JsonParser(s);
                        read_result = 0;
                    } catch (ParseException e) {
                        // 解析失敗
                    } catch (IOException e) {
                        // 取得失敗
                    } finally {
                        try {
                            entity.consumeContent();
                        } catch (IOException e) {
                            // Failing to release the entity returns 99 at once, even when the body
                            // was parsed, and the outer finally still shuts the connection manager
                            // down.
                            return 99;
                        }
                    }
                }
                break;
            default:
                read_result = 99;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            read_result = 99;
        } catch (IOException e) {
            e.printStackTrace();
            read_result = 99;
        } finally {
            // closes the connection, also one whose error body was never read
            httpClient.getConnectionManager().shutdown();
        }

        return read_result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d(TAG, "onProgressUpdate - " + values[0]);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.d(TAG, "onPostExecute - " + result);

        // The field covers every request, so a failed first request shows the generic error even
        // if the token request itself succeeded.
        if (read_result == 0) {
            // 成功
            datas = AnicritDatas.getInstance();
            // Reads the item that tools.setInitData stored from the token reply; a status code of
            // "0" is treated as success, and any other value shows the server's status message
            // instead.
            if (datas.getInviteTokenItem().getStatusCode().equals("0")) {
                // The fetched token is placed in square brackets inside the third numbered step of
                // the message.
                mail_body = "カップル・夫婦専用無料アプリ「anicrit」(アニクリ)を一緒に使おう。\n"
                        + "二人のスケジュールや写真を共有できるよ(無料)\n"
                        + "更に高級レストラン優待などの特典もたくさん！\n"
                        + "\n①まずは以下をタップしてアプリをインストール\n"
                        + "App Store： https://itunes.apple.com/ja/app/anicrit/id899419237?l=ja&ls=1&mt=8 \n"
                        + "Google Play： https://play.google.com/store/apps/details?id=jp.quaverel.anicrit \n"
                        + "②新規登録はこちら\n" + "\n③招待コード [" + datas.getInviteTokenItem().getInviteToken()
                        + "] を入力して登録をタップ\n" + "\n④ログインして早速パートナーとアプリを使おう\n"
                        + "\n※スマートフォン専用のURLです";

                switch (type) {
                // LINE
                case Config.BUTTON_INVITATION_LINE:
                    try {
                        // Title and body are URL-encoded as UTF-8 and appended to a custom-scheme
                        // intent URI, so the whole text travels in the URI path; Intent.parseUri
                        // turns that into an intent for whatever app handles the scheme.
                        String line_text = URLEncoder.encode(mail_title + "\n" + mail_body, "UTF-8");
                        Intent sendIntent = Intent.parseUri("line://msg/text/" + line_text,
                                Intent.URI_INTENT_SCHEME);
                        context.startActivity(sendIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                // SMS
                case Config.BUTTON_INVITATION_SMS:
                    try {
                        // Uses the mms-sms directory MIME type with the text in the sms_body
                        // extra; if no app handles it, a cancelable dialog with a no-op OK button
                        // is shown instead.
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.putExtra("sms_body", mail_title + "\n" + mail_body);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        context.startActivity(sendIntent);

                    } catch (ActivityNotFoundException ex) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle("SMSアプリ確認");
                        alertDialogBuilder.setMessage("SMSがインストールされていません。GooglePlayからインストールしてください。");
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialogBuilder.setCancelable(true);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    break;
                // MAIL
                case Config.BUTTON_INVITATION_EMAIL:
                    // ACTION_SENDTO with a bare mailto: URI restricts the choice to mail apps, and
                    // the subject and body go in extras; a missing mail app shows a toast rather
                    // than crashing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, mail_title);
                    intent.putExtra(Intent.EXTRA_TEXT, mail_body);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "メールアプリがインストールされていません。", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Any other type sends nothing, but touch is still re-enabled below.
                default:
                    break;
                }
                // Touch is re-enabled here and, after their toast, in both failure branches.
                this.act.setTouchEnabled();
            } else {
                // 例外的に、中身がエラーだったらtoastを出す
                Toast.makeText(context, datas.getInviteTokenItem().getStatusMessage(),
                        Toast.LENGTH_LONG).show();
                this.act.setTouchEnabled();
            }
        } else {
            // 失敗: the stored item may be missing or from an earlier request
            Toast.makeText(context, "予期せぬエラーが発生しました。",
                    Toast.LENGTH_LONG).show();
            this.act.setTouchEnabled();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Dialog onCancell... calling cancel(true)");
        // cancel(true) also allows the running thread to be interrupted, and onCancelled then runs
        // in place of onPostExecute.
        this.cancel(true); // ここでdoInBackgroundにキャンセルを伝える
    }
}
