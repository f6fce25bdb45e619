package jp.quaverel.anicrit.apiitems;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 *取得画像のリストデータアイテム
 */
public class ImagesListItem implements Serializable{
	 private int image_id;
	 /**
	  * Bitmaps are held through SoftReference, so the VM may reclaim them under memory pressure. A
	  * key that was set can later yield null. They are not serialized; a read item starts empty.
	  */
	 private transient HashMap<String,SoftReference<Bitmap>> cache= new HashMap<String,SoftReference<Bitmap>>();
	 private String title;
	 private String comment;
	 public void setImageId(int value){ this.image_id = value; }
	 public void setImage(String key,Bitmap value){ this.cache.put(key, new SoftReference<Bitmap>(value)); }
	 public void setTitle(String value){ this.title = value; }
	 public void setComment(String value){ this.comment = value; }
	 
	 public int getImageId(){ return this.image_id; }
	 /**
	  * Returns null both for an unknown key and for a bitmap that has already been reclaimed.
	  */
	 public Bitmap getImage(String key){ 
		 SoftReference<Bitmap> bitmap=cache.get(key);
		 if(bitmap!=null){
			 return bitmap.get();
		 }else{
			 return null;
		 }
	 }
	 public String getTitle(){ return this.title; }
	 public String getComment(){ return this.comment; }

	 private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		 in.defaultReadObject();
		 cache = new HashMap<String,SoftReference<Bitmap>>();
	 }

}
