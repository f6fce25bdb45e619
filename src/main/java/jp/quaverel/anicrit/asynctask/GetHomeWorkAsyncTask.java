/*
 * Shows a cancelable spinner dialog, then off the UI thread sends a schedule request with stored
 * credentials, followed by a login request with the given item's credentials and the stored token.
 * Each parsed reply is stored through tools.setInitData into the shared AnicritDatas data. On a
 * successful login reply, the UI thread opens HomeWorkActivity with the url from that reply;
 * otherwise it shows a Toast. doInBackground pairs setUriBuilder with httpRequestStart for each
 * request through shared fields, and the read_result field collects any failure for onPostExecute.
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

import jp.quaverel.anicrit.HomeWorkActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.AnicritLoginItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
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

public class GetHomeWorkAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

	private static final int GET_SCHEDULE = 2;
	/**
	 * Both the Config.PATH index and the setInitData kind for the login request.
	 */
	private static final int ANICRIT_LOGIN = 23;

	private final String TAG = "GetHomeWorkAsyncTask";
	/**
	 * Created in onPreExecute and dismissed in whichever of onCancelled or onPostExecute runs, so
	 * it is set in both.
	 */
	private ProgressDialog dialog;
	private Uri.Builder uriBuilder;
	private MultipartEntity multipart_entity;
	private HttpResponse httpResponse;
	private String requestType;
	private JsonParser json;
	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();

	private Context context;

	private int read_result = 0;
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	private SharedPreferences sharedPref;

	/**
	 * Supplies the login credentials; it must be non-null by the time doInBackground reaches the
	 * login request.
	 */
	private AnicritLoginItem item;


	/**
	 * The context hosts the progress dialog and starts HomeWorkActivity without
	 * FLAG_ACTIVITY_NEW_TASK, so it needs to be an Activity.
	 */
	public GetHomeWorkAsyncTask(Activity act, Context context, AnicritLoginItem item){

		this.context = context;
		this.item = item;
		this.sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");

		dialog = new ProgressDialog(context);
		//dialogのタイトルをセット
		dialog.setTitle("Please wait");
		//dialogのメッセージをセット
		dialog.setMessage("宿題一覧取得中...");
		//プログレスダイアログのスタイルを円スタイルに設定
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//Cancelが可能に
		dialog.setCancelable(true);
		//dialogのcanncelリスナーをセット（cancel時の処理指定用）
		dialog.setOnCancelListener(this);
		//dialog外のタッチでCancelができなくなる為、falseにセット
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
	@Override
	protected Long doInBackground(String... params) {
		Log.d(TAG, "doInBackground - " + params[0]);
		if (isCancelled() == true) {
			Log.d(TAG, "Cancelled!");

		}
		else {
			datas = AnicritDatas.getInstance();
			// A failed schedule request only marks read_result and does not stop the login
			// request.
			setUriBuilder(GET_SCHEDULE);
			if(httpRequestStart() == 0)
				tools.setInitData(GET_SCHEDULE, json, -1);
			else
				read_result = 99;
			if (isCancelled() == true) {
				Log.d(TAG, "Cancelled!");

			} else {
				// The login reply is the one onPostExecute reads to decide where to go.
				setUriBuilder(ANICRIT_LOGIN);
				if(httpRequestStart() == 0)
					tools.setInitData(ANICRIT_LOGIN, json, -1);
				else
					read_result = 99;


			}

		}
		return 123L;
	}



	/**
	 * Resets every per-request field before filling it, so the login request carries none of the
	 * schedule's parameters; an unmatched code leaves a GET on the path alone.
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
			post_params.add(new BasicNameValuePair("gender", Integer.toString(sharedPref.getInt("user_sex", 0))));
			post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
			post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
			break;

		case ANICRIT_LOGIN:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("userId", item.getUserId()));
			post_params.add(new BasicNameValuePair("password", item.getPassword()));
			// A missing token is sent as an empty string.
			post_params.add(new BasicNameValuePair("token", sharedPref.getString("token", "")));

			break;

		}
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
		// the parameters carry passwords and the token, so only their count is logged
		if(requestType.equals("POST"))
			Log.e("checkURIPOST", "POST params = " + post_params.size());

	}




	/**
	 * Sends the request prepared by setUriBuilder on a new client with 10000 ms connect and read
	 * timeouts. Returns 0 only for a 200 reply whose body was parsed into json; any other status
	 * or an exception gives 99.
	 */
	private int httpRequestStart(){
		// local result of this request; the field keeps the overall state for onPostExecute
		int read_result = 0;
		Log.e(TAG, "checkRun HttpRequestStart");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		HttpUriRequest request = null;


		// requestType picks the HTTP method: POST and PUT send post_params form-encoded in UTF-8,
		// POST_IMAGE sends the multipart entity, and anything else is a GET.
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
					// Assumes failure until the body is parsed and the client has been handed on.
					read_result = 99;
					try {
						String result_text = EntityUtils.toString(entity);
						this.json = new JsonParser(result_text);
						// Runs for every parsed 200 reply, schedule and login alike, and before
						// the finally block below shuts the client's connection manager down.
						tools.httpClient2WebView(context, httpClient);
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
							// reports 99.
							return 99;
						}
					}
					return read_result;
				}
				return read_result;

			default:
				// Non-200 replies are not read; json keeps the previous reply, which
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
		// AsyncTask calls this instead of onPostExecute after cancel, so the dialog is closed on
		// both paths.
		dialog.dismiss();
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		// The dialog is dismissed first, so it closes before the Toast or the new activity
		// appears.
		dialog.dismiss();
		if(this.read_result == 0){
			datas = AnicritDatas.getInstance();
			// Login status code "0" opens HomeWorkActivity with the url from the login reply; any
			// other code shows the status message held by getLoginItem().
			if(datas.getAnicritLoginRes().getStatusCode().equals("0")){
				Intent intent = new Intent(context,HomeWorkActivity.class);
                intent.putExtra("url",  datas.getAnicritLoginRes().getUrl());
        		context.startActivity(intent);
        	}else{
        		 Toast.makeText(context, datas.getLoginItem().getStatusMessage(), Toast.LENGTH_LONG).show();
        	}
		}else{

			// Reached when either request failed, even if the login itself succeeded.
			Toast.makeText(context, "メンテナンス中の可能性があります。管理者までお問い合わせください。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Triggered by the back key on the progress dialog. cancel(true) interrupts the worker
		// thread, and the isCancelled checks then skip the login request.
		this.cancel(true);
	}

}
