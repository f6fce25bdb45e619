/*
 * Deletes one photo on the server in the background behind a cancelable spinner dialog, then
 * reports the result on a PhotoDetailActivity. doInBackground runs the steps in a fixed order: a
 * re-login POST, then the request chosen by the constructor's type, then a photo list refresh from
 * types. The refresh runs only when the earlier steps succeeded and the stored image status is
 * "0". Each step is built by setUriBuilder into the shared fields uriBuilder, requestType and
 * post_params. httpRequestStart sends it and leaves the parsed body in json, which is then passed
 * to tools.setInitData. read_result gathers failures across all steps and, with the AnicritDatas
 * image status, picks the toast that onPostExecute shows.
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

import jp.quaverel.anicrit.PhotoDetailActivity;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.ImageItem;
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

/**
 * The String parameters are only logged, no progress is published, and the Long result is always
 * 123; the real outcome lives in read_result.
 */
public class DeletePhotoAsyncTask extends AsyncTask<String, Integer, Long>
implements DialogInterface.OnCancelListener {
	
	/**
	 * Helper singleton used for the preferences lookup and to hand each parsed response on through
	 * setInitData.
	 */
	private Tools tools = Tools.getInstance();
	
	/**
	 * Response store that doInBackground and onPostExecute both read the image status code from.
	 */
	private AnicritDatas datas = AnicritDatas.getInstance();
	
	/**
	 * Used to build the progress dialog and the toasts, and to fetch preferences in the
	 * constructor.
	 */
	private Context context;
	
	// json parser
	private JsonParser json;
	// http request post parameters. if get param use.
	private List <NameValuePair> post_params = new ArrayList <NameValuePair>();
	// multipart(image) entity
	private MultipartEntity multipart_entity;
	// set opetarion to method
	private String requestType;
	// json data read result. when succeeded = 0, failed or error code
	private int read_result = 0;
	private final String TAG = "DeletePhotoAsyncTask";
	// progressdialog
	private ProgressDialog dialog;
	// activity save
	private PhotoDetailActivity act;
	// httpresponse
	private HttpResponse httpResponse;
	// shared preference
	private SharedPreferences sharedPref;
	// targeted item json data
	private ImageItem item;
	
	/**
	 * Request kind for the main step; it also indexes Config.PATH in setUriBuilder, so it must be
	 * a valid index there.
	 */
	private int type;
	// uribuilder
	private Uri.Builder uriBuilder;
	
	/**
	 * Follow-up requests, run in order only after the main step succeeded with status code "0".
	 */
	private int types[] = {Config.INQUIRY_GET_PHOTOS};
	
	/**
	 * act must be a PhotoDetailActivity or the cast throws ClassCastException; item supplies the
	 * imageId for a delete request.
	 */
	public DeletePhotoAsyncTask(Activity act, Context context, ImageItem item, int type) {
		
		this.context = context;
		this.act = (PhotoDetailActivity) act;
		this.item = item;
		this.type = type;
		
		// Preferences are fetched once here and read again for credentials and token each time a
		// request is built.
		sharedPref = tools.getSharedPreferences(context);
	}
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
		
		dialog = new ProgressDialog(context);
		dialog.setTitle("Please wait");
		dialog.setMessage("写真を削除中...");
		dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		// A back-key cancel reaches onCancel below, which cancels the task; a touch outside the
		// dialog does not cancel it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected Long doInBackground(String... params) {
		// params[0] is logged, so execute must be given at least one String.
		Log.d(TAG, "doInBackground - " + params[0]);
		
		
		// Cancellation is checked before each network step; a cancelled task still returns, but
		// AsyncTask then calls onCancelled instead of onPostExecute.
		if(isCancelled()) {
			// if cancelled
			Log.d(TAG, "Cancelled!");
			
			return Long.valueOf(123);
		}
		
		// init
		datas = AnicritDatas.getInstance();
        // Re-login runs first; its failure sets read_result to 99 but does not stop the main
        // request below.
        setUriBuilder(Config.INQUIRY_RELOGIN);
        if(httpRequestStart() == 0) {
        	tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
        }
        else {
        	read_result = 99;
        }
        
		
		if(isCancelled()) {
			// if cancelled
			Log.d(TAG, "Cancelled!");
			
			return Long.valueOf(123);
		}
		
		// requested operation
		datas = AnicritDatas.getInstance();
		// The token for this request is read from preferences now, after the re-login step has
		// finished.
		setUriBuilder(type);
        if(httpRequestStart() == 0) {
        	tools.setInitData(type, json, -1);
        }
        else {
        	read_result = 99;
        }
		
		// The refresh needs no earlier failure and a stored image status of "0"; a failed refresh
		// still sets read_result to 99, so onPostExecute then shows the failure toast.
		if(read_result == 0) {
			datas = AnicritDatas.getInstance();
			if(datas.getImageRes().getStatusCode().equals("0")) {
				
				for(int i=0; i<types.length; i++) {
					if(isCancelled()) {
						// if cancelled
						Log.d(TAG, "Cancelled!");
						
						break;
					}
					
					setUriBuilder(types[i]);
			        if(httpRequestStart() == 0) {
			        	tools.setInitData(types[i], json, -1);
			        }
			        else {
			        	read_result = 99;
			        }
				}
			}
		}
		
		
		// This value carries no outcome; onPostExecute only logs it.
		return Long.valueOf(123);
	}
	
	/**
	 * Resets the builder, form parameters and multipart entity before each request so nothing
	 * carries over; a type without a case becomes a plain GET with only the path.
	 */
	private void setUriBuilder(int type) {
		
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		
		uriBuilder.scheme("https");
		uriBuilder.authority("api.service.example");
		// init
		requestType = "GET";
		
		uriBuilder.path(Config.PATH[type]);
		switch(type) {
		
		case Config.INQUIRY_RELOGIN:
			requestType = "POST";
			// Re-login is a form body with the stored gender int (0 if absent) and the user id and
			// password, each an empty string if unset.
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("gender", Integer.toString(
					sharedPref.getInt("user_sex", 0))));
			post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
			post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
			break;
		case Config.INQUIRY_DELETE_PHOTO:
			// DELETE carries everything in the query string: API version, token and the item's
			// imageId.
			requestType = "DELETE";
			uriBuilder.appendQueryParameter("v",
					Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			uriBuilder.appendQueryParameter("imageId",
					Integer.toString(item.getImageId()));
			break;
		// The photo list is a GET with only the version and the token.
		case Config.INQUIRY_GET_PHOTOS:
			uriBuilder.appendQueryParameter("v",
					Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		}
		
		// log the path only, the query holds the token
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
		if(requestType.equals("POST")) { Log.e("checkURIPOST", "POST params = " + post_params.size()); }
		
	}
	
	/**
	 * 
	 * send the built request and parse the JSON response
	 * 
	 */
	private int httpRequestStart() {
		// Returns 0 only for an HTTP 200 whose body was read into json; any other status, a
		// transport error or a failed read gives 99. For example, a 404 returns 99 from the switch
		// before the body is touched.
		Log.e(TAG, "checkRun HttpRequestStart");
		// http request resuest
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and read timeouts of 10000 ms are set on these params, so a stalled server ends
        // in an IOException and a 99 result.
        HttpParams params = httpClient.getParams();
        
        
        // set time
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        // requestType is compared with == below, which matches only because it is always assigned
        // from the same string literals, which Java interns.
        HttpUriRequest httpRequest = null;
        // add data to send
        if(requestType == "POST") {
        	HttpPost post = new HttpPost(uriBuilder.toString());
			try {
				post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				httpRequest = post;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        else if(requestType == "PUT") {
        	HttpPut put = new HttpPut(uriBuilder.toString());
			try {
				put.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
				httpRequest = put;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        else if(requestType == "DELETE") {
        	HttpDelete delete = new HttpDelete(uriBuilder.toString());
			httpRequest = delete;
        }
        else if(requestType == "POST_IMAGE") {
        	HttpPost post = new HttpPost(uriBuilder.toString());
        	post.setEntity(multipart_entity);
        	httpRequest = post;
        }
        else {
        	// Any other requestType, including the default "GET", becomes a GET on the built URI.
        	HttpGet get = new HttpGet(uriBuilder.toString());
        	httpRequest = get;
        }
        
        // getting result
        httpResponse = null;
        
        try {
            // http request get
            httpResponse = httpClient.execute(httpRequest);
            Log.e("ERROR_CODE",""+httpResponse.getStatusLine().getStatusCode());
            
            // えらーcodeじゃなければ通る
            switch(httpResponse.getStatusLine().getStatusCode()) {
            case 200:
            	break;
            default:
            	// A new client is created per call, so each exit path shuts down its connection
            	// manager.
            	httpClient.getConnectionManager().shutdown();
            	return 99;
            }
            
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return 99;
        } catch (IOException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return 99;
        }
        
        // check_json becomes 0 only once the body is parsed into a JsonParser; if the read fails,
        // json keeps the previous request's parser.
        int check_json = 99;
        if (httpResponse != null) {
            // getting result
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                // convert result to JSON data, and make json parser
                String str = EntityUtils.toString(httpEntity);
                json = new JsonParser(str);
                // 読み込み成功
                check_json = 0;
            }
            catch (ParseException e) {
            	// read failed
            	check_json = 99;
            }
            catch (IOException e) {
            	// read failed
            	check_json = 99;
            }
            finally {
                try {
                    // consumeContent releases the entity; if it throws, the result is 99 even when
                    // the body was already parsed.
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    httpClient.getConnectionManager().shutdown();
                    return 99;
                }
            }
        }
        httpClient.getConnectionManager().shutdown();
        return check_json;
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(TAG, "onProgressUpdate - " + values[0]);
	}
	
	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled");
		
		// Runs instead of onPostExecute after a cancel, so in that case the dialog is dismissed
		// only here.
		dialog.dismiss();
	}
	
	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		dialog.dismiss();
		
		// act.endProc() and the success toast need no failed step and image status "0"; a 99 from
		// re-login, delete or refresh shows the failure toast.
		if(read_result == 0) {
			datas = AnicritDatas.getInstance();
			if(datas.getImageRes().getStatusCode().equals("0")) {
				act.endProc();
				Toast.makeText(context, "削除が完了しました", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(context, "削除に失敗しました。", Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(context, "削除に失敗しました。", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		
		// Asks AsyncTask to interrupt the worker thread; the remaining steps stop at their next
		// isCancelled check.
		this.cancel(true);
	}

}
