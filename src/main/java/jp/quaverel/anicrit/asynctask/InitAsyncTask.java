/*
 * Runs the start-up sync behind a login screen as a background task: it shows a spinner, calls
 * each endpoint listed in types, then fetches images for up to six albums, registers a GCM device
 * token and posts it to the server. Each call fills the shared uriBuilder, requestType and
 * post_params through setUriBuilder, then httpRequestStart sends them and leaves the parsed body
 * in json for tools.setInitData. The field read_result carries the outcome to onPostExecute: 0
 * opens TopActivity or shows a status message, 80 offers to install Play services, and any other
 * value shows a maintenance toast.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.quaverel.anicrit.LoginActivity;
import jp.quaverel.anicrit.R;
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
import org.apache.http.util.EntityUtils;

public class InitAsyncTask extends AsyncTask<String, Integer, Long>
		implements DialogInterface.OnCancelListener {

	private final String TAG = "InitAsyncTask";

	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();
	private Context context;
	private LoginActivity act;

	private ProgressDialog dialog;

	private JsonParser json;
	private SharedPreferences sharedPref;

	private HttpResponse httpResponse;

	/**
	 * Outcome code shared by doInBackground, checkPlayServices and onPostExecute: 0 means every
	 * request succeeded, 99 means at least one request failed, 80 means Play services are
	 * unavailable; a later 80 overwrites an earlier 99.
	 */
	private int read_result = 0;

	private String requestType;

	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	private Uri.Builder uriBuilder;
	private MultipartEntity multipart_entity;

	/**
	 * Endpoints requested in array order by doInBackground, each built by setUriBuilder(int) and
	 * passed to tools.setInitData with the same type.
	 */
	private int[] types = { Config.INQUIRY_RELOGIN, Config.INQUIRY_EVENTS, Config.INQUIRY_GET_PHOTOS, Config.INQUIRY_GET_ALBUMS, Config.INQUIRY_GET_LATEST, Config.INQUIRY_GET_BANNERS };

	private String regid = "";
	private GoogleCloudMessaging gcm;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Result code from the last availability check, kept so the Yes button of the install dialog
	 * can show the matching Play services error dialog.
	 */
	private int google_result;

	/**
	 * コンストラクタ 初期化を行う。
	 * 
	 * @param act
	 */
	public InitAsyncTask(Activity act, Context context) {
		this.context = context;
		// The cast requires the caller to be a LoginActivity; any other Activity throws
		// ClassCastException here.
		this.act = (LoginActivity) act;
		sharedPref = tools.getSharedPreferences(context);
	}

	/**
	 * タスク処理の開始時に UI を準備する。 (UI スレッドで実行される)
	 */
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");

		// Not cancelable by back key or outside touch, so the dialog stays until onCancelled or
		// onPostExecute dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setTitle("Please wait");
		dialog.setMessage("サーバーと同期中...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(this);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * タスク処理。 pre と post を除いたメイン処理を実装する。 (バックグランドスレッドで実行 可能 より重い処理に おすすめです)
	 */
	@Override
	protected Long doInBackground(String... params) {
		Log.d(TAG, "doInBackground - " + params[0]);

		// A failed request only sets read_result to 99 and the loop goes on, so the remaining
		// endpoints are still requested.
		for (int i = 0; i < types.length; i++) {
			if (isCancelled()) {
				Log.d(TAG, "Cancelled!");
				break;
			}
			setUriBuilder(types[i]);
			if (httpRequestStart() == 0) {
				tools.setInitData(types[i], json, -1);
			} else {
				read_result = 99;
			}
		}

		// Album images are fetched only if every request in types succeeded and the album list
		// reports status "0".
		if (read_result == 0) {
			datas = AnicritDatas.getInstance();
			if (datas.getAlbums().getStatusCode().equals("0")) {
				for (int i = 0; i < datas.getAlbums().getAlbumItem().size(); i++) {
					// Indices 0 to 5 are fetched, so at most six albums; with eight albums the
					// loop breaks when i reaches 6.
					if (i > 5) {
						Log.d(TAG, "Album is 5 items over");
						break;
					}
					if (isCancelled()) {
						Log.d(TAG, "Cancelled!");
						break;
					}
					Log.e("check", "checkImages i / size " + i + " / "
							+ datas.getAlbums().getAlbumItem().size());
					setUriBuilder(Config.INQUIRY_GET_ALBUMS_IMAGES, i);
					if (httpRequestStart() == 0) {
						tools.setInitData(
								15,
								json,
								datas.getAlbums().getAlbumItem().get(i)
										.getAlbumId());
					} else {
						read_result = 99;
						Log.e("httpRequestError", "RequestError");
					}
				}
			}
		}

		// The GCM step runs even after an earlier failure; an unavailable Play services check sets
		// read_result to 80 and so hides any earlier 99.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regid = getRegistrationId(context);

			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}

			try {
				// A fresh registration is requested on every run, and its result replaces the id
				// read from preferences; if it throws, regid keeps that stored value.
				regid = gcm.register("YOUR_GCM_SENDER_ID");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "送信対象のレジストレーションID: " + regid);

			// setUriBuilder reads regid when building this POST, so registration has to finish
			// first.
			setUriBuilder(Config.INQUIRY_SET_DEVICE_TOKEN);
			if (httpRequestStart() == 0) {
				tools.setInitData(Config.INQUIRY_SET_DEVICE_TOKEN, json, -1);
			} else {
				Log.e("httpRequestError", "Device_Token_Error");
				read_result = 99;
			}
			// Stored even when the token POST failed, together with the current versionCode.
			storeRegistrationId(context, regid);
		} else {
			read_result = 80;
			Log.i(TAG, "Google Play Services APKが見つかりません");
		}

		// The returned value is only logged in onPostExecute; the real outcome travels through
		// read_result.
		return 123L;
	}

	/**
	 * ロード制御用のUriBuilderを設定
	 * 
	 * @param type
	 */
	private void setUriBuilder(int type) {
		// Each call starts from a new builder, an empty parameter list and a new multipart entity,
		// so nothing from the previous request leaks into the next one.
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("app.service.example");
		requestType = "GET";

		int year;
		int month;

		// Config.PATH is indexed by the request type, so every type must have an entry there;
		// types without a case below are sent as a plain GET with no parameters.
		uriBuilder.path(Config.PATH[type]);
		switch (type) {
		case Config.INQUIRY_RELOGIN:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("gender", Integer
					.toString(sharedPref.getInt("user_sex", 0))));
			post_params.add(new BasicNameValuePair("userId", sharedPref
					.getString("user_id", "")));
			post_params.add(new BasicNameValuePair("password", sharedPref
					.getString("user_pass", "")));
			break;
		case Config.INQUIRY_EVENTS:
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March gives 2 and is sent as 3.
			month = cal.get(Calendar.MONTH) + 1;
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			uriBuilder.appendQueryParameter("year", Integer.toString(year));
			uriBuilder.appendQueryParameter("month", Integer.toString(month));
			break;
		case Config.INQUIRY_GET_PHOTOS:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		case Config.INQUIRY_GET_ALBUMS:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		case Config.INQUIRY_GET_LATEST:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		case Config.INQUIRY_GET_BANNERS:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		case Config.INQUIRY_SET_DEVICE_TOKEN:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("token", sharedPref
					.getString("token", "")));
			post_params.add(new BasicNameValuePair("deviceType", "2"));
			post_params.add(new BasicNameValuePair("deviceToken", regid));
			break;
		default:
			break;
		}
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
	}

	/**
	 * Variant for per-album requests: pos indexes the album list already stored in datas, and its
	 * albumId becomes a query parameter.
	 */
	private void setUriBuilder(int type, int pos) {
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("app.service.example");
		requestType = "GET";

		uriBuilder.path(Config.PATH[type]);
		switch (type) {
		case Config.INQUIRY_GET_ALBUMS_IMAGES:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			uriBuilder.appendQueryParameter("albumId", Integer.toString(datas
					.getAlbums().getAlbumItem().get(pos).getAlbumId()));
			break;
		default:
			break;
		}
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
	}

	/**
	 * HttpRequestを開始 Requestごとに処理を分岐
	 * 
	 * @return 正常終了の場合：0 エラー発生の場合：99
	 */
	private int httpRequestStart() {
		// This local shadows the field of the same name, so the return value reports only this
		// request and leaves the field untouched.
		int read_result = 0;
		Log.e("InitAsyncTask", "checkRun HttpRequestStart");

		HttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		// Both the connect and the read timeout are 10000 ms, so a stalled server fails the
		// request after about ten seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		HttpUriRequest request = null;
		// POST and PUT send post_params as a UTF-8 form body, POST_IMAGE sends the multipart
		// entity, and DELETE and any other value carry only the URI.
		if (requestType == "POST") {
			HttpPost httpPost = new HttpPost(uriBuilder.toString());
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				request = httpPost;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (requestType == "PUT") {
			HttpPut httpPut = new HttpPut(uriBuilder.toString());
			try {
				httpPut.setEntity(new UrlEncodedFormEntity(post_params,
						"UTF-8"));
				request = httpPut;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (requestType == "DELETE") {
			HttpDelete httpdelete = new HttpDelete(uriBuilder.toString());
			request = httpdelete;
		} else if (requestType == "POST_IMAGE") {
			HttpPost httpPost = new HttpPost(uriBuilder.toString());
			httpPost.setEntity(multipart_entity);
			request = httpPost;
		} else {
			HttpGet httpGet = new HttpGet(uriBuilder.toString());
			request = httpGet;
		}

		httpResponse = null;

		try {
			httpResponse = httpClient.execute(request);
			Log.e("ERROR_CODE", ""
					+ httpResponse.getStatusLine().getStatusCode());
			// Only status 200 counts as success; any other status returns 99 and leaves json
			// holding the previous response.
			switch (httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				if (httpResponse != null) {

					HttpEntity entity = httpResponse.getEntity();
					try {
						String entityString = EntityUtils.toString(entity);
						// json is replaced only after the body was read fully, and callers use it
						// only when this method returned 0.
						json = new JsonParser(entityString);

						read_result = 0;
					} catch (ParseException e) {
						e.printStackTrace();
						read_result = 99;
					} catch (IOException e) {
						e.printStackTrace();
						read_result = 99;
					} finally {
						try {
							// Releasing the entity can still fail; that turns an otherwise
							// successful read into 99.
							entity.consumeContent();
						} catch (IOException e) {
							read_result = 99;

							e.printStackTrace();
						}
					}
				}
				break;
			default:
				read_result = 99;
				Log.e("httpRequestError", "What's up?");
				break;

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			read_result = 99;
		} catch (IOException e) {
			e.printStackTrace();
			read_result = 99;
		} finally {
			// closes the connection, also one whose error body was never read
			httpClient.getConnectionManager().shutdown();
		}

		return read_result;
	}

	/**
	 * UI に進捗を表示する。 (UI スレッドで実行される)
	 * 
	 * @see AsyncTask#publishProgress(Progress...)
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(TAG, "onProgressUpdate - " + values[0]);
	}

	/**
	 * キャンセル時の処理。 (UI スレッドで実行される)
	 */
	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");

		dialog.dismiss();
	}

	/**
	 * 処理終了時に結果を UI に反映する。 (UI スレッドで実行される)
	 */
	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);

		dialog.dismiss();

		// On success, events status "0" means login and sync worked; otherwise the login layout is
		// shown again with the server's status message.
		if (read_result == 0) {
			datas = AnicritDatas.getInstance();
			SharedPreferences.Editor editor = sharedPref.edit();
			if (datas.getEvents().getStatusCode().equals("0")) {
				// ログイン成功、初期化完了
				if (!sharedPref
						.getString(
								Integer.toString(sharedPref.getInt("user_sex",
										0))
										+ sharedPref.getString("user_id", "")
										+ "_topType", "").equals(
								datas.getLoginItem().getTopType())) {
					editor.putString(
							Integer.toString(sharedPref.getInt("user_sex", 0))
									+ sharedPref.getString("user_id", "")
									+ "_topType", datas.getLoginItem()
									.getTopType());
					// The calendar flag is rewritten only when the stored top type differs from
					// the server's, so a user's own later change to it survives unchanged logins.
					if (datas.getLoginItem().getTopType().equals("1")) {

						editor.putBoolean(
								Integer.toString(sharedPref.getInt("user_sex",
										0))
										+ sharedPref.getString("user_id", "")
										+ "_dispCalendar", true);
					} else {

						editor.putBoolean(
								Integer.toString(sharedPref.getInt("user_sex",
										0))
										+ sharedPref.getString("user_id", "")
										+ "_dispCalendar", false);
					}
					editor.commit();
				}
				// TopActivity is started before act.dataCheck() runs on the login activity.
				Intent intent = new Intent(context, TopActivity.class);
				context.startActivity(intent);
				act.dataCheck();
			} else {
				act.layoutDisplayVisible();
				Toast.makeText(context,
						datas.getEvents().getStatusMessage(), Toast.LENGTH_LONG)
						.show();
			}
		} else if (read_result == 80) {
			new AlertDialog.Builder(context)
					.setMessage(
							"このアプリではPush通知が使用されています。Push通知を利用するには、Play開発者サービスが必要です。お使いの端末にはインストールされていません。インストールしますか？")
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Shows the Play services resolution dialog for the code saved
									// in google_result; its answer comes back to the activity
									// under PLAY_SERVICES_RESOLUTION_REQUEST.
									GooglePlayServicesUtil.getErrorDialog(
											google_result, act,
											PLAY_SERVICES_RESOLUTION_REQUEST)
											.show();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Declining the install continues without push when the login
									// status is "0", by handing control back to act.initData().
									datas = AnicritDatas.getInstance();
									if (datas.getLoginItem().getStatusCode()
											.equals("0")) {
										act.initData();
									} else {
										Toast.makeText(
												context,
												datas.getLoginItem()
														.getStatusMessage(),
												Toast.LENGTH_LONG).show();
									}
								}
							}).show();
		} else {
			Toast.makeText(context, "メンテナンス中の可能性があります。管理者までお問い合わせください。",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ダイアログのキャンセルイベントを受け取りタスクをキャンセルする。
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Passing true allows the running background thread to be interrupted; doInBackground also
		// checks isCancelled() between requests.
		cancel(true);
	}

	/**
	 * GooglePlayServices check
	 * 
	 * @return 利用可能な場合はtrue
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		google_result = resultCode;
		if (resultCode != ConnectionResult.SUCCESS) {
			// Both branches set 80 and return false, so the recoverable and the unrecoverable case
			// are handled the same way here.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				read_result = 80;
				Log.i(TAG, "Playサービスがサポートされていない端末です");
			} else {
				read_result = 80;
				Log.i(TAG, "Playサービスがサポートされていない端末です");
			}
			return false;
		}
		return true;
	}

	/**
	 * 保存済みのISに対してのレジストレーションID取得処理
	 * 
	 * @param context
	 */
	private String getRegistrationId(Context context) {
		// Returns an empty string when no id is stored or when the id was saved under a different
		// versionCode, so an app update invalidates the cached id.
		SharedPreferences prefs = tools.getSharedPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(TAG, "レジストレーションIDが見つかりません");
			registrationId = "";
		} else {
			// Integer.MIN_VALUE as the default keeps a missing version from matching any real
			// versionCode.
			int registeredVersion = prefs.getInt((PROPERTY_APP_VERSION),
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "アプリケーションバージョンが変更されています");
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * アプリケーションバージョン取得処理
	 * 
	 * @param context
	 */
	private static int getAppVersion(Context context) {
		// The app's own package should always be found, so a NameNotFoundException is rethrown
		// unchecked and ends the task.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("パッケージ名が見つかりません : " + e);
		}
	}

	/**
	 * レジストレーションID及びアプリケーションバージョン格納処理
	 * 
	 * @param context
	 * @param regId
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion(context);
		Log.i(TAG, "レジストレーションIDを登録。登録時のアプリケーションバージョン: "
				+ appVersion);
		Log.i(TAG, "レジストレーションID: " + regId);

		// Saving the versionCode together with the id is what lets getRegistrationId detect an app
		// update on a later run.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
}
