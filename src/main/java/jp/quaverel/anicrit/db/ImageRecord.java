/*
 * Holds one images row: the DAO fills it column by column from a cursor and reads it back into
 * ContentValues, each field pairing with one getter and one setter.
 */
package jp.quaverel.anicrit.db;

import android.graphics.Bitmap;

public class ImageRecord {

	/**
	 * ImageRecordクラスのid
	 */
	private int id;

	/**
	 * 画像ファイルのID
	 */
	private int image_id;

	/**
	 * 画像ファイルのタイトル(ファイル名)
	 */
	private String title;

	/**
	 * 画像ファイルに対するコメント
	 */
	private String comment;

	/**
	 * 画像
	 */
	private Bitmap image;

	/**
	 * データを作成した日付
	 */
	private String createdDate;

	/**
	 * データを更新した日付
	 */
	private long modifiedDate;

	public int getId() {
		return id;
	}
	public int getImageId() {
		return this.image_id;
	}
	public String getImageTitle() {
		return this.title;
	}
	public String getComment() {
		return this.comment;
	}
	public Bitmap getImage() {
		return this.image;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	/**
	 * Milliseconds since the epoch, as written from System.currentTimeMillis on insert and update;
	 * createdDate instead is kept as text.
	 */
	public long getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * id is the row's _id: update and delete build the item URI from it, while insert ignores it
	 * and SQLite assigns one.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public void setImageId(int id) {
		this.image_id = id;
	}
	public void setImageTitle(String title) {
		this.title = title;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
