/*
 * Runs an event add or edit on a background thread behind a cancelable progress dialog. It first
 * logs in again with the stored credentials, then sends the event, and then, when the shared album
 * data reports status "0", fetches the latest data. Each request is a pair of calls: setUriBuilder
 * fills the shared fields uriBuilder, requestType and post_params, and httpRequestStart sends them
 * and leaves the parsed body in json, which Tools.setInitData then receives. read_result carries
 * background failures to onPostExecute, which checks the event status held in AnicritDatas and
 * calls endProc on whichever screen started the task.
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

import jp.quaverel.anicrit.EventAddActivity;
import jp.quaverel.anicrit.EventEditActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

/**
 *
 *	イベントの登録・編集及びアルバムデータ取得
 *
 */
public class EditEventAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{

	/**
	 * Only one of edit_act and add_act is set, chosen by type in the constructor; onPostExecute
	 * uses the same type test to pick which one to call.
	 */
	private EventEditActivity edit_act;
	private EventAddActivity add_act;
	private Context context;
	private ProgressDialog dialog;
	private final String TAG = "InitAsyncTask";
	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();
	private SharedPreferences sharedPref;
	/**
	 * Parsed body of the most recent successful request; httpRequestStart replaces it and
	 * doInBackground passes it to Tools.setInitData right after.
	 */
	private JsonParser json;

	/**
	 * Stays 0 while every required request succeeds; set to 99 when the login or event request
	 * fails and never reset, so one failure makes onPostExecute report an error.
	 */
	private int read_result = 0;
	private HttpResponse httpResponse;
	private Uri.Builder uriBuilder;
	/**
	 * Form fields for the next POST; every setUriBuilder call clears and refills them, so a
	 * request must be sent before the next one is built.
	 */
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	private MultipartEntity multipart_entity;
	private	String requestType;
	private EventItem item;

	/**
	 * Request types fetched in order after a successful save; with one entry, one extra request is
	 * made.
	 */
	private int[] types = {
				Config.INQUIRY_GET_LATEST
			};

	private int type;

	/**
	 * コンストラクター
	 * @param act 呼び出し元画面
	 * @param context アプリコンテキスト
	 * @param item イベントデータ
	 * @param type 種別
	 */

	public EditEventAsyncTask(Activity act, Context context, EventItem item, int type){
		this.context = context;
		// Any type other than INQUIRY_EDIT_EVENT casts act to EventAddActivity, so act must be the
		// screen class that matches type or the cast throws ClassCastException.
		if(type == Config.INQUIRY_EDIT_EVENT) {
			edit_act = (EventEditActivity)act;
		} else {
			add_act = (EventAddActivity)act;
		}
		this.item = item;
		this.type = type;

		this.sharedPref = this.tools.getSharedPreferences(this.context);


	}

     /**
      * 事前処理
      * (non-Javadoc)
      * @see android.os.AsyncTask#onPreExecute()
      */
     @Override
     protected void onPreExecute(){
         Log.d(TAG,"onPreExecute");
         // Pressing back cancels the dialog, which reaches onCancel and cancels the task, while
         // touches outside the dialog are ignored.
         this.dialog = new ProgressDialog(this.context);
         this.dialog.setTitle("Please wait");
         this.dialog.setMessage("イベントを更新中...");
         this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         this.dialog.setCancelable(true);
         this.dialog.setOnCancelListener(this);
         this.dialog.setCanceledOnTouchOutside(false);
         this.dialog.show();
     }


