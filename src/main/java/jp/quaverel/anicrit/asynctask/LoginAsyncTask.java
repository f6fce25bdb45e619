/*
 * Runs the login request off the main thread behind a cancelable progress dialog, then moves on or
 * reports the outcome on the main thread. doInBackground posts the gender, user ID and password as
 * a UTF-8 form, parses the JSON reply into json and passes it to tools.setInitData; any failure
 * sets read_result to 99 instead. onPostExecute then reads the login result back through
 * AnicritDatas: status "0" calls act.initData(), any other status toasts the server's message, and
 * a failed request toasts a generic error. Cancelling the dialog cancels the task, so onCancelled
 * runs in place of onPostExecute.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.LoginActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.LoginItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * ログイン(1)を行い、成功すれば LoginActivity.initData() で初期化処理へ進む
 */
public class LoginAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	private final String TAG = "LoginAsyncTask";
	private ProgressDialog dialog;

	private Context context;
	private LoginActivity act = null;

	private LoginItem item;
	private JsonParser json;
	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns; 0 means the reply arrived and was parsed, 99 that it did not.
	 */
	private int read_result = 0;

	public LoginAsyncTask(Activity activity, Context context, LoginItem item) {
		this.context = context;
		// The cast throws ClassCastException unless the activity is a LoginActivity, which
		// onPostExecute needs for initData().
		this.act = (LoginActivity)activity;
		this.item = item;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
		dialog = new ProgressDialog(context);
		dialog.setTitle(Config.INQUIRY_DIALOG_TITLE[Config.INQUIRY_LOGIN]);
		dialog.setMessage(Config.INQUIRY_DIALOG_MESSAGE[Config.INQUIRY_LOGIN]);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected Long doInBackground(String... params) {
		// params[0] is only logged, but execute must be given at least one string or this line
		// throws.
		Log.d(TAG, "doInBackground - " + params[0]);
		if (httpRequestStart() == 0) {
			tools.setInitData(Config.INQUIRY_LOGIN, json, -1);
		} else {
			read_result = 99;
		}
		// The returned value is a constant used only for logging; success or failure travels
		// through read_result.
		return 123L;
	}

	/**
	 * HTTPﾘｸｴｽﾄ開始
	 * @return 　成功した場合は0、それ以外は99
	 */
	private int httpRequestStart() {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.service.example");
		uriBuilder.path(Config.PATH[Config.INQUIRY_LOGIN]);

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
		post_params.add(new BasicNameValuePair("gender", Integer.toString(item.getSexId())));
		post_params.add(new BasicNameValuePair("userId", item.getUserId()));
		post_params.add(new BasicNameValuePair("password", item.getPassword()));

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// The connect and read timeouts are both 10 seconds; hitting either raises an IOException,
		// and the request then yields 99.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		try {
			HttpPost postmethod = new HttpPost(uriBuilder.toString());
			postmethod.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(postmethod);
			// Any status other than 200 fails without the body being read; the finally block below
			// still shuts the connection down.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return 99;
			}
			HttpEntity entity = httpResponse.getEntity();
			try {
				json = new JsonParser(EntityUtils.toString(entity));
			} finally {
				// The entity is released in a finally block, so the response is freed even when
				// reading or parsing the body throws.
				entity.consumeContent();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// closes the connection, also one whose error body was never read
			httpClient.getConnectionManager().shutdown();
		}
		return 99;
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");
		dialog.dismiss();
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		dialog.dismiss();
		if (read_result == 0) {
			datas = AnicritDatas.getInstance();
			// Only the status code string "0" counts as a successful login.
			if (datas.getLoginItem().getStatusCode().equals("0")) {
				act.initData();
			} else {
				Toast.makeText(context, datas.getLoginItem().getStatusMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "リクエストに失敗しました", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// cancel(true) interrupts the worker thread; after that AsyncTask calls onCancelled
		// instead of onPostExecute, which is where the dialog is dismissed.
		this.cancel(true);
	}
}
