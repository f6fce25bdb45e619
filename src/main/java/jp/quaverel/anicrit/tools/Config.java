/*
 * Central store of constants: server address pieces, request numbers, view and request ids, and
 * icon tables. The INQUIRY_ numbers tie together three parallel arrays, PATH for the endpoint and
 * INQUIRY_DIALOG_TITLE and INQUIRY_DIALOG_MESSAGE for the dialog text, so one number selects all
 * three. Button, function and intent ids sit in separate numeric ranges. EVENT_ICON and CAL_ICON
 * map small integer indexes to drawable resources.
 */
package jp.quaverel.anicrit.tools;

import jp.quaverel.anicrit.R;

public class Config {
	// スキーム
	public static final String SCHEME = "https";
	
	// ホスト名
	public static final String AUTHORITY = "api.service.example";

	/**
	 * A complete address of its own, not built from SCHEME and AUTHORITY above, and on a different
	 * host name than AUTHORITY.
	 */
	public static final String URL = "https://www.service.example/todo/plist.php";

	// アクセスパス
	public static final String[] PATH = {"/signup.php", "/login.php", "/relogin.php",
										 "/invite_token.php", "/events.php", "/event.php",
										 "/event.php", "/event.php", "/events.php",
										 "/events.php", "/images.php", "/image.php",
										 "/image.php", "/image.php", "/albums.php", "/album_images.php",
										 "/album.php", "/album_image.php", "/latest.php",
										 "/invite_url.php", "/banners.php", "/bug.php",
										 "/review.php", "/anicrit_login.php", "/coupon_session.php",
										 "/device_token.php", "/event.php"};

	// APIバージョン
	public static String API_VERSION = "2";

	// inquiry番号
	public static final int INQUIRY_SIGN_UP = 0;
	/**
	 * Each INQUIRY_ number is an index shared by PATH, INQUIRY_DIALOG_TITLE and
	 * INQUIRY_DIALOG_MESSAGE: INQUIRY_LOGIN = 1 picks "/login.php", the title ログイン確認中 and the
	 * message ログイン中です……. A new request needs an entry at the same position in all three arrays.
	 */
	public static final int INQUIRY_LOGIN = 1;
	/**
	 * Shares its title and message with INQUIRY_LOGIN, but PATH gives it "/relogin.php".
	 */
	public static final int INQUIRY_RELOGIN = 2;
	public static final int INQUIRY_GET_INVITE_TOKEN = 3;

	// イベント関連
	public static final int INQUIRY_EVENTS = 4;
	/**
	 * Indexes 5, 6, 7 and 26 all resolve to "/event.php", and 4, 8 and 9 to "/events.php", so the
	 * path alone does not tell these requests apart.
	 */
	public static final int INQUIRY_ADD_EVENT = 5;
	public static final int INQUIRY_GET_EVENT = 6;
	public static final int INQUIRY_EDIT_EVENT = 7;
	public static final int INQUIRY_PREV_EVENTS = 8;
	public static final int INQUIRY_NEXT_EVENTS = 9;

	// 写真関連
	public static final int INQUIRY_GET_PHOTOS = 10;
	/**
	 * Indexes 11 to 13 all map to "/image.php", while 10 maps to "/images.php".
	 */
	public static final int INQUIRY_ADD_PHOTO = 11;
	public static final int INQUIRY_DETAIL_PHOTO = 12;
	public static final int INQUIRY_DELETE_PHOTO = 13;

	// アルバム関連
	public static final int INQUIRY_GET_ALBUMS = 14;
	public static final int INQUIRY_GET_ALBUMS_IMAGES = 15;
	public static final int INQUIRY_ALBUM_EDIT = 16;
	public static final int INQUIRY_ALBUM_EDIT_IMAGE = 17;

	// その他
	public static final int INQUIRY_GET_LATEST = 18;
	public static final int INQUIRY_GET_INVITE_URL = 19;
    public static final int INQUIRY_GET_BANNERS = 20;
    public static final int INQUIRY_BUG_REPORTS = 21;
	public static final int INQUIRY_REVIEW = 22;
	/**
	 * Index 23 maps to "/anicrit_login.php" in PATH, with the title 宿題一覧取得.
	 */
	public static final int INQUIRY_GET_HOMEWORK = 23;
    public static final int INQUIRY_GET_COUPON = 24;
    public static final int INQUIRY_SET_DEVICE_TOKEN = 25;
    /**
     * 26 is the last index the three arrays cover; each holds 27 entries, 0 through 26.
     */
    public static final int INQUIRY_DELETE_EVENT = 26;
    /**
     * 99 lies outside the 27 entries of PATH and the dialog arrays, so looking it up in any of
     * them throws ArrayIndexOutOfBoundsException.
     */
    public static final int INQUIRY_TEST = 99;

