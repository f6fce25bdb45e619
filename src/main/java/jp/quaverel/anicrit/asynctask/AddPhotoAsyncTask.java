/*
 * Uploads one photo in the background and then refreshes the photo list, behind a cancelable
 * progress dialog. doInBackground walks the types array in order: re-login, photo upload, photo
 * list. For each type, setUriBuilder puts the URI and body into shared fields, httpRequestStart
 * sends them and parses a 200 reply into json, and a parsed reply is handed to Tools.setInitData.
 * A failed step sets read_result to 99 and the later steps still run. onPostExecute reports
 * success only if read_result is 0 and both stored replies report status "0".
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.PhotoEntryActivity;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * AddPhotoAsyncTask
 * 写真登録用 AsyncTask
 */
public class AddPhotoAsyncTask extends AsyncTask<String, Integer, Long> 
  implements DialogInterface.OnCancelListener{
  private final String TAG = "InitAsyncTask";
  private ProgressDialog dialog;
  private Tools tools=Tools.getInstance();
  private SharedPreferences sharedPref;
  private Context context;
  private Uri.Builder uriBuilder;
  private MultipartEntity multipart_entity;
  /**
   * Starts at 0 and is only ever set to 99 by doInBackground, never back to 0, so one failed step
   * marks the whole run as failed.
   */
  private int read_result = 0;
  private PhotoEntryActivity act;
  private HttpResponse httpResponse;
  private List<NameValuePair> post_params = new ArrayList();
  private String requestType;
  private JsonParser json;  
  private AnicritDatas datas = AnicritDatas.getInstance();
  /**
   * The order sets the request order: re-login, then upload, then list. Each entry also indexes
   * Config.PATH and selects a case in setUriBuilder.
   */
  private int[] types = new int[]{Config.INQUIRY_RELOGIN,Config.INQUIRY_ADD_PHOTO,Config.INQUIRY_GET_PHOTOS};
  /**
   * Source of the token, file path, title and comment for the upload request.
   */
  private ImageItem item=null;

  
  
  public AddPhotoAsyncTask(Activity act,Context context,ImageItem imageitem){
	  this.context = context;
	  // The activity must be a PhotoEntryActivity, or this cast throws ClassCastException;
	  // onPostExecute calls its endProc after a successful run.
	  this.act=(PhotoEntryActivity) act;
	  this.item=imageitem;
	  sharedPref = tools.getSharedPreferences(context);
  }
  @Override
  protected void onPreExecute() {
    Log.d(TAG, "onPreExecute");
    dialog = new ProgressDialog(context);
    dialog.setTitle("Please wait");
    dialog.setMessage("写真を登録中");
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The back key cancels the dialog, and onCancel then cancels this task; touching outside the
    // dialog does not cancel it.
    dialog.setCancelable(true);
    dialog.setOnCancelListener(this);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  @Override
  protected Long doInBackground(String... params) {
    // バックグランドで行う処理を記述する
    Log.d(TAG, "doInBackground - " + params[0]);
  	datas = AnicritDatas.getInstance();
  	
	// Cancellation is checked only before each request, so a cancel made during a request takes
	// effect once that request returns.
	for(int i = 0;i < types.length;i++){
		if(isCancelled()){
  			Log.d(TAG, "Cancelled!");
  			break;
  		}
		setUriBuilder(types[i]);
  		if(httpRequestStart() == 0){
  			// Only reached when this request returned 0, so json holds this request's reply and
  			// not one left from an earlier request.
  			tools.setInitData(types[i], json, -1);
  		}else{
  			read_result = 99;
  		}
	}

    // The returned value is fixed; the outcome travels in read_result, which onPostExecute reads.
    return 123L;
  }
  private void setUriBuilder(int type){
	  // Each call starts a new builder, clears post_params and replaces the multipart entity, so
	  // no parameter from the previous request carries over. GET is the default for any type not
	  // matched below.
	  uriBuilder = new Uri.Builder();
	  post_params.clear();
	  multipart_entity=new MultipartEntity();
	  uriBuilder.scheme("https");
	  uriBuilder.authority("api.app-server.example");
	  requestType="GET";
	  uriBuilder.path(Config.PATH[type]);
	  switch(type){
	  case Config.INQUIRY_RELOGIN:
		  requestType="POST";
		  post_params.add(new BasicNameValuePair("v",Config.API_VERSION));
          // Credentials come from shared preferences; a missing sex defaults to 0 and missing
          // strings default to empty.
          post_params.add(new BasicNameValuePair("gender",Integer.toString(sharedPref.getInt("user_sex",0))));
          post_params.add(new BasicNameValuePair("userId",sharedPref.getString("user_id","")));
          post_params.add(new BasicNameValuePair("password",sharedPref.getString("user_pass","")));
		  break;
	  case Config.INQUIRY_GET_PHOTOS:
		  uriBuilder.appendQueryParameter("v", Config.API_VERSION);
	      // The list request goes out as GET, with the version and token in the query string.
	      uriBuilder.appendQueryParameter("token", sharedPref.getString("token",""));
		  break;
	  case Config.INQUIRY_ADD_PHOTO:
		  // This marker makes httpRequestStart send the multipart entity as a POST.
		  requestType="POST_IMAGE";
		  
		  ImageItem image_item = item;
		  // The item's file name is used as the path of the file to upload, and the part is
		  // labelled image/jpeg.
		  File image = new File(image_item.getFileName());
		  try {
			multipart_entity.addPart("v", new StringBody(Config.API_VERSION));
			multipart_entity.addPart("token", new StringBody(image_item.getToken()));
			multipart_entity.addPart("fileName",new FileBody(image,"image/jpeg"));
			// タイトル・コメントは日本語を含むためUTF-8で送る
			multipart_entity.addPart("title", new StringBody(image_item.getTitle(), Charset.forName("UTF-8")));
			multipart_entity.addPart("comment", new StringBody(image_item.getComment(), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// If a StringBody cannot be built, the parts after it are left out and the request is
			// still sent with the parts already added.
			e.printStackTrace();
		}

		  break;
	  }
	  // トークン等をログに残さないようクエリは除いて出力する
	  Log.e("checkURI","URI = "+uriBuilder.build().buildUpon().clearQuery().toString());
	  if(requestType.equals("POST")){
		  // パスワードを出さないよう、パラメータ名のみ出力する
		  StringBuilder names = new StringBuilder();
		  for(NameValuePair param : post_params){
			  names.append(param.getName()).append(' ');
		  }
		  Log.e("checkURIPOST","POST = "+names.toString());
	  }
  }
  private int httpRequestStart(){
	    // Returns 0 when a 200 reply was read and parsed into json, and 99 otherwise; this local
	    // is separate from the field with the same name.
	    int read_result = 0;
	    Log.e(TAG,"checkRun HttpRequestStart");
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpParams httpParams = httpClient.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams,10000);//コネクションタイムアウトを設定する。
	    HttpConnectionParams.setSoTimeout(httpParams,10000);//ソケットタイムアウト（データ取得タイムアウト）を設定する
	    HttpUriRequest httpRequest = null;
	    // Builds the request from requestType, uriBuilder and the parameters setUriBuilder left in
	    // the shared fields, so it must run right after setUriBuilder.
	    if(requestType == "POST"){//POST
	    	HttpPost post = new HttpPost(uriBuilder.toString());
		    try {
		      post.setEntity(
		          new UrlEncodedFormEntity(post_params,"UTF-8")
		      );
		      httpRequest = post;
		    } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
	    }else if(requestType == "PUT"){//PUT
	    	HttpPut post = new HttpPut(uriBuilder.toString());
		    try {
		      post.setEntity(
		          new UrlEncodedFormEntity(post_params,"UTF-8")
		      );
		      httpRequest = post;
		    } catch (UnsupportedEncodingException e) { e.printStackTrace(); }	    	
	    }else if(requestType == "DELETE"){//DELETE
	    	HttpDelete delete = new HttpDelete(uriBuilder.toString());
		    httpRequest = delete;
	    }else if(requestType == "POST_IMAGE"){
	    	HttpPost post = new HttpPost(uriBuilder.toString());
		    post.setEntity(
		            multipart_entity
		      );
		      httpRequest = post;
	    }else{//GET
	    	HttpGet get = new HttpGet(uriBuilder.toString());
	    	httpRequest = get;
	    }
	    httpResponse = null;
	    try {
	      httpResponse = httpClient.execute(httpRequest);
	      switch(httpResponse.getStatusLine().getStatusCode()){
	      case 200: //200 OK
	        if(httpResponse != null){
	          HttpEntity entity = httpResponse.getEntity();
	          // Set to 99 before reading, so a ParseException or IOException while reading or
	          // parsing leaves the failure value; only a fully parsed body resets it to 0.
	          read_result = 99;
	          try {
	            String jsonBody = EntityUtils.toString(entity);
	            json = new JsonParser(jsonBody);
	            read_result = 0;
	          } catch (ParseException e) {
	            // 解析失敗時は read_result が 99 のまま
	          } catch (IOException e) {
	            // 読み込み失敗時は read_result が 99 のまま
	          } finally {
	            try {
	              // If releasing the entity fails, the method returns 99 at once, even after a
	              // successful parse, and the outer finally still shuts the client down.
	              entity.consumeContent();
	            } catch (IOException e) { return 99; }
	          }
	        }
	        break;
	      default:
	        // Any status other than 200, 201 and 204 included, counts as failure, and the body is
	        // not parsed.
	        read_result = 99;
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
  @Override
  protected void onProgressUpdate(Integer... values) {
    // 非同期処理の途中経過を表示する
    Log.d(TAG, "onProgressUpdate - " + values[0]);
  }

  @Override
  protected void onCancelled() {
    Log.d(TAG, "onCancelled");
    // AsyncTask does not call onPostExecute for a cancelled task, so the dialog has to be
    // dismissed here.
    dialog.dismiss();
  }

  @Override
  protected void onPostExecute(Long result){
    // 非同期処理の終了後、結果を表示する
    Log.d(TAG, "onPostExecute - " + result);
    dialog.dismiss();
    // Both layers must pass: read_result 0 means every request was parsed, and the stored replies
    // for the upload and the list must each report "0".
    if(read_result == 0){
    	datas = AnicritDatas.getInstance();
    	if (datas.getImageRes().getStatusCode().equals("0")&&datas.getImages().getStatusCode().equals("0")){
    		// endProc runs only on full success, before the toast is shown.
    		act.endProc();
    		Toast.makeText(context, "更新が完了しました", Toast.LENGTH_LONG).show();
    	}else{
    		Toast.makeText(context, "更新に失敗しました。", Toast.LENGTH_LONG).show();
    	}
    }else{
    	Toast.makeText(context, "更新に失敗しました。", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    Log.d(TAG, "Dialog onCancell... calling cancel(true)");
    // With true, cancel may interrupt the worker thread; doInBackground also stops at its next
    // isCancelled check, and onCancelled then closes the dialog.
    this.cancel(true);
  }
}
