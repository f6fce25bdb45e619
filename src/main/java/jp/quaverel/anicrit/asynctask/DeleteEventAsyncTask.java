/*
 * Deletes or changes an event in the background and then refreshes data, behind a cancelable
 * spinner dialog. doInBackground runs up to three stages in order: a request of fixed type 2, a
 * request of the type the caller passed in, and, only if both succeeded and the stored albums
 * status is "0", each type in the types array. Every request is built into shared fields by
 * setUriBuilder and sent by httpRequestStart, whose parsed json goes to tools.setInitData.
 * onPostExecute uses read_result and the event status in AnicritDatas to choose a toast and to
 * call endProc on the activity.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.quaverel.anicrit.EventEditActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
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

public class DeleteEventAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	private final String TAG = "InitAsyncTask";
	private ProgressDialog dialog;
	
	private Context context;
	private EventEditActivity act = null;
	
	/**
	 * The caller picks this request type for the second stage. Types missing from setUriBuilder's
	 * switch go out as a plain GET on their Config.PATH entry.
	 */
	private int type;
	private EventItem item;
	private HttpResponse httpResponse;
	private JsonParser json;
	private MultipartEntity multipart_entity;

	private Uri.Builder uriBuilder;
	private String requestType;
	private Tools tools = Tools.getInstance();
	private SharedPreferences sharedPref;
	private AnicritDatas datas = AnicritDatas.getInstance();
	/**
	 * Set to 99 by any failed request and never reset, so a failure in any stage makes
	 * onPostExecute report failure.
	 */
	private int read_result = 0;
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	
	// 削除後に取り直すﾃﾞｰﾀ
	private int[] types = {	Config.INQUIRY_GET_LATEST
						};

	/**
	 * The activity is cast to EventEditActivity, so any other Activity throws ClassCastException
	 * here.
	 */
	public DeleteEventAsyncTask(
			Activity activity,
			Context context,
			EventItem item,
			int type) {
		this.context = context;
		this.act = (EventEditActivity)activity;
		this.item = item;
		this.type = type;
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
		dialog.setMessage("イベントを削除中...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		// Back can cancel the dialog, which cancels the task through onCancel, but a touch outside
		// the dialog cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected Long doInBackground(String... params) {
		// Only logged, but execute needs at least one argument or params[0] throws.
		Log.d(TAG, "doInBackground - " + params[0]);
		
		//もし処理が停止された時点で終了
		if(isCancelled()) {
			Log.d(TAG, "Cancelled!");
		} else {
			//ﾃﾞｰﾀ取得処理
			datas = AnicritDatas.getInstance();
			// The first stage always uses type 2, whatever type the caller passed.
			int init_type = 2;
			setUriBuilder(init_type);
			// A failure here does not stop the second stage; it only marks read_result.
			if(httpRequestStart() == 0){
				tools.setInitData(init_type, json, -1);
			} else {
				read_result = 99;
			}
			
			//もし処理が停止された時点で終了
			if(isCancelled()) {
				Log.d(TAG, "Cancelled!");
			} else {
				datas = AnicritDatas.getInstance();
				// The second stage reuses setUriBuilder and httpRequestStart with the caller's
				// type.
				init_type = type;
				setUriBuilder(init_type);
				if(httpRequestStart() == 0){
					tools.setInitData(init_type, json, -1);
				} else {
					read_result = 99;
				}
				
				//データの取得が成功した場合
				if(read_result == 0){
					//ﾃﾞｰﾀの取得が成功したか
					datas = AnicritDatas.getInstance();
					// The refresh stage runs only when read_result is still 0 and the stored
					// albums status is "0"; otherwise the stored data is left as the first two
					// stages set it.
					if(datas.getAlbums().getStatusCode().equals("0")){//データの取得成功
						//もし処理が停止された時点で終了
						for(int i = 0; i < types.length; i++){
							if(isCancelled()) {
								Log.d(TAG, "Cancelled!");
								break;
							}
				
							//実際のAPI処理
							setUriBuilder(types[i]);
							// A failed refresh also sets read_result to 99, so the delete is
							// reported as failed even when the first two stages succeeded.
							if(httpRequestStart() == 0){
								tools.setInitData(types[i], json, -1);
							} else {
								read_result = 99;
							}
						}
					}
				}
				
				// Both returns give the same value, which is only logged; results reach the UI
				// through read_result and AnicritDatas.
				return 123L;				
			}
		}
		return 123L;	
	}
	
	
	
	/**
	 * ﾘｸｴｽﾄURLの設定
	 */
	private void setUriBuilder(int init_type){
		uriBuilder = new Uri.Builder();
		// post_params is cleared and the builder and entity are recreated, so parameters from the
		// previous stage are never resent.
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.service.example");
		requestType = "GET";//defaultリクエストはGET
		uriBuilder.path(Config.PATH[init_type]);
		//ﾘｸｴｽﾄURLを足していく処理
		switch (init_type){
		//削除ﾘｸｴｽﾄ
		case Config.INQUIRY_DELETE_EVENT:
			// All DELETE parameters go in the query string because httpRequestStart attaches no
			// body to an HttpDelete.
			requestType = "DELETE";
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token", sharedPref.getString("token",""));
			uriBuilder.appendQueryParameter("eventId", item.getEventId());
			uriBuilder.appendQueryParameter("date", item.getDate());
			uriBuilder.appendQueryParameter("target", item.getTarget());
			break;
			//対象の月をGET
		case Config.INQUIRY_EVENTS:
			// cal starts as the current date and time; a null item date throws
			// NullPointerException here, because only ParseException is caught.
			Calendar cal = Calendar.getInstance();
			try {
				// Dashes become slashes for a yyyy/MM/dd parser. If parsing fails, cal
				// keeps the current date, so the current year and month are sent instead.
				Date date = new SimpleDateFormat("yyyy/MM/dd").parse(item.getDate().replaceAll("-", "/"));
				cal.setTime(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int year = cal.get(Calendar.YEAR);
			// Calendar months count from zero, so a date in March gives MONTH 2 and is sent as
			// month=3.
			int month = cal.get(Calendar.MONTH) + 1;
			
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
		    uriBuilder.appendQueryParameter("token", sharedPref.getString("token",""));
		    uriBuilder.appendQueryParameter("year", Integer.toString(year));
		    uriBuilder.appendQueryParameter("month", Integer.toString(month));
		    break;
		//API version, gender, user_id, user_passを持つ
		case Config.INQUIRY_RELOGIN:
			// Only this type sends a form body; every other type puts its parameters in the query.
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
		    post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
		    post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id","")));
		    post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass","")));
		    break;
		//API version, tokenを持つ
		case Config.INQUIRY_GET_LATEST:
			// GET_LATEST keeps the default GET and sends only the version and token.
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
		    uriBuilder.appendQueryParameter("token", sharedPref.getString("token",""));
		    break;			
		}
		// クエリにはtokenが含まれるため除いて出力
		Log.e("checkURI", "URI = " + uriBuilder.build().buildUpon().clearQuery().toString());
		// Only POST parameter names are logged, never their values.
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
	    // Both the connect and read timeouts are 10000 ms; a stalled server ends in an IOException
	    // and the result 99.
	    HttpConnectionParams.setConnectionTimeout(params, 10000);
	    HttpConnectionParams.setSoTimeout(params, 10000);
	    
	    //get or post methods
		HttpUriRequest getRequest = null;
		if(requestType == "POST"){
			
			/*** postﾘｸｴｽﾄ時の処理 ***/
			HttpPost postmethod = new HttpPost(uriBuilder.toString());
			
			//パラメータ設定
		    try {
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
			// No entity is set, so a DELETE carries its parameters only in the URI that
			// setUriBuilder built.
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
	        // Only status 200 counts as success; every other status gives 99.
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
	            	} catch (org.apache.http.ParseException e) {
	            		
	            	} catch (IOException e) {

	                } finally {
	                    // Entityを破棄する。
	                    try {
							// A failure while releasing the body turns even a parsed response into
							// 99.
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
		// AsyncTask calls this instead of onPostExecute after cancellation, so no toast is shown
		// and endProc is not called.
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
			// Success is judged by the stored event item's status, not the albums status checked
			// in doInBackground; endProc runs on the activity before the toast is shown.
			if(datas.getEventItem().getStatusCode().equals("0")){//データの取得成功				
				act.endProc();
				Toast.makeText(context, "削除が完了しました", Toast.LENGTH_LONG).show();
			} else {//ﾃﾞｰﾀの取得が失敗した場合
				Toast.makeText(
						context,
						"削除に失敗しました。",
						Toast.LENGTH_LONG).show();
				
			}
			
		} else {
			//データの取得が失敗した場合(サーバーｴﾗｰ)
			Toast.makeText(
					context,
					"削除に失敗しました。",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// プログレスダイアログの処理をキャンセルされた時の処理
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Requests interruption; doInBackground notices it only at its next isCancelled check
		// between stages.
		this.cancel(true);
	}
}