	// Facebook Application ID
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public static final boolean DEBUG = false;

	// 一週間の日数
	public static final int WEEKDAYS = 7;
	
	// カレンダーの最大表示最大週数
	public static final int MAX_WEEK = 6;

	public static final float HEADER_BUTTON_WIDTH = 46f;
	public static final float HEADER_BUTTON_HEIGHT = 30f;

	// ボタン関連
	public static final int BUTTON_LOGIN		    = 10000;
	/**
	 * Button ids run consecutively from 10000 (BUTTON_LOGIN) to 10058 (BUTTON_ALLDAY) with no gaps
	 * or repeats; the next free id is 10059.
	 */
	public static final int BUTTON_ADD_ACCOUNT      = 10001;
	public static final int BUTTON_FACEBOOK_AUTH	= 10002;
	public static final int BUTTON_PASSWORD_REMAINDER = 10003;
	public static final int BUTTON_SEND_MAIL	    = 10004;
	public static final int BUTTON_EVENT_ADD		= 10005;
	public static final int BUTTON_PREV_MONTH		= 10006;
	public static final int BUTTON_NEXT_MONTH		= 10007;
	public static final int BUTTON_NAVI_INVITATION	= 10008;
	public static final int BUTTON_NAVI_PRIVILEGE	= 10009;
	public static final int BUTTON_NAVI_PHOTO		= 10010;
	public static final int BUTTON_NAVI_SETTING		= 10011;
	public static final int BUTTON_PHOTO_ALBUM		= 10012;
	public static final int BUTTON_PHOTO_LIST		= 10013;
	public static final int BUTTON_BACK			    = 10014;
	public static final int BUTTON_EVENT_ENTRY	    = 10015;
	public static final int BUTTON_PHOTO_TAKE	    = 10016;
	public static final int BUTTON_ALBUM_EDIT	    = 10017;
	public static final int BUTTON_ALBUM_FACEBOOK	= 10018;
	public static final int BUTTON_ALBUM_MAIL	    = 10019;
	public static final int BUTTON_ALBUM_COMMENT	= 10020;
	public static final int BUTTON_ALBUM_PHOTO	    = 10021;
	public static final int BUTTON_PHOTO_ENTRY	    = 10022;
	public static final int BUTTON_PHOTO_DELETE	    = 10023;
	public static final int BUTTON_PHOTO_DETAIL_TOPSET = 10024;
	public static final int BUTTON_ALBUM_COMMIT	    = 10025;
	public static final int BUTTON_CAL_DAYS	        = 10026;
	public static final int BUTTON_SIGNUP_ENTRY	    = 10027;
	public static final int BUTTON_EVENT_EDIT	    = 10028;
	public static final int BUTTON_EVENT_DATE_TEXT	    = 10029;
    public static final int BUTTON_SET_IMAGE		= 10030;
    public static final int BUTTON_SETTING_CALENDAR_DISP = 10031;
	public static final int BUTTON_SETTING_ALERT	= 10032;
    public static final int BUTTON_SETTING_TOPSET	= 10033;
	public static final int BUTTON_SETTING_BUG_REPORT	= 10034;
	public static final int BUTTON_SETTING_REVIEW	= 10035;
	public static final int BUTTON_SETTING_INVITATION	= 10036;
	public static final int BUTTON_SETTING_PRIVACY_POLICY	= 10037;
	public static final int BUTTON_SETTING_USER_AGREEMENT	= 10038;
	public static final int BUTTON_SETTING_VERSION_INFO		= 10039;
	public static final int BUTTON_NAVI_HOMEWORK	= 10040;
	public static final int BUTTON_INVITATION_LINE		= 10041;
	public static final int BUTTON_INVITATION_SMS		= 10042;
	public static final int BUTTON_INVITATION_EMAIL		= 10043;
	public static final int BUTTON_EVENT_TIME_FR_TEXT		= 10044;
	public static final int BUTTON_EVENT_TIME_TO_TEXT		= 10045;
	public static final int BUTTON_EVENT_ALERT_NOTICE_TIME		= 10046;
	public static final int BUTTON_INVITATION_FRIEND		= 10047;
	public static final int BUTTON_BNR_RESTAURANT		= 10048;
	public static final int BUTTON_BNR_GIFT		= 10049;
	public static final int BUTTON_EVENT_DELETE		= 10050;
	public static final int BUTTON_EVENT_MODE_EDIT		= 10051;
	public static final int BUTTON_NAVI_SCHEDULE		= 10052;
    public static final int BUTTON_SETTING_LOGOUT		= 10053;
    public static final int BUTTON_PARTNER_INVITATION		= 10054;
	public static final int BUTTON_EVENT_REPEAT_END_DATE_TEXT		= 10055;
	public static final int BUTTON_PREV		= 10056;
	public static final int BUTTON_NEXT		= 10057;
	public static final int BUTTON_ALLDAY		= 10058;

