/*
 * Re-logs in and then fetches one event, chosen by event_id and date, on a background thread, then
 * asks TopActivity to open the event editor or shows a toast. For each API type, setUriBuilder
 * fills the shared uriBuilder, requestType and post_params fields. httpRequestStart then sends the
 * request and leaves the parsed body in json, which doInBackground passes to tools.setInitData.
 * The types array, holding only INQUIRY_GET_EVENT, lists the requests made after re-login. A
 * failed call sets read_result to 99, and onPostExecute uses that with the stored event item to
 * choose its outcome.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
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

import jp.quaverel.anicrit.TopActivity;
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
 * No dialog is created here; onCancel cancels the task only when a dialog that has this listener
 * registered is cancelled.
 */
public class GetEventAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
	private Tools tools = Tools.getInstance();
	private SharedPreferences sharedPref;					//共有設定

    private AnicritDatas datas = AnicritDatas.getInstance();//共有データのインスタンスを取得

    private JsonParser json;                                 //取得したJSONデコード用
    private final String TAG = "InitAsyncTask";         //Logにタグつけるように
    private TopActivity act;                                //アクティビティ
    private Context context;                                //コンテキスト
    private Uri.Builder uriBuilder;                         //URL作成用
    private HttpResponse httpResponse;                      //レスポンス用
    private MultipartEntity multipart_entity;
    private String requestType;                             //get or post でURLを変える時用
    /**
     * Only ever moves from 0 to 99, so a failed re-login marks the whole run failed even when the
     * event fetch succeeds.
     */
    private int read_result = 0;                                 //切り分け用
    private List<NameValuePair> post_params=new ArrayList<NameValuePair>();
    private int event_id;
    private String date;
    //ログイン後に追加で取得するデータの種類
    private int[] types = {
        Config.INQUIRY_GET_EVENT
    };


    public GetEventAsyncTask(
            Activity act,
            Context context,
            int event_id,
            String date){
        this.context = context;
        // The cast throws ClassCastException unless act is a TopActivity, whose
        // startEventEditActivity onPostExecute calls.
        this.act = (TopActivity) act;
        this.event_id = event_id;
        this.date = date;
        this.sharedPref = tools.getSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
    };

    @Override
    protected Long doInBackground(String... paramString) {
        Log.d(TAG, "doInBackground - " + paramString[0]);
        if (isCancelled()) {
            Log.d(TAG, "Cancelled!");
            return 123L;
        }
        //共有データのインスタンスを取得
        datas = AnicritDatas.getInstance();

        //常に取得
        //ユーザーデータ
        setUriBuilder(Config.INQUIRY_RELOGIN);
        // The event requests below are sent whether or not re-login succeeded.
        if (httpRequestStart() == 0){
            tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
        }else{
            read_result = 99;
        }

        //他の情報も入れる
        if (!isCancelled()) {
            //共有データのインスタンスを取得
            datas = AnicritDatas.getInstance();
            //イベントデータ
            for (int i = 0; i < types.length; i++) {
                if (isCancelled()) {
                    Log.d(TAG, "C7ancelled!");
                    break;
                }
                setUriBuilder(types[i]);
                if (httpRequestStart() == 0){
                    // json is read only after a 0 result, so it holds this response.
                    tools.setInitData(types[i], json, -1);
                }else{
                    read_result = 99;
                }
            }
        } else {
            Log.d(TAG, "Cancelled!");
            return 123L;
        }
        return 123L;
    }

    //URIを作成するメソッド
    private void setUriBuilder(int apiType){
        uriBuilder = new Uri.Builder();
        post_params.clear();
        multipart_entity = new MultipartEntity();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.app.example");
        // The event request stays GET. Only re-login switches to POST and sends form fields.
        requestType = "GET";
        uriBuilder.path(Config.PATH[apiType]);
        switch (apiType){
            case Config.INQUIRY_RELOGIN:
                requestType = "POST";
                post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
                // With no stored settings, this sends gender "0" and an empty userId and password.
                post_params.add(new BasicNameValuePair("gender",Integer.toString(sharedPref.getInt("user_sex", 0))));
                post_params.add(new BasicNameValuePair("userId",sharedPref.getString("user_id", "")));
                post_params.add(new BasicNameValuePair("password",sharedPref.getString("user_pass", "")));
                break;
            case Config.INQUIRY_GET_EVENT:        //個別データの取得
                uriBuilder.appendQueryParameter("v", Config.API_VERSION);
                // Each value is added as its own encoded query field: event_id 42 becomes
                // eventId=42, and a missing token is sent as an empty value.
                uriBuilder.appendQueryParameter("token", sharedPref.getString("token", ""));
                uriBuilder.appendQueryParameter("eventId", Integer.toString(event_id));
                uriBuilder.appendQueryParameter("date", this.date);
                break;
            default:
                break;
        }

        //トークンを含むためクエリはログに出さない
        Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
    }

    //http通信のメインメソッド
    private int httpRequestStart(){
        Log.e(TAG, "checkRun HttpRequestStart");
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Both connecting and waiting for data are limited to 10000 ms. A timeout surfaces as an
        // IOException, and the call returns 99.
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
            httpResponse = client.execute(request);
            Log.e("ERROR_CODE", httpResponse.getStatusLine().getStatusCode()+ "");
            // Only status 200 has its body parsed; any other code returns 99 without reading it.
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    if (httpResponse == null) {
                        return 0;
                    }
                    //レスポンスからコンテンツを取り出す
                    HttpEntity responseEntity = httpResponse.getEntity();
                    try {
                        String responseText = EntityUtils.toString(responseEntity);
                        // A read or parse failure returns 99 and leaves json unchanged, which
                        // doInBackground then ignores.
                        json = new JsonParser(responseText);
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
                            // A return inside finally overrides the outcome above, so failing to
                            // release the body makes even a parsed 200 return 99.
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
        // Once the task is cancelled, AsyncTask calls this instead of onPostExecute, so a
        // cancelled run neither opens the editor nor shows a toast.
        Log.d(TAG, "onCancelled");
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.d(TAG, "onPostExecute - " + result);
        //データ取得後処理
        Toast toast;
        if (this.read_result == 0) {
            //初表示処理
            datas = AnicritDatas.getInstance();
            // Status code "0" in the stored event item means success, and the whole item is handed
            // to the editor.
            if(this.datas.getEventItem().getStatusCode().equals("0")){
                //初表示処理
                this.act.startEventEditActivity(this.datas.getEventItem());
            }else{
                toast = Toast.makeText(this.context, "サーバーに障害", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            // Shown when any request failed; the text is the status message of the event item
            // currently held in AnicritDatas.
            toast = Toast.makeText(this.context, this.datas.getEventItem().getStatusMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Log.d(TAG, "Dialog onCancell... calling cancel(true)");
        // Passing true lets AsyncTask interrupt the running background thread, and the isCancelled
        // checks then stop any further requests.
        cancel(true);
    }
}
