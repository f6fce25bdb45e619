/*
 * Runs the top screen: it builds a TopLayout (a paged month calendar, an event list, banners and
 * navigation buttons) from event data held in the shared AnicritDatas instance, and routes taps to
 * other screens or to background tasks. Reloading a month goes through loadCalendars or
 * onActivityResult, which start GetEventsAsyncTask for the displayed year and month; setCalendar
 * then reads the events back from AnicritDatas and redraws the current page, list and listeners.
 * Controls are disabled with setUnTouches before an event request and re-enabled by setTouches in
 * setCalendar or startEventEditActivity. User settings are read from SharedPreferences under keys
 * prefixed with the stored user_sex number followed by user_id. schedule_btn_flg is shared by
 * onStart, onClick and the back key to track whether the calendar was opened from the schedule
 * button.
 */
package jp.quaverel.anicrit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.quaverel.anicrit.adapter.EventListAdapter;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.AnicritLoginItem;
import jp.quaverel.anicrit.apiitems.BannersListItem;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.apiitems.EventsItem;
import jp.quaverel.anicrit.apiitems.EventsListItem;
import jp.quaverel.anicrit.asynctask.GetCouponAsyncTask;
import jp.quaverel.anicrit.asynctask.GetEventAsyncTask;
import jp.quaverel.anicrit.asynctask.GetEventsAsyncTask;
import jp.quaverel.anicrit.asynctask.GetHomeWorkAsyncTask;
import jp.quaverel.anicrit.asynctask.SetBannerAsyncTask;
import jp.quaverel.anicrit.layout.TopLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * TOP画面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TopActivity extends Activity implements OnClickListener, OnTouchListener, OnPageChangeListener {
	// レイアウトクラス
	private TopLayout layout;
	
	// APIから取得した値を保持するクラス
	private AnicritDatas datas = AnicritDatas.getInstance();
	
	// ツール群クラス
	private Tools tools = Tools.getInstance();
	
	// 表示されているカレンダーから何カレンダー分表示しているかの値
	private int plus_num;
	
	// カレンダーのAPIを何回コールしなくてはいけないかの値
	private static int PREPARE_LOADS = 1;
	
	// スケジュールボタンをおしたかどうか
	private boolean schedule_btn_flg = false;
	
	// スワイプ時の上下へのブレ
	private static final int SWIPE_MAX_OFF_PATH = 250;
	
	// イベント系の値を保持しているクラス
	private EventsItem item;
	
	/**
	 * Holds this activity itself, set in onCreate; it is passed as the context argument to the
	 * event tasks, next to TopActivity.this as the activity argument.
	 */
	private Context context;
	
	// ユーザー情報を保持するSharedPreferences
	private SharedPreferences sharedPref;
    
    // 画面サイズ
    private Point p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView at the end of onCreate, or Android
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // スクリーンサイズの取得
        Display display = getWindowManager().getDefaultDisplay();
        // The screen size is kept in p and handed to TopLayout, which sizes its views from it.
        p = tools.getDisplaySize(display);
        this.context = this;

        // 端末側のユーザー情報を整理するための情報
        sharedPref = tools.getSharedPreferences(this);

        // The detector must exist before any touch listener is attached below, because onTouch
        // feeds every event to it first.
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        
        // APIから取得したイベント情報
        item = datas.getEvents();
        
        // イベントリストの加工用に一度コピーを取る
        ArrayList<EventsListItem> wk_list = copyEvents();
        
        // リストをセットレイアウトをSetContentViewで適用する
        layout = new TopLayout(this, wk_list, p);
        layout.setCountDown();
        
        // イベント編集ボタンの定義
        layout.getEventEditBtn().setOnClickListener(this);
        
        // 前カレンダーに戻るボタンの定義
        layout.getPrevMonthBtn().setOnClickListener(this);
        
        // 次カレンダーに移るのボタンの定義
        layout.getNextMonthBtn().setOnClickListener(this);
        
        // カレンダーのonTouch定義
        layout.getCalendarView(layout.getCurrentPage()).setOnTouchListener(this);
        
        // ナビゲーションボタンの定義
        layout.getPartnerBtn().setOnClickListener(this);
        layout.getNaviSchedule().setOnClickListener(this);
        layout.getNaviInvitation().setOnClickListener(this);
        layout.getNaviHomework().setOnClickListener(this);
        layout.getNaviPrivilege().setOnClickListener(this);
        layout.getNaviPhoto().setOnClickListener(this);
        layout.getNaviSetting().setOnClickListener(this);
        
        // Page changes reach onPageScrollStateChanged, which reloads the events for the month the
        // pager settles on.
        layout.getViewPager().setOnPageChangeListener(this);
        
        // バナーの貼り付け・URLの紐づけ
        setBanners();
        
        // イベントリストタップと日付タップの定義
        setEventListClickListener();
        // Only the day cells of the page showing now get the touch listener; setCalendar calls
        // setDayClickListener again after the pager has moved.
        setDayClickListener();

        // The layout becomes the content only after all listeners are wired, so no control is
        // shown without its handler.
        setContentView(layout);
    }

    protected void onDestroy() {
        Log.e(this.getClass().getName(), "onDestroy");
        
        // Calls clear on the AnicritDatas instance, which onCreate and setCalendar read; a new
        // TopActivity gets its events from that same instance.
        datas.clear();
        
        // Adapters and listeners are detached in the same order they were set in onCreate,
        // releasing the references the views hold back to this activity.
        layout.getViewPager().setAdapter(null);
        layout.getEventList().setAdapter(null);

        layout.getEventEditBtn().setOnClickListener(null);
        layout.getPrevMonthBtn().setOnClickListener(null);
        layout.getNextMonthBtn().setOnClickListener(null);
        // Only the current page's calendar view gets its touch listener removed, matching where
        // onCreate and setCalendar attach it.
        layout.getCalendarView(layout.getCurrentPage()).setOnTouchListener(null);
        layout.getPartnerBtn().setOnClickListener(null);
        layout.getNaviSchedule().setOnClickListener(null);
        layout.getNaviInvitation().setOnClickListener(null);
        layout.getNaviHomework().setOnClickListener(null);
        layout.getNaviPrivilege().setOnClickListener(null);
        layout.getNaviPhoto().setOnClickListener(null);
        layout.getNaviSetting().setOnClickListener(null);

        layout.getViewPager().setOnPageChangeListener(null);
        layout.getEventList().setOnItemClickListener(null);
        Tools.cleanupView(layout);
        super.onDestroy();
    }
    
    protected void onResume(){
    	super.onResume();
        // Runs on the first start and again each time the screen comes back from another activity,
        // so the displayed month's events are requested anew every time.
        loadCalendars();
        Log.e(this.getClass().getName(), "onResume");
    }

    protected void onStart() {
        super.onStart();
        Log.e(this.getClass().getName(), "onStart");

        // ログインしていない場合はログイン画面へ
        if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_login", "").equals("")){
        	// The login key is the sex number, the user id and "_login"; for sex 1 and id "abc" it
        	// is "1abc_login". An empty or absent value sends the user to LoginActivity and
        	// finishes this screen.
        	Intent intent = new Intent(this, LoginActivity.class);
        	startActivity(intent);
        	finish();
        }
    	
        // 背景画像の設定
        if(sharedPref.getBoolean(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_topsetUse", false)){
        	// A non-empty "_top_bg" value is a file path decoded with BitmapFactory.decodeFile and
        	// used as the background.
        	if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_top_bg", "").length() > 0){
        		// setBackground exists only from API 16 (Jelly Bean), so older devices use the
        		// deprecated setBackgroundDrawable with the same drawable.
        		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        			layout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_top_bg", ""))));
        		}
        		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        			layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_top_bg", ""))));
        		}
        	}
        	else{
        		// With no custom image, "_topType" picks the default image: "1" (also the default
        		// when unset) gives before_default_bgimage, "2" gives after_default_bgimage, any
        		// other value leaves the background as it was.
        		if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_topType", "1").equals("1")){
        			layout.setBackgroundResource(R.drawable.before_default_bgimage);
        		}
        		else if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_topType", "1").equals("2")){
        			layout.setBackgroundResource(R.drawable.after_default_bgimage);
        		}
        	}
        }
        else{
        	// デフォルト背景
    		if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_topType", "1").equals("1")){
    			layout.setBackgroundResource(R.drawable.before_default_bgimage);
    		}
    		else if(sharedPref.getString(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_topType", "1").equals("2")){
    			layout.setBackgroundResource(R.drawable.after_default_bgimage);
    		}
        }
        
        // The calendar is hidden only when the schedule button has not been pressed and
        // "_dispCalendar" is stored as false. Inside this branch that preference is false, so the
        // else part runs and the list is replaced with future events; in every other case the
        // calendar is shown.
        if(!schedule_btn_flg && !sharedPref.getBoolean(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_dispCalendar", true)){
        	layout.setCalendarDisp(sharedPref.getBoolean(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_dispCalendar", true));
        	if(sharedPref.getBoolean(sharedPref.getInt("user_sex", 0) + sharedPref.getString("user_id", "") + "_dispCalendar", true)){
        		schedule_btn_flg = false;
        	}
        	else{
                List<EventsListItem> future_list = item.getFutureEvents();
        		layout.eventListClear();
        		layout.eventListRefresh(future_list);
        	}
        }
        else{
        	layout.setCalendarDisp(true);
        }
    }

    /**
     * Only logs; nothing is saved or released on stop.
     */
    protected void onStop() {
        super.onStop();
        Log.e(this.getClass().getName(), "onStop");
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id to a Config constant; ids that match no case fall to default
        // and do nothing.
        switch(v.getId()){
            // イベント登録ボタン
            case Config.BUTTON_EVENT_ADD:
            	// イベント登録ボタンを押された場合は新規登録へ
            	Intent intent = new Intent(this, EventAddActivity.class);
            	// The request code BUTTON_EVENT_ADD comes back in onActivityResult, which reloads
            	// the month when the result is RESULT_OK.
            	startActivityForResult(intent, Config.BUTTON_EVENT_ADD);

                break;
                // 前カレンダーへスライドのボタン
            case Config.BUTTON_PREV_MONTH:
                layout.getViewPager().setCurrentItem(layout.getViewPager().getCurrentItem() - 1);
                // Both month buttons stay disabled while the pager scrolls, so repeated taps
                // cannot queue several page moves; onPageScrollStateChanged turns them back on
                // when the page settles.
                layout.getPrevMonthBtn().setEnabled(false);
                layout.getNextMonthBtn().setEnabled(false);
                break;
                // 次カレンダーへスライドのボタン
            case Config.BUTTON_NEXT_MONTH:
                layout.getViewPager().setCurrentItem(layout.getViewPager().getCurrentItem() + 1);
                layout.getPrevMonthBtn().setEnabled(false);
                layout.getNextMonthBtn().setEnabled(false);
                break;
                // 招待画面へ
            case Config.BUTTON_NAVI_INVITATION:
                Intent mintent = new Intent(this, InvitationActivity.class);
                mintent.putExtra("ptn", "1");
                startActivity(mintent);
                break;
                // クーポン取得
            case Config.BUTTON_NAVI_PRIVILEGE:
                // The activity is passed as both of the task's first two arguments, as the
                // activity and as the context.
                GetCouponAsyncTask couponTask = new GetCouponAsyncTask(this, this);
                couponTask.execute("Param1");
                break;
                // 写真一覧へ
            case Config.BUTTON_NAVI_PHOTO:
            	Intent pintent = new Intent(this, PhotoListActivity.class);
            	startActivity(pintent);
            	break;
                // 設定画面へ
            case Config.BUTTON_NAVI_SETTING:
            	Intent sintent = new Intent(this, SettingActivity.class);
            	startActivity(sintent);
            	break;
            // 宿題のお知らせを押された場合
            case Config.BUTTON_NAVI_HOMEWORK:
                AnicritLoginItem aitem = new AnicritLoginItem();
                // The login item uses the unprefixed "user_id" and "user_pass" keys, unlike the
                // per-user keys read in onStart.
                aitem.setUserId(sharedPref.getString("user_id", ""));
                aitem.setPassword(sharedPref.getString("user_pass", ""));
                // API実行
                GetHomeWorkAsyncTask task = new GetHomeWorkAsyncTask(this, this, aitem);
                task.execute("Param1");
                break;
                // スケジュールを押された場合
            case Config.BUTTON_NAVI_SCHEDULE:
                // The flag records that the calendar was opened from this button; the back key
                // then hides it again instead of finishing, and onStart keeps it visible.
                layout.setCalendarDisp(true);
                schedule_btn_flg = true;
                break;
                // 招待画面へ
            case Config.BUTTON_PARTNER_INVITATION:
            	Intent rintent = new Intent(this, InvitationActivity.class);
                rintent.putExtra("ptn", "1");
                startActivity(rintent);
            	break;
            default:
                break;
        }

    }
    
    /*
     * それぞれのActivity復帰時の戻り値の扱い
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes are the Config button ids used with startActivityForResult; unknown codes
        // are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        	// イベントの追加から戻ってきた場合
        	// イベントの編集から戻ってきた場合
            case Config.BUTTON_EVENT_ADD:
            case Config.BUTTON_EVENT_EDIT:
                switch(resultCode){
                    // On RESULT_OK the displayed month is fetched again with plus_num reset to 0
                    // and controls disabled until setCalendar re-enables them; on any other result
                    // nothing happens.
                    case RESULT_OK:
                    	Calendar cal = getCurrentCal();
                    	plus_num = 0;
                		setUnTouches();
                        new GetEventsAsyncTask(this, context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true).execute("Param1");
                    default:
                        break;
                }
                break;
            // Under request code 6, a RESULT_OK intent must carry an EventItem in extra "data"; it
            // is forwarded to EventEditActivity under BUTTON_EVENT_EDIT, so a save there reloads
            // the month above.
            case 6:
                switch(resultCode){
                    case RESULT_OK:
                        EventItem event_item = (EventItem) data.getExtras().get("data");
                        Intent intent = new Intent(this, EventEditActivity.class);
                        intent.putExtra("data", event_item);
                        startActivityForResult(intent, Config.BUTTON_EVENT_EDIT);
                        break;
                    default:
                        // Any result other than RESULT_OK, including a cancel, shows the failure
                        // toast.
                        Toast.makeText(this, "イベント詳細の取得に失敗しました", Toast.LENGTH_LONG).show();
                        break;
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * イベントリストの加工時に備えて一度コピーを取る
     * @return
     */
    private ArrayList<EventsListItem> copyEvents(){
        // Only the list is new; its elements are the same objects held by item, so changes to an
        // element appear in both, while adding or removing entries in the copy does not touch
        // item's list.
        ArrayList<EventsListItem> list = new ArrayList<EventsListItem>();
        for(int i = 0;i < item.getEventItem().size();i++){
            EventsListItem list_item = item.getEventItem().get(i);
            list.add(list_item);
        }
        return list;
    }

    /**
     * 対象日付のイベントを取得する
     * @param day
     * @return
     */
    private ArrayList<EventsListItem> getEvents(Date day){
        // Collects every event whose parsed date equals day, using Date.equals, which matches only
        // on the same millisecond; onTouch builds day with the same convertString2Date, so both
        // sides are parsed the same way. Returns an empty list when nothing matches.
        ArrayList<EventsListItem> list = new ArrayList<EventsListItem>();
        for(int i = 0;i < item.getEventItem().size();i++){
            EventsListItem list_item = item.getEventItem().get(i);
            Date event_date = tools.convertString2Date(list_item.getDate());
            if(event_date.equals(day)){
                list.add(list_item);
            }
        }
        return list;
    }

    /**
     * バナーの取得
     */
    public void setBanners(){
        // Loops over the banner items but stops after index 1, so at most two banners are loaded;
        // with three items, i runs 0 and 1 and then breaks. layout.getBanner() must have a view
        // for each index used.
        for(int i = 0;i < datas.getBanners().getBannerItem().size();i++){
        	// The item is final so the click listener below can capture this banner's own URL.
        	final BannersListItem item = datas.getBanners().getBannerItem().get(i);
        	SetBannerAsyncTask task = new SetBannerAsyncTask(this, this, layout.getBanner()[i], item.getFileName());
        	task.execute("Prams...");
        	
        	layout.getBanner()[i].setOnClickListener(new OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			// Opens the banner's URL with ACTION_VIEW, letting the system choose the app
        			// that handles it.
        			Uri uri = Uri.parse(item.getUrl());
            		Intent i = new Intent(Intent.ACTION_VIEW, uri);
            		startActivity(i);
        		}
        	});
        	// バナーは最大2つまで
            if(i >= 1){
                break;
            }
        }
    }

    /**
     * イベントリストを押された場合の詳細情報取得へ
     */
    public void setEventListClickListener(){
        // イベントリストのクリックリスナを仕込む
        layout.getEventList().setOnItemClickListener(new OnItemClickListener(){
            // The adapter is cast to EventListAdapter, so the list must only ever be given that
            // adapter type; getEventId must hold a decimal integer or parseInt throws.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // タッチしたリスト要素からイベント情報を取得する
                ListView listView = (ListView)parent;
                EventListAdapter adapter = (EventListAdapter)listView.getAdapter();
                EventsListItem item = adapter.getItem(position);
                // Controls stay disabled while the event details load; startEventEditActivity or
                // setCalendar turns them back on.
                setUnTouches();
                GetEventAsyncTask task = new GetEventAsyncTask(TopActivity.this, context, Integer.parseInt(item.getEventId()), item.getDate());
                task.execute("Param1");
            }
        });
    }

    /**
     * 日付タッチ時のリスナを構築する
     */
    private void setDayClickListener(){
        // The grid is six weeks of seven days, 42 cells on the current page; each cell is a
        // LinearLayout whose first child is the day-number TextView that onTouch reads.
        for(int i = 0;i < 6;i++){
            LinearLayout weekLayout = layout.getWeeks(layout.getCurrentPage()).get(i);
            for(int j = 0;j < 7;j++){
                LinearLayout dayLayout = (LinearLayout) weekLayout.getChildAt(j);
                dayLayout.setOnTouchListener(this);
            }
        }
    }

    /**
     * タッチ可能にする
     */
    private void setTouches(){
        // Re-enables the same nine controls that setUnTouches disables; the schedule and partner
        // buttons are in neither list.
        layout.getEventEditBtn().setEnabled(true);
        layout.getPrevMonthBtn().setEnabled(true);
        layout.getNextMonthBtn().setEnabled(true);
        layout.getNaviInvitation().setEnabled(true);
        layout.getNaviHomework().setEnabled(true);
        layout.getNaviPrivilege().setEnabled(true);
        layout.getNaviPhoto().setEnabled(true);
        layout.getNaviSetting().setEnabled(true);
        layout.getEventList().setEnabled(true);
    }

    /**
     * タッチ不可能にする
     */
    private void setUnTouches(){
        layout.getEventEditBtn().setEnabled(false);
        layout.getPrevMonthBtn().setEnabled(false);
        layout.getNextMonthBtn().setEnabled(false);
        layout.getNaviInvitation().setEnabled(false);
        layout.getNaviHomework().setEnabled(false);
        layout.getNaviPrivilege().setEnabled(false);
        layout.getNaviPhoto().setEnabled(false);
        layout.getNaviSetting().setEnabled(false);
        layout.getEventList().setEnabled(false);
    }

    /**
     * カレンダーを表示する
     */
    public void setCalendar(){
        // Does nothing when the pager has no adapter, as after onDestroy sets it to null.
        PagerAdapter adapter = layout.getViewPager().getAdapter();
        if(adapter != null){
            datas = AnicritDatas.getInstance();
            // Status code "0" takes the redraw path; any other code shows the API's status message
            // and the grid keeps its old events.
            if(datas.getEvents().getStatusCode().equals("0")) {
                item = datas.getEvents();

                // Listeners are set again because the current page may have changed since
                // onCreate, and each page has its own calendar view.
                layout.getEventEditBtn().setOnClickListener(this);
                layout.getPrevMonthBtn().setOnClickListener(this);
                layout.getNextMonthBtn().setOnClickListener(this);
                layout.getCalendarView(layout.getCurrentPage()).setOnTouchListener(this);

                setTouches();

                layout.getMonth(item.getEventItem(), plus_num, layout.getCurrentPage());

                // タイトル設定
                layout.setTitle(
                        layout.getDispYear(layout.getCurrentPage()),
                        layout.getDispMonth(layout.getCurrentPage())
                );

                // 表示月が今月なら今後のイベント、それ以外はその月のイベントを一覧に表示する
                Date today = new Date();
                long todaySec = today.getTime();
                Calendar calToday = Calendar.getInstance();
                calToday.setTime(new Date());

                int displayMonth = layout.getDispMonth(layout.getCurrentPage());
                int thismonth = calToday.get(Calendar.MONTH) + 1;


                List<EventsListItem> eventlist = new ArrayList<EventsListItem>();

                // The two month numbers are compared without the year: displaying month 4 while
                // today is in month 4 shows the future events, and any other month shows all
                // fetched events.
                if(thismonth == displayMonth){
                    eventlist = item.getFutureEvents();
                }
                else{
                    eventlist = item.getEventItem();
                }

                layout.eventListClear();
                layout.eventListRefresh(eventlist);

            }
            else{
                Toast.makeText(this, datas.getEvents().getStatusMessage(), Toast.LENGTH_LONG).show();
            }

            // Clears the selection on all 42 cells, whatever the status code was, so no cell stays
            // highlighted from the previous month.
            for(int i = 0;i < 6;i++){
                LinearLayout weekLayout = layout.getWeeks(layout.getCurrentPage()).get(i);
                for(int j = 0;j < 7;j++){
                    LinearLayout dayLayout = (LinearLayout) weekLayout.getChildAt(j);
                    dayLayout.setSelected(false);
                }
            }

            // Controls are re-enabled even when the status check failed, so the screen never stays
            // locked after a failed load.
            setTouches();

            // ビューページャーが先頭ページの場合は前の月を追加
            if(layout.getViewPager().getCurrentItem() == 0){
                layout.addFirstMonth(this);
            }

            // ビューページャーが最終ページの場合は次の月を追加
            if(layout.getViewPager().getCurrentItem() == adapter.getCount() - 1){
                layout.addMonth(this);
            }

            layout.setCountDown();
            // Wires the day cells of whatever page is current now, which may be a page that had no
            // listeners yet.
            setDayClickListener();
        }
    }

    // ****************以下はジェスチャー系の定義**********************************
    private GestureDetector mGestureDetector;
    /**
     * Only onSingleTapUp returns true, so the detector reports an event as handled only on the up
     * event of a single tap; onTouch uses this to act on taps only.
     */
    private final SimpleOnGestureListener mOnGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.v("Gesture", "onDoubleTap");
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.v("Gesture", "onDoubleTapEvent");
            return false;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            Log.v("Gesture", "onDown");
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            Log.v("Gesture", "onLongPress");
            super.onLongPress(e);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.v("Gesture", "onScroll");
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
            Log.v("Gesture", "onShowPress");
            super.onShowPress(e);
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.v("Gesture", "onSingleTapConfirmed");
            return false;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.v("Gesture", "onSingleTapUp");
            return true;
        }

        // Returns false in every case; SWIPE_MAX_OFF_PATH is a 250-pixel limit on the vertical
        // distance between the two fling events.
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            // ざくっと上下へのブレを見て・・・
            try {
                if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

            } catch (Exception e) {
                // nothing
            }

            return false;
        }
    };
    
    // イベント編集画面へ遷移する
    public void startEventEditActivity(EventItem item){
        // Request code BUTTON_EVENT_EDIT makes a saved edit reload the month in onActivityResult.
        // setTouches undoes the setUnTouches done before the detail request.
        Intent intent = new Intent(this, EventEditActivity.class);
        intent.putExtra("data", item);
        startActivityForResult(intent, Config.BUTTON_EVENT_EDIT);
        setTouches();
    }

    /**
     * バックキーイベント定義
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // With the calendar opened from the schedule button, back hides it, shows future events
        // and scrolls to the top; otherwise back finishes the screen. The method returns false for
        // every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(schedule_btn_flg){
                layout.setCalendarDisp(false);
                schedule_btn_flg = false;
                List<EventsListItem> future_list = item.getFutureEvents();
                layout.eventListClear();
                layout.eventListRefresh(future_list);
                layout.getScrollView().scrollTo(0, 0);
            }
            else{
                finish();
            }
        }
        return false;
    }
    // ***************************************************************

    /**
     * 日付タッチ時に詳細イベントを表示してあげよう
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ジェスチャー判定
        if (!mGestureDetector.onTouchEvent(event)){
            return false;
    	}

        // Only the day cells carry BUTTON_CAL_DAYS; touches on the calendar view itself run the
        // detector but match no case here.
        switch(v.getId()){
            case Config.BUTTON_CAL_DAYS:
                // 全日付の選択状態を解除
                for(int i = 0;i < 6;i++){
                    LinearLayout weekLayout = layout.getWeeks(layout.getCurrentPage()).get(i);
                    for(int j = 0;j < 7;j++){
                        LinearLayout dayLayout = (LinearLayout) weekLayout.getChildAt(j);
                        dayLayout.setSelected(false);
                    }
                }

                LinearLayout dayLayout = (LinearLayout) v;
                TextView dayView = (TextView) dayLayout.getChildAt(0);
                // A blank cell has no day; tapping it removes the selection and shows the future
                // events again.
                if(dayView.getText().toString().length() > 0) {
                    dayLayout.setSelected(true);
                    // A padding cell's id (-1 or 1) moves to the month it belongs to.
                    Calendar select_cal = getCurrentCal();
                    // For year Y, displayed month 4, a cell with id 1 and text "3" gives month 5
                    // and the string "Y-5-3"; getCurrentCal starts at day 1, so adding a month
                    // never spills into the month after.
                    select_cal.add(Calendar.MONTH, dayView.getId());
                    String year = Integer.toString(select_cal.get(Calendar.YEAR));
                    String month = Integer.toString(select_cal.get(Calendar.MONTH) + 1);
                    String select_day = year + "-" + month + "-" + dayView.getText().toString();
                    Date select_date = tools.convertString2Date(select_day);

                    // 日付から対象リストを取得
                    ArrayList<EventsListItem> list = getEvents(select_date);

                    // リストを入れ替える
                    layout.eventListClear();
                    layout.eventListRefresh(list);

                    // 対象リストが存在しなかったら新規追加、一つの場合は中身の表示
                    // 複数の場合はリストから選んでもらう
                    if(list.size() <= 0){
                        // No event on that day opens the add screen; the month comes from the
                        // neighbouring page when the cell belongs to the next (id > 0) or previous
                        // (id < 0) month.
                        Intent intent = new Intent(this, EventAddActivity.class);
                        intent.putExtra("year", select_cal.get(Calendar.YEAR));
                        if(dayView.getId() > 0){
                            intent.putExtra("month", layout.getDispMonth(layout.getCurrentPage() + 1));
                        }
                        else if(dayView.getId() < 0){
                            intent.putExtra("month", layout.getDispMonth(layout.getCurrentPage() - 1));
                        }
                        else{
                            intent.putExtra("month", layout.getDispMonth(layout.getCurrentPage()));
                        }
                        intent.putExtra("day", Integer.parseInt(dayView.getText().toString()));
                        startActivityForResult(intent, Config.BUTTON_EVENT_ADD);
                    }
                    else if(list.size() == 1){
                        // Exactly one event loads its details at once; with two or more, only the
                        // list above is shown so the user picks one.
                        EventsListItem item = list.get(0);
                        setUnTouches();
                        GetEventAsyncTask task = new GetEventAsyncTask(this, context, Integer.parseInt(item.getEventId()), item.getDate());
                        task.execute("Param1");
                    }

                }
                else{
                    dayLayout.setSelected(false);
                    // 未来のイベントリスト
                    List<EventsListItem> future_list = item.getFutureEvents();

                    layout.eventListClear();
                    layout.eventListRefresh(future_list);
                }
                break;
        }

        // Returns true for any tap that reached the switch, including taps on views that match no
        // case.
        return true;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		// Work runs once per swipe, when the pager starts settling on a page: plus_num resets to 0
		// and the new month's events are requested with the other controls disabled, while both
		// month buttons come back on at once.
		if(state == ViewPager.SCROLL_STATE_SETTLING){
	        int cnt = layout.getViewPager().getCurrentItem();
	        Calendar cal = getCurrentCal();
	        Calendar next = Calendar.getInstance();
	        next.setTime(cal.getTime());
	        next.add(Calendar.MONTH, 1);
	        Calendar prev = Calendar.getInstance();
	        prev.setTime(cal.getTime());
	        prev.add(Calendar.MONTH, -1);
	        plus_num = 0;
	        setUnTouches();
	        loadCalendars();
	        layout.getPrevMonthBtn().setEnabled(true);
	        layout.getNextMonthBtn().setEnabled(true);
		}
	}
	
	/**
	 * スクロールポジションセット
	 */
	public void setScrollPos(){
		// Scrolls the screen's scroll view back to the top.
		layout.getScrollView().scrollTo(0, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	/**
	 * 表示中の年月のイベントを読み込む
	 */
	private void loadCalendars(){
		// getCurrentCal holds a 0-based month, so 1 is added back before the year and month are
		// passed to GetEventsAsyncTask.
		Calendar cal = getCurrentCal();
        new GetEventsAsyncTask(TopActivity.this, context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true).execute("Param1");
	}
	
	/**
	 * 表示中の年月の1日を示すCalendarを取得する
	 */
	private Calendar getCurrentCal(){
        // Builds the first day of the month shown on the current page, with the minute, second and
        // millisecond fields set to 0.
        Calendar cal = Calendar.getInstance();
        int year = layout.getDispYear(layout.getCurrentPage());
        int month = layout.getDispMonth(layout.getCurrentPage());
        cal.set(Calendar.YEAR, year);
        // getDispMonth is 1-based and Calendar.MONTH 0-based; loadCalendars and onActivityResult
        // add the 1 back for GetEventsAsyncTask.
        cal.set(Calendar.MONTH, month - 1);
        // Day 1 keeps add(Calendar.MONTH, ±1) in onTouch exact; starting from day 31 it could roll
        // into the month after the intended one.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
