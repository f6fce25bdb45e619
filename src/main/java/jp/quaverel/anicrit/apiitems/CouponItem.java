/*
 * Holds a coupon-check reply: a token, a url for the check result, and the status code and
 * message. Each is a string with a plain setter and getter and no validation.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * クーポン認証返却内容（API List）
 */
public class CouponItem implements Serializable
{
	/** tokenID */
	private String token;

	/** 認証情報へのURL */
	private String url;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	public void setToken(String token)
	{
		this.token = token;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public void setStatusCode(String status_code)
	{
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message)
	{
		this.status_message = status_message;
	}

	public String getToken()
	{
		return token;
	}
	public String getUrl()
	{
		return url;
	}
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
}
