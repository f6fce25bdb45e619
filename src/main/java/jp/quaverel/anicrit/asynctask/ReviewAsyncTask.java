/*
 * Posts a review as two POST requests on a background thread while a cancelable spinner dialog
 * covers the screen. doInBackground walks the types array in order, re-login first and then the
 * review. For each one, setUriBuilder builds the request and httpRequestStart sends it, leaving
 * the parsed body in the shared json field, which is then handed to Tools.setInitData under that
 * type. Any failed step sets read_result to 99. onPostExecute then reads the review response from
 * the AnicritDatas singleton and shows either a thanks toast that closes the activity, the
 * server's message, or a generic error toast.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.ReviewActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.ReviewItem;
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
import org.apache.http.util.EntityUtils;

/**
 * レビューAsyncTask
 */
public class ReviewAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

    private final String TAG = "InitAsyncTask";
    private Context context;
    private Tools tools = Tools.getInstance();
    private AnicritDatas datas = AnicritDatas.getInstance();
    /**
     * Stays 0 only when every request succeeded. Any failure sets it to 99 and nothing resets it,
     * so a failed re-login still ends in the error toast even if the review step succeeds
     * afterwards.
     */
    private int read_result = 0;
    private HttpResponse httpResponse;
    /**
     * Holds the parsed body of the most recent 200 response. httpRequestStart writes it and
     * doInBackground reads it right after, so it only has meaning for the request just sent.
     */
    private JsonParser json;
    private SharedPreferences sharedPref;
    private ProgressDialog dialog;
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
    /**
     * The order matters: doInBackground sends the re-login request before the review request.
     */
    private int[] types = {Config.INQUIRY_RELOGIN, Config.INQUIRY_REVIEW};
    private Uri.Builder uriBuilder;
    /**
     * Rebuilt on every setUriBuilder call, but only sent for the POST_IMAGE request type, which
     * neither type in the types array selects.
     */
    private MultipartEntity multipart_entity;
    private String requestType;
    private ReviewActivity act;
    private ReviewItem item;


    /**
     * コンストラクタ
     */
    public ReviewAsyncTask(Activity act, Context context, ReviewItem item) {
        this.context = context;
        // The cast throws ClassCastException unless the caller passes a ReviewActivity;
        // onPostExecute finishes that activity on success.
        this.act = (ReviewActivity) act;
        this.item = item;

        sharedPref = tools.getSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");

        // Progress Dialogを設定する。
        dialog = new ProgressDialog(context);
        dialog.setTitle("Please wait");
        dialog.setMessage("レビューを送信しています...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cancels the dialog, which reaches onCancel and cancels this task; touches outside
        // the dialog do not.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected Long doInBackground(String... params) {
        Log.d(TAG, "doInBackground - " + params[0]);

        for (int i = 0; i < types.length; i++) {
            // Checked only between requests, so cancelling skips the remaining steps but not a
            // request already under way.
            if (isCancelled()) {
                Log.d(TAG, "Cancelled!");
                break;
            }

            // URLBuilderセット
            setUriBuilder(types[i]);

            // A failed step does not stop the loop, so the review is still sent after a failed
            // re-login.
            if (httpRequestStart() == 0) {
                // データ格納
                tools.setInitData(types[i], json, -1);
            } else {
                read_result = 99;
            }
        }

        return (long) 123;
    }

    /**
     * URLBuilderセット
     */
    private void setUriBuilder(int datatype) {
        // The builder, the parameter list and the multipart entity are all recreated on each call,
        // so parameters from the re-login request never carry into the review request.
        uriBuilder = new Uri.Builder();
        post_params.clear();
        multipart_entity = new MultipartEntity();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.reviewapp.example");

        // GET is the fallback for any datatype the switch below does not handle; both types used
        // here change it to POST.
        requestType = "GET";

        // Config.PATH is indexed by the request type constant, so each type constant must be a
        // valid index into it.
        uriBuilder.path(Config.PATH[datatype]);

        switch (datatype) {

            case Config.INQUIRY_RELOGIN:
                requestType = "POST";

                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                // Sends the stored gender, user id and password, falling back to 0 or an empty
                // string when a preference is absent.
                post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
                post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
                post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));

                break;

            case Config.INQUIRY_REVIEW:
                requestType = "POST";

                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                // The token is read from preferences when this case runs, which is after the
                // re-login request has been sent.
                post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));
                post_params.add(new BasicNameValuePair("rate", Integer.toOctalString(item.getRate())));
                post_params.add(new BasicNameValuePair("comment", item.getBody()));

                break;
        }

        Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
        if (requestType.equals("POST")) {
            // パスワードやトークンを含むため、パラメータ名のみ出力する
            List<String> paramNames = new ArrayList<String>();
            for (NameValuePair pair : post_params) {
                paramNames.add(pair.getName());
            }
            Log.e("checkURIPOST", "POST = " + paramNames.toString());
        }
    }

    /**
     * HttpRequest動作
     *
     * @return 動作の成否
     */
    private int httpRequestStart() {
        int result;
        Log.e("InitAsyncTask", "checkRun HttpRequestStart");
        // A new client is created for each request, and its connection manager is shut down in the
        // finally block below, so no connection outlives this call.
        HttpClient httpClient = new DefaultHttpClient();

        // timeoutの設定
        HttpParams httpParams = httpClient.getParams();
        // Both limits are 10 * 1000 = 10,000 ms: one for opening the connection and one for
        // waiting on data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000); //接続のタイムアウト
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);   //データ取得のタイムアウト

        HttpUriRequest request = null;

        // GET or POST判定
        if (requestType == "POST") {
            // POST送信時

            HttpPost httpPost = new HttpPost(uriBuilder.toString());

            try {
                // Form-encodes post_params as UTF-8 name=value pairs joined with &.
                httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
                request = httpPost;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (requestType == "PUT") {
            // PUT送信時

            HttpPut httpPut = new HttpPut(uriBuilder.toString());

            try {
                httpPut.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
                request = httpPut;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (requestType == "DELETE") {
            // DELETE送信時

            request = new HttpDelete(uriBuilder.toString());
        } else if (requestType == "POST_IMAGE") {
            // POST送信(画像付き)

            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            httpPost.setEntity(multipart_entity);
            request = httpPost;
        } else {
            // GET送信時

            HttpGet httpGet = new HttpGet(uriBuilder.toString());
            request = httpGet;
        }

        // Cleared so that a failed execute leaves no response from the previous request in the
        // field.
        httpResponse = null;

        try {
            httpResponse = httpClient.execute(request);

            // Only 200 counts as success. Every other status falls to the default case and yields
            // 99 without reading the body.
            switch (httpResponse.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:

                    if (httpResponse != null) {
                        HttpEntity entity = httpResponse.getEntity();
                        // Preset to 99 so that a ParseException or IOException while reading the
                        // body, both swallowed below, still reports failure.
                        result = 99;

                        try {
                            String stringResult = EntityUtils.toString(entity);

                            json = new JsonParser(stringResult);

                            result = 0;
                        } catch (ParseException e) {

                        } catch (IOException e) {

                        } finally {
                            try {
                                // Releases the entity stream; a failure here turns an otherwise
                                // successful read back into 99.
                                entity.consumeContent();
                            } catch (IOException e) {
                                result = 99;
                            }
                        }
                    } else {
                        result = 99;
                    }

                    // Returning from inside the try still runs the outer finally, so the
                    // connection manager is shut down on this path too.
                    return result;

                default:
                    result = 99;
                    break;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();

            result = 99;
        } catch (IOException e) {
            e.printStackTrace();

            result = 99;
        } finally {
            // closes the connection, also one whose error body was never read
            httpClient.getConnectionManager().shutdown();
        }

        // The result is 0 only for a 200 response whose body was read, parsed and released; every
        // other path yields 99.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d(TAG, "onProgressUpdate - " + values[0]);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog has
        // to be dismissed here as well.
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.d(TAG, "onPostExecute - " + result);
        dialog.dismiss();

        // read_result is 0 only when both requests returned 200 responses whose bodies parsed.
        if (read_result == 0) {
            datas = AnicritDatas.getInstance();

            // A status code of "0" in the review response means the review was accepted, and the
            // activity is then closed.
            if (datas.getReviewRes().getStatusCode().equals("0")) {
                Toast.makeText(context, "レビュー投稿が完了しました。ご投稿ありがとうございました。", Toast.LENGTH_LONG).show();
                act.finish();


            } else {
                // For any other status, the server's message is shown and the activity stays open.
                Toast.makeText(context, datas.getReviewRes().getStatusMessage(), Toast.LENGTH_LONG).show();

            }


        } else {
            // Reached when any request failed at the HTTP or parsing level.
            Toast.makeText(context, "サーバーがメンテナンス中の可能性があります。管理者にお問い合わせください。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Dialog onCancell... calling cancel(true)");
        // Triggered by cancelling the dialog set up in onPreExecute; doInBackground sees the
        // cancel at its next isCancelled check.
        this.cancel(true);
    }
}
