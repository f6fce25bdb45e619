/*
 * Holds one review: an int rate and a text body, plus the session token and the reply's status
 * code and message. Values are stored as given, so rate is not range-checked and stays 0 until
 * set.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 *レビューデータ取得アイテム
 */
public class ReviewItem implements Serializable{
	private int rate;
	private String body;
	private String status_code;//レスポンス:エラーコード
	private String status_message;//レスポンス:エラーメッセージ
	private String token;
	 public void setRate(int value){ rate = value; }
	 public void setBody(String value){ body = value; }
	 public void setStatusCode(String value){ status_code = value; }
	 public void setStatusMessage(String value){ status_message = value; }
	 public void setToken(String value){ token = value; }
	 public int getRate(){ return this.rate; }
	 public String getBody(){ return this.body; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
	 public String getToken(){ return this.token; }
}
