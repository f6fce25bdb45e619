/*
 * Downloads a banner image from the given URL off the UI thread, shows it in an ImageView, and
 * then asks the owning TopActivity to set its scroll position.
 */
package jp.quaverel.anicrit.asynctask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quaverel.anicrit.TopActivity;

@SuppressLint("NewApi")
public class SetBannerAsyncTask extends AsyncTask<String, Void, Drawable>{
	
	private ImageView banner;
	private TopActivity act;
	private String url;
	
	public SetBannerAsyncTask(Activity act, Context context, ImageView banner, String url){
		super();
		this.banner = banner;
		this.url = url;
		// The cast requires a TopActivity; the context argument is not kept.
		this.act = (TopActivity) act;
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		URL aryURI;
        InputStream inputStream;
        Drawable d = null;
        
        if(isCancelled())return null;
        
        try {
            aryURI = new URL(url);
            inputStream = aryURI.openStream();
            // createFromStream returns null when the data cannot be decoded, and d also stays null
            // on any exception, so the banner is then cleared.
            d = Drawable.createFromStream(inputStream, "webimg");
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return d;
	}
	
	@Override
	protected void onPostExecute(Drawable result) {
		banner.setImageDrawable(result);
		// Runs after the image is set, on every completion, including one with a null result.
		act.setScrollPos();
	}
}
