/*
 * Carries a login request and its reply: the user id, password and sex id sent, and the token,
 * status code, status message and top type returned. Each field is only stored and returned, with
 * no checks.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * ログインアイテム
 */
public class LoginItem implements Serializable{
	 private String token;
	 private String user_id;
	 private String password;
	 /**
	  * An int field, so it reads as 0 until setSexId is called.
	  */
	 private int sex_id;
	 private String status_code;//レスポンス:エラーコード
	 private String status_message;//レスポンス:エラーメッセージ
	 private String top_type;
	 
	 public void setSexId(int value){ sex_id = value; }
	 public void setUserId(String value){ user_id = value; }
	 public void setPassword(String value){ password = value; }
	 public void setStatusCode(String value){ status_code = value; }
	 public void setStatusMessage(String value){ status_message = value; }
	 public void setTopType(String value){ top_type = value; }
	 public void setToken(String value){ token = value; }
	 public int getSexId(){ return this.sex_id; }
	 public String getUserId(){ return this.user_id; }
	 public String getPassword(){ return this.password; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
	 public String getTopType(){ return this.top_type; }
	 public String getToken(){ return this.token; }
}
