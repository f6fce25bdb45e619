/*
 * Shows the details of one event: a header with back and edit buttons above a footer region that
 * fills the rest of the screen. That region stacks a white row with the date and title, then a row
 * of four buttons, at its bottom edge. setData fills the date (parsed with
 * tools.convertString2Date and shown as yyyy/MM/dd) and the title from an EventItem, then gives
 * the footer a background. That background is a cached image, an image loaded by
 * SetBackgroundAsyncTask, or a default picked from a value kept in shared preferences. Getters
 * expose the buttons and both text views.
 */
package jp.quaverel.anicrit.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.asynctask.SetBackgroundAsyncTask;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

/**
 * The annotation covers the setBackground call in setData, which a runtime SDK check restricts to
 * JELLY_BEAN and later.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EventDetailLayout extends LinearLayout{
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private Tools tools;
	private Button back_btn;
	private Button edit_btn;
	private Button facebook_btn;
	private Button mail_btn;
	private Button comment_btn;
	private Button take_btn;

	private TextView event_date;
	private TextView event_title;

	/**
	 * Kept as a field because setData and the background task both set its background after
	 * construction.
	 */
	private LinearLayout footer;

	public EventDetailLayout(Context context, Point display_size) {
		super(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));

		tools = Tools.getInstance();
		tools.setContext(context);

		this.setLayoutParams(new LayoutParams(MP, MP));	

		Header header = new Header(context, "イベント詳細",display_size);

		/** back_button */
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);

		edit_btn = new Button(context);
		edit_btn.setBackgroundResource(R.drawable.edit_btn);
		LinearLayout.LayoutParams edit_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		edit_btn_lp.setMargins(0, 0, tools.d2p(10), 0);
		edit_btn.setLayoutParams(edit_btn_lp);
		edit_btn.setId(Config.BUTTON_EVENT_MODE_EDIT);
		header.setRightBtn(edit_btn);

		this.addView(header);

		/**
		 * main layout 
		 */

		footer = new LinearLayout(context);
		// Bottom gravity with a MATCH_PARENT size makes the footer fill the space below the header
		// and pushes its two rows down to the bottom edge, leaving the area above them for the
		// background image.
		footer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		footer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams footer_lp = new LinearLayout.LayoutParams(MP,MP);
		footer_lp.setMargins(0, 0, 0, tools.d2p(10));
		footer.setLayoutParams(footer_lp);

		/** イベント情報表示枠 **/
		LinearLayout event_info_box = new LinearLayout(context);
		event_info_box.setGravity(Gravity.CENTER_HORIZONTAL);
		event_info_box.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams event_info_box_lp = new LinearLayout.LayoutParams(MP,WC);
		// The bottom margin of d2p(10) separates the info row from the button row below it.
		event_info_box_lp.setMargins(0, 0, 0, tools.d2p(10));
		event_info_box_lp.gravity=Gravity.BOTTOM;
		event_info_box.setLayoutParams(event_info_box_lp);
		event_info_box.setBackgroundColor(Color.WHITE);
		
		event_date = new TextView(context);
		LinearLayout.LayoutParams event_date_lp = new LinearLayout.LayoutParams(WC,WC);
		event_date_lp.setMargins(tools.d2p(5), tools.d2p(2), 0, 0);
		event_date.setLayoutParams(event_date_lp);
		event_date.setGravity(Gravity.TOP);
		// setData replaces this text, and the title's text, with the event's own values.
		event_date.setText("2014/4/10");
		event_info_box.addView(event_date);

		event_title = new TextView(context);
		LinearLayout.LayoutParams event_title_lp = new LinearLayout.LayoutParams(MP,WC);
		event_title_lp.setMargins(tools.d2p(5), 0, 0, 0);
		event_title.setLayoutParams(event_title_lp);
		event_title.setGravity(Gravity.CENTER_VERTICAL);
		event_title.setTextSize(24);
		event_title.setText("友達の誕生日");
		event_info_box.addView(event_title);
		footer.addView(event_info_box);
		/** イベント情報表示枠ここまで */

		/**
		 * footer 
		 */

		LinearLayout photo_navi_box = new LinearLayout(context);
		photo_navi_box.setGravity(Gravity.CENTER_HORIZONTAL);
		photo_navi_box.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams photo_navi_box_lp = new LinearLayout.LayoutParams(MP,WC);

		photo_navi_box_lp.setMargins(0, 0, 0, tools.d2p(20));
		photo_navi_box_lp.gravity = Gravity.BOTTOM;
		photo_navi_box.setLayoutParams(photo_navi_box_lp);

		facebook_btn = new Button(context);
		facebook_btn.setBackgroundResource(R.drawable.photoal_facebook_btn);
		// All four buttons share the same d2p(74) by d2p(36) size and sit side by side in a
		// horizontally centered row.
		LinearLayout.LayoutParams facebook_btn_lp = new LinearLayout.LayoutParams(tools.d2p(74),tools.d2p(36));
		facebook_btn_lp.gravity = Gravity.BOTTOM;
		facebook_btn.setLayoutParams(facebook_btn_lp);
		facebook_btn.setId(Config.BUTTON_ALBUM_FACEBOOK);

		photo_navi_box.addView(facebook_btn);

		mail_btn = new Button(context);
		mail_btn.setBackgroundResource(R.drawable.photoal_mail_btn);
		LinearLayout.LayoutParams mail_btn_lp = new LinearLayout.LayoutParams(tools.d2p(74),tools.d2p(36));
		mail_btn_lp.gravity = Gravity.BOTTOM;
		mail_btn.setLayoutParams(mail_btn_lp);
		mail_btn.setId(Config.BUTTON_ALBUM_MAIL);

		photo_navi_box.addView(mail_btn);

		comment_btn = new Button(context);
		comment_btn.setBackgroundResource(R.drawable.photoal_comment_btn);
		LinearLayout.LayoutParams comment_btn_lp = new LinearLayout.LayoutParams(tools.d2p(74),tools.d2p(36));
		comment_btn_lp.gravity = Gravity.BOTTOM;
		comment_btn.setLayoutParams(comment_btn_lp);
		comment_btn.setId(Config.BUTTON_ALBUM_COMMENT);

		photo_navi_box.addView(comment_btn);

		take_btn = new Button(context);
		take_btn.setBackgroundResource(R.drawable.photoal_take_btn);
		LinearLayout.LayoutParams take_btn_lp = new LinearLayout.LayoutParams(tools.d2p(74),tools.d2p(36));
		take_btn_lp.gravity = Gravity.BOTTOM;
		take_btn.setLayoutParams(take_btn_lp);
		take_btn.setId(Config.BUTTON_PHOTO_TAKE);

		photo_navi_box.addView(take_btn);

		footer.addView(photo_navi_box);
		this.addView(footer);
	}

	/** イベント情報をセットする */
	public void setData(Context context, EventItem item){
		/** 日付 */
		event_date.setText(DateFormat.format("yyyy/MM/dd", tools.convertString2Date(item.getDate())));
		/** タイトル */
		event_title.setText(item.getTitle());

		/** 背景 */
		ImageCache imageCache = ImageCache.getInstance();
		// An image id is used only if it is not the literal "null", not empty and not "0". For
		// example "37" passes, while "" or "0" falls through to the default background.
		if(!item.getImageId().equals("null") && item.getImageId().length() > 0 && !item.getImageId().equals("0")){
			// On a cache miss the id is parsed and handed to SetBackgroundAsyncTask together with
			// footer as its target. Integer.parseInt throws if the id is not numeric.
			if(imageCache.getImage(item.getImageId()) == null){
				(new SetBackgroundAsyncTask(context,Integer.parseInt(item.getImageId()),footer)).execute("Param1");
			}else{
				// SDK 15 and below use setBackgroundDrawable and SDK 16 and up use setBackground;
				// since 15 and 16 are consecutive, the two branches cover every level.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					footer.setBackgroundDrawable(new BitmapDrawable(context.getResources(),imageCache.getImage(item.getImageId())));
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					footer.setBackground(new BitmapDrawable(context.getResources(),imageCache.getImage(item.getImageId())));
				}
			}
		}else{
			SharedPreferences sharedPref = tools.getSharedPreferences(context);
			int sex = sharedPref.getInt("user_sex", 0);
			String user_id = sharedPref.getString("user_id", "");
			// The key joins the stored sex, the user id and "_topType". For example, sex 1 and
			// user id "42" give "142_topType".
			String key = String.valueOf(sex) + user_id + "_topType";
			String top_type = sharedPref.getString(key,"");
			// Only a stored value of "1" selects the "before" image; any other value, including
			// the "" returned for a missing key, selects the "after" image.
			if (top_type.equals("1")){
				footer.setBackgroundResource(R.drawable.before_default_bgimage);
			} else{
				footer.setBackgroundResource(R.drawable.after_default_bgimage);
			}
		}
	}

	public Button getBackBtn(){
		return back_btn;
	}
	public Button getEditBtn(){
		return edit_btn;
	}
	public Button getFacebookBtn(){
		return facebook_btn;
	}
	public Button getMailBtn(){
		return mail_btn;
	}
	public Button getCommentBtn(){
		return comment_btn;
	}
	public Button getTakePhotoBtn(){
		return take_btn;
	}
	public TextView getEventDate(){
		return event_date;
	}
	public TextView getEventTitle(){
		return event_title;
	}
}
