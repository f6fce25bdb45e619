/*
 * Holds an album-list response: token, status code, status message and a list of AlbumsListItem
 * entries, each stored and returned unchanged through paired accessors. Nothing is validated, and
 * unset fields stay null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * アルバム返却内容（API List）
 */
public class AlbumsItem implements Serializable
{
	/** tokenID */
	private String token;

	/** statusCode */
	private String status_code;

	/** statusmessage */
	private String status_message;

	/** AlbumItem.Array */
	private ArrayList<AlbumsListItem> items;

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
	public void setAlbumItem(ArrayList<AlbumsListItem> item)
	{
		// Keeps the caller's list by reference, so later changes to that list show through
		// getAlbumItem.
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
	public ArrayList<AlbumsListItem> getAlbumItem()
	{
		return items;
	}
}
