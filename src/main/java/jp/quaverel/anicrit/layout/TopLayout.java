/*
 * Builds the app's main top screen in code as a vertical LinearLayout: a white header with a logo
 * and upcoming-event text, a scrolling middle area, a banner row and a six-button navigation bar.
 * setCalendarDisp switches the scrolling area between two modes. One shows a month calendar, made
 * of a title row and a three-page ViewPager. The other shows a today panel with a partner-invite
 * button. Both are followed by an event list stretched to show every row. Fixed heights are
 * fractions of the display width passed in, and no click listeners are attached here: views get
 * Config ids and are exposed through getters, while outside code drives month paging through the
 * page-index methods.
 */
package jp.quaverel.anicrit.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.CalendarPagerAdapter;
import jp.quaverel.anicrit.adapter.EventListAdapter;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.EventsListItem;
import jp.quaverel.anicrit.layout.parts.CalendarView;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

// 上段の常設部分のレイアウト
@SuppressLint({ "ViewConstructor", "NewApi" })
public class TopLayout extends LinearLayout {
	private static String RLOCK = "RENDER_LOCK";
	
	// Shorthand for the match-parent and wrap-content layout-parameter constants used throughout
	// the constructor.
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private Tools tools = Tools.getInstance();
	private SharedPreferences sharedPref;
	private Point display;
	// Calendar for the moment of construction; the three initial calendar pages and the year,
	// month and day of the today panel are derived from it, and it is read only in the
	// constructor.
	private Calendar base_cal;
	private TextView mTitleView;							//タイトル表示用
	private LinearLayout mPrevMonthBtn,mNextMonthBtn;		//前月、翌月ボタン
	private LinearLayout titleView;
	private LinearLayout mEventAddBtn;
	private ViewPager oViewPager;
	private CalendarPagerAdapter calAdp;
	// The list object passed to the constructor; the event list adapter is built over it, and
	// eventListClear and eventListRefresh change it in place.
	private ArrayList<EventsListItem> event_arr;
	private ListView event_list;
	private EventListAdapter eventListAdapater;
	private TextView count_down;
	// Holds up to two banner ImageViews; slots stay null when fewer banner items exist at
	// construction.
	private ImageView[] bnr;
	private AnicritDatas datas = AnicritDatas.getInstance();
	// Denominator for the width-based height fractions: a part with weight w gets display.x * w /
	// 30 pixels.
	private float total_weight = 30;
	private ScrollView sv;
	private LinearLayout bnr_box;
	private LinearLayout navi_schedule,navi_invitation,navi_homework,navi_privilege,navi_photo,navi_setting;
	private LinearLayout after_box,todayView;
	private LinearLayout partner_btn;

