/*
 * Runs, off the UI thread, a fixed series of HTTPS calls: a re-login with stored credentials, a
 * post of one album's edited title and comment, then a fetch of the album list. doInBackground
 * drives the series. For each call it has setUriBuilder fill the shared uriBuilder, requestType
 * and post_params fields, and httpRequestStart sends them and leaves the parsed body in json for
 * Tools.setInitData. Those fields are overwritten for every call, so building and sending must
 * stay paired in that order. Any failed call sets read_result to 99, and onPostExecute checks it.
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

import jp.quaverel.anicrit.LoginActivity;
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

public class InitAlbumAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
	private Tools tools = Tools.getInstance();
	private AnicritDatas datas = AnicritDatas.getInstance();
	private final String TAG = "InitAsyncTask";
	private Context context;
	private LoginActivity act;
	private Uri.Builder uriBuilder;
	/**
	 * Parsed body of the most recent successful request; a failed request leaves the previous
	 * value, but setInitData is only reached after a success.
	 */
	private JsonParser json;
	private HttpResponse httpResponse;
	private SharedPreferences sharedPref;
	/**
	 * Only doInBackground writes this field, and only to 99; nothing here sets it back to 0, so
	 * one failed call marks the whole run as failed.
	 */
	private int read_result = 0;  //0は通常時、それ以外は何かエラーや異常を示すための識別子
	private AlbumsListItem item;
	private String requestType;
	private MultipartEntity multipart_entity;
	/**
	 * Form fields for POST and PUT bodies, rebuilt from empty by each setUriBuilder call.
	 */
	private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
	
	//順に読み込むAPIの種類(Config.PATHの添字)
	private int[] types = {
			Config.INQUIRY_ALBUM_EDIT,
			Config.INQUIRY_GET_ALBUMS,
	};

