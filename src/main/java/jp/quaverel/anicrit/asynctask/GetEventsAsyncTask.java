/*
 * Loads the schedule and then the events for one year and month off the UI thread. Each parsed
 * JSON reply is stored into the shared AnicritDatas data through tools.setInitData, and afterwards
 * the UI thread either redraws the TopActivity calendar or shows a Toast. For each request,
 * doInBackground calls setUriBuilder and then httpRequestStart. The two share state only through
 * fields (uriBuilder, post_params, requestType, json), so they must run in that order, and json
 * must be stored before the next request replaces it. Failures are not returned; they are recorded
 * in the read_result field, which onPostExecute checks.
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
 * The Long result is a fixed marker that onPostExecute only logs; success or failure travels
 * through the read_result field instead.
 */
public class GetEventsAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

	/**
	 * These request codes are both indexes into Config.PATH and the kind passed to
	 * tools.setInitData, so each must match an entry there.
	 */
	private static final int GET_SCHEDULE = 2;
	private static final int GET_EVENTS = 4;

	private final String TAG = "GetEventsAsyncTask";
	private Uri.Builder uriBuilder;
	private MultipartEntity multipart_entity;
	private HttpResponse httpResponse;
	private String requestType;
	/**
	 * Holds the parsed body of the latest successful reply and is overwritten by each request, so
	 * a reply has to be handed to setInitData before the next httpRequestStart.
	 */
	private JsonParser json;
	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();

	private Context context;
	private TopActivity act;

	private int year;
	private int month;
	private boolean reflesh;

	/**
	 * Failure flag that starts at 0, is set to 99 when any request fails and is never reset, so
	 * one failed request out of two makes onPostExecute report an error.
	 */
	private int read_result = 0;
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	private SharedPreferences sharedPref;

	/**
	 * Request codes run after the schedule request, in array order; with this single entry the
	 * loop makes one events request.
	 */
	private int[] types = {GET_EVENTS};


	/**
	 * act must be a TopActivity or the cast below throws ClassCastException; reflesh decides
	 * whether a successful load redraws its calendar.
	 */
	public GetEventsAsyncTask(Activity act, Context context, int year, int month, boolean reflesh){

		this.context = context;
		this.act = (TopActivity) act;
		this.year = year;
		this.month = month;
		this.reflesh = reflesh;
		this.sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}
	@Override
	protected Long doInBackground(String... params) {
		Log.d(TAG, "doInBackground - " + params[0]);
		if (isCancelled() == true) {
			Log.d(TAG, "Cancelled!");

		}
		else {
			datas = AnicritDatas.getInstance();
			// The schedule reply is stored before events are fetched; a failure here only marks
			// read_result and still lets the events request run.
			setUriBuilder(GET_SCHEDULE);
			if(httpRequestStart() == 0)
				tools.setInitData(GET_SCHEDULE, json, -1);
			else
				read_result = 99;

			if (isCancelled() == true) {
				Log.d(TAG, "Cancelled!");

			} else {
				datas = AnicritDatas.getInstance();
				for(int i = 0; i < types.length; i++){
					if (isCancelled() == true) {
						Log.d(TAG, "C7ancelled!");
						break;

					}
					setUriBuilder(types[i]);
					if(httpRequestStart() == 0)
						tools.setInitData(types[i], json, -1);
					else
						read_result = 99;

				}
			}

		}
		return 123L;
	}



	/**
	 * Rebuilds all per-request state from scratch: a fresh builder, empty form params, a new
	 * multipart entity and the method reset to GET, so nothing from the previous request carries
	 * over. An unmatched code keeps GET with only the path.
	 */
	private void setUriBuilder(int request_type){

		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.example");
		requestType = "GET";

		uriBuilder.path(Config.PATH[request_type]);
		switch(request_type){

		case GET_SCHEDULE:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			// Credentials come from shared preferences; missing keys send gender 0 and empty
			// strings instead of failing.
			post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
			post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
			post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
			break;

		case GET_EVENTS:
			// Events go as a GET with everything in the query; year and month are sent as plain
			// decimal ints, so month 3 becomes month=3, not 03.
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token", sharedPref.getString("token", ""));

			uriBuilder.appendQueryParameter("year", Integer.toString(this.year));
			uriBuilder.appendQueryParameter("month", Integer.toString(this.month));
			break;

		}
		// the query may carry the token, so it is left out of the log
		Log.e("checkURI", "URI = " + uriBuilder.build().buildUpon().clearQuery().build().toString());

	}




	/**
	 * Sends the request prepared by setUriBuilder on a new client with 10000 ms connect and read
	 * timeouts. Returns 0 only when a 200 reply's body was read and parsed into json; any other
	 * status or an exception gives 99, and json is replaced only once a body has parsed.
	 */
	private int httpRequestStart(){
		// local result of this request; the field keeps the overall state for onPostExecute
		int read_result = 0;
		Log.e(TAG, "checkRun HttpRequestStart");
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		HttpUriRequest request = null;


		// requestType picks the HTTP method: POST and PUT send post_params form-encoded in UTF-8,
		// POST_IMAGE sends the multipart entity, and anything else is a GET on the built URI.
		if(requestType == "POST"){
			HttpPost httpPost = new HttpPost(uriBuilder.toString());
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
				request = httpPost;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(requestType == "PUT"){
			HttpPut httpPut = new HttpPut(uriBuilder.toString());
			try {
				httpPut.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
				request = httpPut;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(requestType == "DELETE"){
			request = new HttpDelete(uriBuilder.toString());
		}else if(requestType == "POST_IMAGE"){
			HttpPost httpPost = new HttpPost(uriBuilder.toString());
			httpPost.setEntity(multipart_entity);
			request = httpPost;
		}
		else{
			request = new HttpGet(uriBuilder.toString());
		}

		this.httpResponse = null;
		try {
			this.httpResponse = httpClient.execute(request);
			Log.e("ERROR_CODE", this.httpResponse.getStatusLine().getStatusCode() + "");
			switch (this.httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				if (this.httpResponse != null) {
					// レスポンスのエンティティを受け取る。
					HttpEntity entity = this.httpResponse.getEntity();
					// Assumes failure until parsing finishes, so either catch below leaves 99.
					read_result = 99;
					try {
						String result_text = EntityUtils.toString(entity);
						this.json = new JsonParser(result_text);
						read_result = 0;
					} catch (ParseException e) {
						read_result = 99;
					} catch (IOException e) {
						read_result = 99;
					} finally {
						try {
							// エンティティのInputStramを取得されていたらリソースを解放する。
							entity.consumeContent();
						} catch (IOException e) {
							// A failure to release the entity overrides a successful parse and
							// reports 99, even though json was already replaced.
							return 99;
						}
					}
					return read_result;
				}
				return read_result;

			default:
				// Non-200 replies are not read and json keeps the previous reply, which
				// doInBackground ignores because it stores json only on 0.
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
			httpClient.getConnectionManager().shutdown();
		}

	}

	protected void onProgressUpdate(Integer... progress) {
		Log.d(TAG, "onProgressUpdate - " + progress[0]);
	}

	@Override
	protected void onCancelled(){
		Log.d(TAG, "onCancelled");
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		// Runs only when the task was not cancelled. Success needs every request to have succeeded
		// and the stored events reply to carry status code "0"; any other code shows the server's
		// status message.
		if(this.read_result == 0){
			datas = AnicritDatas.getInstance();
			if(datas.getEvents().getStatusCode().equals("0")){
				// With reflesh false, a successful load updates the stored data without any
				// visible change.
				if(this.reflesh==true){
					act.setCalendar();
				}
        	}else{
        		 Toast.makeText(context, datas.getEvents().getStatusMessage(), Toast.LENGTH_LONG).show();
        	}
		}else{
			// the request failed, so the stored events may be missing or from an earlier load
			Toast.makeText(context, "予期せぬエラーが発生しました。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// cancel(true) also interrupts the worker thread; doInBackground's isCancelled checks then
		// skip the remaining requests, and onCancelled runs instead of onPostExecute.
		this.cancel(true);
	}

}
