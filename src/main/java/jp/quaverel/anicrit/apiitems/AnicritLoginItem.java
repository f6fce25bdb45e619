/*
 * Carries the values of a login request and its reply: user id, password, status code, status
 * message and url. All are stored as strings, each with one setter and one getter. Nothing is
 * validated or derived, and a field never set reads back as null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * anicrit Loginリクエスト返却内容（API List）
 */
public class AnicritLoginItem implements Serializable
{
	/** UserID */
	private String user_id;

	/** Password */
	private String password;

	/** status code */
	private String status_code;

	/** status message */
	private String status_message;

	/** url */
	private String url;

	public void setUserId(String user_id)
	{
		this.user_id = user_id;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public void setStatusCode(String status_code)
	{
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message)
	{
		this.status_message = status_message;
	}

	public String getUserId()
	{
		return user_id;
	}
	public String getPassword()
	{
		return password;
	}
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
