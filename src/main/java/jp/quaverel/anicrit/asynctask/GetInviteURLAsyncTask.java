/*
 * Logs the user in again and then asks the server for an invite URL, both in the background, and
 * then hands that URL to a messaging app. The constructor picks the message texts from mail_type.
 * doInBackground sends each request with setUriBuilder followed by httpRequestStart, and passes
 * each parsed reply to tools.setInitData. onPostExecute reads the invite item from the
 * AnicritDatas singleton, appends its URL to the texts, opens the app chosen by type, and
 * re-enables touch on the calling InvitationActivity. A failed request only sets read_result to
 * 99; it does not stop the next one.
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
import org.apache.http.util.EntityUtils;

/**
 * The Long result is 123 on every path and carries no status, so onPostExecute judges success by
 * read_result instead.
 */
public class GetInviteURLAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

    // ログ用タグ
    private final String TAG = "InitAsyncTask";

    /**
     * Set to null at the start of each request and replaced by that request's response.
     */
    private HttpResponse httpResponse;
    private Uri.Builder uriBuilder;
    private MultipartEntity multipart_entity;

    /**
     * Holds the parsed body of the latest request that returned 200; doInBackground passes it to
     * tools.setInitData right after a 0 return.
     */
    private JsonParser json;
    /**
     * Written by setUriBuilder and read by httpRequestStart, so setUriBuilder must run before each
     * request.
     */
    private String requestType;

    /**
     * Starts at 0 and is set to 99 when any request fails; nothing sets it back, so one failure
     * marks the whole run as failed.
     */
    private int read_result = 0;

    private Tools tools = Tools.getInstance();
    private AnicritDatas datas = AnicritDatas.getInstance();
    /**
     * setUriBuilder replaces this with a new list for each request, so form fields from the login
     * never reach the invite URL request.
     */
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
    private Context context;
    /**
     * Compared with the Config.BUTTON_INVITATION_* constants in onPostExecute to pick LINE, SMS or
     * mail; any other value opens no app but still re-enables touch.
     */
    private int type;
    private int mail_type;
    private InvitationActivity act;
    private String mail_title;
 
	private String mail_body;
	private String mail_body_line;
	private String mail_body_sms;

    /**
     * Supplies user_sex, user_id, user_pass and token to the request forms.
     */
    private SharedPreferences sharedPref;
    // 19: 招待URL取得API
    private final int[] types = new int[] { Config.INQUIRY_GET_INVITE_URL };

    // コンストラクタ
    public GetInviteURLAsyncTask(Activity act, Context context, int type, int mail_type) {
        this.context = context;
        // The cast throws ClassCastException when the Activity passed in is not an
        // InvitationActivity.
        this.act = (InvitationActivity)act;
        this.type = type;
        this.mail_type = mail_type;
        // Only mail_type 0 sets all four texts. Any other value sets the mail title and body, and
        // leaves the LINE and SMS texts empty so that they carry the URL alone.
        if(mail_type == 0) {
            mail_title = "●●家●●家結婚式　招待状送付先住所のご確認";
            mail_body = "このたび私たちは結婚することになりました\nつきましてはこれまでの感謝の気持ちをお伝えしたく\nささやかですが披露宴パーティをご用意させていただきます\n\n○○年○月○日の開催を予定しておりますので\nご都合がつけば是非ご参加をお願いいたします\n\nまた追って招待状をお送りしたく\nご住所を教えていただけないでしょうか\n\nこの度の結婚式準備は“アニクリ”という\nインターネットサイトを使って　行なっておりますため\nお手数ではございますが　以下のURLから会員登録を行い\n招待状をお送りする住所のご入力をお願いいたします\n\n“アニクリ”では　写真の共有や　\nお祝いコメントの登録なども出来ますので\n是非　みなさまからのお言葉も\n頂戴できれば幸いです\n\n大変お手数ですが　●月●日（●）までに\nご入力頂きますよう　お願いいたします\n\n何卒よろしくお願いいたします\n\n以下のＵＲＬから住所情報を登録してください\n";
            mail_body_line = "このたび、私たちは結婚することになりました。" +
                            "\n" +
                            "●月●日の開催を予定していますので" +
                            "ご都合がつけば是非ご参加をお願いします。" +
                            "\n" +
                            "つきましては、招待状をお送りしたく、" +
                            "ご住所を教えていただけないでしょうか？" +
                            "\n" +
                            "「アニクリ」というサイトを使って結婚式準備をしているため" +
                            "\n" +
                            "お手数ではございますが以下のURLから住所のご入力をお願いいたします。" +
                            "\n";
            mail_body_sms = "招待状をお送りしたいので住所を教えて下さい。\n";
        } else {
            mail_title = "二次会連絡のためアニクリに招待します";
            mail_body = "未実装";
            mail_body_line = "";
            mail_body_sms = "";
        }

        // Must be set here, before execute, because setUriBuilder reads it on the background
        // thread.
        sharedPref = tools.getSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        // 準備
        Log.d(TAG, "onPreExecute");
    }

    @Override
    protected Long doInBackground(String... params) {
        // execute needs at least one argument because params[0] is read; its value is only logged.
        Log.d(TAG, "doInBackground - " + params[0]);

        if (isCancelled() == true) {
            //キャンセルされた場合は終了する
            Log.d(TAG, "Cancelled!");
            return 123L;
        }
        // APIデータ読み込み
        datas = AnicritDatas.getInstance();
        // The login request goes first, and its reply reaches tools.setInitData before the invite
        // URL request sends the token read from sharedPref.
        setUriBuilder(Config.INQUIRY_RELOGIN);
        if (httpRequestStart() == 0) {
            tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
        } else {
            // A login failure is recorded, but the invite URL request is still sent.
            read_result = 99;
        }

        // APIを順番に呼ぶ
        for (int i = 0; i < types.length; i++) {

            if (isCancelled() == true) {
                //キャンセルされた場合はループを抜ける
                Log.d(TAG, "Cancelled!");
                break; // for文を抜ける
            }

            // types holds one entry, so this loop sends exactly one request.
            setUriBuilder(types[i]);
            if (httpRequestStart() == 0) {
                tools.setInitData(types[i], json, -1);
            } else {
                read_result = 99;
            }
        }
        return 123L;
    }

    /*
     * uri_パーサーにパラメーターセット
     */

    private void setUriBuilder(int type) {
        // A new builder and entity for each request keep an earlier request's path from leaking
        // into the next one.
        uriBuilder = new Uri.Builder();
        multipart_entity = new MultipartEntity();

        uriBuilder.scheme("https");
        uriBuilder.authority("api.service.example");
        // Every request is GET unless the switch below changes it; both handled types change it to
        // POST.
        requestType = "GET";

        // Config.PATH is indexed by the request type constant, so each type used must be a valid
        // index into it.
        uriBuilder.path(Config.PATH[type]);

        post_params = new ArrayList<NameValuePair>();

        switch (type) {
            case Config.INQUIRY_RELOGIN:
                // ログイン
                requestType = "POST";
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                // The gender is sent as a decimal string, "0" when user_sex is missing; a missing
                // id, password or token is sent as an empty string.
                post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
                post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
                post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
                break;

            case Config.INQUIRY_GET_INVITE_URL:
                // 招待URL取得
                requestType = "POST";
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));
                break;

            default:
                break;
        }

        Log.e("checkURI","URI = " + uriBuilder.build().getPath());
    }

    /*
     * API ロードメソッド
     */

    private int httpRequestStart() {

        Log.e(TAG, "checkRun HttpRequestStart");

        // A new client is made for each call, and its connection manager is shut down in the
        // finally block below.
        HttpClient http_client = new DefaultHttpClient();

        // タイムアウトの設定
        HttpParams http_params = http_client.getParams();
        // Connecting and reading each have a 10 second limit; hitting either raises an
        // IOException, which makes the method return 99.
        HttpConnectionParams.setConnectionTimeout(http_params, 10000);
        HttpConnectionParams.setSoTimeout(http_params, 10000);
        Object http_request_method = null;

        // リクエストメソッドの設定
        Log.e(TAG, "checkRun requestType = " + requestType);

        // Both request types built by setUriBuilder take this branch, and their fields are sent as
        // a UTF-8 form body, for example v=...&token=....
        if (requestType.equals("POST")) {
            Log.e(TAG, "CHECK!!!!!!!! POST");
            HttpPost http_post = new HttpPost(uriBuilder.toString());
            try {
                UrlEncodedFormEntity uf_entity = new UrlEncodedFormEntity(
                        post_params, "UTF-8");
                http_post.setEntity(uf_entity);
                http_request_method = http_post;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "PUT") {
            Log.e(TAG, "CHECK!!!!!!!! PUT");
            HttpPut httpput = new HttpPut(uriBuilder.toString());
            try {
                UrlEncodedFormEntity uf_entity = new UrlEncodedFormEntity(
                        post_params, "UTF-8");
                httpput.setEntity(uf_entity);
                http_request_method = httpput;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestType == "DELETE") {
            Log.e(TAG, "CHECK!!!!!!!! DELETE");
            HttpDelete httpdelete = new HttpDelete(uriBuilder.toString());
            http_request_method = httpdelete;
        } else if (requestType == "POST_IMAGE") {
            Log.e(TAG, "CHECK!!!!!!!! POST_IMAGE");
            HttpPost http_post = new HttpPost(uriBuilder.toString());
            http_post.setEntity(multipart_entity); // 添付画像のみ
            http_request_method = http_post;
        } else {
            Log.e(TAG, "CHECK!!!!!!!! ELSE");
            HttpGet http_get = new HttpGet(uriBuilder.toString());
            http_request_method = http_get;
        }

        // リクエストの送信
        httpResponse = null;

        try {
            HttpUriRequest tmp;
            tmp = (HttpUriRequest) http_request_method;
            Log.e("CHECK URI", tmp.getURI().getPath());
            httpResponse = http_client
                    .execute((HttpUriRequest) http_request_method);

            Log.e("ERROR_CODE", "" + httpResponse.getStatusLine().getStatusCode());

            // Any status other than 200 returns 99 without reading the body.
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    break;
                default:
                    // 99:通信失敗
                    return 99;
            }

            // レスポンスを取得
            if (httpResponse != null) {
                HttpEntity entity = httpResponse.getEntity();
                try
                {
                    String entityString;
                    // The body is read as a String using the charset declared by the response,
                    // then handed to JsonParser.
                    entityString = EntityUtils.toString(entity);
                    json = new JsonParser(entityString);
                    // The finally block below still runs after this return; if consumeContent
                    // throws, its return 99 replaces this 0.
                    return 0;
                }
                catch (ParseException e)
                {
                    return 99;
                }
                catch (IOException e)
                {
                    return 99;
                }
                finally
                {
                    try
                    {
                        entity.consumeContent();
                    }
                    catch (IOException e)
                    {
                        return 99;
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // This exception leaves the try with no return, so control reaches the final return
            // 99.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
            return 99;
        } finally {
            // closes the connection, also one whose error body was never read
            http_client.getConnectionManager().shutdown();
        }

        // Reached when a ClientProtocolException was caught.
        return 99;
    }

    /*
     * update
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
    	Log.d(TAG, "onProgressUpdate - " + values[0]);
    }

    /*
     * キャンセル
     */
    @Override
    protected void onCancelled() {
    	Log.d(TAG, "onCancelled");
    }

    /*
     * 完了
     */
    @Override
    protected void onPostExecute(Long result) {
    	Log.d(TAG, "onPostExecute result　- " + result);
    	Log.d(TAG, "onPostExecute read_result - " + read_result);
        // 0 here means every request returned 200 and its body was parsed.
        if (read_result == 0) {
            // 読み込み成功
        	datas = AnicritDatas.getInstance();
        	// A status code of "0" in the invite item counts as success; any other code shows the
        	// server's status message instead.
        	if(datas.getInviteURLItem().getStatusCode().equals("0")) {
        		// With mail_type 0 the SMS text becomes its request sentence followed by the URL;
        		// with other values it holds the URL alone.
        		mail_body_sms += datas.getInviteURLItem().getInviteUrl();
        		mail_body_line += datas.getInviteURLItem().getInviteUrl()
                + "\n\n"
				+ "★二人のスケジュールや写真を共有できるカップル・夫婦専用無料アプリ登場！★\n"
    			+ "App Store： https://itunes.apple.com/ja/app/anicrit/idAPP_STORE_ID?l=ja&ls=1&mt=8 \n"
    			+ "Google Play： https://play.google.com/store/apps/details?id=jp.quaverel.anicrit";
        		mail_body += datas.getInviteURLItem().getInviteUrl() 
        			+ "\n\n\n"
    				+ "※尚、迷惑メール防止設定をされている場合は、あらかじめ【mail-sender.example】の\n"
    				+ "ドメイン指定受信設定を行ってください\n\n"
    				+ "★二人のスケジュールや写真を共有できるカップル・夫婦専用無料アプリ登場！★\n"
        			+ "App Store： https://itunes.apple.com/ja/app/anicrit/idAPP_STORE_ID?l=ja&ls=1&mt=8 \n"
        			+ "Google Play： https://play.google.com/store/apps/details?id=jp.quaverel.anicrit";
        		
        		switch(type) {
	            	case Config.BUTTON_INVITATION_LINE:
	            		// LINE
						try {
							String strUrl = URLEncoder.encode(mail_body_line,
									"UTF-8");
							Intent intent;
							// URI_INTENT_SCHEME parses the string as an intent URI, so the line:
							// scheme is matched against installed apps.
							intent = Intent.parseUri("line://msg/text/"
									+ strUrl, Intent.URI_INTENT_SCHEME);
							context.startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						break;
	            	case Config.BUTTON_INVITATION_SMS:
	            		// SMS
						try {
							// ACTION_VIEW with the mms-sms type and an sms_body extra opens the
							// messaging app's composer with the text filled in.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.putExtra("sms_body",mail_body_sms);
							i.setType("vnd.android-dir/mms-sms");
							context.startActivity(i);
						} catch (ActivityNotFoundException e) {
				            // Shown only when no app handles the SMS intent; its OK button just
				            // dismisses it.
				            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				            alertDialogBuilder.setTitle("SMSアプリ確認");
		            		alertDialogBuilder.setMessage("SMSがインストールされていません。GooglePlayからインストールしてください。");
		            		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog,int id) {
					            }
				            });

					        alertDialogBuilder.setCancelable(true);

					        AlertDialog alertDialog = alertDialogBuilder.create();
					        alertDialog.show();

						}
						break;
	            	case Config.BUTTON_INVITATION_EMAIL:
	            		// メール
						Intent intent = new Intent();
						// ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps;
						// the subject and body travel as extras.
						intent.setAction(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:"));
						intent.putExtra(Intent.EXTRA_SUBJECT , mail_title);
						intent.putExtra(Intent.EXTRA_TEXT, mail_body);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "メールアプリがインストールされていません。", Toast.LENGTH_LONG).show();
						}
						break; 
        		}
        		// Touch is re-enabled here and, after their toast, on the error paths below.
        		act.setTouchEnabled();

        	} else {
        		// The server's message for the failed status is shown as-is.
        		Toast.makeText(context, datas.getInviteURLItem().getStatusMessage(), Toast.LENGTH_LONG)
        		.show();
        		act.setTouchEnabled();
        	}
        } else {
            Toast.makeText(context, "予期せぬエラーが発生しました。", Toast.LENGTH_LONG)
                    .show();
            act.setTouchEnabled();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // AsyncTaskをキャンセル
    	Log.d(TAG, "Dialog onCancell... calling cancel(true)");
        // cancel(true) interrupts the background thread, but doInBackground checks isCancelled
        // only before the login and at the start of each loop pass, so a request already sent runs
        // to its response or timeout. After cancelling, onCancelled runs instead of onPostExecute,
        // and it only logs.
        this.cancel(true);
    }

}
