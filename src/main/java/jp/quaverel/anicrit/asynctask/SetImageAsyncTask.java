/*
 * Shows the image with a given id in an ImageView, downloading it once into a local file and
 * reusing that file later. doInBackground downloads only when the file is missing or empty, then
 * decodes it through tools.rotateImage with the caller's resize flag. onPostExecute sets the
 * bitmap and adds it to the shared ImageCache unless an entry for the id already exists.
 */
package jp.quaverel.anicrit.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

public class SetImageAsyncTask extends AsyncTask<String, Void, Bitmap>{
	
	private Tools tools = Tools.getInstance();
	private ImageCache imageCache = ImageCache.getInstance();
	private Context context;
	private int id;
	private SharedPreferences sharedPref;
	private ImageView image;
	/**
	 * Passed through to tools.rotateImage; the constructor always overwrites this false default.
	 */
	private boolean resize = false;
	
	public SetImageAsyncTask(Context context, int id, ImageView image, boolean resize){
		super();
		this.context = context;
		this.id = id;
		this.image = image;
		this.resize = resize;
		
		sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		
		// Checked once before any work; a cancel after this point does not stop the download.
		if(isCancelled())return null;
		
		String path = tools.getImagePath(context, Integer.toString(id));
		File imageFile = new File(path);
		
		// A length of 0 covers both a missing file and an empty one, and any non-empty file skips
		// the network.
		if(imageFile.length() <= 0){
			try {
	            // The session token from preferences and the numeric id are sent as query
	            // parameters.
	            URL url = new URL("https://api.reviewapp.example/bindata.php?v=2&token=" + sharedPref.getString("token", "") + "&imageId=" + id);
	            
	            InputStream istream = url.openStream();
	
	            OutputStream imageOs = new FileOutputStream(path);   
	            try {
	                byte[] buf = new byte[1024];
	                int len;
	                while ((len = istream.read(buf)) > 0) {
	                    imageOs.write(buf, 0, len);
	                }
	                imageOs.flush();
	            } finally {
	            	istream.close();
	            	imageOs.close();
	            }
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            // The file is deleted so that a later run sees length 0 and downloads the image
	            // again.
	            e.printStackTrace();
	            // a partial download is not kept as the cached copy
	            imageFile.delete();
	        }
		}
		// Decodes whatever is at path; after a failed download nothing is there.
		return tools.rotateImage(path, resize);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		image.setImageBitmap(result);
		// An existing cache entry for this id is kept rather than replaced by the newly decoded
		// bitmap.
		if(imageCache.getImage(Integer.toString(id)) == null)imageCache.setImage(Integer.toString(id), result);
	}
}