	// Only display.x, the width, is read, so every fixed height below scales with screen width;
	// event_arr is shown both on the three calendar pages and in the event list.
	public TopLayout(Context context,ArrayList<EventsListItem> event_arr,Point display) {
		super(context);
		
		this.display = display;
		tools.setContext(context);
		// The background preference keys are per user: the int user_sex as text, then user_id,
		// then a suffix, so user_sex 1 with user_id "u9" reads the key "1u9_topsetUse".
		sharedPref = tools.getSharedPreferences(context);
		
		// 背景設定
		if(sharedPref.getBoolean(Integer.toString(sharedPref.getInt("user_sex", 0) ) + sharedPref.getString("user_id", "") +"_topsetUse",false)){
			// With the custom-top flag on, a non-empty _top_bg value is decoded as an image file
			// path and used as the background; otherwise _topType picks a bundled image, "1"
			// before and "2" after, and any other value, including the missing-key default "",
			// sets no background.
			if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_top_bg","").length()>0){
				// API 15 and below use setBackgroundDrawable, API 16 and up use setBackground,
				// which first exists in API 16; both branches install the same decoded bitmap.
				if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					this.setBackgroundDrawable( new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_top_bg",""))));
				}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
					this.setBackground(new BitmapDrawable(context.getResources(),BitmapFactory.decodeFile(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_top_bg",""))));
				}
			}else{
				if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_topType","").equals("1")){
					this.setBackgroundResource(R.drawable.before_default_bgimage);
				}else if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_topType","").equals("2")){
					this.setBackgroundResource(R.drawable.after_default_bgimage);
				}
			}
		}else{
			// With the custom flag off, a missing _topType defaults to "1", so a user with no
			// saved type gets the before image.
			if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_topType", "1").equals("1")){
				this.setBackgroundResource(R.drawable.before_default_bgimage);
			}else if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_topType", "1").equals("2")){
				this.setBackgroundResource(R.drawable.after_default_bgimage);
			}
		}
		
		// Vertical so the header, scroll area, banner box and navigation bar stack top to bottom
		// in the order they are added below.
		this.setOrientation(LinearLayout.VERTICAL);
		
		// ヘッダ部分
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setBackgroundColor(Color.WHITE);
		// 4 divided by the float total_weight is float division, 4/30 ≈ 0.133, giving a 144px
		// header on a 1080px-wide display.
		float weight_height = 4/total_weight;
		float height = display.x * weight_height;
		LinearLayout.LayoutParams header_lp = new LinearLayout.LayoutParams(MP,(int) height);
		header.setLayoutParams(header_lp);
		
		// ロゴ表示
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.top_logo);
		LinearLayout.LayoutParams logo_lp = new LinearLayout.LayoutParams(WC,WC);
		logo_lp.setMargins(tools.d2p(10),tools.d2p(5),0,tools.d2p(5));
		logo.setLayoutParams(logo_lp);
		header.addView(logo);		

		// カウントダウン的な文字
		count_down = new TextView(context);
		// Placeholder text until setCountDown replaces it with the nearest event.
		count_down.setText("直近のイベント無し");
		count_down.setTextColor(0xFFFEB135);
		count_down.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Match-parent width takes the header width left after the logo, and right gravity pins
		// the text to the right edge.
		LinearLayout.LayoutParams count_down_lp = new LinearLayout.LayoutParams(MP,WC);
		count_down_lp.setMargins(0, 0, tools.d2p(10), 0);
		count_down.setLayoutParams(count_down_lp);
		
		header.addView(count_down);
		
		this.addView(header);
		
		/*
		 * スクロールエリア
		 */
		sv = new ScrollView(context);
		// Zero height with a weight makes the scroll area take all height left after the
		// fixed-height header and banner box and the wrap-content navigation bar; it is the only
		// weighted child of this layout, so the value 16 itself does not change the split.
		LinearLayout.LayoutParams sv_lp = new LinearLayout.LayoutParams(MP,0);
		sv_lp.weight = 16;
		sv.setLayoutParams(sv_lp);
		
		// 本体
		LinearLayout sv_layout = new LinearLayout(context);
		LinearLayout.LayoutParams sv_layout_lp = new LinearLayout.LayoutParams(MP,MP);
		sv_layout.setOrientation(LinearLayout.VERTICAL);;
		sv_layout.setLayoutParams(sv_layout_lp);
		
		/*
		 * カレンダーレイアウト
		 */
		
		base_cal = Calendar.getInstance();
		int year = base_cal.get(Calendar.YEAR);
		int month = base_cal.get(Calendar.MONTH)+1;
		int day = base_cal.get(Calendar.DAY_OF_MONTH);
			
		// 月切り替え部分
		titleView = createTitleView(context);
		sv_layout.addView(titleView);
		setTitle(year,month);
		
		// ビフォア部分
		after_box = new LinearLayout(context);
		// 21/30 of the width, e.g. 756px on a 1080px display; this semi-transparent box is visible
		// only outside calendar mode, see setCalendarDisp.
		weight_height = 21f/total_weight;
		height = display.x * weight_height;
		LinearLayout.LayoutParams after_box_lp = new LinearLayout.LayoutParams(MP,(int) height);
		after_box.setLayoutParams(after_box_lp);
		after_box.setBackgroundColor(Color.parseColor("#88FFFFFF"));
		after_box.setOrientation(LinearLayout.VERTICAL);
		
		// 今日の文字
		todayView = new LinearLayout(context);
		// Three texts sit side by side, centered: year, month/day in larger type, and weekday;
		// month is already 1-based here, so month 3 and day 5 show "3/5".
		LinearLayout.LayoutParams todayView_lp = new LinearLayout.LayoutParams(MP,tools.d2p(80));
		todayView.setLayoutParams(todayView_lp);
		todayView.setBackgroundColor(Color.parseColor("#77000000"));
		todayView.setOrientation(LinearLayout.HORIZONTAL);
		todayView.setGravity(Gravity.CENTER);
		
		TextView year_text = new TextView(context);
		LinearLayout.LayoutParams year_text_lp = new LinearLayout.LayoutParams(WC,WC);
		year_text_lp.setMargins(0, tools.d2p(10), tools.d2p(10), 0);
		year_text.setLayoutParams(year_text_lp);
		year_text.setText( Integer.toString(year) + "年 ");
		year_text.setTextColor(0xFFCCCCCC);
		year_text.setTextSize(24);

		TextView day_text = new TextView(context);		
		LinearLayout.LayoutParams day_text_lp = new LinearLayout.LayoutParams(WC,WC);
		day_text_lp.setMargins(0, 0, 0, 0);
		day_text.setLayoutParams(day_text_lp);
		day_text.setText( month + "/" + day);
		day_text.setTextColor(0xFFCCCCCC);
		day_text.setTextSize(48);

		TextView dayofweek_text = new TextView(context);
		LinearLayout.LayoutParams dayofweek_text_lp = new LinearLayout.LayoutParams(WC,WC);
		dayofweek_text_lp.setMargins(0, tools.d2p(10), 0, 0);
		dayofweek_text.setLayoutParams(dayofweek_text_lp);		
		// "(E)" formats the current weekday as its short name in parentheses, using a fresh
		// Calendar rather than base_cal.
		dayofweek_text.setText(DateFormat.format("(E)",Calendar.getInstance()));
		dayofweek_text.setTextColor(0xFFCCCCCC);
		dayofweek_text.setTextSize(24);
		
		todayView.addView(year_text);
		todayView.addView(day_text);
		todayView.addView(dayofweek_text);

		after_box.addView(todayView);
			
		// 4/30 of the width, like the header; the Config id lets outside code recognise its
		// clicks, and like after_box it is visible only outside calendar mode.
		partner_btn = new LinearLayout(context);
		weight_height = 4f/total_weight;
		height = display.x * weight_height;
		LinearLayout.LayoutParams partner_btn_lp = new LinearLayout.LayoutParams(MP,(int) height);
		partner_btn.setLayoutParams(partner_btn_lp);
		partner_btn.setOrientation(LinearLayout.HORIZONTAL);
		partner_btn.setGravity(Gravity.CENTER_VERTICAL);
		partner_btn.setId(Config.BUTTON_PARTNER_INVITATION);
		partner_btn.setClickable(true);
		partner_btn.setBackgroundResource(R.drawable.invitation_friend_btn);
		
		ImageView partner_icon = new ImageView(context);
		LinearLayout.LayoutParams partner_icon_lp = new LinearLayout.LayoutParams(tools.d2p(20),tools.d2p(20));
		partner_icon_lp.setMargins(tools.d2p(10), 0, 0, 0);
		partner_icon.setLayoutParams(partner_icon_lp);
		partner_icon.setImageResource(R.drawable.icon_invitation_partner);
		partner_btn.addView(partner_icon);

		TextView partner_text = new TextView(context);
		// Zero width with weight 1 makes the label absorb the free width, pushing the arrow icon
		// to the right end.
		LinearLayout.LayoutParams partner_text_lp = new LinearLayout.LayoutParams(0,WC);
		partner_text_lp.weight=1;
		partner_text_lp.setMargins(tools.d2p(10), 0, 0, 0);
		partner_text.setLayoutParams(partner_text_lp);
		partner_text.setText("パートナーを招待する");
		partner_text.setTextColor(Color.WHITE);
		partner_btn.addView(partner_text);

		ImageView partner_arrow_icon = new ImageView(context);
		LinearLayout.LayoutParams partner_arrow_icon_lp = new LinearLayout.LayoutParams(tools.d2p(20),tools.d2p(20));
		partner_arrow_icon_lp.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		partner_arrow_icon.setLayoutParams(partner_arrow_icon_lp);
		partner_arrow_icon.setImageResource(R.drawable.arrow_right);
		partner_btn.addView(partner_arrow_icon);

		sv_layout.addView(after_box);
		sv_layout.addView(partner_btn);

		
		/*
		 *  カレンダーを表示
		 */		
		calAdp = new CalendarPagerAdapter(context);

		// Builds three pages: index 0 holds the month before base_cal, index 1 its month and index
		// 2 the month after; each gets year, 1-based month and the full event list.
		for(int i = 0 ; i <3 ;i++){
			// base_cal is only an initial value; the switch assigns every index from 0 to 2.
			Calendar target_cal = base_cal;
			CalendarView calendarView = new CalendarView(context);

			switch (i){
				case 0:
					target_cal = tools.getPrevMonth(base_cal);
					break;
				case 1:
					target_cal = base_cal;
					break;
				case 2:
					target_cal = tools.getNextMonth(base_cal);
					break;
			}

			int page_year = target_cal.get(Calendar.YEAR);
			int page_month =  target_cal.get(Calendar.MONTH)+1;

			calendarView.set(page_year,page_month,event_arr);

			calAdp.add(calendarView);

		}

		// Pager height is 23/30 of the width, e.g. 828px on a 1080px display.
		oViewPager = new ViewPager(context);
		weight_height = 23f/total_weight;
		height = display.x * weight_height;
		LinearLayout.LayoutParams viewPager_lp = new LinearLayout.LayoutParams(MP,(int) height);
		oViewPager.setLayoutParams(viewPager_lp);
		oViewPager.setAdapter(calAdp);
		// Starts on index 1 so the current month shows with one page available on each side.
		oViewPager.setCurrentItem(1);
		
		sv_layout.addView(oViewPager);

		/*
		 * イベントリスト部分
		 */

		this.event_arr = event_arr;
		this.eventListAdapater = new EventListAdapter(context, 0, this.event_arr);

		this.event_list = new ListView(context);
		this.event_list.setAdapter(eventListAdapater);
		this.event_list.setBackgroundColor(Color.parseColor("#BBFFFFFF"));
		LinearLayout.LayoutParams event_list_lp = new LinearLayout.LayoutParams(MP,WC);

		this.event_list.setLayoutParams(event_list_lp);

		// Must run after the adapter is set, because it measures rows obtained from
		// eventListAdapater to size the list.
		eventListCustome();

		sv_layout.addView(this.event_list);


		sv.addView(sv_layout);
			
		this.addView(sv);

		/*
		 * バナーエリア
		 */
		bnr_box = new LinearLayout(context);
		// Banner box height is 17.5% of the width, e.g. 189px on a 1080px display.
		height = display.x * 0.175f;
		LinearLayout.LayoutParams bnr_box_lp = new LinearLayout.LayoutParams(MP,(int) height);
		bnr_box.setLayoutParams(bnr_box_lp);		
		bnr_box.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bnr_line = new LinearLayout(context);
		LinearLayout.LayoutParams bnr_line_lp = new LinearLayout.LayoutParams(MP,MP);
		bnr_line.setLayoutParams(bnr_line_lp);		
		bnr_line.setOrientation(LinearLayout.HORIZONTAL);
		
		bnr_box.addView(bnr_line);

		bnr = new ImageView[2];
		// Each banner view gets weight 1 in the horizontal row; all share the id top_banner, so
		// callers tell them apart by array index via getBanner.
		for(int i=0; i < datas.getBanners().getBannerItem().size(); i++){
			bnr[i] = new ImageView(context);
			LinearLayout.LayoutParams bnr_lp = new LinearLayout.LayoutParams(0,MP);
			bnr_lp.weight = 1;
			bnr[i].setLayoutParams(bnr_lp);
			bnr[i].setScaleType(ScaleType.FIT_XY);
			bnr[i].setId(R.id.top_banner);
			bnr_line.addView(bnr[i]);
			// Stops after index 1 so no more than two views are made, matching the two-slot array;
			// with zero or one banner item the unused slots stay null.
			if(i >= 1) break;
		}

		
		this.addView(bnr_box);
		
		/*
		 * ナビゲーション部
		 */
		LinearLayout navi_box = new LinearLayout(context);
		LinearLayout.LayoutParams navi_box_lp = new LinearLayout.LayoutParams(MP,WC);
		navi_box.setLayoutParams(navi_box_lp);
		navi_box.setOrientation(LinearLayout.HORIZONTAL);
		
		// スケジュール
		navi_schedule = new LinearLayout(context);
		navi_schedule.setId(Config.BUTTON_NAVI_SCHEDULE);
		navi_schedule.setOrientation(LinearLayout.VERTICAL);
		navi_schedule.setGravity(Gravity.CENTER);
		navi_schedule.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_schedule_lp = new LinearLayout.LayoutParams(0,MP);
		navi_schedule_lp.weight = 1;
		navi_schedule.setLayoutParams(navi_schedule_lp);

		ImageView navi_schedule_image = new ImageView(context);
		LinearLayout.LayoutParams navi_schedule_image_lp = new LinearLayout.LayoutParams(tools.d2p(58),tools.d2p(40));
		navi_schedule_image.setLayoutParams(navi_schedule_image_lp);		
		navi_schedule_image.setImageResource(R.drawable.navicon_schedule);
		navi_schedule.addView(navi_schedule_image);
		navi_box.addView(navi_schedule);

		// 招待
		navi_invitation = new LinearLayout(context);
		navi_invitation.setId(Config.BUTTON_NAVI_INVITATION);
		navi_invitation.setOrientation(LinearLayout.VERTICAL);
		navi_invitation.setGravity(Gravity.CENTER);
		navi_invitation.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_invitation_lp = new LinearLayout.LayoutParams(0,MP);
		navi_invitation_lp.weight = 1;
		navi_invitation.setLayoutParams(navi_invitation_lp);

		ImageView navi_invitation_image = new ImageView(context);
		LinearLayout.LayoutParams navi_invitation_image_lp = new LinearLayout.LayoutParams(tools.d2p(28),tools.d2p(40));
		navi_invitation_image.setLayoutParams(navi_invitation_image_lp);		
		navi_invitation_image.setImageResource(R.drawable.navicon_invitation);
		navi_invitation.addView(navi_invitation_image);
		navi_box.addView(navi_invitation);
		
		// 宿題
		navi_homework = new LinearLayout(context);
		navi_homework.setId(Config.BUTTON_NAVI_HOMEWORK);
		navi_homework.setOrientation(LinearLayout.VERTICAL);
		navi_homework.setGravity(Gravity.CENTER);
		navi_homework.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_homework_lp = new LinearLayout.LayoutParams(0,MP);
		navi_homework_lp.weight = 1;
		navi_homework.setLayoutParams(navi_invitation_lp);

		ImageView navi_homework_image = new ImageView(context);
		LinearLayout.LayoutParams navi_homework_image_lp = new LinearLayout.LayoutParams(tools.d2p(28),tools.d2p(40));
		navi_homework_image.setLayoutParams(navi_homework_image_lp);		
		navi_homework_image.setImageResource(R.drawable.navicon_homework);
		navi_homework.addView(navi_homework_image);
		navi_box.addView(navi_homework);

		// 特典
		navi_privilege = new LinearLayout(context);
		navi_privilege.setId(Config.BUTTON_NAVI_PRIVILEGE);
		navi_privilege.setOrientation(LinearLayout.VERTICAL);
		navi_privilege.setGravity(Gravity.CENTER);
		navi_privilege.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_privilege_lp = new LinearLayout.LayoutParams(0,MP);
		navi_privilege_lp.weight = 1;
		navi_privilege.setLayoutParams(navi_privilege_lp);

		ImageView navi_privilege_image = new ImageView(context);
		LinearLayout.LayoutParams navi_privilege_image_lp = new LinearLayout.LayoutParams(tools.d2p(28),tools.d2p(40));
		navi_privilege_image.setLayoutParams(navi_privilege_image_lp);		
		navi_privilege_image.setImageResource(R.drawable.navicon_privilege);
		navi_privilege.addView(navi_privilege_image);
		navi_box.addView(navi_privilege);

		// 写真
		navi_photo = new LinearLayout(context);
		navi_photo.setId(Config.BUTTON_NAVI_PHOTO);
		navi_photo.setOrientation(LinearLayout.VERTICAL);
		navi_photo.setGravity(Gravity.CENTER);
		navi_photo.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_photo_lp = new LinearLayout.LayoutParams(0,MP);
		navi_photo_lp.weight = 1;
		navi_photo.setLayoutParams(navi_photo_lp);

		ImageView navi_photo_image = new ImageView(context);
		LinearLayout.LayoutParams navi_photo_image_lp = new LinearLayout.LayoutParams(tools.d2p(28),tools.d2p(40));
		navi_photo_image.setLayoutParams(navi_photo_image_lp);		
		navi_photo_image.setImageResource(R.drawable.navicon_photo);
		navi_photo.addView(navi_photo_image);
		navi_box.addView(navi_photo);
		
		// 設定
		navi_setting = new LinearLayout(context);
		navi_setting.setId(Config.BUTTON_NAVI_SETTING);
		navi_setting.setOrientation(LinearLayout.VERTICAL);
		navi_setting.setGravity(Gravity.CENTER);
		navi_setting.setBackgroundResource(R.drawable.navicon_btn);
		LinearLayout.LayoutParams navi_setting_lp = new LinearLayout.LayoutParams(0,MP);
		navi_setting_lp.weight = 1;
		navi_setting.setPadding(0, 5, 0, 5);
		navi_setting.setLayoutParams(navi_setting_lp);

		ImageView navi_setting_image = new ImageView(context);
		LinearLayout.LayoutParams navi_setting_image_lp = new LinearLayout.LayoutParams(tools.d2p(28),tools.d2p(40));
		navi_setting_image.setLayoutParams(navi_setting_image_lp);		
		navi_setting_image.setImageResource(R.drawable.navicon_setting);
		navi_setting.addView(navi_setting_image);
		navi_box.addView(navi_setting);
		
		this.addView(navi_box);
		
	}

	// Sizes the ListView to its full content height so it needs no scrolling of its own inside the
	// outer ScrollView: each row is built through the adapter, measured, and the heights summed.
	public void eventListCustome(){
		// イベントリスト部分計算

		if(eventListAdapater != null){
			int h = 0;
			for(int i = 0; i < eventListAdapater.getCount();i++){
				View item = eventListAdapater.getView(i,null,this.event_list);
				// measure(0,0) passes UNSPECIFIED for both dimensions, so each row reports its
				// natural height without a width limit.
				item.measure(0,0);
				h += item.getMeasuredHeight();
			}

			ViewGroup.LayoutParams lv_p = event_list.getLayoutParams();
			// Adds one divider between each pair of rows: rows of 100, 100 and 120px with a 2px
			// divider give 320 + 4 = 324. An empty adapter gives 0, and max keeps the divider
			// count from becoming -1.
			lv_p.height = h +  ((event_list.getDividerHeight() * Math.max(0, eventListAdapater.getCount()-1)));
			event_list.setLayoutParams(lv_p);
		}
	}
	

	// Builds the month header row: previous arrow (weight 1), month title (weight 3), next arrow
	// (weight 1) and add-event button (weight 1). It also fills mPrevMonthBtn, mTitleView,
	// mNextMonthBtn and mEventAddBtn, which the getters later return.
	private LinearLayout createTitleView(Context context){
		// レイアウト作成
		LinearLayout calHeader = new LinearLayout(context);
		calHeader.setOrientation(LinearLayout.HORIZONTAL);
		calHeader.setGravity(Gravity.CENTER);
		calHeader.setBackgroundColor(Color.parseColor("#77000000"));
		LinearLayout.LayoutParams calHeader_lp = new LinearLayout.LayoutParams(MP, 0);
		calHeader_lp.weight=2;
		calHeader.setLayoutParams(calHeader_lp);
		
		// 先月へ戻るボタン
		mPrevMonthBtn = new LinearLayout(context);
		mPrevMonthBtn.setId(Config.BUTTON_PREV_MONTH);
		mPrevMonthBtn.setGravity(Gravity.CENTER);
		mPrevMonthBtn.setClickable(true);
		LinearLayout.LayoutParams mPrevMonthBtn_lp = new LinearLayout.LayoutParams(0, tools.d2p(35));
		mPrevMonthBtn_lp.weight = 1;
		mPrevMonthBtn_lp.setMargins(0, 0, 0, 0);
		mPrevMonthBtn.setLayoutParams(mPrevMonthBtn_lp);
		
		// 先月へ戻る画像
		ImageView prevMonthImage = new ImageView(context);
		LinearLayout.LayoutParams prevMonthImage_lp = new LinearLayout.LayoutParams(tools.d2p(12), tools.d2p(20));
		prevMonthImage.setLayoutParams(prevMonthImage_lp);
		prevMonthImage.setImageResource(R.drawable.arrow_left);
		mPrevMonthBtn.addView(prevMonthImage);
		calHeader.addView(mPrevMonthBtn);
		
		// 表示月のテキスト
		mTitleView = new TextView(context);
		LinearLayout.LayoutParams mTitleView_lp = new LinearLayout.LayoutParams(0, WC);
		mTitleView_lp.weight = 3;
		mTitleView.setTextSize(tools.d2p(14));
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setTextColor(0xFFCCCCCC);
		mTitleView.setTypeface(null, Typeface.BOLD);
		mTitleView.setTextSize(24);
		mTitleView.setPadding(0, 0, 0, 0);
		// The layout params are passed with addView instead of being set on the title view
		// beforehand.
		calHeader.addView(mTitleView,mTitleView_lp);

		// 次月へ進むボタン
		mNextMonthBtn = new LinearLayout(context);
		mNextMonthBtn.setId(Config.BUTTON_NEXT_MONTH);
		mNextMonthBtn.setGravity(Gravity.CENTER);
		mNextMonthBtn.setClickable(true);
		LinearLayout.LayoutParams mNextMonthBtn_lp = new LinearLayout.LayoutParams(0, tools.d2p(35));
		mNextMonthBtn_lp.weight = 1;
		mNextMonthBtn_lp.setMargins(0, 0, 0, 0);
		mNextMonthBtn.setLayoutParams(mNextMonthBtn_lp);
		
		// 次月へ進む画像 
		ImageView nextMonthImage = new ImageView(context);
		LinearLayout.LayoutParams nextMonthImage_lp = new LinearLayout.LayoutParams(tools.d2p(12), tools.d2p(20));
		nextMonthImage.setLayoutParams(nextMonthImage_lp);
		nextMonthImage.setImageResource(R.drawable.arrow_right);
		mNextMonthBtn.addView(nextMonthImage);		
		calHeader.addView(mNextMonthBtn);

				
		// 新規イベント作成ボタン
		mEventAddBtn = new LinearLayout(context);
		mEventAddBtn.setId(Config.BUTTON_EVENT_ADD);
		mEventAddBtn.setGravity(Gravity.CENTER);
		mEventAddBtn.setClickable(true);
		LinearLayout.LayoutParams mEventAddBtn_lp = new LinearLayout.LayoutParams(0, tools.d2p(50));
		mEventAddBtn_lp.weight = 1;
		mEventAddBtn_lp.setMargins(0, 0, 0, 0);
		mEventAddBtn.setLayoutParams(mEventAddBtn_lp);
		
		//ボタンの画像 
		ImageView eventAddImage = new ImageView(context);
		LinearLayout.LayoutParams eventAddImage_lp = new LinearLayout.LayoutParams(tools.d2p(22), tools.d2p(22));
		eventAddImage.setLayoutParams(eventAddImage_lp);
		eventAddImage.setImageResource(R.drawable.event_edit);
		mEventAddBtn.addView(eventAddImage);		
		calHeader.addView(mEventAddBtn);

		return calHeader;
	}

	// タイトルの文字設定
	@SuppressLint("SimpleDateFormat")
	public void setTitle(int year, int month) {
		// Month is 1-based here; the pattern zero-pads it, so month 3 renders as "03月" after the
		// four-digit year.
		Calendar cal = getTargetCalendar(year, month);
		String formatString = "yyyy年MM月";
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		mTitleView.setText(sdf.format(cal.getTime()));		
	}

	// 選択した日付のカレンダーを取得
	private Calendar getTargetCalendar(int year,int month){
		Calendar cal = Calendar.getInstance();
		// clear() drops every field set by getInstance so only year, month and day 1 remain; month
		// is converted to Calendar's 0-based value, e.g. 3 becomes 2.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	// Re-renders the page at current_page with its own displayed year and month but the new event
	// list, then notifies the adapter so the pager redraws.
	public void refreshCalendar(ArrayList<EventsListItem> event_arr,int current_page){
		((CalendarView) calAdp.getList().get(current_page)).set(((CalendarView) calAdp.getList().get(current_page)).getDispYear(),((CalendarView) calAdp.getList().get(current_page)).getDispMonth(),event_arr);
		// Without this notification the pager keeps showing pages as they were before the change.
		calAdp.notifyDataSetChanged();
	}


	// plus_num is added to the displayed month; CalendarView.set rolls values past 12 or below 1
	// into the next or previous year.
	public void getMonth(List<EventsListItem> event_arr,int plus_num,int current_page){
		((CalendarView) calAdp.getList().get(current_page)).set(((CalendarView) calAdp.getList().get(current_page)).getDispYear(),((CalendarView) calAdp.getList().get(current_page)).getDispMonth() + plus_num,event_arr);
	}

	// Re-renders the page at current_page with its displayed month minus one and the same year;
	// unlike refreshCalendar it does not notify the adapter.
	public void prevMonth(List<EventsListItem> event_arr,int current_page){
		((CalendarView) calAdp.getList().get(current_page)).set(((CalendarView) calAdp.getList().get(current_page)).getDispYear(),((CalendarView) calAdp.getList().get(current_page)).getDispMonth() - 1,event_arr);
	}

	public int getDispYear(int current_page){
		return ((CalendarView) calAdp.getList().get(current_page)).getDispYear();
	}


	public int getDispMonth(int current_page){
		return ((CalendarView) calAdp.getList().get(current_page)).getDispMonth();
	}

	// Returns the page at current_page, the same object the paging methods change through set.
	public CalendarView getCalendarView(int current_page){
		return (CalendarView) calAdp.getList().get(current_page);
	}
	
	// Slots may be null when fewer than two banner items existed at construction.
	public ImageView[] getBanner(){
		return this.bnr;
	}
	
	public LinearLayout getPartnerBtn(){
		return this.partner_btn;
	}

	public LinearLayout getNaviSchedule(){
		return this.navi_schedule;
	}
	
	public LinearLayout getNaviInvitation(){
		return this.navi_invitation;
	}

	public LinearLayout getNaviHomework(){
		return this.navi_homework;
	}
	
	public LinearLayout getNaviPrivilege(){
		return this.navi_privilege;
	}
	
	public LinearLayout getNaviPhoto(){
		return this.navi_photo;
	}
	
	public LinearLayout getNaviSetting(){
		return this.navi_setting;
	}

	// Returns the day layouts held by the page at current_page.
	public ArrayList<LinearLayout> getWeeks(int current_page){
 		return ((CalendarView) calAdp.getList().get(current_page)).getDayLayout();
	}
	
	public LinearLayout getEventEditBtn(){
		return this.mEventAddBtn;
	}
	
	public LinearLayout getPrevMonthBtn(){
		return this.mPrevMonthBtn;
	}
		
	public LinearLayout getNextMonthBtn(){
		return this.mNextMonthBtn;
	}

	public ListView getEventList(){
		return this.event_list;
	}
	
	// Empties the list the adapter was built on, refreshes the adapter and scrolls to the top;
	// unlike eventListRefresh it does not call eventListCustome.
	public void eventListClear(){
		event_arr.clear();
		eventListAdapater.notifyDataSetChanged();
		sv.scrollTo(0,0);
	}
	
	// Appends rather than replaces, so callers wanting a fresh list call eventListClear first; it
	// then resizes the ListView to the new rows and scrolls back to the top.
	public void eventListRefresh(List<EventsListItem> refresh_item){
			event_arr.addAll(refresh_item);
			eventListAdapater.notifyDataSetChanged();
			eventListCustome();
			sv.scrollTo(0,0);
	}
	
	// 直近イベントのカウントダウン表示更新
	public void setCountDown(){
		// Expects getLatestItem() to return an item whose date string tools.convertString2Date can
		// parse; the header then shows a two-digit month and day joined by a slash, then "は" and
		// the event title.
		AnicritDatas datas = AnicritDatas.getInstance();
		Calendar cal_created = Calendar.getInstance();
		cal_created.setTime(tools.convertString2Date(datas.getLatestItem().getDate()));			
		
		count_down.setText(DateFormat.format("MM/dd",cal_created) + "は" + datas.getLatestItem().getTitle());		
	}
	
	public void setCalendarDisp(boolean disp){
		// true is calendar mode: title row, pager and banner are shown; the today box, partner
		// button and schedule button are hidden; homework shows only when _topType is "1", and a
		// missing key defaults to "" here, hiding it.
		if(disp){
			oViewPager.setVisibility(View.VISIBLE);
			if(sharedPref.getString(Integer.toString(sharedPref.getInt("user_sex", 0) )+ sharedPref.getString("user_id", "") +"_topType","").equals("1")){
				navi_homework.setVisibility(View.VISIBLE);
			}else{
				navi_homework.setVisibility(View.GONE);				
			}
			titleView.setVisibility(View.VISIBLE);
			after_box.setVisibility(View.GONE);
			partner_btn.setVisibility(View.GONE);
			bnr_box.setVisibility(View.VISIBLE);
			navi_schedule.setVisibility(View.GONE);
		}else{
			// false is today mode: today box, partner button, schedule button and banner are
			// shown; title row, pager and homework are hidden.
			titleView.setVisibility(View.GONE);
			oViewPager.setVisibility(View.GONE);
			navi_homework.setVisibility(View.GONE);
			after_box.setVisibility(View.VISIBLE);
			partner_btn.setVisibility(View.VISIBLE);
			bnr_box.setVisibility(View.VISIBLE);
			navi_schedule.setVisibility(View.VISIBLE);
		}
	}
	
	public ViewPager getViewPager(){
		return this.oViewPager;
	}
	
	// Index of the shown page, the value the page-index methods above take as current_page.
	public int getCurrentPage(){
		return this.oViewPager.getCurrentItem();
	}
	
	// Inserts a page for the month before the displayed one at the front of the adapter, then
	// moves to index 1. If called while page 0 shows, that page has shifted to index 1, so the
	// same month stays visible with the new one to its left.
	public void addFirstMonth(Context context){
		CalendarView displayCal = (CalendarView) calAdp.getList().get(oViewPager.getCurrentItem());
		CalendarView addCal = new CalendarView(context);
		// Uses the two-argument set, so the new page is built without an event list.
		addCal.set(displayCal.getDispYear(), displayCal.getDispMonth()-1);
		calAdp.addFirst(addCal);
		calAdp.notifyDataSetChanged();
		oViewPager.setCurrentItem(1);
	}
	
	// Appends a page for the month after the displayed one and moves to the second-to-last index.
	// Called on the last of 3 pages, index 2, the list grows to 4 and index 2 is still the shown
	// month, with the new month to its right.
	public void addMonth(Context context){
		CalendarView displayCal = (CalendarView) calAdp.getList().get(oViewPager.getCurrentItem());
		CalendarView addCal = new CalendarView(context);
		addCal.set(displayCal.getDispYear(), displayCal.getDispMonth()+1);
		calAdp.add(addCal);
		calAdp.notifyDataSetChanged();
		oViewPager.setCurrentItem(calAdp.getCount()-2);
	}

	public ScrollView getScrollView(){
		return this.sv;
	}
	

}