//	コンストラクタ
	public InitAlbumAsyncTask(Activity act,Context context,AlbumsListItem item){
		this.context = context;
		// The cast throws ClassCastException unless the task is created from a LoginActivity.
		this.act = (LoginActivity)act;
		this.item = item;
		sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}

	@Override
	protected Long doInBackground(String... values) {
		// execute must be given at least one String, or values[0] throws.
		Log.d(TAG, "doInBackground - " + values[0]);

		if(!isCancelled()){
			datas = AnicritDatas.getInstance();
			// Re-login runs first, but a failure here does not stop the loop; only read_result
			// records it.
			this.setUriBuilder(Config.INQUIRY_RELOGIN);
			if(this.httpRequestStart() == 0){
				tools.setInitData(Config.INQUIRY_RELOGIN,json,-1);
			}else{
				read_result = 99;
			}
			for(int i=0;i<types.length;i++){
				// Cancellation is checked only between requests, so a request already sent runs
				// until it finishes or times out.
				if(isCancelled()){
					Log.d(TAG,"Cancelled!");
					break;
				}
				if(types[i] == Config.INQUIRY_ALBUM_EDIT_IMAGE){ //位置指定が必要な種類はここでは読み込まない
					continue;
				}
				this.setUriBuilder(types[i]);
				if(this.httpRequestStart() == 0){
					// The -1 is passed for every request in this loop.
					tools.setInitData(types[i],json,-1);
				}else{
					read_result = 99;
					Log.e("httpRequestError", "RequestError");
				}
			}
		}else{
			Log.d(TAG,"Cancelled!");
		}
		// The same value is returned on success, failure and cancellation; outcome is reported
		// through read_result instead.
		return 123L;
	}
	
	private void setUriBuilder(int type){
		// Everything is recreated so that parameters from the previous request never carry over
		// into this one.
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("app-api.example");
		requestType = "GET";
        uriBuilder.path(Config.PATH[type]);
        
        // Types not listed here are sent as a plain GET with only the path.
        switch (type){
        case Config.INQUIRY_RELOGIN: //ログイン
        	requestType = "POST";
        	post_params.add(new BasicNameValuePair("v",Config.API_VERSION));
        	// The gender preference is stored as an int and sent as its decimal string, "0" when
        	// unset.
        	post_params.add(new BasicNameValuePair("gender",Integer.toString(sharedPref.getInt("user_sex", 0))));
        	// Missing credentials are sent as empty strings rather than skipped.
        	post_params.add(new BasicNameValuePair("userId",sharedPref.getString("user_id", "")));
        	post_params.add(new BasicNameValuePair("password",sharedPref.getString("user_pass", "")));
            break;
        case Config.INQUIRY_GET_ALBUMS:
            uriBuilder.appendQueryParameter("v",Config.API_VERSION);
            uriBuilder.appendQueryParameter("token",sharedPref.getString("token", ""));
            break;
        case Config.INQUIRY_ALBUM_EDIT: //アルバム編集
        	requestType = "POST";
        	post_params.add(new BasicNameValuePair("v",Config.API_VERSION));
        	post_params.add(new BasicNameValuePair("token",sharedPref.getString("token", "")));
        	// The album id and text fields come from the item given to the constructor.
        	post_params.add(new BasicNameValuePair("albumId",Integer.toString(item.getAlbumId())));
        	post_params.add(new BasicNameValuePair("title",item.getTitle()));
        	post_params.add(new BasicNameValuePair("comment",item.getComment()));
        	break;
        }
        
		Log.e("checkURI","URI = " + uriBuilder.build().getPath());
		
	}
	
	private void setUriBuilder(int type,int pos){
		uriBuilder = new Uri.Builder();
		post_params.clear();
		multipart_entity = new MultipartEntity();
		uriBuilder.scheme("https");
		uriBuilder.authority("app-api.example");
		requestType = "GET";
        uriBuilder.path(Config.PATH[type]);
        
        switch (type){
        case Config.INQUIRY_GET_ALBUMS_IMAGES:
            uriBuilder.appendQueryParameter("v",Config.API_VERSION);
            uriBuilder.appendQueryParameter("token",sharedPref.getString("token", ""));
        	// pos indexes the album list already held in AnicritDatas; a position outside that
        	// list throws.
        	uriBuilder.appendQueryParameter("albumId", Integer.toString(datas.getAlbums().getAlbumItem().get(pos).getAlbumId()));
             break;
        case Config.INQUIRY_ALBUM_EDIT_IMAGE:
        	requestType = "POST";
        	post_params.add(new BasicNameValuePair("v",Config.API_VERSION));
        	post_params.add(new BasicNameValuePair("token",sharedPref.getString("token", "")));
        	datas = AnicritDatas.getInstance();
			// A positive item id is used as is; otherwise the id is taken from the first album in
			// the album-edit response, e.g. item id 0 with a response album 42 sends albumId=42.
			if(item.getAlbumId() > 0){
	        	post_params.add(new BasicNameValuePair("albumId",Integer.toString(item.getAlbumId())));
			}else{
	        	post_params.add(new BasicNameValuePair("albumId",Integer.toString(datas.getAlbumEditRes().getAlbumItem().get(0).getAlbumId())));
			}
        	post_params.add(new BasicNameValuePair("pos",Integer.toString(pos)));
        	// pos also indexes the item's image id array, so pos 2 sends pos=2 and
        	// imageId=getImageId()[2].
        	post_params.add(new BasicNameValuePair("imageId",Integer.toString(item.getImageId()[pos])));
        	break;
        }
        
		Log.e("checkURI","URI = " + uriBuilder.build().getPath());
		
	}

	private int httpRequestStart() {
		// This local shadows the field, so nothing in this method changes the task-wide result.
		int read_result = 0;
		Log.e(TAG, "checkRun HttpRequestStart");
		
        HttpClient httpClient;
        httpClient = new DefaultHttpClient();

        //タイムアウトを設定する。
        HttpParams httpParams = httpClient.getParams();
        // Connect and socket-read timeouts are each 10000 ms, so a stalled server fails the call
        // after about ten seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);

        HttpUriRequest httpRequest = null;
        
        // requestType picks the method and body; any value other than the four handled ones falls
        // through to a GET.
        if(requestType == "POST"){
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
        	try {
        		httpPost.setEntity(new UrlEncodedFormEntity(post_params,"UTF-8"));
        		httpRequest = httpPost;
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        	}
        }else if(requestType == "PUT"){
            HttpPut httpPut = new HttpPut(uriBuilder.toString());
        	try {
        		httpPut.setEntity(new UrlEncodedFormEntity(post_params,"UTF-8"));
        		httpRequest = httpPut;
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        	}
        }else if(requestType == "DELETE"){
            HttpDelete httpDelete = new HttpDelete(uriBuilder.toString());
            httpRequest = httpDelete;
        }else if(requestType == "POST_IMAGE"){
            HttpPost httpPost = new HttpPost(uriBuilder.toString());
            httpPost.setEntity(multipart_entity);
            httpRequest = httpPost;
        }else{
        	HttpGet get = new HttpGet(uriBuilder.toString());
        	httpRequest = get;
        }

        httpResponse = null;
        try {
        	httpResponse = httpClient.execute(httpRequest);
        	Log.e("ERROR_CODE",""+httpResponse.getStatusLine().getStatusCode());
        	switch(httpResponse.getStatusLine().getStatusCode()){
        	case 200:
        		if(httpResponse != null){
        			HttpEntity entity = httpResponse.getEntity();
        			// Preset to 99 so that a ParseException or IOException while reading the body
        			// leaves the call marked failed.
        			read_result = 99;
        			try {
                        String json_body =EntityUtils.toString(entity);
                        this.json = new JsonParser(json_body);
                        read_result = 0;
        			} catch (ParseException e) {
        			} catch (IOException e) {
        			} finally{
        				try {
        					entity.consumeContent();
        				} catch (IOException e) {
        					// A return inside finally takes over from the try block, so a failure
        					// to release the body yields 99 even after a successful parse.
        					return 99;
        				}
        			}
        		}
        		return read_result;
        	default:

        		// Every status other than 200 is reported as 99 without reading the body.
        		return 99; //不明なエラーの場合
        	}
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
			// Transport and protocol failures are logged and reported as the same 99 code.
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
		// The data singleton is fetched again only when every request in the run succeeded.
		if(read_result == 0){
			datas = AnicritDatas.getInstance();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// Passing true lets the running request be interrupted instead of waiting for the next
		// isCancelled check.
		this.cancel(true);
	}
}
