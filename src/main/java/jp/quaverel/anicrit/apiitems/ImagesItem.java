/*
 * Holds the reply to an image list request: a token, the status code and message, and the list of
 * ImagesListItem entries.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *取得画像データアイテム
 */
public class ImagesItem implements Serializable{
	 private String token;
	 private String status_code;//レスポンス:エラーコード
	 private String status_message;//レスポンス:エラーメッセージ
	 /**
	  * setImageItem stores the list it is given, so a caller's later changes to that list show
	  * through here; it is null until set.
	  */
	 private ArrayList<ImagesListItem> items;
	 public void setToken(String value){ this.token = value; }
	 public void setStatusCode(String value){ this.status_code = value; }
	 public void setStatusMessage(String value){ this.status_message = value; }
	 public void setImageItem(ArrayList<ImagesListItem> value){ this.items = value; }
	 public String getToken(){ return this.token; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
	 public ArrayList<ImagesListItem> getImageItem(){ return this.items; }
}
