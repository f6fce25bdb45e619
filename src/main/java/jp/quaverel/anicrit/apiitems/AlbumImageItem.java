/*
 * Holds the token, status code and status message of an album-image response as plain strings.
 * Each has a setter and getter that store or return the value unchanged, with no checks. Unset
 * fields read back as null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * アルバム写真返却内容（API List）
 */
public class AlbumImageItem implements Serializable
{
	/** tokenID */
	private String token;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	public void setToken(String token)
	{
		this.token = token;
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
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
}