     /**
      * 非同期主要処理
      * (non-Javadoc)
      * @see android.os.AsyncTask#doInBackground(Params[])
      */
     @Override
     protected Long doInBackground(String... args){
    	 Log.d(TAG,"doInBackground - " + args[0]);
    	 // The returned value is only logged in onPostExecute; the outcome travels through
    	 // read_result and the shared AnicritDatas instead.
    	 long l = 123;

		// Cancellation is checked only between requests; once the task is cancelled, AsyncTask
		// runs onCancelled instead of onPostExecute, so this early return value goes unused.
		if (isCancelled()) {
			Log.d(TAG,"Cancelled!");
			return l;
		}

		//ログイン認証
		this.datas = AnicritDatas.getInstance();
		// A login failure sets read_result but does not stop the event request below; the
		// read_result check after that request then ends the task before the album step.
		this.setUriBuilder(Config.INQUIRY_RELOGIN);
		if(this.httpRequestStart() == 0){
			this.tools.setInitData(Config.INQUIRY_RELOGIN, this.json, -1);
		} else {
			read_result = 99;
		}

		if (isCancelled()) {
			Log.d(TAG,"Cancelled!");
			return l;
		}

     	//イベントの登録・更新
 		this.datas = AnicritDatas.getInstance();
 		// Sends the add or edit request chosen by the constructor's type.
 		this.setUriBuilder(this.type);
 		if(this.httpRequestStart() == 0){
 			this.tools.setInitData(this.type, this.json, -1);
 		} else {
 			read_result = 99;
 		}

 		if(read_result != 0){
 			return l;
 		}

 		this.datas = AnicritDatas.getInstance();
 		// The follow-up fetch runs only when the albums data held in AnicritDatas has status code
 		// "0"; otherwise the task ends with read_result still 0.
 		if(this.datas.getAlbums().getStatusCode().equals("0")){
			for(int i=0; i<this.types.length; i++){
				if (isCancelled()) {
					Log.d(TAG,"Cancelled!");
					break;
				}

				this.setUriBuilder(this.types[i]);
				if(this.httpRequestStart() == 0){
					this.tools.setInitData(this.types[i], this.json, -1);
				} else {
					// The event is already saved, so a failed album refresh only leaves the album
					// data as it was; onPostExecute still reports the save.
				}
			}
 		}

		return l;
     }

