/*
 * Mutable holder for one image upload: the session token, image id, local file name, title and
 * comment sent with the request, and the status code and message read back from the reply. Every
 * field has a plain getter and setter with no checks, so unset strings stay null and the id stays
 * 0.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 *アプロードする画像アイテム
 */
public class ImageItem implements Serializable{
	 private String token;
	 private int image_id;
	 /**
	  * AddPhotoAsyncTask reads this as the path to a local file and sends it as an image/jpeg
	  * part.
	  */
	 private String file_name;
	 private String title;
	 private String comment;
	 private String status_code;//レスポンス:エラーコード
	 private String status_message;//レスポンス:エラーメッセージ
	 public void setToken(String value){ this.token = value; }
	 public void setImageId(int value){ this.image_id = value; }
	 public void setFileName(String value){ this.file_name = value; }
	 public void setTitle(String value){ this.title = value; }
	 public void setComment(String value){ this.comment = value; }
	 public void setStatusCode(String value){ this.status_code = value; }
	 public void setStatusMessage(String value){ this.status_message = value; }
	 public String getToken(){ return this.token; }
	 public int getImageId(){ return this.image_id; }
	 public String getFileName(){ return this.file_name; }
	 public String getTitle(){ return this.title; }
	 public String getComment(){ return this.comment; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
}
