/*
 * Shows the image with a given id as a LinearLayout background, downloading it once into a local
 * file and reading that file afterwards. doInBackground fetches the bytes only when the file from
 * tools.getImagePath is missing or empty, using the token stored in preferences, and then decodes
 * it through tools.rotateImage. onPostExecute, on the UI thread, sets the bitmap as the background
 * with the call that fits the platform level and stores it in the shared ImageCache under the id
 * as a string.
 */
package jp.quaverel.anicrit.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

@SuppressLint("NewApi")
public class SetBackgroundAsyncTask extends AsyncTask<String, Void, Bitmap>{
	
	private Tools tools = Tools.getInstance();
	private ImageCache imageCache = ImageCache.getInstance();
	private Context context;
	private int id;
	private SharedPreferences sharedPref;
	private LinearLayout layout;
	
	public SetBackgroundAsyncTask(Context context, int id, LinearLayout layout){
		super();
		this.context = context;
		this.id = id;
		this.layout = layout;
		
		sharedPref = tools.getSharedPreferences(context);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		
		// Checked once before any work; a cancel after this point does not stop the download.
		if(isCancelled())return null;
		
		String path = tools.getImagePath(context, Integer.toString(id));
		File imageFile = new File(path);
		
		// length() is 0 both for a missing file and for an empty one, so either case triggers a
		// download, while any non-empty file is used as it is.
		if(imageFile.length() <= 0){
			try {
	            URL url = new URL("https://api.reviewapp.example/bindata.php?v=2&token=" + sharedPref.getString("token", "") + "&imageId=" + id);
	            
	            InputStream istream = url.openStream();
	
	            OutputStream imageOs = new FileOutputStream(path);   
	            try {
	                // Copies the stream in 1024-byte chunks until read returns -1 at the end of
	                // the stream.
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
	            e.printStackTrace();
	            // a partial download is not kept as the cached copy
	            imageFile.delete();
	        }
		}
		
		// Decodes whatever is at path; after a failed download nothing is there. resize is always
		// false for backgrounds.
		return tools.rotateImage(path, false);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// Uses setBackgroundDrawable up to API 15 and setBackground from API 16, where it was
		// added; together the two ranges cover every level.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), result));
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			layout.setBackground(new BitmapDrawable(context.getResources(), result));
		}
		// Caches under the id string, the same key that SetImageAsyncTask checks.
		imageCache.setImage(Integer.toString(id), result);
	}
}
