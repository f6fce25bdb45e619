package jp.quaverel.anicrit.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.quaverel.anicrit.db.DatabaseInfo.ImageDatabaseInfo;

/**
 * Wraps ContentResolver calls against ImageDatabaseInfo.CONTENT_URI and converts cursor rows into
 * ImageRecord objects.
 */
public class ImageRecordDao {

	private final String TAG = "ImageRecordDao";
	private Context context;

	public ImageRecordDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns every row in image_id order, or an empty list for an empty table. It also overwrites
	 * ImageDatabaseInfo.recordCount on each call.
	 */
	public List<ImageRecord> getAll() {
		Cursor c = context.getContentResolver().query(
				ImageDatabaseInfo.CONTENT_URI,
				ImageDatabaseInfo.PROJECTION,
				"",
				null,
				ImageDatabaseInfo.DEFAULT_SORT_ORDER
				);

		List<ImageRecord> records = new ArrayList<ImageRecord>();

		ImageDatabaseInfo.recordCount = c.getCount();

		// On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			records.add(getRecord(c));
			c.moveToNext();
		}

		c.close();
		return records;
	}

	/**
	 * The id must belong to an existing row. With an empty cursor, the column reads in
	 * getRecord(Cursor) fail.
	 */
	public ImageRecord getRecord(int id) {
		final Uri uri = ContentUris.withAppendedId(ImageDatabaseInfo.CONTENT_URI, id);
		final Cursor c = context.getContentResolver().query(
				uri,
				ImageDatabaseInfo.PROJECTION,
				null,
				null,
				null
				);

		c.moveToFirst();
		ImageRecord record = getRecord(c);
		c.close();
		return record;
	}

	/**
	 * The URI may name one row (images/#) or the table. Only the first row of the result is
	 * returned.
	 */
	public ImageRecord getRecord(Uri uri) {
		final Cursor c = context.getContentResolver().query(
				uri,
				ImageDatabaseInfo.PROJECTION,
				null,
				null,
				null
				);
		c.moveToFirst();
		ImageRecord record = getRecord(c);

		c.close();
		return record;
	}

	/**
	 * Build an ImageRecord from the current row of the cursor.
	 * @param c : cursor positioned on a row
	 * @return record
	 */
	private ImageRecord getRecord(Cursor c) {
		// Reads the current row only and does not move the cursor, so callers must position the
		// cursor first.
		ImageRecord record = new ImageRecord();
		int idIndex = c.getColumnIndexOrThrow(ImageDatabaseInfo._ID);
		record.setId(c.getInt(idIndex));

		int imageIdIndex = c.getColumnIndexOrThrow(ImageDatabaseInfo.IMAGE_ID);
		record.setImageId(c.getInt(imageIdIndex));

		int titleIndex = c.getColumnIndexOrThrow(ImageDatabaseInfo.TITLE);
		record.setImageTitle(c.getString(titleIndex));

		int commentindex = c.getColumnIndexOrThrow(ImageDatabaseInfo.COMMENT);
		record.setComment(c.getString(commentindex));

		int createdIndex = c.getColumnIndexOrThrow(ImageDatabaseInfo.CREATED_DATE);
		record.setCreatedDate(c.getString(createdIndex));

		int modifiedIndex = c.getColumnIndexOrThrow(ImageDatabaseInfo.MODIFIED_DATE);
		record.setModifiedDate(c.getLong(modifiedIndex));

		return record;
	}

	/**
	 * Insert ImageRecord to the database.
	 * @param record : ImageRecord is stored into the database.
	 */
	public void insert(ImageRecord record) {
		// 登録する日付
		final Long now = Long.valueOf(System.currentTimeMillis());

		// set content values
		final ContentValues values = new ContentValues();
		// _id is not put, so SQLite assigns a new row id and record.getId() is ignored. modified is
		// always now, while created is taken from record as it is.
		values.put(ImageDatabaseInfo.IMAGE_ID, record.getImageId());
		values.put(ImageDatabaseInfo.TITLE, record.getImageTitle());
		values.put(ImageDatabaseInfo.COMMENT, record.getComment());
		values.put(ImageDatabaseInfo.IMAGE, record.getImageId());		//<-とりあえず
		values.put(ImageDatabaseInfo.CREATED_DATE, record.getCreatedDate());
		values.put(ImageDatabaseInfo.MODIFIED_DATE, now);

		// The URI of the new row returned by the resolver is discarded.
		try {
			context.getContentResolver().insert(ImageDatabaseInfo.CONTENT_URI, values);
		} catch (NullPointerException e) {
			Log.e(TAG, "DB-INSERT : " + e.getMessage());
		}
	}

	/**
	 * Update ImageRecord by id
	 * @param record : update ImageRecord
	 */
	public void update(ImageRecord record) {
		//　変更した日付を保存
		final Long now = Long.valueOf(System.currentTimeMillis());

		// set content values
		final ContentValues values = new ContentValues();
		values.put(ImageDatabaseInfo.IMAGE_ID, record.getImageId());
		values.put(ImageDatabaseInfo.TITLE, record.getImageTitle());
		values.put(ImageDatabaseInfo.COMMENT, record.getComment());
		values.put(ImageDatabaseInfo.IMAGE, record.getImageId());		// <- とりあえず
		values.put(ImageDatabaseInfo.CREATED_DATE, record.getCreatedDate());
		values.put(ImageDatabaseInfo.MODIFIED_DATE, now);

		// uri of the record to update.
		final Uri uri = ContentUris.withAppendedId(ImageDatabaseInfo.CONTENT_URI, record.getId());

		// An id with no row updates 0 rows and raises no error.
		try {
			context.getContentResolver().update(
					uri,
					values,
					null,
					null);
		} catch (NullPointerException e) {
			Log.e(TAG, "DB-UPDATE : " + e.getMessage());
		}
	}

	/**
	 * Deleting ImageRecord by id
	 * @param id : id of the ImageRecord to delete
	 */
	public void delete(int id) {
		// Deleting an id that has no row removes nothing.
		final Uri uri = ContentUris.withAppendedId(ImageDatabaseInfo.CONTENT_URI, id);
		try {
			context.getContentResolver().delete(uri, null, null);
		} catch (NullPointerException e) {
			Log.e(TAG, "DB-DELETE : " + e.getMessage());
		}
	}

	/**
	 * Confirm row counts to the ImageRecord table
	 * @return rowCount
	 */
	public int getCountRow() {
		// The sort order does not affect the count. Every row is fetched just to be counted.
		final Cursor c = context.getContentResolver().query(
				ImageDatabaseInfo.CONTENT_URI,
				ImageDatabaseInfo.PROJECTION,
				null,
				null,
				ImageDatabaseInfo.DEFAULT_SORT_ORDER
				);

		final int count = c.getCount();
		c.close();
		return count;
	}

}
