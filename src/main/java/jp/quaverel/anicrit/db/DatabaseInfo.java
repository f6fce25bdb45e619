/*
 * Holds the constants that the provider and its callers must agree on: the authority used to build
 * and match URIs, the images column names, the full projection, the default sort order and the
 * MIME types. Both classes have private constructors, so their members are used only statically.
 */
package jp.quaverel.anicrit.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseInfo {

	public static final String AUTHORITY = "jp.quaverel.anicrit.db.provider.Anicrit";

	private DatabaseInfo() {}

	/**
	 * Adds the images column names to BaseColumns, whose _ID names the primary key.
	 */
	public static final class ImageDatabaseInfo implements BaseColumns {
		private ImageDatabaseInfo() {}

		// number of records read by the last getAll()
		public static int recordCount;

		// content_uri
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");

		// table info
		public static final String IMAGE_ID = "image_id";
		public static final String TITLE = "title";
		public static final String COMMENT = "comment";
		public static final String IMAGE = "image";
		public static final String CREATED_DATE = "created";
		public static final String MODIFIED_DATE = "modified";
		/**
		 * Lists every table column in schema order; each name must be a key of the provider's
		 * images projection map.
		 */
		public static final String[] PROJECTION = new String[] {
			ImageDatabaseInfo._ID,
			ImageDatabaseInfo.IMAGE_ID,
			ImageDatabaseInfo.TITLE,
			ImageDatabaseInfo.COMMENT,
			ImageDatabaseInfo.IMAGE,
			ImageDatabaseInfo.CREATED_DATE,
			ImageDatabaseInfo.MODIFIED_DATE
			};

		// sort order
		public static final String DEFAULT_SORT_ORDER = "image_id ASC";

		// content type
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.escrit.images";
		/**
		 * getType returns the dir type for whole-table and live-folder URIs and this item type for
		 * images/#.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.escrit.image";
	}

}
