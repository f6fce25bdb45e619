/*
 * Serves the images table of a SQLite database through Android's ContentProvider interface,
 * routing each URI through a UriMatcher built in the static block to one of three cases: the whole
 * table, one row by _id, or a live-folder view. onCreate only builds DatabaseHelper, and the
 * database file is opened and its table created on first use. query applies a per-case projection
 * map and a default sort order, while insert fills unset columns with defaults. insert, update and
 * delete notify the content resolver, so cursors that query registered for notifications can see
 * the change.
 */
package jp.quaverel.anicrit.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.LiveFolders;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jp.quaverel.anicrit.db.DatabaseInfo.ImageDatabaseInfo;

public class AnicritDBProvider extends ContentProvider {

	private final String TAG = "AnicritDBProvider";

	private final String DATABASE_NAME = "anicrit.db";
	private final int DATABASE_VERSION = 1;
	private final String IMAGES_TABLE_NAME = "images";
	/**
	 * Each map sends a column name a caller may request to the SQL expression the query builder
	 * emits; both are filled once in the static block.
	 */
	private static HashMap<String, String> sImagesProjectionMap;
	private static HashMap<String, String> sLiveFolderProjectionMap;
	/**
	 * Codes returned by sUriMatcher.match; each public method switches on them, and
	 * UriMatcher.NO_MATCH (-1) falls into the default branch that throws.
	 */
	private static final int IMAGES = 11;
	private static final int IMAGE_ID = 12;
	private static final int LIVE_FOLDER_IMAGES = 13;
	private static final UriMatcher sUriMatcher;

	// dbを作るためのsql
	private String sql;
	/**
	 * Created in onCreate; the file itself is opened only when a method first calls
	 * getReadableDatabase or getWritableDatabase.
	 */
	private DatabaseHelper databaseOpenHelper;

	@Override
	public boolean onCreate() {
		if (databaseOpenHelper == null) {
			databaseOpenHelper = new DatabaseHelper(getContext());
		}
		// Returning true reports a successful start; since no database work happens here, a
		// failure to open shows up in the first query or write instead.
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		SQLiteDatabase db;

		// Every case reads the same table; the cases differ only in the projection map and, for
		// IMAGE_ID, an extra WHERE on the row id.
		switch (sUriMatcher.match(uri)) {
		case IMAGES:
			// テーブルをSQLiteQueryBuilderに認識させる
			qb.setTables(IMAGES_TABLE_NAME);
			// カラム名のプロジェクションマップを設定
			qb.setProjectionMap(sImagesProjectionMap);

			// sort orderが空の場合はDEFAULT_SORT_ORDERを使う
			if (TextUtils.isEmpty(sortOrder)) {
				// With no caller sort order, rows come back ordered by image_id ascending.
				orderBy = ImageDatabaseInfo.DEFAULT_SORT_ORDER;
			} else {
				orderBy = sortOrder;
			}

			db = databaseOpenHelper.getReadableDatabase();
			break;
		/**
		 * IMAGE_IDの場合 指定idのデータをピンポイントで取得
		 */
		case (IMAGE_ID):
			qb.setTables(IMAGES_TABLE_NAME);
			qb.setProjectionMap(sImagesProjectionMap);
			qb.appendWhere(ImageDatabaseInfo._ID + "=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ImageDatabaseInfo.DEFAULT_SORT_ORDER;
			} else {
				orderBy = sortOrder;
			}
			db = databaseOpenHelper.getReadableDatabase();
			break;

		case (LIVE_FOLDER_IMAGES):
			qb.setTables(IMAGES_TABLE_NAME);
			// The live-folder map exposes only _id, title and comment, each renamed to a
			// LiveFolders column.
			qb.setProjectionMap(sLiveFolderProjectionMap);

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ImageDatabaseInfo.DEFAULT_SORT_ORDER;
			} else {
				orderBy = sortOrder;
			}

			db = databaseOpenHelper.getReadableDatabase();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// dbを読み込んでCursorを取得
		Cursor c = qb.query(
				db,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				orderBy
				);
		// watch the uri for changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor stays open; the caller owns it and must close it.
		return c;

	}

