/*
 * Turns parsed API replies into item objects, either stored in the AnicritDatas singleton or
 * attached to an Intent, and saves any token they carry to the "anicrit" preferences. It also
 * parses and formats dates, builds image file paths, copies images to external storage and
 * registers them in the media store, decodes bitmaps with EXIF rotation, shows a photo-picker
 * dialog and copies the session cookie into the WebView cookie store. Most callers go through the
 * one eager instance, and setContext must run first, because d2p, getAPIIntent, setInitData and
 * makeSelectImageDialog read the preferences, metrics or context it sets. The date helpers chain:
 * toCalendar normalises its input through format, which pads each field with fillString.
 */
package jp.quaverel.anicrit.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import jp.quaverel.anicrit.apiitems.AlbumImageItem;
import jp.quaverel.anicrit.apiitems.AlbumsItem;
import jp.quaverel.anicrit.apiitems.AlbumsListItem;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.AnicritLoginItem;
import jp.quaverel.anicrit.apiitems.BannersItem;
import jp.quaverel.anicrit.apiitems.BannersListItem;
import jp.quaverel.anicrit.apiitems.BugReportItem;
import jp.quaverel.anicrit.apiitems.CouponItem;
import jp.quaverel.anicrit.apiitems.DeviceTokenItem;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.apiitems.EventsItem;
import jp.quaverel.anicrit.apiitems.EventsListItem;
import jp.quaverel.anicrit.apiitems.ImageItem;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.apiitems.InviteTokenItem;
import jp.quaverel.anicrit.apiitems.InviteURLItem;
import jp.quaverel.anicrit.apiitems.LoginItem;
import jp.quaverel.anicrit.apiitems.ReviewItem;
import jp.quaverel.anicrit.apiitems.SignUpItem;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.PhotoSelectLayout;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Built once at class load and returned by getInstance. The constructor is public, so further
 * instances can still be made, and each has its own context and preferences fields.
 */
public class Tools {
	/**
	 * Created eagerly, so the constructor's AnicritDatas lookup runs when this class is first
	 * loaded.
	 */
	static private Tools instance = new Tools();
	/**
	 * A single mutable Calendar captured at class load and shared by every user of this class, so
	 * a change made through one caller is seen by all.
	 */
	static public  Calendar cal = Calendar.getInstance();
	/**
	 * Cached at construction, but setInitData and makeSelectImageDialog fetch the singleton again
	 * before using it.
	 */
	private AnicritDatas datas;
	/**
	 * Null until setContext runs. Both reply handlers write the token through it.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Null until setContext runs. d2p reads its density.
	 */
	private DisplayMetrics metrics;
	/**
	 * Kept by this shared instance for as long as the next setContext call leaves it in place.
	 * makeSelectImageDialog builds its views and dialog with it.
	 */
	private Context context;
	/**
	 * The last dialog built by makeSelectImageDialog. The photo click listeners read this field
	 * when a click happens, not when they are built, so they dismiss whichever dialog was created
	 * most recently.
	 */
	private AlertDialog dialog;

	/**
	 * URL that httpClient2WebView passes to CookieManager for the copied cookie.
	 */
	private static final String COOKIE_URL = "http://service.example";
	/**
	 * Matched as a substring of each cookie's domain, so the leading dot is part of the match.
	 */
	private static final String COOKIE_DOMAIN = ".service.example";
	private static final String MY_DOMAIN = "service.example";
	/**
	 * Name of the only cookie that httpClient2WebView copies.
	 */
	private static final String SESSID = "PHPSESSID";
	
	/**
	 * Runs once for the eager instance, so the datas field is filled before any caller can reach
	 * getInstance.
	 */
	public Tools() {
		this.datas = AnicritDatas.getInstance();
	}
	
	public static Tools getInstance() {
		return instance;
	}
	
	/**
	 * Must run before any method that reads sharedPref or metrics. Calling it again points the
	 * preferences and metrics at the new context.
	 */
	public void setContext(Context c) {
		this.context = c;
		this.sharedPref = context.getSharedPreferences("anicrit", Context.MODE_PRIVATE);
		this.metrics = context.getResources().getDisplayMetrics();
	}
	
	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds half up for
	 * positive sizes. For example, size 7 at density 1.5 gives 10.5 + 0.5 = 11.0, so the result is
	 * 11.
	 */
	public int d2p(float size) {
		int dp = (int)(size * this.metrics.density + 0.5f);
		return dp;
	}

	/**
	 * The id indexes the parallel title and message arrays in Config, so an id outside their range
	 * throws. Style 0 is the spinner. The dialog can be cancelled with the back key but not by
	 * touching outside it.
	 */
	public ProgressDialog makeInquiryDialog(Context c, int id) {
		ProgressDialog inquiry = new ProgressDialog(c);
		inquiry.setTitle(Config.INQUIRY_DIALOG_TITLE[id]);
		inquiry.setMessage(Config.INQUIRY_DIALOG_MESSAGE[id]);
		inquiry.setIndeterminate(true);
		inquiry.setProgressStyle(0);
		inquiry.setCancelable(true);
		inquiry.setCanceledOnTouchOutside(false);

		return inquiry;
	}
	
