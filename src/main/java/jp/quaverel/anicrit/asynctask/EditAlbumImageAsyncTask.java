/*
 * Runs a fixed chain of HTTPS requests on a background thread to save an album and one of its
 * images. It logs in again with the stored credentials, then sends the album edit, the image edit
 * and the album list fetch. Each request is built in two steps. A setUriBuilder overload fills the
 * shared uriBuilder, requestType and post_params, and httpRequestStart then sends whatever those
 * fields hold, so each build must come right before its send. A successful response is parsed into
 * json and passed to tools.setInitData. Any failure sets read_result to 99, and a dialog cancel
 * can stop the chain between requests.
 */
package jp.quaverel.anicrit.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.PhotoListActivity;
import jp.quaverel.anicrit.apiitems.AlbumsListItem;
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
import org.apache.http.util.EntityUtils;

public class EditAlbumImageAsyncTask extends AsyncTask<String, Integer, Long>
		implements DialogInterface.OnCancelListener {

	/**
	 * Form fields for the current POST; each setUriBuilder call clears it, so fields never carry
	 * over from one request to the next.
	 */
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();

	private final String TAG = "InitAsyncTask";

	private HttpResponse httpResponse;

	private Uri.Builder uriBuilder;

	private String requestType;

	private JsonParser json;

	private SharedPreferences sharedPref;

	private Tools tools = Tools.getInstance();

	private AnicritDatas datas = AnicritDatas.getInstance();

	private Context context;

	private PhotoListActivity act;

	/**
	 * The requests sent after the relogin, in this order; the image edit may read the album id
	 * from the edit response, so the album edit comes before it.
	 */
	private int[] types = { Config.INQUIRY_ALBUM_EDIT, Config.INQUIRY_ALBUM_EDIT_IMAGE, Config.INQUIRY_GET_ALBUMS };

	private AlbumsListItem item;
	
	/**
	 * Sent as the "pos" form field of the image edit and passed to setInitData for that request;
	 * every other request passes -1.
	 */
	private int pos = 0;

	/**
	 * Recreated empty by each setUriBuilder call; it is attached to a request only when
	 * requestType is "POST_IMAGE".
	 */
	private MultipartEntity multipart_entity;

	public EditAlbumImageAsyncTask(Activity act, Context context,
			AlbumsListItem item, int pos) {
		super();
		this.context = context;
		// The cast means a caller must pass a PhotoListActivity, or a ClassCastException is thrown
		// here.
		this.act = (PhotoListActivity) act;
		this.item = item;
		this.pos = pos;
		sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}

	/**
	 * Starts at 0 and is set only to 99, never back; one failed request anywhere in the chain
	 * makes onPostExecute skip its refresh.
	 */
	private int read_result = 0;

	@Override
	protected Long doInBackground(String... params) {
		Log.d(TAG, "doInBackground - " + params[0]);

		// Cancellation is checked here and before each loop step, so a request already in flight
		// still runs to its end.
		if (!isCancelled()) {
			datas = AnicritDatas.getInstance();
			setUriBuilder(Config.INQUIRY_RELOGIN);
			if (httpRequestStart() == 0) {
				// A relogin failure marks the result but does not stop the loop, so the later
				// requests are still sent.
				tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
			}else{
				read_result = 99;
			}

			for (int i = 0; i < types.length; i++) {
				if (isCancelled()) {
					Log.d(TAG, "Cancelled!");
					break;
				}
				// Only the image edit needs a position, so it uses the two-argument builder; the
				// other types use the one-argument one.
				if(types[i] == Config.INQUIRY_ALBUM_EDIT_IMAGE){
					datas = AnicritDatas.getInstance();
					setUriBuilder(types[i], pos);
					if (httpRequestStart() == 0) {
						tools.setInitData(types[i], json, this.pos);
					} else {
						read_result = 99;
					}
				}else{
					setUriBuilder(types[i]);
					if (httpRequestStart() == 0) {
							tools.setInitData(types[i], json, -1);
					} else {
						read_result = 99;
					}
				}
			}

		} else {
			Log.d(TAG, "Cancelled!");
		}

		// The returned value is constant and onPostExecute only logs it; success is tracked in
		// read_result.
		return 123l;
	}

	private void setUriBuilder(int type) {
		uriBuilder = new Uri.Builder();
		post_params.clear();
		this.multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("anvappli.anicrit.jp");
		requestType = "GET";
		uriBuilder.path(Config.PATH[type]);
		// Any type without a case here is sent as a bare GET to its path. The album list fetch
		// stays a GET with v and token as query parameters, while edit and relogin become form
		// POSTs.
		switch (type) {
		case Config.INQUIRY_ALBUM_EDIT:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("token", sharedPref
					.getString("token", "")));
			post_params.add(new BasicNameValuePair("albumId",Integer.toString(this.item.getAlbumId())));
			post_params.add(new BasicNameValuePair("title",this.item.getTitle()));
			post_params.add(new BasicNameValuePair("comment",this.item.getComment()));
			
			break;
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
		case Config.INQUIRY_GET_ALBUMS:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		}
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
	}

	private void setUriBuilder(int type, int pos) {
		uriBuilder = new Uri.Builder();
		post_params.clear();
		this.multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("anvappli.anicrit.jp");
		requestType = "GET";
		uriBuilder.path(Config.PATH[type]);
		switch (type) {
		case Config.INQUIRY_GET_ALBUMS_IMAGES:
			uriBuilder.appendQueryParameter("v", Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			// pos indexes the cached album list, so it must be within that list's size or get(pos)
			// throws.
			uriBuilder.appendQueryParameter(
					"albumId",
					Integer.toString(datas.getAlbums()
							.getAlbumItem().get(pos).getAlbumId()));

			break;
		case Config.INQUIRY_ALBUM_EDIT_IMAGE:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("token", sharedPref
					.getString("token", "")));
			datas = AnicritDatas.getInstance();
			
			// Example: with an item album id of 0 and pos 2, albumId comes from the first album in
			// the edit response, pos is "2" and imageId is the item's first image id.
			if(this.item.getAlbumId()>0){
				post_params.add(new BasicNameValuePair("albumId", Integer
						.toString(this.item.getAlbumId())));
			}else{
				post_params.add(new BasicNameValuePair(
						"albumId",
						Integer.toString(datas
								.getAlbumEditRes().getAlbumItem().get(0)
								.getAlbumId())));
			}
			post_params.add(new BasicNameValuePair("pos", Integer
					.toString(pos)));
			post_params.add(new BasicNameValuePair("imageId",Integer.toString(this.item.getImageId()[0])));
			
			break;
		}
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
	}

	private int httpRequestStart() {
		Log.e(TAG, "checkRun HttpRequestStart");
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connect and read timeouts are each 10000 ms, so a stalled server fails the request as an
		// IOException that returns 99.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpUriRequest httpRequest = null;

		if (this.requestType == "POST") {
			HttpPost request = new HttpPost(uriBuilder.toString());
			try {
				request.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				httpRequest = (HttpUriRequest) request;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (this.requestType == "PUT") {
			HttpPut request = new HttpPut(uriBuilder.toString());
			try {
				request.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				httpRequest = (HttpUriRequest) request;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (this.requestType == "DELETE") {
			HttpDelete request = new HttpDelete(uriBuilder.toString());
			httpRequest = (HttpUriRequest) request;
		} else if (this.requestType == "POST_IMAGE") {
			HttpPost request = new HttpPost(uriBuilder.toString());
			request.setEntity(this.multipart_entity);
			httpRequest = (HttpUriRequest) request;
		} else {
			HttpGet request = new HttpGet(uriBuilder.toString());
			httpRequest = (HttpUriRequest) request;
		}

		HttpEntity entity = null;
		httpResponse = null;
		try {
			// HttpRequestを投げる
			httpResponse = httpClient.execute(httpRequest);
			Log.e("ERROR_CODE",
					""
							+ Integer.toString(httpResponse.getStatusLine()
									.getStatusCode()));
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// This local is separate from the field; the field changes only when doInBackground
			// sees a nonzero return from this method.
			int read_result = 0;
			switch (statusCode) {
			case 200:
				// 成功
				if (httpResponse != null) {
					entity = httpResponse.getEntity();
					String method = "No.";

					try {
						method = EntityUtils.toString(entity);
						// It is set to 99 before parsing and reset to 0 only after JsonParser is
						// built, so a caught read or parse failure returns 99.
						read_result = 99;

						json = new JsonParser(method);

						read_result = 0;
					} catch (ParseException e) {
						read_result = 99;
					} catch (IOException e) {
						read_result = 99;
					} finally {
						// 読取り失敗でもコンテント消費
						try {

							entity.consumeContent();

						} catch (IOException e) {
							// A failure to consume the body returns 99 even when parsing
							// succeeded, because this return replaces the earlier result.
							return 99;
						}
					}

				}
				// Returns 0 only for status 200 with a body that was read and parsed; every other
				// path returns 99.
				return read_result;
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
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(TAG, "onProgressUpdate - " + values[0]);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");

	}

	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		// The singleton is fetched again only when every request in the chain succeeded.
		if (read_result == 0) {
			datas = AnicritDatas.getInstance();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Passing true asks for the worker thread to be interrupted as well as setting the
		// cancelled flag that doInBackground checks between requests.
		this.cancel(true);

	}

}