	/**
	 * Function codes start at 30000 and the intent codes below start at 20000, so neither range
	 * overlaps the 10000-based button ids.
	 */
	public static final int FUNC_ADD_PHOTO	= 30000;
	public static final int FUNC_DETAIL_PHOTO	= 30001;
	public static final int FUNC_SELECT_PHOTO	= 30002;

	public static final int INTENT_CAPTURE_IMAGE	= 20000;
	public static final int INTENT_CODE_GALLERY	= 20001;


	/**
	 * Titles indexed by INQUIRY_ number; the titles at 2, 8 and 9 repeat those at 1 and 4, so
	 * login and relogin, and the three event-list requests, show the same title. The trailing
	 * comma after the last entry adds no element.
	 */
	public static final String INQUIRY_DIALOG_TITLE[] = {"ユーザー登録",
														 "ログイン確認中",
														 "ログイン確認中",
														 "紹介トークン取得",
														 "イベント情報取得",
														 "イベント情報登録",
														 "イベント詳細取得",
														 "イベント情報更新",
														 "イベント情報取得",
														 "イベント情報取得",
														 "写真情報更新",
														 "写真登録",
														 "写真詳細取得",
														 "写真削除",
														 "アルバム情報取得",
														 "アルバム写真取得",
														 "アルバム情報更新",
														 "アルバム写真更新",
														 "直近のイベント取得",
														 "紹介URL取得",
														 "バナー取得", 
														 "不具合報告",
														 "レビュー投稿", 
														 "宿題一覧取得", 
														 "特典取得", 
														 "デバイストークン送信", 
														 "イベント情報削除", 
														 };

	/**
	 * Messages on the same index as the titles, so INQUIRY_DELETE_EVENT = 26 shows
	 * イベント情報を削除しています……; here too the trailing comma adds no 28th entry.
	 */
	public static final String INQUIRY_DIALOG_MESSAGE[] = {"登録中……",
														   "ログイン中です……",
														   "ログイン中です……",
														   "発行中です……",
														   "イベント情報を取得しています……",
														   "イベント情報を登録しています……",
														   "イベント詳細情報を取得しています……",
														   "イベント情報を更新しています……",
														   "イベント情報を取得しています……",
														   "イベント情報を取得しています……",
														   "写真の情報を更新しています……",
														   "写真の情報を登録しています……",
														   "写真の詳細情報を取得しています……",
														   "写真の情報を削除しています……",
														   "アルバムの情報を取得しています……",
														   "アルバムの写真を取得しています……",
														   "アルバムを更新しています……",
														   "アルバムの写真を更新しています……",
														   "直近のイベントを取得しています……",
														   "紹介トークンを取得しています……",
														   "バナーを取得しています……",
														   "不具合報告を送信しています……",
														   "レビューを送信しています……",
														   "宿題一覧を取得しています……",
														   "特典を取得しています……",
														   "デバイストークンを送信しています……",
                                                           "イベント情報を削除しています……",
	};

	/**
	 * Four drawable resource ids, valid indexes 0 to 3; indexes 0 and 1 both name
	 * event_list_icon_oran, so 0 and 1 draw alike.
	 */
	public static final int[] EVENT_ICON = {R.drawable.event_list_icon_oran,
											R.drawable.event_list_icon_oran,
											R.drawable.event_list_icon_pink,
											R.drawable.event_list_icon_blue,
												};

	/**
	 * Six calendar icons, valid indexes 0 to 5; 0 and 1 both give calender_icon_01, and from index
	 * 2 the files run 04, 05, 02, 03 rather than in numeric order.
	 */
	public static final int[] CAL_ICON = {R.drawable.calender_icon_01,
											R.drawable.calender_icon_01,
											R.drawable.calender_icon_04,
											R.drawable.calender_icon_05,
											R.drawable.calender_icon_02,
											R.drawable.calender_icon_03,
												};

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