	/**
	 * Handles five api codes. Sign-up, event and photo-list replies are put under the "data"
	 * extra. The add-photo and delete-photo codes only save the token and return an Intent with no
	 * extras, and any other code returns an empty Intent.
	 */
	public Intent getAPIIntent(int api, JsonParser json) {
		Intent intent = new Intent();
		// Stays empty unless a case assigns it, so preferences are written only when a non-empty
		// token came back.
		String token = "";
		
		switch(api) {
			case Config.INQUIRY_SIGN_UP: {
				SignUpItem signup_item = new SignUpItem();
				signup_item.setStatusCode(json.getStatusCode());
				signup_item.setStatusMessage(json.getStatusMsg());
				intent.putExtra("data", signup_item);
				break;
			}
			// Reads the token and every event field without checking the status code first.
			case Config.INQUIRY_GET_EVENT: {
				EventItem get_event_item = new EventItem();
				get_event_item.setStatusCode(json.getStatusCode());
				get_event_item.setStatusMessage(json.getStatusMsg());
				get_event_item.setToken(json.getStringItem("token"));

				// Called with the "event" key before the getRes reads that follow. setInitData
				// repeats the same call-then-read order for each nested object.
				json.getResponseOnject("event");

				get_event_item.setEventId(json.getResStringItem("eventId"));
				get_event_item.setType(json.getResStringItem("eventType"));
				get_event_item.setTitle(json.getResStringItem("title"));
				get_event_item.setURL(json.getResStringItem("url"));
				get_event_item.setPlace(json.getResStringItem("place"));
				get_event_item.setDate(json.getResStringItem("date"));
				get_event_item.setFromTime(json.getResStringItem("startTime"));
				get_event_item.setToTime(json.getResStringItem("endTime"));
				get_event_item.setAlert(json.getResIntItem("alert"));
				get_event_item.setIcon(json.getResIntItem("icon"));
				get_event_item.setAlertDay(json.getResIntItem("alertDate"));
				get_event_item.setRepeat(json.getResStringItem("repeat"));
				get_event_item.setRepeatEndDate(json.getResStringItem("repeatTo"));
				get_event_item.setAlertTime(json.getResStringItem("alertTime"));
				get_event_item.setImageId(json.getResStringItem("imageId"));
				get_event_item.setComment(json.getResStringItem("comment"));

				intent.putExtra("data", get_event_item);
				token = json.getStringItem("token");
				break;
			}
			case Config.INQUIRY_GET_PHOTOS: {
				ImagesItem images_item = new ImagesItem();
				images_item.setStatusCode(json.getStatusCode());
				images_item.setStatusMessage(json.getStatusMsg());

				// Only status "0" fills the token and the list. Any other status leaves both unset
				// on the item.
				if(json.getStatusCode().equals("0")) {
					images_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<ImagesListItem> imagelist = new ArrayList<ImagesListItem>();
					// Called before the loop, and each pass reads one entry and then calls
					// nextItem. The reads and the advance must stay paired, or entries are skipped
					// or read twice.
					json.setArrayItem("images");

					for(int i=0; i<json.getArrayLen(); i++) {
						ImagesListItem img_item = new ImagesListItem();
						img_item.setImageId(json.getArrayIntItem("imageId"));
						img_item.setTitle(json.getArrayStringItem("title"));
						img_item.setComment(json.getArrayStringItem("comment"));
						imagelist.add(img_item);
						json.nextItem();
					}
					images_item.setImageItem(imagelist);
				}
					
				intent.putExtra("data", images_item);
				break;
			}
			// The item built here is never attached to the Intent. Only its token reaches
			// preferences.
			case Config.INQUIRY_ADD_PHOTO: {
				ImageItem image_item = new ImageItem();
				image_item.setStatusCode(json.getStatusCode());
				image_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					image_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				break;
			}
			case Config.INQUIRY_DELETE_PHOTO: {
				ImageItem del_image_item = new ImageItem();
				del_image_item.setStatusCode(json.getStatusCode());
				del_image_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					del_image_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				break;
			}
		}
		// commit writes synchronously. An empty string never overwrites a token saved earlier.
		if(token.length() > 0) {
			SharedPreferences.Editor e = sharedPref.edit();
			e.putString("token", token);
			e.commit();
		}
		return intent;
	}
	
	/**
	 * Parses the reply for the given api code and stores the result in the AnicritDatas singleton
	 * instead of returning it. The id argument is read only by the album-images case, to pick the
	 * album. The editor is opened up front but committed only when a non-empty token was read.
	 */
	public void setInitData(int api, JsonParser json, int id) {
		String token = "";
		datas = AnicritDatas.getInstance();
		SharedPreferences.Editor e = sharedPref.edit();
		
		switch(api) {
			// Login and relogin share one handler, which reads token and topType without checking
			// the status code.
			case Config.INQUIRY_LOGIN:
			case Config.INQUIRY_RELOGIN: {
				LoginItem login_item = new LoginItem();
				login_item.setStatusCode(json.getStatusCode());
				login_item.setStatusMessage(json.getStatusMsg());
				login_item.setToken(json.getStringItem("token"));
				login_item.setTopType(json.getStringItem("topType"));
				datas.setLoginItem(login_item);
				token = json.getStringItem("token");
				break;
			}
			case Config.INQUIRY_GET_INVITE_TOKEN: {
				InviteTokenItem invite_item = new InviteTokenItem();
				invite_item.setStatusCode(json.getStatusCode());
				invite_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					invite_item.setToken(json.getStringItem("token"));
					invite_item.setInviteToken(json.getStringItem("inviteToken"));
					token = json.getStringItem("token");
				}

				datas.setInviteTokenItem(invite_item);
				break;
			}
			// On success the whole events list is replaced with a freshly built one. On failure
			// the stored item still carries the status but no list.
			case Config.INQUIRY_EVENTS: {
				EventsItem events_item = new EventsItem();
				events_item.setStatusCode(json.getStatusCode());
				events_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					events_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<EventsListItem> eventslist = new ArrayList<EventsListItem>();
					json.setArrayItem("events");

					for(int i=0; i<json.getArrayLen(); i++) {
						EventsListItem evelist_item = new EventsListItem();
						evelist_item.setEventId(json.getArrayStringItem("eventId"));
						evelist_item.setType(json.getArrayIntItem("eventType"));
						evelist_item.setDate(json.getArrayStringItem("date"));
						evelist_item.setStartTime(json.getArrayStringItem("startTime"));
						evelist_item.setEndTime(json.getArrayStringItem("endTime"));
						evelist_item.setTitle(json.getArrayStringItem("title"));
						evelist_item.setIcon(json.getArrayIntItem("icon"));
						eventslist.add(evelist_item);
						json.nextItem();
					}
					events_item.setEventItem(eventslist);
				}

				datas.setEvents(events_item);
				break;
			}
			// The three event mutations keep only the status and token, replacing whatever event
			// item is stored.
			case Config.INQUIRY_ADD_EVENT:
			case Config.INQUIRY_EDIT_EVENT:
			case Config.INQUIRY_DELETE_EVENT: {
				EventItem event_item = new EventItem();
				event_item.setStatusCode(json.getStatusCode());
				event_item.setStatusMessage(json.getStatusMsg());
				event_item.setToken(json.getStringItem("token"));
				token = json.getStringItem("token");

				 datas.setEventItem(event_item);
				 break;
			}
			// Same parsing as the GET_EVENT case of getAPIIntent, but the result replaces the
			// stored event item.
			case Config.INQUIRY_GET_EVENT: {
				EventItem get_event_item = new EventItem();
				get_event_item.setStatusCode(json.getStatusCode());
				get_event_item.setStatusMessage(json.getStatusMsg());
				get_event_item.setToken(json.getStringItem("token"));

				json.getResponseOnject("event");

				get_event_item.setEventId(json.getResStringItem("eventId"));
				get_event_item.setType(json.getResStringItem("eventType"));
				get_event_item.setTitle(json.getResStringItem("title"));
				get_event_item.setURL(json.getResStringItem("url"));
				get_event_item.setPlace(json.getResStringItem("place"));
				get_event_item.setDate(json.getResStringItem("date"));
				get_event_item.setFromTime(json.getResStringItem("startTime"));
				get_event_item.setToTime(json.getResStringItem("endTime"));
				get_event_item.setAlert(json.getResIntItem("alert"));
				get_event_item.setIcon(json.getResIntItem("icon"));
				get_event_item.setAlertDay(json.getResIntItem("alertDate"));
				get_event_item.setRepeat(json.getResStringItem("repeat"));
				get_event_item.setRepeatEndDate(json.getResStringItem("repeatTo"));
				get_event_item.setAlertTime(json.getResStringItem("alertTime"));
				get_event_item.setImageId(json.getResStringItem("imageId"));
				get_event_item.setComment(json.getResStringItem("comment"));

				datas.setEventItem(get_event_item);
				token = json.getStringItem("token");
				break;
			}
			case Config.INQUIRY_GET_PHOTOS: {
				ImagesItem images_item = new ImagesItem();
				images_item.setStatusCode(json.getStatusCode());
				images_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					images_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<ImagesListItem> imagelist = new ArrayList<ImagesListItem>();
					json.setArrayItem("images");

					for(int i=0; i<json.getArrayLen(); i++) {
						ImagesListItem img_item = new ImagesListItem();
						img_item.setImageId(json.getArrayIntItem("imageId"));
						img_item.setTitle(json.getArrayStringItem("title"));
						img_item.setComment(json.getArrayStringItem("comment"));
						imagelist.add(img_item);
						json.nextItem();
					}
					images_item.setImageItem(imagelist);
				}

