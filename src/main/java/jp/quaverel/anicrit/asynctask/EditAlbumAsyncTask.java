/*
 * Saves an edited album's title and comment to the server in the background, then reloads the
 * album list, with no dialog or toast. doInBackground sends a re-login POST, then walks types in
 * order. Each request is built by setUriBuilder into the shared uriBuilder, requestType and
 * post_params fields and sent by httpRequestStart, which leaves the parsed body in json. That
 * parser is then passed to tools.setInitData. Unlike the delete flow, each later request is sent
 * whatever the earlier ones returned, and read_result only records that some step failed. The
 * two-argument setUriBuilder builds per-position album-image requests from item and the stored
 * album responses.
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

/**
 * The Long result is a constant; success shows only in read_result, which onPostExecute checks
 * without acting on it beyond fetching the data singleton.
 */
public class EditAlbumAsyncTask extends AsyncTask<String, Integer, Long>
implements DialogInterface.OnCancelListener {
	
	private Tools tools = Tools.getInstance();
	
	/**
	 * Response store, also read by the two-argument setUriBuilder for album ids.
	 */
	private AnicritDatas datas = AnicritDatas.getInstance();
	
	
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
	private final String TAG = "InitAsyncTask";
	// activity save
	private PhotoListActivity act;
	// httpresponse
	private HttpResponse httpResponse;
	// shared preference
	private SharedPreferences sharedPref;
	
	// targeted item json data
	private AlbumsListItem item;
	// uribuilder
	private Uri.Builder uriBuilder;
	
	/**
	 * Requests run after re-login, in this order; any entry equal to INQUIRY_ALBUM_EDIT_IMAGE is
	 * skipped by the loop, since that request is built per position.
	 */
	private int types[] = {Config.INQUIRY_ALBUM_EDIT, Config.INQUIRY_GET_ALBUMS};
	
	/**
	 * act must be a PhotoListActivity or the cast throws; context is used only to fetch
	 * preferences and is not kept.
	 */
	public EditAlbumAsyncTask(Activity act, Context context, AlbumsListItem item) {
		
		super();
		this.act = (PhotoListActivity) act;
		this.item = item;
		
		sharedPref = tools.getSharedPreferences(context);
	}
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}
	
	@Override
	protected Long doInBackground(String... params) {
		// params[0] is logged, so at least one String must be passed to execute.
		Log.d(TAG, "doInBackground - " + params[0]);
		
		
		// A task cancelled before starting sends nothing; AsyncTask then calls onCancelled instead
		// of onPostExecute.
		if(isCancelled()) {
			// if cancelled
			Log.d(TAG, "Cancelled!");
			
			return Long.valueOf(123);
		}
		
		// init
		datas = AnicritDatas.getInstance();
        // A failed re-login sets read_result to 99, but the edit and list requests are still sent
        // with whatever token preferences hold.
        setUriBuilder(Config.INQUIRY_RELOGIN);
        if(httpRequestStart() == 0) {
        	tools.setInitData(Config.INQUIRY_RELOGIN, json, -1);
        }
        else {
        	read_result = 99;
        }
        
		
		// Each step checks cancellation first; a failure in one step does not stop the next, so a
		// failed edit still leads to a list fetch.
		for(int i=0; i<types.length; i++) {
			if(isCancelled()) {
				// if cancelled
				Log.d(TAG, "Cancelled!");
				
				break;
			}
			
			if(types[i] != Config.INQUIRY_ALBUM_EDIT_IMAGE) {
				setUriBuilder(types[i]);
		        if(httpRequestStart() == 0) {
		        	tools.setInitData(types[i], json, -1);
		        }
		        else {
		        	read_result = 99;
		        }
			}
		}
		
		// This value carries no outcome; onPostExecute only logs it.
		return Long.valueOf(123);
	}
	
	/**
	 * Same reset-then-build as the two-argument version; types without a case here become a GET
	 * with only the path.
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
			// Re-login form: version, stored gender (0 if absent), and user id and password, each
			// an empty string if unset.
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("gender", Integer.toString(
					sharedPref.getInt("user_sex", 0))));
			post_params.add(new BasicNameValuePair("userId", sharedPref.getString("user_id", "")));
			post_params.add(new BasicNameValuePair("password", sharedPref.getString("user_pass", "")));
			break;
		case Config.INQUIRY_ALBUM_EDIT:
			// The edit is a form POST carrying version, token, and the item's albumId, title and
			// comment.
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("token",
					sharedPref.getString("token", "")));
			
			post_params.add(new BasicNameValuePair("albumId",
					Integer.toString(item.getAlbumId())));
			post_params.add(new BasicNameValuePair("title",
					item.getTitle()));
			post_params.add(new BasicNameValuePair("comment",
					item.getComment()));
			break;
		case Config.INQUIRY_GET_ALBUMS:
			// The album list is a GET with only the version and the token in the query.
			uriBuilder.appendQueryParameter("v",
					Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			break;
		}
		
		// log the path only, the query holds the token
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
		
	}
	
	/**
	 * pos indexes the stored album list for GET_ALBUMS_IMAGES and the item's imageId array for
	 * ALBUM_EDIT_IMAGE, so it must be in range for whichever is used.
	 */
	private void setUriBuilder(int type, int pos) {
		
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		
		uriBuilder.scheme("https");
		uriBuilder.authority("api.service.example");
		// init
		requestType = "GET";
		
		uriBuilder.path(Config.PATH[type]);
		switch(type) {
		
		case Config.INQUIRY_GET_ALBUMS_IMAGES:
			uriBuilder.appendQueryParameter("v",
					Config.API_VERSION);
			uriBuilder.appendQueryParameter("token",
					sharedPref.getString("token", ""));
			// The album id comes from the album list in AnicritDatas, so that list must be loaded
			// before this call.
			uriBuilder.appendQueryParameter("albumId",
					Integer.toString(
							datas.getAlbums().getAlbumItem().get(pos).getAlbumId()));
			break;
		case Config.INQUIRY_ALBUM_EDIT_IMAGE:
			requestType = "POST";
			post_params.add(new BasicNameValuePair("v", Config.API_VERSION));
			post_params.add(new BasicNameValuePair("token",
					sharedPref.getString("token", "")));
			datas = AnicritDatas.getInstance();
			// For an albumId of 0 or less, the first album in the stored album-edit response is
			// used; for example, albumId 0 takes getAlbumEditRes().getAlbumItem().get(0), which
			// must exist.
			if(item.getAlbumId() > 0) {
				post_params.add(new BasicNameValuePair("albumId",
					Integer.toString(
							item.getAlbumId())));
			}
			else {
				post_params.add(new BasicNameValuePair("albumId",
						Integer.toString(
								datas.getAlbumEditRes().getAlbumItem().get(0).getAlbumId())));
			}
			// Sends the position with the image at that index of item's imageId array.
			post_params.add(new BasicNameValuePair("pos",
					Integer.toString(
							pos)));
			post_params.add(new BasicNameValuePair("imageId",
					Integer.toString(
							item.getImageId()[pos])));
			break;
		}
		
		// log the path only, the query holds the token
		Log.e("checkURI", "URI = " + uriBuilder.build().getPath());
		
	}
	
	/**
	 * 
	 * send the built request and parse the JSON response
	 * 
	 */
	private int httpRequestStart() {
		// Returns 0 only for a 200 whose body parsed into json, otherwise 99, and shuts the client
		// down on every exit.
		Log.e(TAG, "checkRun HttpRequestStart");
		// http request resuest
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and read timeouts are each 10000 ms, so a stalled server gives a 99 result.
        HttpParams params = httpClient.getParams();
        
        
        
        // set time
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        // requestType is compared with == below; this holds because setUriBuilder assigns it only
        // from the same interned literals.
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
        	// The default "GET", and any unmatched type, is sent as a GET on the built URI.
        	HttpGet get = new HttpGet(uriBuilder.toString());
        	httpRequest = get;
        }
        
        // getting result
        httpResponse = null;
        
        try {
            // http request get
            httpResponse = httpClient.execute(httpRequest);
            // えらーcodeじゃなければ通る
            Log.e("ERROR_CODE",""+httpResponse.getStatusLine().getStatusCode());
            
            // Only 200 counts as success; a 201 or 204 also returns 99.
            switch(httpResponse.getStatusLine().getStatusCode()) {
            case 200:
            	break;
            default:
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
        
        // On a failed read, json keeps the previous request's parser, but the 99 stops the caller
        // from passing it on.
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
                    // Releases the entity; if this throws, the result is 99 even after a good
                    // parse.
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
		// This task shows no dialog, so there is nothing to dismiss.
		Log.d(TAG, "onCancelled");
	}
	
	@Override
	protected void onPostExecute(Long result) {
		Log.d(TAG, "onPostExecute - " + result);
		// On success the singleton is only fetched; no toast or activity call follows.
		if(read_result == 0) {
			datas = AnicritDatas.getInstance();
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		
		// Cancels with interruption when a dialog that registers this listener is cancelled; the
		// loop in doInBackground then stops at its next isCancelled check.
		this.cancel(true);
	}

}
