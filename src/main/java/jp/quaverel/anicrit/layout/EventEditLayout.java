/*
 * Builds the event-edit screen in code and moves event data in and out of it. The constructor
 * assembles a header with back, delete and confirm buttons over a scroll view of labelled rows:
 * plan, place, date, time range, alert toggle, icon choice, alert day, repeat, repeat end date,
 * alert time, and a photo beside a comment box. setData fills those widgets from an EventItem,
 * mapping its codes onto spinner positions, radio ids and row visibility. The getters hand the
 * widgets or their current text to the caller. Tap handling for the date, time and image views is
 * left to the code that receives them through the getters.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.SpinnerArrayAdapter;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

public class EventEditLayout extends LinearLayout {

	/**
	 * Shorthand for the two LayoutParams size constants used throughout the constructor.
	 */
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Shared helper; the constructor gives it the Context first, and every dp-based size comes
	 * from its d2p method.
	 */
	private Tools tools = Tools.getInstance();

	private Button back_btn;
	private Button delete_btn;
	private Button entry_btn;
	private EditText plan_text;
	private TextView alert_notice_time;
	private EditText comment;
	private TextView time_fr_text;
	private TextView time_to_text;
	private TextView date_text;
	private EditText place_text;
	private ImageView image;
	private ToggleButton alert_btn;
	private RadioGroup select_event_icons;
	private Spinner alert_notice_date;
	private Spinner repeat;
	private TextView repeat_end_date_text;

	/**
	 * Kept as a field so setRepeatEndDateTextVisible can show or hide the whole repeat-end row
	 * after construction.
	 */
	private LinearLayout repeat_end_date_box;

	/**
	 * Adapter for the alert-day spinner, kept so getAlertDayAdapter can return it.
	 */
	private SpinnerArrayAdapter sp_adapter;

	/**
	 * Divider under the repeat-end row, held as a field so it is hidden and shown together with
	 * that row.
	 */
	private LinearLayout border9_2;

	/**
	 * Height in pixels of each single-line form row; the constructor replaces this starting value
	 * with d2p(36) before any row is built, so every row is 36dp high.
	 */
	private int VERTICAL_LINE = 65;

	/**
	 * イベント編集画面のレイアウトを作成
	 * 
	 * @param context
	 * @param p
	 */
	public EventEditLayout(Context context, Point p) {
		// Set the Context first, ahead of every d2p call below.
		super(context);

		// Contextのセット
		tools.setContext(context);

		// DPからピクセルを取得
		VERTICAL_LINE = tools.d2p(36);

		// The root stacks the header above the scroll view vertically and fills its parent in both
		// directions.
		setOrientation(LinearLayout.VERTICAL);
		// 全体のレイアウトを作成
		setLayoutParams(new LinearLayout.LayoutParams(MP, MP));

		// ヘッダー
		Header header = new Header(context, "イベント編集", 2, 2, 2, p);
		// 戻るボタン設定
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		// Each header button gets a Config id so code holding the view can tell it apart by id.
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);
		// 右ボタン設定(削除ボタン)
		delete_btn = new Button(context);
		delete_btn.setBackgroundResource(R.drawable.photo_detail_delete_btn);
		LinearLayout.LayoutParams delete_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		delete_btn_lp.setMargins(0, 0, tools.d2p(10), 0);
		delete_btn.setLayoutParams(delete_btn_lp);
		delete_btn.setId(Config.BUTTON_EVENT_DELETE);
		// Both the delete and confirm buttons go to the header's right side, delete first then
		// confirm; how Header places two right buttons is decided inside Header.
		header.setRightBtn(delete_btn);
		// 右ボタン設定(決定ボタン)
		entry_btn = new Button(context);
		entry_btn.setBackgroundResource(R.drawable.entry_btn);
		LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		entry_btn_lp.setMargins(0, 0, 0, 0);
		entry_btn.setLayoutParams(entry_btn_lp);
		entry_btn.setId(Config.BUTTON_EVENT_EDIT);
		header.setRightBtn(entry_btn);
		addView(header);

		// メインのスクロールビュー
		ScrollView scrollView = new ScrollView(context);
		FrameLayout.LayoutParams sclv_kong = new FrameLayout.LayoutParams(MP,
				MP);
		scrollView.setLayoutParams(sclv_kong);
		// Fill-viewport stretches main_box to at least the screen height when the form is shorter,
		// and keep-screen-on holds the display awake while this view is shown.
		scrollView.setFillViewport(true);
		scrollView.setKeepScreenOn(true);

		// メインボックス
		LinearLayout main_box = new LinearLayout(context);
		LinearLayout.LayoutParams mainX_box_lp = new LinearLayout.LayoutParams(
				MP, MP);
		main_box.setLayoutParams(mainX_box_lp);
		main_box.setOrientation(LinearLayout.VERTICAL);

		// 境界線0
		LinearLayout border0 = new LinearLayout(context);
		LinearLayout.LayoutParams border0_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border0_lp.setMargins(tools.d2p(5), 0, tools.d2p(5), tools.d2p(4));
		border0.setLayoutParams(border0_lp);
		// This first divider is transparent, so it only adds top spacing, unlike the gray dividers
		// between the later rows.
		border0.setBackgroundColor(Color.TRANSPARENT);
		main_box.addView(border0);

		//
		// 予定リスト部分

		// 予定ボックス
		LinearLayout plan_box = new LinearLayout(context);
		plan_box.setOrientation(LinearLayout.HORIZONTAL);
		plan_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams plan_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		// This top margin is a raw pixel value, not passed through d2p like the other margins.
		plan_box_lp.setMargins(0, 5, 0, 0);
		plan_box.setLayoutParams(plan_box_lp);

		// 予定タイトル
		TextView plan_title = new TextView(context);
		plan_title.setText("予定");
		// Every row label is 70dp wide with a 10dp left margin, so all input fields start at the
		// same horizontal position.
		LinearLayout.LayoutParams plan_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		plan_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		plan_title.setLayoutParams(plan_title_lp);
		plan_box.addView(plan_title);

		// 予定入力
		plan_text = new EditText(context);
		// The input takes the rest of the row's width and its full VERTICAL_LINE height.
		LinearLayout.LayoutParams plan_text_lp = new LinearLayout.LayoutParams(
				MP, MP);
		plan_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		plan_text.setLayoutParams(plan_text_lp);
		plan_text.setInputType(InputType.TYPE_CLASS_TEXT);
		plan_text.setTextSize(12);
		plan_text.setBackgroundResource(R.drawable.round_corner);
		plan_box.addView(plan_text);
		main_box.addView(plan_box);

		// 境界線1
		LinearLayout border1 = new LinearLayout(context);
		LinearLayout.LayoutParams border1_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border1_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border1.setLayoutParams(border1_lp);
		border1.setBackgroundColor(Color.GRAY);
		main_box.addView(border1);

		//
		// 場所リスト部分

		// 場所ボックス
		LinearLayout place_box = new LinearLayout(context);
		place_box.setOrientation(LinearLayout.HORIZONTAL);
		place_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams place_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		place_box.setLayoutParams(place_box_lp);

		// 場所タイトル
		TextView place_title = new TextView(context);
		place_title.setText("場所");
		LinearLayout.LayoutParams place_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		place_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		place_title.setLayoutParams(place_title_lp);
		place_box.addView(place_title);

		// 場所入力
		place_text = new EditText(context);
		LinearLayout.LayoutParams place_text_lp = new LinearLayout.LayoutParams(
				MP, MP);
		place_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		place_text.setLayoutParams(place_text_lp);
		place_text.setInputType(InputType.TYPE_CLASS_TEXT);
		place_text.setTextSize(12);
		place_text.setBackgroundResource(R.drawable.round_corner);
		place_box.addView(place_text);
		main_box.addView(place_box);

		// 境界線2
		LinearLayout border2 = new LinearLayout(context);
		LinearLayout.LayoutParams border2_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border2_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border2.setLayoutParams(border2_lp);
		border2.setBackgroundColor(Color.GRAY);
		main_box.addView(border2);

		//
		// 日付欄

		// 日付ボックス
		LinearLayout date_box = new LinearLayout(context);
		date_box.setOrientation(LinearLayout.HORIZONTAL);
		date_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams date_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		date_box.setLayoutParams(date_box_lp);

		// 日付タイトル
		TextView date_title = new TextView(context);
		date_title.setText("日付");
		LinearLayout.LayoutParams date_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		date_title.setLayoutParams(date_title_lp);
		date_box.addView(date_title);

		// 日付入力
		date_text = new TextView(context);
		LinearLayout.LayoutParams date_text_lp = new LinearLayout.LayoutParams(
				MP, MP);
		date_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		date_text.setLayoutParams(date_text_lp);
		date_text.setPadding(tools.d2p(10), 0, 0, 0);
		date_text.setTextSize(12);
		date_text.setId(Config.BUTTON_EVENT_DATE_TEXT);
		date_text.setGravity(Gravity.CENTER_VERTICAL);
		// Clickable and focusable make the text view tappable like a button; the id set above
		// identifies it to a click handler.
		date_text.setClickable(true);
		date_text.setFocusable(true);
		date_text.setDuplicateParentStateEnabled(true);
		date_text.setBackgroundResource(R.drawable.round_corner);
		date_box.addView(date_text);
		main_box.addView(date_box);

		// 境界線3
		LinearLayout border3 = new LinearLayout(context);
		LinearLayout.LayoutParams border3_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border3_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border3.setLayoutParams(border3_lp);
		border3.setBackgroundColor(Color.GRAY);
		main_box.addView(border3);

		//
		// 時刻

		// 時刻ボックス
		LinearLayout time_box = new LinearLayout(context);
		time_box.setOrientation(LinearLayout.HORIZONTAL);
		time_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams time_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		time_box.setLayoutParams(time_box_lp);

		// 時刻タイトル
		TextView time_title = new TextView(context);
		time_title.setText("時刻");
		LinearLayout.LayoutParams time_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		time_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		time_title.setLayoutParams(time_title_lp);
		time_box.addView(time_title);

		// 時刻(開始)入力
		time_fr_text = new TextView(context);
		LinearLayout.LayoutParams time_fr_text_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), MP);
		time_fr_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		time_fr_text.setLayoutParams(time_fr_text_lp);
		time_fr_text.setPadding(tools.d2p(10), 0, 0, 0);
		time_fr_text.setTextSize(12);
		time_fr_text.setId(Config.BUTTON_EVENT_TIME_FR_TEXT);
		time_fr_text.setGravity(Gravity.CENTER_VERTICAL);
		time_fr_text.setClickable(true);
		time_fr_text.setFocusable(true);
		time_fr_text.setDuplicateParentStateEnabled(true);
		time_fr_text.setBackgroundResource(R.drawable.round_corner);
		time_box.addView(time_fr_text);

		// (～)表示
		TextView time_connect_text = new TextView(context);
		time_connect_text.setText("～");
		LinearLayout.LayoutParams time_connect_text_lp = new LayoutParams(
				tools.d2p(30), WC);
		time_connect_text_lp.setMargins(tools.d2p(10), tools.d2p((float) 1), 0,
				0);
		time_connect_text.setLayoutParams(time_connect_text_lp);
		time_box.addView(time_connect_text);

		// 時刻(終了)入力
		time_to_text = new TextView(context);
		LinearLayout.LayoutParams time_to_text_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), MP);
		time_to_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		time_to_text.setLayoutParams(time_to_text_lp);
		time_to_text.setPadding(tools.d2p(10), 0, 0, 0);
		time_to_text.setTextSize(12);
		time_to_text.setId(Config.BUTTON_EVENT_TIME_TO_TEXT);
		time_to_text.setGravity(Gravity.CENTER_VERTICAL);
		time_to_text.setClickable(true);
		time_to_text.setFocusable(true);
		time_to_text.setDuplicateParentStateEnabled(true);
		time_to_text.setBackgroundResource(R.drawable.round_corner);
		time_box.addView(time_to_text);

		// 終日ボタン
		Button allday_btn = new Button(context);
		LinearLayout.LayoutParams allday_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), MP);
		allday_btn_lp.setMargins(0, 0, 0, 0);
		allday_btn.setLayoutParams(allday_btn_lp);
		allday_btn.setId(Config.BUTTON_ALLDAY);
		allday_btn.setText("終日");
		allday_btn.setTextColor(context.getResources().getColor(R.color.gray));
		allday_btn.setBackgroundResource(R.drawable.allday_btn);
		allday_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// All-day writes "00:00" into both the end and the start time fields; it changes only
		// their text and sets no separate flag.
		allday_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 終了時刻を"00:00"に
				time_to_text.setText("00:00");

				// 開始時刻を"00:00"にする
				time_fr_text.setText("00:00");
			}
		});
		time_box.addView(allday_btn);
		main_box.addView(time_box);

		// 境界線4
		LinearLayout border4 = new LinearLayout(context);
		LinearLayout.LayoutParams border4_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border4_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border4.setLayoutParams(border4_lp);
		border4.setBackgroundColor(Color.GRAY);
		main_box.addView(border4);

		//
		// アラート設定部分

		// アラートボックス
		LinearLayout alert_box = new LinearLayout(context);
		alert_box.setOrientation(LinearLayout.HORIZONTAL);
		alert_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams alert_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		alert_box.setLayoutParams(alert_box_lp);

		// アラートタイトル
		TextView alert_title = new TextView(context);
		alert_title.setText("アラート");
		LinearLayout.LayoutParams alert_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		alert_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		alert_title.setLayoutParams(alert_title_lp);
		alert_box.addView(alert_title);

		// アラートOn-Offボタン
		alert_btn = new ToggleButton(context);
		alert_btn.setBackgroundResource(R.drawable.toggle_btn);
		LinearLayout.LayoutParams alert_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(54), tools.d2p(20));
		alert_btn_lp.setMargins(tools.d2p(10), 0, 0, 0);
		alert_btn.setLayoutParams(alert_btn_lp);
		// Empty on and off labels leave only the toggle_btn background to show the state.
		alert_btn.setTextOn("");
		alert_btn.setTextOff("");
		alert_btn.setChecked(false);
		// Turning the alert off clears the alert time text; turning it on changes nothing.
		// alert_notice_time is created further down this constructor, so this listener works only
		// once construction has finished.
		alert_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					alert_notice_time.setText("");
				}
			}
		});
		alert_box.addView(alert_btn);
		main_box.addView(alert_box);

		// 境界線5
		LinearLayout border5 = new LinearLayout(context);
		LinearLayout.LayoutParams border5_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border5_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border5.setLayoutParams(border5_lp);
		border5.setBackgroundColor(Color.GRAY);
		main_box.addView(border5);

		//
		// アイコン選択部分

		// アイコンセレクトボックス
		LinearLayout select_icon_box = new LinearLayout(context);
		select_icon_box.setOrientation(LinearLayout.HORIZONTAL);
		select_icon_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams select_icon_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		select_icon_box.setLayoutParams(select_icon_box_lp);

		// アイコンタイトル
		TextView select_icon_title = new TextView(context);
		select_icon_title.setText("アイコン");
		LinearLayout.LayoutParams select_icon_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		select_icon_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		select_icon_title.setLayoutParams(alert_title_lp);
		select_icon_box.addView(select_icon_title);

		// アイコンセレクトボタン
		select_event_icons = new RadioGroup(context);

		LinearLayout.LayoutParams select_event_icons_lp = new LinearLayout.LayoutParams(
				WC, WC);
		select_event_icons_lp.setMargins(tools.d2p(10), 0, 0, 0);
		select_event_icons.setLayoutParams(select_event_icons_lp);
		select_event_icons.setOrientation(LinearLayout.HORIZONTAL);
		select_icon_box.addView(select_event_icons);

		// アイコンボタン①
		RadioButton event_icon1 = new RadioButton(context);
		// The drawable replaces the standard radio circle, so the icon image itself shows the
		// choice.
		event_icon1.setButtonDrawable(R.drawable.event_icon1);
		LinearLayout.LayoutParams event_icon1_lp = new LinearLayout.LayoutParams(
				tools.d2p(28), tools.d2p(28));
		event_icon1.setLayoutParams(event_icon1_lp);
		// Ids 1 to 5 are the values setData compares with EventItem.getIcon, and they are what the
		// group reports as its checked id.
		event_icon1.setId(1);
		select_event_icons.addView(event_icon1);

		// アイコンボタン②
		RadioButton event_icon2 = new RadioButton(context);
		event_icon2.setButtonDrawable(R.drawable.event_icon2);
		LinearLayout.LayoutParams event_icon2_lp = new LinearLayout.LayoutParams(
				tools.d2p(28), tools.d2p(28));
		event_icon2.setLayoutParams(event_icon2_lp);
		event_icon2.setId(2);
		select_event_icons.addView(event_icon2);

		// アイコンボタン③
		RadioButton event_icon3 = new RadioButton(context);
		event_icon3.setButtonDrawable(R.drawable.event_icon3);
		LinearLayout.LayoutParams event_icon3_lp = new LinearLayout.LayoutParams(
				tools.d2p(28), tools.d2p(28));
		event_icon3.setLayoutParams(event_icon3_lp);
		event_icon3.setId(3);
		select_event_icons.addView(event_icon3);

		// アイコンボタン④
		RadioButton event_icon4 = new RadioButton(context);
		event_icon4.setButtonDrawable(R.drawable.event_icon4);
		LinearLayout.LayoutParams event_icon4_lp = new LinearLayout.LayoutParams(
				tools.d2p(28), tools.d2p(28));
		event_icon4.setLayoutParams(event_icon4_lp);
		event_icon4.setId(4);
		select_event_icons.addView(event_icon4);

		// アイコンボタン⑤
		RadioButton event_icon5 = new RadioButton(context);
		event_icon5.setButtonDrawable(R.drawable.event_icon5);
		LinearLayout.LayoutParams event_icon5_lp = new LinearLayout.LayoutParams(
				tools.d2p(28), tools.d2p(28));
		event_icon5.setLayoutParams(event_icon5_lp);
		event_icon5.setId(5);
		select_event_icons.addView(event_icon5);
		main_box.addView(select_icon_box);

		// 境界線6
		LinearLayout border6 = new LinearLayout(context);
		LinearLayout.LayoutParams border6_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border6_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border6.setLayoutParams(border6_lp);
		border6.setBackgroundColor(Color.GRAY);
		main_box.addView(border6);

		//
		// アラート通知日時

		// アラート通知日時ボックス
		LinearLayout alert_notice_date_box = new LinearLayout(context);
		alert_notice_date_box.setOrientation(LinearLayout.HORIZONTAL);
		alert_notice_date_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams alert_notice_date_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		alert_notice_date_box.setLayoutParams(alert_notice_date_box_lp);

		// アラート通知日時タイトル
		TextView alert_notice_date_title = new TextView(context);
		alert_notice_date_title.setText("通知日時");
		LinearLayout.LayoutParams alert_notice_date_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		alert_notice_date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		alert_notice_date_title.setLayoutParams(alert_notice_date_title_lp);
		alert_notice_date_box.addView(alert_notice_date_title);

		// アラート通知日時コンボボックス
		alert_notice_date = new Spinner(context);
		alert_notice_date.setBackgroundResource(R.drawable.round_corner);

		// アダプタの作成
		String[] spinarray = { "30日前", "1週間前", "3日前", "1日前", "当日" };
		sp_adapter = new SpinnerArrayAdapter(context,
				R.layout.custom_spinner_item, spinarray);
		// The spinner draws its closed state with custom_spinner_item and its open list with the
		// platform's standard dropdown row.
		sp_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alert_notice_date.setAdapter(sp_adapter);

		LinearLayout.LayoutParams alert_notice_date_lp = new LinearLayout.LayoutParams(
				MP, MP);
		alert_notice_date_lp.setMargins(tools.d2p(2), 0, tools.d2p(10), 0);
		alert_notice_date.setLayoutParams(alert_notice_date_lp);
		alert_notice_date_box.addView(alert_notice_date);
		main_box.addView(alert_notice_date_box);

		// 境界線7
		LinearLayout border7 = new LinearLayout(context);
		LinearLayout.LayoutParams border7_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border7_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border7.setLayoutParams(border7_lp);
		border7.setBackgroundColor(Color.GRAY);
		main_box.addView(border7);

		//
		// 繰り返し部分

		// 繰り返しボックス
		LinearLayout repeat_box = new LinearLayout(context);
		repeat_box.setOrientation(LinearLayout.HORIZONTAL);
		repeat_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams repeat_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		repeat_box.setLayoutParams(repeat_box_lp);

		// 繰り返しタイトル
		TextView repeat_title = new TextView(context);
		repeat_title.setText("繰り返し");
		LinearLayout.LayoutParams repeat_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		repeat_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		repeat_title.setLayoutParams(repeat_title_lp);
		repeat_box.addView(repeat_title);

		// 繰り返しコンボボックス
		repeat = new Spinner(context);
		repeat.setBackgroundResource(R.drawable.round_corner);

		// アダプタの作成
		ArrayAdapter<String> repeat_adapter = new ArrayAdapter<String>(context,
				R.layout.custom_spinner_item);
		repeat_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat_adapter.add("繰り返しなし");
		repeat_adapter.add("毎日");
		repeat_adapter.add("毎週");
		repeat_adapter.add("毎月");
		repeat_adapter.add("毎年");
		repeat.setAdapter(repeat_adapter);

		LinearLayout.LayoutParams repeat_lp = new LinearLayout.LayoutParams(MP,
				MP);
		repeat_lp.setMargins(tools.d2p(2), 0, tools.d2p(10), 0);
		repeat.setLayoutParams(repeat_lp);
		repeat_box.addView(repeat);
		main_box.addView(repeat_box);

		// 境界線9
		LinearLayout border9 = new LinearLayout(context);
		LinearLayout.LayoutParams border9_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border9_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border9.setLayoutParams(border9_lp);
		border9.setBackgroundColor(Color.GRAY);
		main_box.addView(border9);

		//
		// 繰り返し終了日

		// 繰り返し終了ボックス
		repeat_end_date_box = new LinearLayout(context);
		repeat_end_date_box.setOrientation(LinearLayout.HORIZONTAL);
		repeat_end_date_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams repeat_end_date_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		repeat_end_date_box.setLayoutParams(repeat_end_date_box_lp);

		// 繰り返し終了タイトル
		TextView repeat_end_date_title = new TextView(context);
		repeat_end_date_title.setText("終了");
		LinearLayout.LayoutParams repeat_end_date_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		repeat_end_date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		repeat_end_date_title.setLayoutParams(repeat_end_date_title_lp);
		repeat_end_date_box.addView(repeat_end_date_title);

		// 繰り返し終了日入力
		repeat_end_date_text = new TextView(context);
		LinearLayout.LayoutParams repeat_end_date_text_lp = new LinearLayout.LayoutParams(
				MP, MP);
		repeat_end_date_text_lp.setMargins(0, 0, tools.d2p(10), 0);
		repeat_end_date_text.setLayoutParams(date_text_lp);
		repeat_end_date_text.setPadding(tools.d2p(10), 0, 0, 0);
		repeat_end_date_text.setTextSize(12);
		repeat_end_date_text.setId(Config.BUTTON_EVENT_REPEAT_END_DATE_TEXT);
		repeat_end_date_text.setGravity(Gravity.CENTER_VERTICAL);
		repeat_end_date_text.setClickable(true);
		repeat_end_date_text.setFocusable(true);
		repeat_end_date_text.setDuplicateParentStateEnabled(true);
		repeat_end_date_text.setBackgroundResource(R.drawable.round_corner);
		repeat_end_date_box.addView(repeat_end_date_text);
		main_box.addView(repeat_end_date_box);

		// 境界線9_2
		border9_2 = new LinearLayout(context);
		LinearLayout.LayoutParams border9_2_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border9_2_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border9_2.setLayoutParams(border9_2_lp);
		border9_2.setBackgroundColor(Color.GRAY);
		main_box.addView(border9_2);

		//
		// アラート通知時刻部分

		// アラート通知時刻ボックス
		LinearLayout alert_time_box = new LinearLayout(context);
		alert_time_box.setOrientation(LinearLayout.HORIZONTAL);
		alert_time_box.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams alert_time_box_lp = new LinearLayout.LayoutParams(
				MP, VERTICAL_LINE);
		alert_time_box.setLayoutParams(alert_time_box_lp);

		// アラート通知時刻ボックスタイトル
		TextView alert_time_title = new TextView(context);
		alert_time_title.setText("通知時刻");
		LinearLayout.LayoutParams alert_time_title_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), WC);
		alert_time_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		alert_time_title.setLayoutParams(alert_time_title_lp);
		alert_time_box.addView(alert_time_title);

		// アラート通知時刻ボックス入力
		alert_notice_time = new TextView(context);
		LinearLayout.LayoutParams alert_notice_time_lp = new LinearLayout.LayoutParams(
				tools.d2p(70), MP);
		alert_notice_time_lp.setMargins(0, tools.d2p((float) 1), tools.d2p(10),
				0);
		alert_notice_time.setLayoutParams(alert_notice_time_lp);
		alert_notice_time.setPadding(tools.d2p(10), 0, 0, 0);
		alert_notice_time.setTextSize(12);
		alert_notice_time.setId(Config.BUTTON_EVENT_ALERT_NOTICE_TIME);
		alert_notice_time.setGravity(Gravity.CENTER_VERTICAL);
		alert_notice_time.setClickable(true);
		alert_notice_time.setFocusable(true);
		alert_notice_time.setDuplicateParentStateEnabled(true);
		alert_notice_time.setBackgroundResource(R.drawable.round_corner);
		alert_time_box.addView(alert_notice_time);
		main_box.addView(alert_time_box);

		// 境界線8
		LinearLayout border8 = new LinearLayout(context);
		LinearLayout.LayoutParams border8_lp = new LinearLayout.LayoutParams(
				MP, tools.d2p(1));
		border8_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5),
				tools.d2p(5));
		border8.setLayoutParams(border8_lp);
		border8.setBackgroundColor(Color.GRAY);
		main_box.addView(border8);

		//
		// 写真・コメント部分

		// 写真・コメントボックス
		LinearLayout image_comment_box = new LinearLayout(context);
		image_comment_box.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams image_comment_box_lp = new LinearLayout.LayoutParams(
				MP, MP);
		image_comment_box.setLayoutParams(image_comment_box_lp);

		// 写真エリア
		// 写真Box(写真タイトルBoxと写真を格納)
		LinearLayout image_box = new LinearLayout(context);
		image_box.setOrientation(LinearLayout.VERTICAL);
		// With zero width and weight 1 each, image_box and comment_box split the row's width
		// evenly.
		LinearLayout.LayoutParams image_box_lp = new LinearLayout.LayoutParams(0,
				MP);
		image_box_lp.weight = 1;
		image_box.setLayoutParams(image_box_lp);

		// 写真タイトルBox
		LinearLayout image_title_box = new LinearLayout(context);
		image_title_box.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams image_title_box_lp = new LinearLayout.LayoutParams(
				MP, WC);
		image_title_box.setLayoutParams(image_title_box_lp);

		// 写真タイトル
		TextView image_title = new TextView(context);
		image_title.setText("思い出写真");
		LinearLayout.LayoutParams image_title_lp = new LinearLayout.LayoutParams(
				WC, tools.d2p(30));
		image_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
		image_title.setLayoutParams(image_title_lp);
		image_title_box.addView(image_title);

		// 写真アイコン
		ImageView image_icon = new ImageView(context);
		image_icon.setImageResource(R.drawable.image_icon);
		LinearLayout.LayoutParams image_icon_lp = new LinearLayout.LayoutParams(
				tools.d2p(22), tools.d2p(22));
		image_icon_lp.setMargins(tools.d2p(10), 0, 0, 0);
		image_icon.setLayoutParams(image_icon_lp);
		image_title_box.addView(image_icon);
		image_box.addView(image_title_box);

		// 写真
		image = new ImageView(context);
		// The image carries a Config id so a tap on it can be identified, and it shows pho_noimage
		// until setData loads a photo.
		image.setId(Config.BUTTON_SET_IMAGE);
		image.setImageResource(R.drawable.pho_noimage);
		image.setScaleType(ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(
				tools.d2p(142), tools.d2p(142));
		image_lp.setMargins(tools.d2p(10), 0, 0, 0);
		// Inside the vertical image_box this weight lets the photo take any height left below the
		// title, above its 142dp base.
		image_lp.weight = 1;
		image.setLayoutParams(image_lp);
		image_box.addView(image);
		image_comment_box.addView(image_box);

		// コメントエリア
		// コメントBox(コメントタイトルとコメント入力を格納)
		LinearLayout comment_box = new LinearLayout(context);
		comment_box.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams comment_box_lp = new LinearLayout.LayoutParams(
				0, MP);
		comment_box_lp.weight = 1;
		comment_box_lp.setMargins(tools.d2p(5), 0, 0, 0);
		comment_box.setLayoutParams(comment_box_lp);

		// コメントタイトル
		TextView comment_title = new TextView(context);
		comment_title.setText("コメント");
		comment_title.setTextSize(12);
		LinearLayout.LayoutParams comment_title_lp = new LinearLayout.LayoutParams(
				WC, tools.d2p(30));
		comment_title_lp.setMargins(0, 0, 0, 0);
		comment_title.setLayoutParams(comment_title_lp);
		comment_box.addView(comment_title);

		// コメント入力
		comment = new EditText(context);
		LinearLayout.LayoutParams comment_lp = new LinearLayout.LayoutParams(
				tools.d2p(142), tools.d2p(142));
		comment_lp.setMargins(tools.d2p(5), 0, tools.d2p(10), 0);
		comment_lp.weight = 1;
		comment.setLayoutParams(comment_lp);
		// Top-left gravity makes the multi-line comment start in the corner instead of the
		// vertical center.
		comment.setGravity(Gravity.TOP | Gravity.LEFT);
		comment.setBackgroundResource(R.drawable.round_corner);
		comment.setTextSize(12);
		comment_box.addView(comment);

		image_comment_box.addView(comment_box);
		main_box.addView(image_comment_box);

		// 余白
		LinearLayout yohaku = new LinearLayout(context);
		LinearLayout.LayoutParams yohaku_lp = new LinearLayout.LayoutParams(MP,
				tools.d2p(1));
		yohaku_lp
				.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
		yohaku.setLayoutParams(yohaku_lp);
		main_box.addView(yohaku);

		// main_boxをscrollViewに追加
		scrollView.addView(main_box);
		addView(scrollView);
	}

	/**
	 * イベント情報を画面に設定
	 * 
	 * @param context
	 * @param eventItem
	 */
	public void setData(Context context, EventItem eventItem) {
		// Only type "3" lets the plan title be edited; every other type shows it read-only.
		if (eventItem.getType().equals("3")) {
			plan_text.setEnabled(true);
		} else {
			plan_text.setEnabled(false);
		}
		// A title equal to the literal text "null" is shown as empty; a Java null from getTitle
		// would throw here, and the same holds for the place and comment checks.
		if (eventItem.getTitle().equals("null")) {
			plan_text.setText("");
		} else {
			plan_text.setText(eventItem.getTitle());
		}
		if (eventItem.getPlace().equals("null")) {
			place_text.setText("");
		} else {
			place_text.setText(eventItem.getPlace());
		}
		// 日付
		Calendar cal_created = Calendar.getInstance();
		// The stored date string is parsed by convertString2Date and shown again as
		// year-month-day.
		cal_created.setTime(tools.convertString2Date(eventItem.getDate()));
		date_text.setText(DateFormat.format("yyyy-MM-dd", cal_created));
		// 開始時間
		time_fr_text.setText(eventItem.getFromTime());
		// 終了時間
		time_to_text.setText(eventItem.getToTime());
		// アラート
		if (eventItem.getAlert() == 0) {
			// When setChecked changes the state, the toggle's listener runs; turning it off clears
			// alert_notice_time, which is set again from the item a few steps below.
			alert_btn.setChecked(false);
		} else {
			alert_btn.setChecked(true);
		}
		// アイコン
		RadioButton btn;
		// Checks the radio button whose id equals the item's icon, for example icon 3 checks the
		// third button. When no id matches, no button is checked by this loop, and any earlier
		// check in the group stays.
		for (int i = 0; i < select_event_icons.getChildCount(); i++) {
			btn = (RadioButton) select_event_icons.getChildAt(i);

			if (eventItem.getIcon() == btn.getId()) {
				btn.setChecked(true);
				break;
			}
		}
		// アラート通知日(何日前か)
		alert_notice_date.setSelection(4);
		switch (eventItem.getAlertDay()) {
		case 7:
			alert_notice_date.setSelection(1);
			break;
		case 3:
			alert_notice_date.setSelection(2);
			break;
		case 1:
			alert_notice_date.setSelection(3);
			break;
		case 0:
			alert_notice_date.setSelection(4);
			break;
		case 30:
			alert_notice_date.setSelection(0);
			break;
		}
		// 繰り返し
		if (eventItem.getRepeat().equals("n")) {
			repeat.setSelection(0);
			setRepeatEndDateTextVisible(View.GONE);
		} else if (eventItem.getRepeat().equals("d")) {
			repeat.setSelection(1);
			setRepeatEndDateTextVisible(View.VISIBLE);
		} else if (eventItem.getRepeat().equals("w")) {
			repeat.setSelection(2);
			setRepeatEndDateTextVisible(View.VISIBLE);
		} else if (eventItem.getRepeat().equals("m")) {
			repeat.setSelection(3);
			setRepeatEndDateTextVisible(View.VISIBLE);
		} else if (eventItem.getRepeat().equals("y")) {
			repeat.setSelection(4);
			setRepeatEndDateTextVisible(View.VISIBLE);
		} else {
			repeat.setSelection(0);
			setRepeatEndDateTextVisible(View.GONE);
		}
		// 繰り返し終了日
		repeat_end_date_text.setText(eventItem.getRepeatEndDate());
		// アラート通知時刻
		alert_notice_time.setText(eventItem.getAlertTime());
		// 画像
		ImageCache imageCache = ImageCache.getInstance();
		// A photo is loaded only when the image id is not the text "null", not empty and not "0".
		if (!eventItem.getImageId().equals("null")
				&& eventItem.getImageId().length() > 0
				&& !eventItem.getImageId().equals("0")) {
			// A cached bitmap is shown at once; otherwise SetImageAsyncTask fetches it by numeric
			// id into the image view, and a non-numeric id makes parseInt throw
			// NumberFormatException.
			if (imageCache.getImage(eventItem.getImageId()) == null) {
				// 画像を取得
				SetImageAsyncTask task = new SetImageAsyncTask(context,
						Integer.parseInt(eventItem.getImageId()), image, true);
				task.execute("Param1");
			} else {
				image.setImageBitmap(imageCache.getImage(eventItem.getImageId()));
			}
		}
		// コメント
		if (eventItem.getComment().equals("null")) {
			comment.setText("");
		} else {
			comment.setText(eventItem.getComment());
		}
		// 削除ボタン(種別1は削除不可)
		if (Integer.valueOf(eventItem.getType()) == 1) {
			delete_btn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 戻るボタンを取得
	 * 
	 * @return Button 戻るボタン
	 */
	public Button getBackBtn() {
		return back_btn;
	}

	/**
	 * 削除ボタンを取得
	 * 
	 * @return Button 削除ボタン
	 */
	public Button getDeleteBtn() {
		return delete_btn;
	}

	/**
	 * 決定ボタンを取得
	 * 
	 * @return Button 決定ボタン
	 */
	public Button getEntryBtn() {
		return entry_btn;
	}

	/**
	 * 日付テキストを取得
	 * 
	 * @return TextView 日付テキスト
	 */
	public TextView getDateText() {
		return date_text;
	}

	/**
	 * 開始時刻を取得
	 * 
	 * @return TextView 開始時刻
	 */
	public TextView getTimeFromText() {
		return time_fr_text;
	}

	/**
	 * 終了時刻を取得
	 * 
	 * @return TextView 終了時刻
	 */
	public TextView getTimeToText() {
		return time_to_text;
	}

	/**
	 * アラート通知時刻を取得
	 * 
	 * @return TextView アラート通知時刻
	 */
	public TextView getAlertNoticeTime() {
		return alert_notice_time;
	}

	/**
	 * アラート通知日(アダプタ)を取得
	 * 
	 * @return SpinnerArrayAdapter アラート通知日（アダプタ）
	 */
	public SpinnerArrayAdapter getAlertDayAdapter() {
		return sp_adapter;
	}

	/**
	 * 予定テキストを取得
	 * 
	 * @return String 予定テキスト
	 */
	public String getPlanText() {
		// Returns the current field text, even while the field is disabled for types other than
		// "3".
		return plan_text.getText().toString();
	}

	/**
	 * 場所を取得
	 * 
	 * @return String 場所
	 */
	public String getPlaceText() {
		return place_text.getText().toString();
	}

	/**
	 * 日付を取得
	 * 
	 * @return String 日付
	 */
	public String getDate() {
		// Returns whatever the date field shows, in the form setData wrote or whatever the caller
		// has set since.
		return date_text.getText().toString();
	}

	/**
	 * 終了日を取得
	 * 
	 * @return String 終了日
	 */
	public String getRepeatEndDate() {
		return repeat_end_date_text.getText().toString();
	}

	/**
	 * アラートボタンを取得
	 * 
	 * @return ToggleButton アラートボタン
	 */
	public ToggleButton getAlertBtn() {
		return alert_btn;
	}

	/**
	 * アイコン選択ボタンを取得
	 * 
	 * @return RadioGroup アイコン選択ボタン
	 */
	public RadioGroup getSelectEventIcons() {
		return select_event_icons;
	}

	/**
	 * アラート通知日を取得
	 * 
	 * @return Spinner アラート通知日
	 */
	public Spinner getAlertDay() {
		return alert_notice_date;
	}

	/**
	 * 繰り返しを取得
	 * 
	 * @return Spinner 繰り返し
	 */
	public Spinner getRepeat() {
		return repeat;
	}

	/**
	 * 繰り返し終了日を取得
	 * 
	 * @return TextView 繰り返し終了日
	 */
	public TextView getRepeatEndDateText() {
		return repeat_end_date_text;
	}

	/**
	 * コメントを取得
	 * 
	 * @return String コメント
	 */
	public String getCommente() {
		// Returns the comment as typed; it is an empty string when setData found the text "null".
		return comment.getText().toString();
	}

	/**
	 * 写真を取得
	 * 
	 * @return ImageView 写真
	 */
	public ImageView getImage() {
		return image;
	}

	/**
	 * 繰り返し終了日欄の表示状態を設定
	 * 
	 * @param status
	 */
	public void setRepeatEndDateTextVisible(int status) {
		// Applies the same visibility to the repeat-end row and its divider. GONE removes both
		// from the layout, while VISIBLE brings them back.
		repeat_end_date_box.setVisibility(status);
		border9_2.setVisibility(status);
	}
}
