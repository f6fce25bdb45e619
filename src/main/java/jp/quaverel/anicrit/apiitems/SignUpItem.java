/*
 * Carries a sign-up request and its reply: the user id, password and invite number sent, and the
 * status code and message returned. Setters store values as given, so a field left unset reads as
 * null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * ユーザー登録アイテム
 */
public class SignUpItem implements Serializable{
	private String user_id;
	private String password;
	private String invite_no;
	private String status_code;//レスポンス:エラーコード
	private String status_message;//レスポンス:エラーメッセージ
	 public void setUserId(String value){ user_id = value; }
	 public void setPassword(String value){ password = value; }
	 public void setInviteNo(String value){ invite_no = value; }
	 public void setStatusCode(String value){ status_code = value; }
	 public void setStatusMessage(String value){ status_message = value; }
	 public String getUserId(){ return this.user_id; }
	 public String getPassword(){ return this.password; }
	 public String getInviteNo(){ return this.invite_no; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
}