				datas.setImages(images_item);
				break;
			}
			// On success the new image's id, file name, title and comment are read from the
			// "image" object of the reply.
			case Config.INQUIRY_ADD_PHOTO: {
				ImageItem image_res = new ImageItem();
				image_res.setStatusCode(json.getStatusCode());
				image_res.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					image_res.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					json.getResponseOnject("image");
					image_res.setImageId(json.getResIntItem("imageId"));
					image_res.setFileName(json.getResStringItem("fileName"));
					image_res.setTitle(json.getResStringItem("title"));
					image_res.setComment(json.getResStringItem("comment"));
				}

				datas.setImageRes(image_res);
				break;
			}
			// Delete replies go into the same imageRes slot as add replies, so the last photo call
			// of either kind wins.
			case Config.INQUIRY_DELETE_PHOTO: {
				ImageItem image_del_item = new ImageItem();
				image_del_item.setStatusCode(json.getStatusCode());
				image_del_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					image_del_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				datas.setImageRes(image_del_item);
				break;
			}
			// Reuses the stored AlbumsItem when one exists, so its status is overwritten on every
			// reply. On a failed reply the previous album list stays in place.
			case Config.INQUIRY_GET_ALBUMS: {
				AlbumsItem albums_item;

				if(datas.getAlbums() != null) {
					albums_item = datas.getAlbums();
				} else {
					albums_item = new AlbumsItem();
				}

				albums_item.setStatusCode(json.getStatusCode());
				albums_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					albums_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<AlbumsListItem> albumslist = new ArrayList<AlbumsListItem>();
					json.setArrayItem("albums");


					// Each reply builds a new list whose length matches the reply. For example, if
					// 3 albums were stored and the reply holds 2, positions 0 and 1 are reused and
					// updated, and the third entry is dropped with the old list.
					for(int i=0; i<json.getArrayLen(); i++) {
						AlbumsListItem alblist_item;

						if(albums_item.getAlbumItem() != null) {
							// An old entry is reused while i < size, matched by position and not
							// by albumId. Reused entries keep fields not set below, such as the
							// image ids stored by api 15.
							if(albums_item.getAlbumItem().size() > i) {
								alblist_item = albums_item.getAlbumItem().get(i);
							} else {
								alblist_item = new AlbumsListItem();
							}
						} else {
							alblist_item = new AlbumsListItem();
						}

						alblist_item.setAlbumId(json.getArrayIntItem("albumId"));
						alblist_item.setTitle(json.getArrayStringItem("title"));
						alblist_item.setComment(json.getArrayStringItem("comment"));

						albumslist.add(alblist_item);
						json.nextItem();
					}
					albums_item.setAlbumItem(albumslist);
				}

				datas.setAlbums(albums_item);
				break;
			}
			// Wraps the single edited album in a one-element list so it has the same shape as the
			// album list.
			case Config.INQUIRY_ALBUM_EDIT: {
				AlbumsItem album_edit_item = new AlbumsItem();
				album_edit_item.setStatusCode(json.getStatusCode());
				album_edit_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					album_edit_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<AlbumsListItem> albumslist = new ArrayList<AlbumsListItem>();
					json.getResponseOnject("album");
					AlbumsListItem alblist_item = new AlbumsListItem();
					alblist_item.setAlbumId(json.getResIntItem("albumId"));
					alblist_item.setTitle(json.getResStringItem("title"));
					alblist_item.setComment(json.getResStringItem("comment"));
					albumslist.add(alblist_item);
					album_edit_item.setAlbumItem(albumslist);
				}

				datas.setAlbumEditRes(album_edit_item);
				break;
			}
			case Config.INQUIRY_ALBUM_EDIT_IMAGE: {
				AlbumImageItem album_image_item = new AlbumImageItem();
				album_image_item.setStatusCode(json.getStatusCode());
				album_image_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					album_image_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				datas.setAlbumImageRes(album_image_item);
				break;
			}
			// Stores no status item. On success it only fills the image ids of one stored album,
			// so GET_ALBUMS must already have filled datas with an album list, or the lookup below
			// throws.
			case Config.INQUIRY_GET_ALBUMS_IMAGES: {
				if(json.getStatusCode().equals("0")) {
					token = json.getStringItem("token");
					// Seven slots indexed by each entry's "pos", so pos must be 0 to 6 or the
					// write throws. Positions missing from the reply stay 0. For example, the
					// single entry {pos 2, imageId 40} gives {0,0,40,0,0,0,0}.
					int imageIds[] = new int[7]; 
					json.setArrayItem("albumImages");

					for(int i=0; i<json.getArrayLen(); i++) {
						 imageIds[json.getArrayIntItem("pos")] = json.getArrayIntItem("imageId");
						 json.nextItem();
					}

					// Only the first album whose id equals the id argument gets the array. If none
					// matches, the array is discarded.
					for(int i=0; i<datas.getAlbums().getAlbumItem().size(); i++) {
						if(datas.getAlbums().getAlbumItem().get(i).getAlbumId() == id) {
							datas.getAlbums().getAlbumItem().get(i).setImageId(imageIds);
							break;
						}
					}
					
				}

				break;
			}
			// The latest item is stored only on success. A failed reply leaves the previous one in
			// datas.
			case Config.INQUIRY_GET_LATEST: {
				EventItem get_latest_item = new EventItem();
				get_latest_item.setStatusCode(json.getStatusCode());
				get_latest_item.setStatusMessage(json.getStatusMsg());

				if(json.getStatusCode().equals("0")) {
					get_latest_item.setToken(json.getStringItem("token"));

					json.getResponseOnject("event");

					get_latest_item.setEventId(json.getResStringItem("eventId"));
					get_latest_item.setType(json.getResStringItem("eventType"));
					get_latest_item.setTitle(json.getResStringItem("title"));
					get_latest_item.setURL(json.getResStringItem("url"));
					get_latest_item.setPlace(json.getResStringItem("place"));
					get_latest_item.setDate(json.getResStringItem("date"));
					get_latest_item.setFromTime(json.getResStringItem("startTime"));
					get_latest_item.setToTime(json.getResStringItem("endTime"));
					get_latest_item.setAlert(json.getResIntItem("alert"));
					get_latest_item.setIcon(json.getResIntItem("icon"));
					get_latest_item.setAlertDay(json.getResIntItem("alertDay"));
					get_latest_item.setAlertTime(json.getResStringItem("alertTime"));
					get_latest_item.setImageId(json.getResStringItem("imageId"));

					token = json.getStringItem("token");
					datas.setLatestItem(get_latest_item);
				}

				break;
			}
			case Config.INQUIRY_GET_INVITE_URL: {
				InviteURLItem invite_url_item = new InviteURLItem();
				invite_url_item.setStatusCode(json.getStatusCode());
				invite_url_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					invite_url_item.setToken(json.getStringItem("token"));
					invite_url_item.setInviteUrl(json.getStringItem("inviteUrl"));
					token = json.getStringItem("token");
				}

				datas.setInviteURLItem(invite_url_item);
				break;
			}
			case Config.INQUIRY_GET_BANNERS: {
				BannersItem banners_item = new BannersItem();
				banners_item.setStatusCode(json.getStatusCode());
				banners_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {

					banners_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
					ArrayList<BannersListItem> bannerslist = new ArrayList<BannersListItem>();
					json.setArrayItem("banners");

					for(int i=0; i<json.getArrayLen(); i++) {
						BannersListItem banner_item = new BannersListItem();
						banner_item.setBannerId(json.getArrayStringItem("bannerId"));
						banner_item.setTitle(json.getArrayStringItem("title"));
						banner_item.setFileName(json.getArrayStringItem("fileName"));
						banner_item.setUrl(json.getArrayStringItem("url"));
						bannerslist.add(banner_item);
						json.nextItem();
					}
					banners_item.setBannerItem(bannerslist);
				}

				datas.setBanners(banners_item);
				break;
			}
			case Config.INQUIRY_BUG_REPORTS: {
				BugReportItem bug_item = new BugReportItem();
				bug_item.setStatusCode(json.getStatusCode());
				bug_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					bug_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				datas.setBugReportRes(bug_item);
				break;
			}
			case Config.INQUIRY_REVIEW: {
				ReviewItem review_item = new ReviewItem();
				review_item.setStatusCode(json.getStatusCode());
				review_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					review_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				datas.setReviewRes(review_item);
				break;
			}
			// Reads url and status without a status check and saves no token.
			case Config.INQUIRY_GET_HOMEWORK:{
				AnicritLoginItem anicrit_login_item = new AnicritLoginItem();
				anicrit_login_item.setStatusCode(json.getStatusCode());
				anicrit_login_item.setStatusMessage(json.getStatusMsg());
				anicrit_login_item.setUrl(json.getStringItem("url"));

				datas.setAnicritLoginRes(anicrit_login_item);
				break;
			}
			// The coupon url is read only on success, and this reply never changes the saved
			// token.
			case Config.INQUIRY_GET_COUPON:{
				CouponItem coupon_item = new CouponItem();
				coupon_item.setStatusCode(json.getStatusCode());
				coupon_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					coupon_item.setUrl(json.getStringItem("url"));
				}

				datas.setCouponRes(coupon_item);
				break;
			}
			case Config.INQUIRY_SET_DEVICE_TOKEN: {
				DeviceTokenItem device_token_item = new DeviceTokenItem();
				device_token_item.setStatusCode(json.getStatusCode());
				device_token_item.setStatusMessage(json.getStatusMsg());
				if(json.getStatusCode().equals("0")) {
					device_token_item.setToken(json.getStringItem("token"));
					token = json.getStringItem("token");
				}

				datas.setDeviceTokenRes(device_token_item);
				break;
			}
		}

		// Shared by every case, and skipped when the case saved no token or the reply failed.
		if(token.length() > 0) {
			e.putString("token", token);
			e.commit();
		}
	}

	/**
	 * First tries the ISO pattern with a zone offset. If that fails, it strictly parses a trailing
	 * literal Z as local time and adds the zone's raw offset, so the result reads as UTC. Returns
	 * null when both parses fail. For example, at raw offset +9 hours the fallback adds 32400
	 * seconds.
	 */
	public Date iso_parse(String datetime) { 
		String pattern; 
		pattern = DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern(); 
	
		Date date = null;
		
		try { 
	        date = DateUtils.parseDate(datetime, pattern);
	    } catch(ParseException e) { 
	    	try {
	            pattern = DateFormatUtils.ISO_DATETIME_FORMAT.getPattern() + "'Z'";
	            date = DateUtils.parseDateStrictly(datetime, pattern);
	            date = DateUtils.addSeconds(date, getTimeZoneOffset());
	        } catch(ParseException e2) {
	            e2.printStackTrace();
	        }
	    }

	    return date;
	}

	/**
	 * getRawOffset is in milliseconds and leaves daylight saving out. A +09:00 zone gives 32400000
	 * / 1000 = 32400.
	 */
	private int getTimeZoneOffset() {
		int secs;
		
		// タイムゾーンを取得
		TimeZone tz = TimeZone.getDefault();

		// タイムゾーン(default)のオフセットを取得(msec)
		secs = tz.getRawOffset() / 1000; 
		
		return secs; 
	}
	
	/**
	 * Copies only year, month and day. The time of day comes from the new Calendar, which is now.
	 * Adding -1 month clamps the day, so March 31 becomes the last day of February.
	 */
	public Calendar getPrevMonth(Calendar cal) {
		Calendar target_cal = Calendar.getInstance();
		target_cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		target_cal.add(Calendar.MONTH, -1);
		
		return target_cal;
	}
	
	/**
	 * Same copy as getPrevMonth, moving one month forward with the same clamping. January 31
	 * becomes February 28, or 29 in a leap year.
	 */
	public Calendar getNextMonth(Calendar cal) {
		Calendar target_cal = Calendar.getInstance();
		target_cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		target_cal.add(Calendar.MONTH, 1);
		
		return target_cal;
	}
	
	/**
	 * DateからString型に変換
	 * @param date String型に変換したい日付
	 * @return 引数の日付をyyyy-MM-dd形式に変換したString型の日付を返します。
	 */
	public String convertDate2String(Date date) {
		final String DATE_PATTERN = "yyyy-MM-dd";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Android's DateFormat formats in the Calendar's zone, which is the device default here.
		CharSequence charSequence = DateFormat.format(DATE_PATTERN, cal);
		String date_str = charSequence.toString();
		
		return date_str;
	}
	
	/**
	 * String型からDate型に変換
	 * @param source Date型に変換したいyyyy-MM-dd形式の日付
	 * @return 変換したDate型の日付を返します。変換できない場合はnullを返します。
	 */
	@SuppressLint("SimpleDateFormat")
	public Date convertString2Date(String source) {
		final String DATE_PATTERN = "yyyy-MM-dd";
		Date result = null;;
		
        // A SimpleDateFormat is lenient by default, so an out-of-range day rolls over:
        // "2014-02-30" parses to March 2. Text after a parsed date is ignored. Only text that does
        // not start with a date gives null.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
	    try {
	        result = format.parse(source);		
	    } catch (ParseException e) {
	    }
	   
	    return result;
	}
	
	/**
	 * The app's private internal files directory. Nothing is created here.
	 */
	private String getDirPath(Context context) {
		String dirname = context.getFilesDir().getPath();
		
 		return dirname;
	}

	/**
	 * Looks for "anicrit_<id>.jpg" in the external folder and returns a file Uri when it exists,
	 * or null otherwise. An empty id uses the current time in milliseconds. For example, id "12"
	 * gives the path <dir>/anicrit_12.jpg.
	 */
	public Uri getImageUri(Context context, String image_id) {
		long time = System.currentTimeMillis();
		
		String imgid;
		
		if(image_id.length() > 0) {
			imgid = image_id;
		} else {
			imgid = Long.toString(time);
		}
		
		// Empty when external storage is not writable, which leaves the path as
		// "/anicrit_<id>.jpg".
		String dirname = getExtStorageDir(context);
		String filename = "anicrit_" + imgid + ".jpg";
		String path = dirname + "/" + filename; 
		
		File file = new File(path);
		Uri image_uri = null;
		ContentValues contentValues = null;
		
		if(file.exists()) {
			image_uri = Uri.fromFile(file);
			if(image_uri == null) {
				// register the file in the media store
				contentValues = new ContentValues();
				contentValues.put(MediaStore.Images.Media.TITLE, imgid);
				contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				contentValues.put(MediaStore.Images.Media.DATA, path);
				contentValues.put(MediaStore.Images.Media.DATE_TAKEN, time);
				if (file.exists()) {
					contentValues.put(MediaStore.Images.Media.SIZE, file.length());
				}
				image_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
		}

		return image_uri;
	}
	
	/**
	 * Reads the DATA column of the first row. The Uri must resolve through the content resolver to
	 * at least one row that has that column.
	 */
	public String getUriToPath(Context context, Uri image_uri) {
		ContentResolver cr = context.getContentResolver();
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(image_uri, columns, null, null, null);
		cur.moveToFirst();
		String path = cur.getString(0);
		cur.close();
		
		return path;
	}
	
	/**
	 * Builds the internal path without creating or checking the file. Given the same non-empty id,
	 * it is the same source path copyImageToExtStorage copies from.
	 */
	public String getImagePath(Context context, String image_id) {
		long time = System.currentTimeMillis();
		
		String imgid;
		
		if(image_id.length() > 0) {
			imgid = image_id;
		} else {
			imgid = Long.toString(time);
		}
		
		String dirname = getDirPath(context);
		String filename = "anicrit_" + imgid + ".jpg";
		String path = dirname + "/" + filename;
		
		return path;
	}
	
	/**
	 * Uses a folder named after the package under the external storage root. Returns "" when the
	 * root or that folder cannot be written.
	 */
	private String getExtStorageDir(Context context) {
		// sdcardから取得
		File instorage = Environment.getExternalStorageDirectory();

		File dir = null;
		String dirname = "";

		if (instorage.canWrite()) {
			dir = new File(instorage.getPath() + "/" + context.getPackageName());
		}

		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (dir.canWrite()) {
				dirname = dir.getPath();
			}
 		}
 		
 		return dirname;
 	}
	
	
	
	/**
	 * Copies the internal "anicrit_<id>.jpg" to the external folder and registers the copy in the
	 * media store. An existing copy returns 1 without comparing contents.
	 */
	public int copyImageToExtStorage(Context context, String image_id) {
		long time = System.currentTimeMillis();
		
		String imgid; 
		
		if(image_id.length() > 0) {
			imgid = image_id;
		} else {
			imgid = Long.toString(time);
		}
		
		String dirname = getDirPath(context);
		String extdirname = getExtStorageDir(context);
		String filename = "anicrit_" + imgid + ".jpg";
		String path = dirname + "/" +filename;
		// When getExtStorageDir returns "", this becomes "/anicrit_<id>.jpg".
		String sd_path = extdirname + "/" + filename;
		
		// 0: copied, 1: already exists, 9: file error
		int status = 0;
		
		File ori_file = new File(path);
		File copy_file = new File(sd_path);
		
		
		
		if(!copy_file.exists()) {
			//copy internal to sdcard
			FileChannel ichannel = null;
			FileChannel ochannel = null;
			 try {
				// A missing source, or a target that cannot be created, ends here with 9 and no
				// media store entry.
				ichannel = new FileInputStream(ori_file).getChannel();
				ochannel = new FileOutputStream(copy_file).getChannel();
				// Transfers the whole source, from byte 0 through its current size.
				ichannel.transferTo(0, ichannel.size(), ochannel);
				ichannel.close();
				ochannel.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				status = 9;
				return status;
			} catch (IOException e) {
				e.printStackTrace();
				// a partial copy would later count as already saved
				copy_file.delete();
				status = 9;
				return status;
			} finally {
				// the channels opened before a failure are closed too
				try {
					if(ichannel != null) ichannel.close();
					if(ochannel != null) ochannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			//insert into contentstorage
			File file = new File(sd_path);
			ContentValues contentValues = new ContentValues();
			
			// A copy that ran without error but left no file still reports 9.
			if(file.exists()) {
				contentValues.put(MediaStore.Images.Media.TITLE, imgid);
				contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				contentValues.put(MediaStore.Images.Media.DATA, sd_path);
				contentValues.put(MediaStore.Images.Media.DATE_TAKEN, time);
				if (file.exists()) {
					contentValues.put(MediaStore.Images.Media.SIZE, file.length());
				}
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			} else {
				status = 9;
			}
		} else {
			status = 1;
		}
		
		return status;
	}
	
	/**
	 * Decodes in RGB_565, two bytes per pixel, and subsamples by API level and mode. Thumbnails
	 * are cropped to the centred square, then the result is rotated by the EXIF angle. Any
	 * exception gives null. BitmapRegionDecoder needs API 10, which the annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public Bitmap rotateImage(String path, boolean thumbnail) {
		Bitmap oldBmp = null;
		Bitmap newBmp = null;
		
		Bitmap bmp = null;

		// Both -1 (unreadable EXIF) and 0 take the no-rotation branch below.
		int degree = getRotateDegree(path);
		System.gc();
		
		// ローテーションが必要な場合
		if (degree > 0) {
			try {
				Matrix mat = new Matrix();
				mat.postRotate(degree);
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// Levels up to 10 take 8 or 4 and levels from 11 take 6 or 2, so every level gets
				// a size. The decoder rounds a non-power-of-two sample down, so 6 acts as 4.
				if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					if(thumbnail) {
						opts.inSampleSize = 8;
					} else {
						opts.inSampleSize = 4;
					}
				} else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					if(thumbnail) {
						opts.inSampleSize = 6;
					} else {
						opts.inSampleSize = 2;
					}
				} 
				
				if(thumbnail) {
					// crop the centre square of the image
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;

			        BitmapFactory.decodeFile(path, opt);

					int image_width = opt.outWidth;
					int crop_size = 0;
					int width_diff = 0;
					int height_diff = 0;
					
					// For a 4000x3000 file the crop is 3000, width_diff is 500 and the rect is
					// (500,0,3500,3000). At an effective sample of 4 that gives a 750x750 bitmap.
					// A square file takes the else branch with both offsets 0.
					if(opt.outWidth > opt.outHeight) {
						crop_size = opt.outHeight;
						width_diff = (opt.outWidth - opt.outHeight) / 2; 
					} else {
						crop_size = opt.outWidth;
						height_diff = (opt.outHeight - opt.outWidth) / 2;
					}
							
			        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance( path , false );
			        Rect rect = new Rect(width_diff, height_diff, width_diff + crop_size, height_diff + crop_size);
			        // The region is decoded with the subsampling options, so the crop rect is in
			        // full-size pixels while the result is subsampled.
			        oldBmp = brd.decodeRegion( rect , opts );
				} else {
					oldBmp = BitmapFactory.decodeFile(path, opts);
				}
				// Applies the rotation matrix to the whole decoded bitmap. A 90 or 270 degree turn
				// swaps width and height.
				newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(), oldBmp.getHeight(), mat, true);
				
				bmp = newBmp;
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
		    	// The rotated copy is what gets returned, so the decoded source is recycled
		    	// whether the rotation succeeded or failed.
		    	if(oldBmp != null) {
		    		oldBmp.recycle();
		    	}
		    	System.gc();
			}
		}
		else {
			// Same decode and crop as above, but the decoded bitmap is returned as it is.
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					if(thumbnail) {
						opts.inSampleSize = 8;
					} else {
						opts.inSampleSize = 4;
					}
				} else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					if(thumbnail) {
						opts.inSampleSize = 6;
					} else {
						opts.inSampleSize = 2;
					}
				} 
				
				if(thumbnail) {
					// crop the centre square of the image
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;

			        BitmapFactory.decodeFile(path, opt);

					int image_width = opt.outWidth;
					int crop_size = 0;
					int width_diff = 0;
					int height_diff = 0;
					
					if(opt.outWidth > opt.outHeight) {
						crop_size = opt.outHeight;
						width_diff = (opt.outWidth - opt.outHeight) / 2; 
					} else {
						crop_size = opt.outWidth;
						height_diff = (opt.outHeight - opt.outWidth) / 2;
					}
							
			        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance( path , false );
			        Rect rect = new Rect(width_diff, height_diff, width_diff + crop_size, height_diff + crop_size);
			        bmp = brd.decodeRegion( rect , opts );
				} else {
					bmp = BitmapFactory.decodeFile(path, opts);
				}				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
		}

		return bmp;
	}

	/**
	 * Returns 90, 180 or 270 for the matching EXIF rotate tags, 0 for any other or missing tag,
	 * and -1 when the file cannot be read. The file itself is left as it is, so every decode of it
	 * is rotated alike.
	 */
	private int getRotateDegree(String path) {
		int degree = -1;
		
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			degree = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			degree = -1;
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * v must be a FrameLayout whose first child is an ImageView, and datas must already hold the
	 * photo list. Choosing a photo shows its cached bitmap in that ImageView and copies the photo
	 * view's id onto the FrameLayout, where callers can read the chosen id back.
	 */
	public void makeSelectImageDialog(View v, Point size) {
		final FrameLayout image_box =  (FrameLayout) v;
		final ImageView image = (ImageView)image_box.getChildAt(0);
		
		datas = AnicritDatas.getInstance();
		
		PhotoSelectLayout select_layout = new PhotoSelectLayout(context, datas.getImages().getImageItem(), size);

		final PhotoSelectLayout listener_select_layout = select_layout;

		// When a swipe settles, the matching radio button is checked, which keeps the indicator in
		// step with the pager.
		select_layout.getPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int page) {}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageScrollStateChanged(int state) {
				if(state == ViewPager.SCROLL_STATE_SETTLING) {
					// radio button ids start at 1
					listener_select_layout.getRadio().check(listener_select_layout.getPager().getCurrentItem() + 1);

				}

			}
		});

		// Checking a radio moves the pager. Because the pager listener checks the same page's
		// radio, the two stay in sync without looping.
		select_layout.getRadio().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener_select_layout.getPager().setCurrentItem(checkedId - 1);
			}
		});
		
		// Counts only launched tasks, so for every cached image the array keeps a trailing null.
		// The cancel loops skip those nulls.
		int task_num = 0;
		final SetImageAsyncTask[] setImageSelectAsyncTask = new SetImageAsyncTask[datas.getImages().getImageItem().size()];
		final ImageCache imageCache = ImageCache.getInstance();
		for(int i=0; i<datas.getImages().getImageItem().size(); i++) {
			// The cache key is the decimal form of the view id. onClick reads the bitmap back with
			// the same key, so a view id must match the id its task loaded.
			if(imageCache.getImage(Integer.toString(select_layout.getImages()[i].getId())) == null) {
				setImageSelectAsyncTask[task_num] = new SetImageAsyncTask(context, select_layout.getImages()[i].getId(), select_layout.getImages()[i], true);
				setImageSelectAsyncTask[task_num].execute("Param1");
				task_num++;
			} else {
				select_layout.getImages()[i].setImageBitmap(imageCache.getImage(Integer.toString(select_layout.getImages()[i].getId())));
			}

			select_layout.getImages()[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					image.setImageBitmap(imageCache.getImage(Integer.toString(v.getId())));
					image_box.setId(v.getId());

					for(int i=0; i<setImageSelectAsyncTask.length; i++) {
						if(setImageSelectAsyncTask[i] != null) {
							setImageSelectAsyncTask[i].cancel(true);
						}
					}
					// Dismisses through the shared field, not a local, after every pending load is
					// cancelled.
					dialog.dismiss();
				}
			});
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("写真を選択");
		builder.setView(select_layout);
		
		// ダイアログバックルート
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean keyConsumed = false;
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: 
					// 非同期ActionTaskの中止受付
					for(int i=0; i<setImageSelectAsyncTask.length; i++) {
						if(setImageSelectAsyncTask[i] != null) {
							setImageSelectAsyncTask[i].cancel(true);
						}
					}
					dialog.dismiss();
					keyConsumed = true;
					break;
				}
				
				return keyConsumed;
			}
		});

		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Copies only the session cookie, and only from cookies whose domain contains COOKIE_DOMAIN. A
	 * domain of "service.example" without the leading dot is not matched. Only name=value is
	 * passed on, so attributes such as path and expiry are dropped. createInstance runs before the
	 * sync manager is fetched.
	 */
	public void httpClient2WebView(Context context, DefaultHttpClient httpClient) {
	    CookieStore cookieStore = httpClient.getCookieStore();
	    List<Cookie> cookies = cookieStore.getCookies();
	    CookieSyncManager.createInstance(context);
	    CookieManager cookieManager = CookieManager.getInstance();

	    for (Cookie cookie : cookies) {
		        String domain = cookie.getDomain();
		        if (domain.indexOf(COOKIE_DOMAIN) >= 0) {
		        	if(SESSID.equals(cookie.getName())) {
			            String cookieString = cookie.getName() + "=" + cookie.getValue();
			            cookieManager.setCookie(COOKIE_URL, cookieString);
			            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			            cookieSyncManager.sync();
		        	}
		        }
	    }
	}
	/**
	 * Opens the same "anicrit" preferences file that setContext uses, without needing setContext
	 * to have run.
	 */
	public SharedPreferences getSharedPreferences(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("anicrit", Context.MODE_PRIVATE);

		return sharedPref;
	}
	
	/**
	 * 日付を表現した文字列をCalendar型にして返します。
	 * <p><code>yyyyMMdd</code>
	 * <br><code>yyyy/MM/dd</code>
	 * <br><code>yyyy-MM-dd</code>
	 * <p><code>yyyy/MM/dd HH:mm</code>
	 * <br><code>yyyy-MM-dd HH:mm</code>
	 * <p><code>yyyy/MM/dd HH:mm:ss</code>
	 * <br><code>yyyy-MM-dd HH:mm:ss</code>
	 * <p><code>yyyy/MM/dd HH:mm:ss.SSS</code>
	 * <br><code>yyyy-MM-dd HH:mm:ss.SSS</code>
	 *
	 * @param	strDate		日付文字列
	 * @return	<code>Calendar</code> 型に変換された日付
	 * @exception	IllegalArgumentException	引数の文字列が日付文字列に変換できない場合
	 */
	public Calendar toCalendar(String strDate){
		// format normalises the input to "yyyy/MM/dd[ HH:mm[:ss[.SSS]]]", so the fixed offsets
		// below work whichever separators the caller used.
		String s = format(strDate);
		Calendar cal = Calendar.getInstance();

		// 厳密解析モード
		cal.setLenient(false);
		// With lenient mode off, an invalid date such as month 13 or February 30 throws
		// IllegalArgumentException when the calendar next computes its time, not at set.
		int yyyy = Integer.parseInt(s.substring(0, 4));
		int MM = Integer.parseInt(s.substring(5, 7));
		int dd = Integer.parseInt(s.substring(8, 10));
		int HH = cal.get(Calendar.HOUR_OF_DAY);
		int mm = cal.get(Calendar.MINUTE);
		int ss = cal.get(Calendar.SECOND);
		int SSS = cal.get(Calendar.MILLISECOND);

		// 内部状態クリア
		cal.clear();
		// clear resets every field first, so a date-only input yields 00:00:00.000 rather than the
		// current time of day.
		cal.set(yyyy, MM -1, dd); // setは月が０から

		// The normalised length picks the fields. For example, "2014-3-5 9:07" becomes "2014/03/05
		// 09:07", which has length 16, so hour and minute are set. Any other length throws.
		switch (s.length()) {
			case 10 : // YYYY/MM/DD
				break;
			case 16 : // YYYY/MM/DD HH:mm
				HH = Integer.parseInt(s.substring(11, 13));
				mm = Integer.parseInt(s.substring(14, 16));
				cal.set(Calendar.HOUR_OF_DAY, HH);
				cal.set(Calendar.MINUTE, mm);
				break;
			case 19 : // YYYY/MM/DD HH:mm:ss
				HH = Integer.parseInt(s.substring(11, 13));
				mm = Integer.parseInt(s.substring(14, 16));
				ss = Integer.parseInt(s.substring(17, 19));
				cal.set(Calendar.HOUR_OF_DAY, HH);
				cal.set(Calendar.MINUTE, mm);
				cal.set(Calendar.SECOND, ss);
				break;
			case 23 : // YYYY/MM/DD HH:mm:ss.SSS
				HH = Integer.parseInt(s.substring(11, 13));
				mm = Integer.parseInt(s.substring(14, 16));
				ss = Integer.parseInt(s.substring(17, 19));
				SSS = Integer.parseInt(s.substring(20, 23));
				cal.set(Calendar.HOUR_OF_DAY, HH);
				cal.set(Calendar.MINUTE, mm);
				cal.set(Calendar.SECOND, ss);
				cal.set(Calendar.MILLISECOND, SSS);
				break;
			default :
				throw new IllegalArgumentException("引数の文字列[" + s + "]は日付文字列に変換できません");
		}

		return cal;
	}

	/**
	 * 日付を表現した文字列をフォーマット(YYYY/MM/DD HH24:MI:SS.FFF)して返します。
	 * <p><code>yyyyMMdd</code>
	 * <br><code>yyyy/MM/dd</code>
	 * <br><code>yyyy-MM-dd</code>
	 * <p><code>yyyy/MM/dd HH:mm</code>
	 * <br><code>yyyy-MM-dd HH:mm</code>
	 * <p><code>yyyy/MM/dd HH:mm:ss</code>
	 * <br><code>yyyy-MM-dd HH:mm:ss</code>
	 * <p><code>yyyy/MM/dd HH:mm:ss.SSS</code>
	 * <br><code>yyyy-MM-dd HH:mm:ss.SSS</code>
	 *
	 * @param	str	日付文字列（最低8桁以上）
	 * @return	フォーマットされた日付文字列
	 * @exception	IllegalArgumentException	引数の文字列が日付文字列に変換できない場合
	 */
	private static String format(String str){

		// Null input, or input shorter than 8 characters after trimming, is rejected before any
		// parsing.
		if((str == null) || (str.trim().length() < 8)){
			throw new IllegalArgumentException("引数の文字列[" + str + "]は日付文字列に変換できません");
		}
		String s = str.trim();

		// Only '/' or '-' picks this path. Tokens are split on _ / - : . and space, and each field
		// is padded to its width. For example, "2014-3-5 9:7" gives "2014/03/05 09:07". Tokens
		// after the seventh are ignored.
		if((s.indexOf("/") != -1) || (s.indexOf("-") != -1)){

			// 日付区切り文字があれば
			StringTokenizer token = new StringTokenizer(s, "_/-:. ");
			StringBuffer result = new StringBuffer();

			for(int i = 0 ; token.hasMoreTokens() ; i++){
				String temp = token.nextToken();

				switch(i){
					case 0:
						// The year is padded on the left with "20", so "14" becomes "2014".
						temp = fillString(s, temp, "L", "20", 4);
						result.append(temp);
						break;
					case 1:
						temp = fillString(s, temp, "L", "0", 2);
						result.append("/" + temp);
						break;
					case 2:
						temp = fillString(s, temp, "L", "0", 2);
						result.append("/" + temp);
						break;
					case 3:
						temp = fillString(s, temp, "L", "0", 2);
						result.append(" " + temp);
						break;
					case 4:
						temp = fillString(s, temp, "L", "0", 2);
						result.append(":" + temp);
						break;
					case 5:
						temp = fillString(s, temp, "L", "0", 2);
						result.append(":" + temp);
						break;
					case 6:
						// Milliseconds are padded on the right, so "5" becomes "500" and "12"
						// becomes "120".
						temp = fillString(s, temp, "R", "0", 3);
						result.append("." + temp);
						break;
					default:
						break;
				}
			}
			return result.toString();
		} 
		else {
			// 区切り文字がない場合は桁位置で切り出す
			String yyyy, MM, dd, HH, mm, ss;
			// Without '/' or '-' the input is cut by position. Eight characters give a date.
			// Anything else must put time digits at positions 9-10, 12-13 and 15-16, as in
			// "20140305 10:20:30", or substring throws.
			if(s.length() == 8) {
				yyyy = s.substring(0, 4);
				MM = s.substring(4, 6);
				dd = s.substring(6, 8);
			
				s = yyyy + "/" + MM + "/" + dd;
			} else {
				yyyy = s.substring(0, 4);
				MM = s.substring(4, 6);
				dd = s.substring(6, 8);
				HH = s.substring(9, 11);
				mm = s.substring(12, 14);
				ss = s.substring(15, 17);
			
				s = yyyy + "/" + MM + "/" + dd + " " + HH + ":" + mm + ":" + ss;
			}
			return s;
		}
	}

	/**
	 * 指定された文字列の長さをチェックし、指定する長さになるまで文字列を挿入します。
	 *
	 * @param	strDate	元の日付文字列（エラーメッセージ用）
	 * @param	str	日付文字列の要素
	 * @param	position	挿入の位置(l/L：先頭、r/R：後尾)
	 * @param	addStr	挿入文字列
	 * @param	len	埋めた後の長さ
	 * @return	拡張処理された日付文字列
	 * @exception	IllegalArgumentException	引数の文字列が日付文字列に変換できない場合
	 */
	private static String fillString(String strDate, String str, String position, String addStr, int len) {
		// A token longer than the field width is rejected, so a three-digit month throws. strDate
		// is used only in the message.
		if(str.length() > len) {
			throw new IllegalArgumentException("引数の文字列[" + strDate + "]は"
														  + "日付文字列に変換できません");
		}
		return fillString(str, position, len, addStr);
	}

	/**
	 * 指定された文字列を指定する長さになるまで先頭/後尾から指定された文字列を挿入します。
	 *
	 * @param	str	基の文字列
	 * @param	position	挿入の位置(l/L：先頭、r/R：後尾)
	 * @param	len	埋めた後の長さ
	 * @param	addStr	挿入文字列
	 * @return	フォーマットされた文字列
	 * @exception	IllegalArgumentException	不正な引数値
	 */
	private static String fillString(String str, String position, int len, String addStr) {

		// 不正な値のチェック
		if (addStr == null || addStr.length() == 0) {
			// 挿入するの値が不正です。
			throw new IllegalArgumentException("挿入する文字列の値が不正です。addStr="+addStr);
		}

		// 参数の文字列が null の場合は空文字列から埋める。
		String s = (str == null) ? "" : str;

		// Null is treated as an empty string. The loop keeps adding addStr until the buffer
		// reaches len.
		StringBuffer buffer = new StringBuffer(s);

		// 指定する長さになくなるまで、ループ
		while (len > buffer.length()) {

			if (position.equalsIgnoreCase("l")) {

				// 先頭に挿入する場合、文字列の長さ。挿入する文字列の長さの合計
				int sum = buffer.length() + addStr.length();
				// On the left side, addStr is trimmed from the right so the buffer never passes
				// len. The trimmed addStr also stays in use for later passes. For example, buffer
				// "123" with "20" and len 4 gives sum 5, so "2" is inserted and the result is
				// "2123".
				if (sum > len) {

					// 一番右の文字数を減らし、挿入する文字となる。
					addStr = addStr.substring(0, addStr.length() - (sum - len));
					buffer.insert(0, addStr);
				} else {
					buffer.insert(0, addStr);
				}
			} else{
				// 後に挿入する場合、挿入する文字列の長さ。
				buffer.append(addStr);
			}
		}
		// Right padding can overshoot, so the result is cut back to len. For example, "1" with
		// "00" and len 2 becomes "100", which is cut to "10".
		return (buffer.length() == len) ? buffer.toString() : buffer.toString().substring(0, len);
	}
	
	/**
	 * Walks the view tree and detaches the drawables of image buttons, image views and seek bars,
	 * so those views no longer reference their bitmaps. ImageButton is tested first, but both
	 * image branches do the same thing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static final void cleanupView(View view) {
		if(view instanceof ImageButton) {
			ImageButton ib = (ImageButton)view;
			ib.setImageDrawable(null);
		} else if(view instanceof ImageView) {
			ImageView iv = (ImageView)view;
			iv.setImageDrawable(null);
		} else if(view instanceof SeekBar) {
			final SeekBar sb = (SeekBar)view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}
		  
		// The recursion runs after the leaf handling, so every child of any ViewGroup is cleared,
		// at any depth.
		if (view instanceof ViewGroup) { 
			ViewGroup vg = (ViewGroup)view; 
			int size = vg.getChildCount();
			for(int i=0; i < size; i++){ 
				cleanupView(vg.getChildAt(i));
		    } 
		}
	}
	
	/**
	 * Display.getSize is missing before API 13, where calling it throws NoSuchMethodError. That
	 * error is caught, and the deprecated width and height getters are used instead.
	 */
	@SuppressWarnings("deprecation")
	public Point getDisplaySize(Display display) {
		Point ret = new Point();
		try {
			display.getSize(ret);
		} catch (NoSuchMethodError e) {
			ret.x = display.getWidth();
			ret.y = display.getHeight();
		}
		return ret;
	}
}
