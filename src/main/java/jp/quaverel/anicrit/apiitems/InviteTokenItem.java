/*
 * Carries an invite token request and its reply: the session token sent, the invite token
 * returned, and the status code and message. Setters store values without checks, so any field
 * left unset reads as null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 *招待トークン用アイテム
 */
public class InviteTokenItem implements Serializable{
	 private String token;
	 private String invite_token;
	 private String status_code;//レスポンス:エラーコード
	 private String status_message;//レスポンス:エラーメッセージ
	 public void setToken(String value){ this.token = value; }
	 public void setInviteToken(String value){ invite_token = value; }
	 public void setStatusCode(String value){ this.status_code = value; }
	 public void setStatusMessage(String value){ this.status_message = value; }
	 public String getToken(){ return this.token; }
	 public String getInviteToken(){ return this.invite_token; }
	 public String getStatusCode(){ return this.status_code; }
	 public String getStatusMessage(){ return this.status_message; }
}
