/*
 * One shared map of bitmaps under string keys, held through SoftReference so the garbage collector
 * may reclaim them under memory pressure.
 */
package jp.quaverel.anicrit.tools;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	private static ImageCache instance = new ImageCache();
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap();
	
	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap getImage(String key) {
		SoftReference<Bitmap> ref = this.cache.get(key);
		// Null means either no entry or a reclaimed bitmap.
		return ref != null ? ref.get() : null;
	}

    public void setImage(String key, Bitmap image) {
		this.cache.put(key, new SoftReference(image));
	}
}