     /**
      * Resets all request state, then fills it for one request type. The default is a GET to
      * Config.PATH[type] with no parameters, and each case either switches to POST with form
      * fields or adds query parameters. A type with no case keeps that bare GET.
      */
     private void setUriBuilder(int type){
    	 this.uriBuilder = new Uri.Builder();
    	 this.multipart_entity = new MultipartEntity();
    	 this.post_params.clear();
    	 this.uriBuilder.scheme("https");
    	 this.uriBuilder.authority("app.example");
    	 requestType = "GET";
    	 this.uriBuilder.path(Config.PATH[type]);

    	 switch(type){
    	 //ログイン認証
    	 case Config.INQUIRY_RELOGIN:
    		 this.requestType = "POST";
    		 this.post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
    		 // Gender is sent as the stored int, or 0 when none is saved; a missing id or password
    		 // is sent as an empty string.
    		 this.post_params.add(new BasicNameValuePair("gender", Integer.toString(this.sharedPref.getInt("user_sex", 0))));
    		 this.post_params.add(new BasicNameValuePair("userId", this.sharedPref.getString("user_id", "")));
    		 this.post_params.add(new BasicNameValuePair("password", this.sharedPref.getString("user_pass", "")));
    		 break;
    	 //カレンダー
    	 case Config.INQUIRY_EVENTS:
    		 Calendar cal = Calendar.getInstance();
    		 try {
   				// Hyphens become slashes before parsing as yyyy/MM/dd. If
   				// parsing fails, cal keeps the current time, so the current year and month are
   				// sent.
   				Date date = new SimpleDateFormat("yyyy/MM/dd").parse(this.item.getDate().replaceAll("-", "/"));
   				cal.setTime(date);
   			} catch (ParseException e) {
   				e.printStackTrace();
   			}
    		 int year = cal.get(Calendar.YEAR);
    		 // Calendar.MONTH counts from 0, so March (2) is sent as 3.
    		 int month = cal.get(Calendar.MONTH)+1;
    		 this.uriBuilder.appendQueryParameter("v", Config.API_VERSION);
    		 this.uriBuilder.appendQueryParameter("token", sharedPref.getString("token", ""));
    		 this.uriBuilder.appendQueryParameter("year", Integer.toString(year));
    		 this.uriBuilder.appendQueryParameter("month", Integer.toString(month));
    		 break;
    	 case Config.INQUIRY_ADD_EVENT:
    	     this.requestType = "POST";
    		 this.post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
    		 this.post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));
    		 this.post_params.add(new BasicNameValuePair("eventType", this.item.getType()));
    		 this.post_params.add(new BasicNameValuePair("title", this.item.getTitle()));
    		 this.post_params.add(new BasicNameValuePair("place", this.item.getPlace()));
    		 this.post_params.add(new BasicNameValuePair("date", this.item.getDate()));
    		 this.post_params.add(new BasicNameValuePair("fromTime", this.item.getFromTime()));
    		 this.post_params.add(new BasicNameValuePair("toTime", this.item.getToTime()));
    		 this.post_params.add(new BasicNameValuePair("alert", Integer.toString(this.item.getAlert())));
    		 this.post_params.add(new BasicNameValuePair("alertDay", Integer.toString(this.item.getAlertDay())));
    		 this.post_params.add(new BasicNameValuePair("repeat", this.item.getRepeat()));
    		 this.post_params.add(new BasicNameValuePair("repeatTo", this.item.getRepeatEndDate()));
    		 this.post_params.add(new BasicNameValuePair("alertTime", this.item.getAlertTime()));
    		 this.post_params.add(new BasicNameValuePair("icon", Integer.toString(this.item.getIcon())));
    		 this.post_params.add(new BasicNameValuePair("imageId", this.item.getImageId()));
    		 this.post_params.add(new BasicNameValuePair("comment", this.item.getComment()));
    		 break;
    	 // Sends the same fields as an add, plus eventId, target and orgDate.
    	 case Config.INQUIRY_EDIT_EVENT:
    	     this.requestType = "POST";
    		 this.post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
    		 this.post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));
    		 this.post_params.add(new BasicNameValuePair("eventId", this.item.getEventId()));
    		 this.post_params.add(new BasicNameValuePair("eventType", this.item.getType()));
    		 this.post_params.add(new BasicNameValuePair("title", this.item.getTitle()));
    		 this.post_params.add(new BasicNameValuePair("place", this.item.getPlace()));
    		 this.post_params.add(new BasicNameValuePair("date", this.item.getDate()));
    		 this.post_params.add(new BasicNameValuePair("fromTime", this.item.getFromTime()));
    		 this.post_params.add(new BasicNameValuePair("toTime", this.item.getToTime()));
    		 this.post_params.add(new BasicNameValuePair("alert", Integer.toString(this.item.getAlert())));
    		 this.post_params.add(new BasicNameValuePair("alertDay", Integer.toString(this.item.getAlertDay())));
    		 this.post_params.add(new BasicNameValuePair("repeat", this.item.getRepeat()));
    		 this.post_params.add(new BasicNameValuePair("repeatTo", this.item.getRepeatEndDate()));
    		 this.post_params.add(new BasicNameValuePair("alertTime", this.item.getAlertTime()));
    		 this.post_params.add(new BasicNameValuePair("icon", Integer.toString(this.item.getIcon())));
    		 this.post_params.add(new BasicNameValuePair("imageId", this.item.getImageId()));
    		 this.post_params.add(new BasicNameValuePair("comment", this.item.getComment()));
    		 this.post_params.add(new BasicNameValuePair("target", this.item.getTarget()));
    		 this.post_params.add(new BasicNameValuePair("orgDate", this.item.getOrgDate()));
    		 break;
    	 // Only the version and token are sent, as query parameters on a GET.
    	 case Config.INQUIRY_GET_LATEST:
    		 this.uriBuilder.appendQueryParameter("v", Config.API_VERSION);
    		 this.uriBuilder.appendQueryParameter("token", sharedPref.getString("token", ""));
    		 break;
    	 }

		// トークン等の値はログに出さない
		Log.e("checkURI","URI = " + uriBuilder.build().buildUpon().clearQuery().toString());
     	// For an edit this logs names such as [v, token, eventId, ...].
     	if(this.requestType.equals("POST")){
     		List<String> names = new ArrayList<String>();
     		for(NameValuePair pair : this.post_params){
     			names.add(pair.getName());
     		}
    		Log.e("checkURIPOST","POST = " + names.toString());
    	}
     }

     /**
      *
      * 疎通開始
      *
      * */
     private int httpRequestStart(){
 		// Sends the request built by the last setUriBuilder call using a fresh client. It returns
 		// 0 when the server answered 200 and the body was parsed into json, and 99 for any other
 		// status or for an I/O or protocol error.
 		Log.e(TAG, "checkRun" + " HttpRequestStart");
 		HttpClient httpClient = new DefaultHttpClient();
 		HttpParams params = httpClient.getParams();
 		// Connecting and each socket read wait at most 10000 ms before failing, which ends in 99.
 		HttpConnectionParams.setConnectionTimeout(params, 10000);
 		HttpConnectionParams.setSoTimeout(params, 10000);
 		HttpUriRequest request = null;

 		// The branch picks the HTTP method and body: form-encoded post_params for POST and PUT,
 		// the multipart entity for POST_IMAGE, and no body for DELETE and GET.
 		if(requestType == "POST") {
 			HttpPost post = new HttpPost(uriBuilder.toString());
 			try {
 				post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
 				request = post;
 			} catch (UnsupportedEncodingException e) {
 				e.printStackTrace();
 			}
 		} else if (requestType == "PUT") {
 			HttpPut put = new HttpPut(uriBuilder.toString());
 			try {
 				put.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
 				request = put;
 			} catch (UnsupportedEncodingException e) {
 				e.printStackTrace();
 			}

 		} else if (requestType == "DELETE") {
 			HttpDelete delete = new HttpDelete(uriBuilder.toString());
 			request = delete;
 		} else if(requestType == "POST_IMAGE"){
     		HttpPost post = new HttpPost(uriBuilder.toString());
 			post.setEntity(multipart_entity);
 			request = post;
     	} else {
 			request = new HttpGet(uriBuilder.toString());
 		}

 		HttpEntity httpEntity = null;
 		try {
 			httpResponse = httpClient.execute(request);

 			Log.e("ERROR_CODE","" + httpResponse.getStatusLine().getStatusCode());

 			switch(httpResponse.getStatusLine().getStatusCode()) {
 			case 200:
 				if (httpResponse != null){
 					httpEntity = httpResponse.getEntity();

 					try {
 						// json is replaced only here; on any failure it keeps the previous
 						// request's body.
 						String str = EntityUtils.toString(httpEntity);
 						this.json = new JsonParser(str);
 						return 0;
 					} catch (org.apache.http.ParseException e) {
 						return 99;
 					} catch (IOException e) {
 						return 99;
 					} finally {
 						// consumeContent releases the entity; if it throws, the return in this
 						// finally replaces the 0 above, so the call reports 99 even though json
 						// has already been updated.
 						try {
 							httpEntity.consumeContent();
 						} catch (IOException e) {
 							return 99;
 						}
 					}
 				} else {
 					return 99;
 				}

 			// Any status other than 200 counts as failure, and the body is not read.
 			default:
 				return 99;
 			}

 		} catch (ClientProtocolException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} finally {
 			// closes the connection, also one whose error body was never read
 			httpClient.getConnectionManager().shutdown();
 		}
 		// Reached only after execute throws a ClientProtocolException or IOException.
 		return 99;
 	}



     /**
      * 進捗をログに出す
      * (non-Javadoc)
      * @see android.os.AsyncTask#onProgressUpdate(Progress[])
      */
     @Override
     protected void onProgressUpdate(Integer... progress){
     	Log.d(TAG,"onProgressUpdate - " + progress[0]);
     }

     /**
      * キャンセル
      */

     @Override
     protected void onCancelled(){
     	Log.d(TAG,"onCancelled");
     	// The dialog has to be closed here, because onPostExecute does not run for a cancelled
     	// task.
     	this.dialog.dismiss();
     }

     /**
      * 処理終了後
      * (non-Javadoc)
      * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
      */
     @Override
     protected void onPostExecute(Long result){
         Log.d(TAG,"onPostExecute - " + result);
         this.dialog.dismiss();
         // When the login or event request failed, the error toast is shown and neither screen is
         // touched.
         if(this.read_result != 0){
         	Toast.makeText(this.context, "更新に失敗しました。", Toast.LENGTH_LONG).show();
         	return;
         }

         this.datas = AnicritDatas.getInstance();
 		// A request can succeed over HTTP yet carry a status other than "0" in the event data,
 		// which is also reported as failure; the album fetch plays no part in this check.
 		if(this.datas.getEventItem().getStatusCode().equals("0")){
 			if(this.type == Config.INQUIRY_EDIT_EVENT){
 				this.edit_act.endProc();
 			} else {
 				this.add_act.endProc();
 			}
 			Toast.makeText(this.context, "更新が完了しました", Toast.LENGTH_LONG).show();
 		} else {
 			Toast.makeText(this.context, "更新に失敗しました。", Toast.LENGTH_LONG).show();
 		}
     }

     /**
      * キャンセル時の動作
      */
     @Override
     public void onCancel(DialogInterface dialog){
     	Log.d(TAG,"Dialog onCancell... calling cancel(true)");
     	// cancel(true) interrupts the background thread, and the isCancelled checks stop the task
     	// before its next request.
     	this.cancel(true);
     }

}