	/*
	 * URIに応じたタイプを返す。
	 */
	@Override
	public String getType(Uri uri) {
		String s;
		// Both list URIs share the directory type; only the images/# form maps to the single-item
		// type.
		switch(sUriMatcher.match(uri)) {

		// expectation to return list of type
		case IMAGES:
		case LIVE_FOLDER_IMAGES:
			s = ImageDatabaseInfo.CONTENT_TYPE;
			break;

			// expectation to return single type
		case IMAGE_ID:
			s = ImageDatabaseInfo.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return s;
	}


	@Override
	public Uri insert(Uri uri, ContentValues initialValues) throws IllegalArgumentException {

		// Only the whole-table URI accepts inserts; an item or live-folder URI is rejected before
		// any values are copied.
		if ( ! (sUriMatcher.match(uri) == (IMAGES))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values; // Contains Key and Value.

		if (initialValues != null) {
			// Copying leaves the caller's ContentValues unchanged while defaults are added below.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// One timestamp serves both date columns, so a new row gets created equal to modified
		// unless the caller set either one.
		Long now = Long.valueOf(System.currentTimeMillis());

		switch (sUriMatcher.match(uri)) {
		case IMAGES:

			if (values.containsKey(ImageDatabaseInfo.CREATED_DATE) == false) {
				values.put(ImageDatabaseInfo.CREATED_DATE, now);
			}

			if (values.containsKey(ImageDatabaseInfo.MODIFIED_DATE) == false) {
				values.put(ImageDatabaseInfo.MODIFIED_DATE, now);
			}

			if (values.containsKey(ImageDatabaseInfo.IMAGE_ID) == false) {
				// Each column the caller left out gets a default: 0 for image_id, empty text for
				// title and comment, and "0" for image.
				values.put(ImageDatabaseInfo.IMAGE_ID, 0);
			}

			if (values.containsKey(ImageDatabaseInfo.TITLE) == false) {
				values.put(ImageDatabaseInfo.TITLE, "");
			}

			if (values.containsKey(ImageDatabaseInfo.COMMENT) == false) {
				values.put(ImageDatabaseInfo.COMMENT, "");
			}
			
			if (values.containsKey(ImageDatabaseInfo.IMAGE) == false) {
				values.put(ImageDatabaseInfo.IMAGE, "0");
			}

			final SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();

			// IMAGE is passed as the null-column hack, which SQLiteDatabase.insert uses only when
			// values is empty; after the defaults above, values always holds six columns.
			final long rowId = db.insert(IMAGES_TABLE_NAME, ImageDatabaseInfo.IMAGE, values);

			// insert returns -1 on failure, so a positive id means success; the new row's URI,
			// e.g. images/8 for rowId 8, is announced to observers and returned.
			if (rowId > 0) {
				final Uri memoUri = ContentUris.withAppendedId(ImageDatabaseInfo.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(memoUri, null);
				return memoUri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		int count;

		switch (sUriMatcher.match(uri)) {
		// A table-wide delete passes the caller's where straight through; a null where deletes
		// every row.
		case IMAGES:
			final SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();

			// delete records matched to the where clause.
			count = db.delete(
					IMAGES_TABLE_NAME,
					where,
					whereArgs
				);
			break;

		case (IMAGE_ID):
			// URIから対象のidを取得
			final String imageId = uri.getPathSegments().get(1);
			// The id condition always applies, and a caller where is wrapped in parentheses so its
			// own OR cannot widen it: where "a=1 OR b=2" on images/3 gives "_id=3 AND (a=1 OR
			// b=2)". whereArgs bind only to placeholders in that caller clause.
			final SQLiteDatabase mydb = databaseOpenHelper.getWritableDatabase();
			// idと追加のwhere句で削除
			count = mydb.delete(
					IMAGES_TABLE_NAME,
					ImageDatabaseInfo._ID + "=" + imageId	// where clause
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")	// another where clause.
					,
					whereArgs
				);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// make a notification that data is changed.
		getContext().getContentResolver().notifyChange(uri, null);

		// count is the number of rows removed; observers were notified above even when it is 0.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

		int count;

		// if id is not stored in uri, records matched to the where clause are updated.
		switch (sUriMatcher.match(uri)) {
		case (IMAGES):
			// Without an id, every row matching where gets the new values, written as given with
			// no timestamp added here.
			final SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();

			// update records that are matched to where clause
			count = database.update(
					IMAGES_TABLE_NAME,
					values,
					where,
					whereArgs
				);
			break;

		case (IMAGE_ID):
			// convert id param in uri to string.
			final String imageId = uri.getPathSegments().get(1);
			// Same id-plus-parenthesized-where rule as delete; images/4 with no where updates only
			// the row with _id=4.
			final SQLiteDatabase mydb = databaseOpenHelper.getWritableDatabase();
			// update the record with the id, narrowed by the where clause if given.
			count = mydb.update(
					IMAGES_TABLE_NAME,
					values,
					ImageDatabaseInfo._ID + "=" + imageId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs
				);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// make notification that data is changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Gives SQLiteOpenHelper the file name and version 1; the helper calls onCreate when the file
	 * has no schema yet and onUpgrade when its stored version is lower.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names match ImageDatabaseInfo, and _id INTEGER PRIMARY KEY makes _id the row
			// id that insert returns. The statement is kept in the outer sql field.
			sql = "CREATE TABLE IF NOT EXISTS images " +
					"(" +
					"_id INTEGER PRIMARY KEY," +
					"image_id INTEGER," +
					"title TEXT," +
					"comment TEXT," +
					"image BLOB," +
					"created TEXT," +
					"modified INTEGER" +
					");";
			db.execSQL(sql);
			Log.e("check", "ContentPrvider!!!");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and recreates it, so every stored row is lost whenever
			// DATABASE_VERSION rises.
			db.execSQL("DROP TABLE IF EXISTS images");
			onCreate(db);
		}
	}
	static {
		// Unregistered URIs return NO_MATCH; in the patterns, # matches one path segment made of
		// digits.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(
				DatabaseInfo.AUTHORITY,
				"images",
				IMAGES
			);
		sUriMatcher.addURI(
				DatabaseInfo.AUTHORITY,
				"images/#",
				IMAGE_ID
			);
		sUriMatcher.addURI(
				DatabaseInfo.AUTHORITY,
				"live_folders/images",
				LIVE_FOLDER_IMAGES
			);

		// Identity mapping: every column in ImageDatabaseInfo.PROJECTION is a key here, so
		// projections built from it pass the builder's column check.
		sImagesProjectionMap = new HashMap<String, String>();
		sImagesProjectionMap.put(ImageDatabaseInfo._ID, ImageDatabaseInfo._ID);
		sImagesProjectionMap.put(ImageDatabaseInfo.IMAGE_ID, ImageDatabaseInfo.IMAGE_ID);
		sImagesProjectionMap.put(ImageDatabaseInfo.TITLE, ImageDatabaseInfo.TITLE);
		sImagesProjectionMap.put(ImageDatabaseInfo.COMMENT, ImageDatabaseInfo.COMMENT);
		sImagesProjectionMap.put(ImageDatabaseInfo.IMAGE, ImageDatabaseInfo.IMAGE);
		sImagesProjectionMap.put(ImageDatabaseInfo.CREATED_DATE, ImageDatabaseInfo.CREATED_DATE);
		sImagesProjectionMap.put(ImageDatabaseInfo.MODIFIED_DATE, ImageDatabaseInfo.MODIFIED_DATE);

		// A live folder names its columns in LiveFolders' terms: each image's title is its name.
		sLiveFolderProjectionMap = new HashMap<String, String>();
		// The values alias the real columns, so a live-folder query asking for NAME selects title
		// under the LiveFolders NAME column.
		sLiveFolderProjectionMap.put(LiveFolders._ID, ImageDatabaseInfo._ID + " AS " + LiveFolders._ID);
		sLiveFolderProjectionMap.put(LiveFolders.NAME, ImageDatabaseInfo.TITLE + " AS " + LiveFolders.NAME);
		sLiveFolderProjectionMap.put(LiveFolders.DESCRIPTION, ImageDatabaseInfo.COMMENT + " AS " + LiveFolders.DESCRIPTION);
	}

}
