/*
 * Sends a bug report in the background while a cancelable spinner dialog is shown. doInBackground
 * walks the types array in order, re-login first and then the report itself. For each type,
 * setUriBuilder fills the shared fields (uriBuilder, requestType, post_params) and
 * httpRequestStart then sends them and leaves the parsed body in json, which goes to
 * tools.setInitData. Any failed request sets read_result to 99. onPostExecute uses read_result and
 * the bug-report status held in AnicritDatas to choose a toast and whether to finish the activity.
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

import jp.quaverel.anicrit.BugReportsActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.BugReportItem;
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

public class BugReportsAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	private final String TAG = "InitAsyncTask";
	private ProgressDialog dialog;
	
	private Context context;
	private BugReportsActivity act = null;
	
	private BugReportItem item;
	private HttpResponse httpResponse;
	/**
	 * Holds the body parsed by the latest successful request. doInBackground reads it only when
	 * httpRequestStart returned 0, so a failed request never hands on a stale value.
	 */
	private JsonParser json;
	private MultipartEntity multipart_entity;

	private Uri.Builder uriBuilder;
	private String requestType;
	private Tools tools = Tools.getInstance();
	private SharedPreferences sharedPref;
	private AnicritDatas datas = AnicritDatas.getInstance();
	/**
	 * Stays 0 until any request fails, then becomes 99 and is never reset. A failed re-login
	 * therefore makes onPostExecute show the failure toast even if the report went through.
	 */
	private int read_result = 0;
	/**
	 * One list is reused for every request, which is why setUriBuilder clears it before adding new
	 * pairs.
	 */
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	
	// ログイン(2)、不具合報告(21)
	private int[] types = {Config.INQUIRY_RELOGIN,
			Config.INQUIRY_BUG_REPORTS
						};

	/**
	 * The activity is cast to BugReportsActivity, so passing any other Activity throws
	 * ClassCastException here. Preferences are read once and reused for every request.
	 */
	public BugReportsAsyncTask(
			Activity activity,
			Context context,
			BugReportItem item) {
		this.context = context;
		this.act = (BugReportsActivity)activity;
		this.item = item;
		sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		// その処理が開始した事を知らせるメッセージを
		// プログレスダイアログに表示し、
		// それを表示する
		Log.d(TAG, "onPreExecute");
		dialog = new ProgressDialog(context);
		dialog.setTitle("Please wait");
		dialog.setMessage("不具合報告をしています...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		// Back can cancel the dialog, which reaches onCancel and cancels the task, but a touch
		// outside the dialog cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected Long doInBackground(String... params) {
		// Only logged, but the task must be executed with at least one argument or params[0]
		// throws.
		Log.d(TAG, "doInBackground - " + params[0]);
		
		// isCancelled is checked only before each request, so cancelling stops the requests still
		// to come, not one already running.
		for(int i = 0; i < types.length; i++){

			//もし処理が停止された時点で終了
			if(isCancelled()) {
				Log.d(TAG, "Cancelled!");
				break;
			}

			//実際のAPI処理
			setUriBuilder(types[i]);
			// A failure does not stop the loop, so the report is still sent after a failed
			// re-login.
			if(httpRequestStart() == 0){
				tools.setInitData(types[i], json, -1);
			} else {
				read_result = 99;
			}
		}

		// The returned value is only logged; the outcome reaches the UI through read_result and
		// AnicritDatas.
		return 123L;
	}
	
	
	
	/**
	 * ﾘｸｴｽﾄURLの設定
	 */
	private void setUriBuilder(int init_type){
		// A new builder and entity for each call keep the previous request's path and parameters
		// out of this one.
		uriBuilder = new Uri.Builder();
		multipart_entity = new MultipartEntity();
		// 前のﾘｸｴｽﾄのﾊﾟﾗﾒｰﾀを持ち越さない
		post_params.clear();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.service.example");
		requestType = "GET";//defaultリクエストはGET
		// Config.PATH is indexed by the type, so the type must be a valid index into that array.
		uriBuilder.path(Config.PATH[init_type]);
		
		//ﾘｸｴｽﾄURLを足していく処理
		switch (init_type){
		//API version, gender, user_id, user_passを持つ
		case Config.INQUIRY_RELOGIN:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
		    // Missing preferences fall back to gender 0 and empty strings; the pairs are still
		    // sent.
		    post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
		    post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id","")));
		    post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass","")));
		    break;
		//不具合報告
		case Config.INQUIRY_BUG_REPORTS:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
		    post_params.add(new BasicNameValuePair("token", sharedPref.getString("token","")));
		    post_params.add(new BasicNameValuePair("title", item.getSummary()));
		    post_params.add(new BasicNameValuePair("comment", item.getBody()));
			break;
		}
		// Only the path is logged, so no parameter values are written to the log.
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
		if(requestType.equals("POST")){
			// 値にはﾊﾟｽﾜｰﾄﾞ等が含まれるため名前のみ出力
			StringBuilder names = new StringBuilder();
			for(NameValuePair pair : post_params){
				names.append(pair.getName()).append(' ');
			}
			Log.e("checkURIPOST", "POST = " + names.toString().trim());
		}
	}
	
	
	
	/**
	 * HTTPﾘｸｴｽﾄ開始
	 * @return 　成功した場合は0、それ以外は99
	 */
	private int httpRequestStart() {
		int result = 0;
		Log.e(TAG, "checkRun HttpRequestStart");
		//HttpClientの初期化
		HttpClient httpClient = new DefaultHttpClient();

		//set Timeout
		HttpParams params = httpClient.getParams();
	    // Both the connect and read timeouts are 10000 ms; when either expires, an IOException is
	    // thrown and the result becomes 99.
	    HttpConnectionParams.setConnectionTimeout(params, 10000);
	    HttpConnectionParams.setSoTimeout(params, 10000);
	    
	    //get or post methods
		HttpUriRequest getRequest = null;
		if(requestType == "POST"){
			
			/*** postﾘｸｴｽﾄ時の処理 ***/
			HttpPost postmethod = new HttpPost(uriBuilder.toString());
			
			//パラメータ設定
		    try {
				// UTF-8 form encoding keeps non-ASCII text in the summary and body intact.
				postmethod.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				getRequest = postmethod;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		else if(requestType == "PUT"){

			/*** putﾘｸｴｽﾄ時の処理 ***/
			HttpPut putmethod = new HttpPut(uriBuilder.toString());
			//パラメータ設定
		    try {
				putmethod.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				getRequest = putmethod;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		else if(requestType == "DELETE"){

			/*** deleteﾘｸｴｽﾄ時の処理 ***/
			HttpDelete delmethod = new HttpDelete(uriBuilder.toString());
			getRequest = delmethod;
		}
		else if(requestType == "POST_IMAGE"){
			
			HttpPost postmethod = new HttpPost(uriBuilder.toString());
			postmethod.setEntity(multipart_entity);
			getRequest = postmethod;
		}
		else{
			/*** getﾘｸｴｽﾄ時の処理 ***/
			getRequest = new HttpGet(uriBuilder.toString());
		}
	    //HTTPﾚｽﾎﾟﾝｽ取得
		httpResponse = null;
		try {
			//HTTPﾘｸｴｽﾄ開始
			httpResponse = httpClient.execute(getRequest);
			Log.e("ERROR_CODE", ""+ httpResponse.getStatusLine().getStatusCode());
	        // Only status 200 counts as success; any other status, for example 201 or 500, gives
	        // 99.
	        switch (httpResponse.getStatusLine().getStatusCode()) {	
	        case HttpStatus.SC_OK: { //成功メッセージの場合
	            if (httpResponse!=null) {
	                HttpEntity entity = httpResponse.getEntity();	         
	                try{
	                	//jsonﾚｽﾎﾟﾝｽ処理
	                	result = 99;
	                	String returnStr = EntityUtils.toString(entity);
	    			    json = new JsonParser(returnStr);
	    			    result = 0;
	            	} catch (ParseException e) {
	            		
	            	} catch (IOException e) {

	                } finally {
	                    // Entityを破棄する。
	                    try {
							// Releases the body stream. If this fails, the result is 99 even when
							// the body was already parsed.
							entity.consumeContent();
						} catch (IOException e) {
							result = 99;
						}
	                }	
	            }
	            break;
	        }
	        //サーバエラーの場合
	        default: result = 99;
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
		return result;
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(TAG, "onProgressUpdate - " + values[0]);
	}
	
	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");
		// After cancellation AsyncTask calls this instead of onPostExecute, so no toast is shown
		// and the activity stays open.
		dialog.dismiss();
	}
	
	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		dialog.dismiss();
		//データの取得が成功した場合
		if(read_result == 0){
			//ﾃﾞｰﾀの取得が成功したか
			datas = AnicritDatas.getInstance();
			// A status of "0" in the stored report response means the server accepted it. Only
			// then is the screen closed; otherwise it stays open so the user can resend.
			if(datas.getBugReportRes().getStatusCode().equals("0")){//データの取得成功
				Toast.makeText(
						context,
						"報告が完了しました。ご報告ありがとうございました。",
						Toast.LENGTH_LONG).show();
				act.finish();

			} else {//ﾃﾞｰﾀの取得が失敗した場合
				Toast.makeText(
						context,
						"送信に失敗しました。電波状況を確認し、再度送信をお願い致します。",
						Toast.LENGTH_LONG).show();
				
			}
			
		} else {
			//データの取得が失敗した場合(サーバーｴﾗｰ)
			Toast.makeText(
					context,
					"送信に失敗しました。電波状況を確認し、再度送信をお願い致します。",
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// プログレスダイアログの処理をキャンセルされた時の処理
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Asks for interruption; doInBackground notices it at its next isCancelled check.
		this.cancel(true);
	}
}
