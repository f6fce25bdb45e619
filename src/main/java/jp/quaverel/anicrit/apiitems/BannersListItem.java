/*
 * Describes one banner by an id, title, image file name and destination url, all strings passed
 * through unchanged by their setters and getters. Unset fields read null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * バナーリスト返却内容（API List）
 */
public class BannersListItem implements Serializable
{
	/** バナーID */
	private String banner_id;

	/** バナータイトル */
	private String title;

	/** Imageファイル名 */
	private String file_name;

	/** 遷移先URL */
	private String url;

	public void setBannerId(String banner_id)
	{
		this.banner_id = banner_id;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setFileName(String file_name)
	{
		this.file_name = file_name;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}
	public String getBannerId()
	{
		return banner_id;
	}
	public String getFileName()
	{
		return file_name;
	}
	public String getUrl()
	{
		return url;
	}
}
