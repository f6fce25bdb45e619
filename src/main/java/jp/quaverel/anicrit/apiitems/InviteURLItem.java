/*
 * Carries an invite URL request and its reply: the session token sent, the invite URL returned,
 * and the status code and message. Setters store values without checks, so any field left unset
 * reads as null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 *招待URL用アイテム
 */
public class InviteURLItem implements Serializable{
	 private String token;
	 private String invite_url;
	 private String status_code;//レスポンス:エラーコード
	 private String status_message;//レスポンス:エラーメッセージ
	 public void setToken(String value){ this.token = value; }
	 public void setInviteUrl(String value){ invite_url = value; }
	 public void setStatusCode(String value){ this.status_code = value; }
	 public void setStatusMessage(String value){ this.status_message = value; }
	 public String getToken(){ return this.token; }
	 public String getInviteUrl(){ return this.invite_url; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
}
