/*
 * Holds a bug-report exchange: the summary and body that were reported, the token, and the
 * returned status code and message. All are strings kept exactly as set, and each one that is
 * never set reads null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * 不具合報告返却内容（API List）
 */
public class BugReportItem implements Serializable
{
	/** title */
	private String summary;

	/** body */
	private String body;

	/** token */
	private String token;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	public void setBody(String body)
	{
		this.body = body;
	}
	public void setStatusCode(String status_code)
	{
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message)
	{
		this.status_message = status_message;
	}
	public void setToken(String token)
	{
		this.token = token;
	}

	public String getSummary()
	{
		return summary;
	}
	public String getBody()
	{
		return body;
	}
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
	public String getToken()
	{
		return token;
	}
}
