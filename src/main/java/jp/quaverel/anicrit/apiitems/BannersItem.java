/*
 * Holds a banner response: token, status code, status message and a list of BannersListItem
 * entries. Each is set and read back unchanged through paired accessors, with no checks.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * バナー返却内容（API List）
 */
public class BannersItem implements Serializable
{
	/** tokenID */
	private String token;

	/** statusCode */
	private String status_code;

	/** statusmessage */
	private String status_message;

	/** BannerItem.Array */
	private ArrayList<BannersListItem> items;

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
	public void setBannerItem(ArrayList<BannersListItem> item)
	{
		// The list is kept by reference, not copied, so the caller and getBannerItem share one
		// object.
		this.items = item;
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
	public ArrayList<BannersListItem> getBannerItem()
	{
		return items;
	}
}
