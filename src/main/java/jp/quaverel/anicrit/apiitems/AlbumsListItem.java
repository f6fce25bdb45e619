/*
 * Describes one album as an id, title, comment and an array of image ids, each set and read back
 * as given. The int album_id reads 0 when never set, while the other fields read null.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * アルバムリスト返却内容（API List）
 */
public class AlbumsListItem implements Serializable
{
	/** albumID */
	private int album_id;

	/** title */
	private String title;

	/** comment */
	private String comment;

	/** imageID */
	private int[] image_id;

	public void setAlbumId(int album_id)
	{
		this.album_id = album_id;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public void setImageId(int[] image_id)
	{
		// The array is stored by reference, so changes to its elements show through getImageId.
		this.image_id = image_id;
	}

	public int getAlbumId()
	{
		return album_id;
	}
	public String getTitle()
	{
		return title;
	}
	public String getComment()
	{
		return comment;
	}
	public int[] getImageId()
	{
		return image_id;
	}
}
