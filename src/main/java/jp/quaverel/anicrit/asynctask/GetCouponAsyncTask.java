/*
 * Runs a re-login request and then a coupon request on a background thread while a cancelable
 * spinner dialog is shown, then opens PrivilegeActivity or shows a toast. For each call,
 * setUriBuilder fills the shared uriBuilder, requestType and post_params fields. httpRequestStart
 * reads those fields, sends the request and leaves the parsed body in json, which doInBackground
 * passes to tools.setInitData with the API type. A failed call sets read_result to 99, and
 * onPostExecute picks its message from that field and the coupon status stored in AnicritDatas.
 * setUriBuilder must run before each httpRequestStart, because the two share these fields.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.PrivilegeActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Cancelling the progress dialog comes back through onCancel, which cancels the task. The Long
 * result is only logged and never used to choose a branch.
 */
public class GetCouponAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
	private Tools tools = Tools.getInstance();
	private SharedPreferences sharedPref;					//共有設定

    private AnicritDatas datas = AnicritDatas.getInstance();//共有データのインスタンスを取得

    private JsonParser json;                                 //取得したJSONデコード用
    private final String TAG = "GetCouponAsyncTask";         //Logにタグつけるように
    private Context context;                                //コンテキスト
    private Uri.Builder uriBuilder;                         //URL作成用
    private HttpResponse httpResponse;                      //レスポンス用
    private MultipartEntity multipart_entity;
    private String requestType;                             //get or post でURLを変える時用
    /**
     * Starts at 0 and is only ever set to 99. So if re-login fails and the coupon call then
     * succeeds, the value stays 99 and the maintenance toast is shown.
     */
    private int read_result = 0;                                 //切り分け用
    /**
     * Reused by every request; setUriBuilder clears it before adding the next call's form fields.
     */
    private List<NameValuePair> post_params=new ArrayList<NameValuePair>();
    private ProgressDialog dialog;		//ダイアログインスタンス

    /**
     * The act argument is not stored. Only context is kept, and it must be able to show a dialog
     * and start an activity.
     */
    public GetCouponAsyncTask(
            Activity act,
            Context context){
        this.context = context;
        this.sharedPref = tools.getSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        dialog = new ProgressDialog(context);
        dialog.setTitle("Please wait");
        dialog.setMessage("特典取得中...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back button can cancel but touches outside are ignored, so only a deliberate cancel
        // reaches onCancel.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    };

    @Override
    protected Long doInBackground(String... paramString) {
        Log.d(TAG, "doInBackground - " + paramString[0]);
        // Cancellation is checked only between requests; a request already sent runs until it
        // finishes or times out.
        if (isCancelled()) {
            Log.d(TAG, "Cancelled!");
            return 123L;
        }
        //共有データのインスタンスを取得
        datas = AnicritDatas.getInstance();

        // Re-login is sent first, so its result is stored through setInitData before the coupon
        // call is made.
        setUriBuilder(Config.INQUIRY_RELOGIN);
        if (httpRequestStart() == 0){
            // Reached only when httpRequestStart returned 0, so json holds this response and not
            // an older one.
            tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
        }else{
            read_result = 99;
        }

        if (isCancelled()) {
            Log.d(TAG, "Cancelled!");
            return 123L;
        }

        // The coupon request is still sent after a failed re-login; read_result is already 99
        // then, so the run still counts as failed.
        setUriBuilder(Config.INQUIRY_GET_COUPON);
        if (httpRequestStart() == 0){
            tools.setInitData(Config.INQUIRY_GET_COUPON, json, -1);
        } else {
            read_result = 99;
        }
        return 123L;
    }

    //URIを作成するメソッド
    private void setUriBuilder(int apiType){
        // A fresh builder each call, so no path or query from the previous request carries over.
        uriBuilder = new Uri.Builder();
        post_params.clear();
        multipart_entity = new MultipartEntity();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.app.example");
        // GET is the default for unknown API types; both handled types switch to POST below.
        requestType = "GET";
        uriBuilder.path(Config.PATH[apiType]);
        switch (apiType){
            case Config.INQUIRY_RELOGIN:
                requestType = "POST";
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                // A stored user_sex of 1 is sent as "1". With nothing stored, the defaults send
                // gender "0" and an empty userId and password.
                post_params.add(new BasicNameValuePair("gender",Integer.toString(sharedPref.getInt("user_sex", 0))));
                post_params.add(new BasicNameValuePair("userId",sharedPref.getString("user_id", "")));
                post_params.add(new BasicNameValuePair("password",sharedPref.getString("user_pass", "")));
                break;

            case Config.INQUIRY_GET_COUPON:
                requestType = "POST";
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                post_params.add(new BasicNameValuePair("gender",Integer.toString(sharedPref.getInt("user_sex", 0))));
                post_params.add(new BasicNameValuePair("userId",sharedPref.getString("user_id", "")));
                post_params.add(new BasicNameValuePair("password",sharedPref.getString("user_pass", "")));
                break;

            default:
                break;
        }

        Log.e("checkURI", "URI = " + uriBuilder.build().getPath());

        // Only the parameter count is logged, which is four for either handled type.
        if(requestType.equals("POST")) {
            //パスワードを含むためパラメータの中身はログに出さない
            Log.e("checkURIPOST", "POST params = " + post_params.size());
        }
    }

    //http通信のメインメソッド
    private int httpRequestStart(){
        Log.e(TAG, "checkRun HttpRequestStart");
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Connecting and waiting for data are each limited to 10000 ms. A stalled server therefore
        // fails after about 10 s, and the call returns 99.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        //getかpostかで分岐させる
        HttpUriRequest request = null;
        if(requestType == "POST") {
            HttpPost post = new HttpPost(uriBuilder.toString());
            try {
                //ここで supply post parameters objectを加えれば post
                post.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
                request = post;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestType == "PUT") {
            HttpPut put = new HttpPut(uriBuilder.toString());
            try {
                //ここで supply post parameters objectを加えれば post
                put.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
                request = put;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestType == "DELETE") {
            request = new HttpDelete(uriBuilder.toString());
        } else if(requestType == "POST_IMAGE"){
            HttpPost post = new HttpPost(uriBuilder.toString());
            //ここで supply post parameters objectを加えれば post
            post.setEntity(multipart_entity);
            request = post;
        } else {
            request = new HttpGet(uriBuilder.toString());
        }

        //結果
        httpResponse = null;

        try {
            // The status code decides the result: only 200 has its body parsed, and every other
            // code returns 99 without reading it.
            httpResponse = client.execute(request);
            Log.e("ERROR_CODE", httpResponse.getStatusLine().getStatusCode()+ "");
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    if (httpResponse == null) {
                        return 0;
                    }
                    //レスポンスからコンテンツを取り出す
                    HttpEntity responseEntity = httpResponse.getEntity();
                    try {
                        // The whole body is read as text and then parsed. A read or parse error
                        // returns 99 and leaves json with whatever it held before.
                        String responseText = EntityUtils.toString(responseEntity);
                        json = new JsonParser(responseText);
                        // Runs only after the body parsed, so a failed read passes nothing to
                        // httpClient2WebView.
                        tools.httpClient2WebView(context, (DefaultHttpClient)client);	//CookieをWebViewに渡すメソッド
                    } catch (ParseException e) {
                        //error
                        return 99;
                    } catch (IOException e) {
                        //error
                        return 99;
                    }finally{
                        try {
                            responseEntity.consumeContent();
                        } catch (IOException e) {
                            // A return inside finally replaces any earlier outcome, so failing to
                            // release the body turns even a parsed 200 into 99.
                            return 99;
                        }
                    }
                    break;
                default:
                    return 99;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return 99;
        } catch (IOException e) {
            e.printStackTrace();
            return 99;
        } finally {
            // closes the connection, also one whose error body was never read
            client.getConnectionManager().shutdown();
        }


        // Reached only after a 200 whose body was read, parsed and released.
        return 0;
    }

    protected void onProgressUpdate(Integer... progress) {
        Log.d(TAG, "onProgressUpdate - " + progress[0]);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
        // Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // dialog must be dismissed here as well.
        this.dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.d(TAG, "onPostExecute - " + result);

        this.dialog.dismiss();
        //データ取得後処理
        Intent intent;
        Toast toast;
        if (this.read_result == 0) {
            //クーポン確認後処理
            datas = AnicritDatas.getInstance();
            // Coupon status code "0" counts as success. Any other value shows the login item's
            // status message in a long toast.
            if(datas.getCouponRes().getStatusCode().equals("0")){
                //クーポン取得成功
                intent = new Intent(this.context, PrivilegeActivity.class);
                context.startActivity(intent);
            }else{
                toast = Toast.makeText(context, datas.getLoginItem().getStatusMessage(), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            // Shown when either request failed at the HTTP level, whatever the stored coupon
            // status says.
            toast = Toast.makeText(context, "メンテナンス中の可能性があります。管理者までお問い合わせください。", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Log.d(TAG, "Dialog onCancell... calling cancel(true)");
        // Passing true lets AsyncTask interrupt the running background thread, and the isCancelled
        // checks then stop doInBackground before its next request.
        cancel(true);
    }

}
