/*
 * Builds, entirely in code, a vertical form for entering an event: a header holding back and entry
 * buttons sits above a scroll view of labeled rows for plan, place, date, time range, alert
 * switch, icon, notice day, repeat, repeat end date, notice time, and a photo plus comment area.
 * The constructor does all the building in one pass and keeps the input widgets in fields. The
 * getters hand those widgets, or their current text, to other code, which can tell the tappable
 * ones apart by the ids taken from Config. Only two listeners are wired here: the all-day button
 * writes "00:00" into both time fields, and switching the alert off clears the notice time. The
 * repeat end date row starts hidden and is shown or hidden, together with the border below it,
 * through setRepeatEndDateTextVisible.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.SpinnerArrayAdapter;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class EventAddLayout extends LinearLayout {
	/**
	 * Short aliases for the two layout size constants, used throughout the constructor to keep the
	 * many LayoutParams calls compact.
	 */
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Height given to every labeled row. The constructor overwrites this initial 65 with
	 * tools.d2p(36) before any row is built, so 65 is never used for a row.
	 */
	private int VERTICAL_LINE = 65;
	/**
	 * Shared Tools instance from Tools.getInstance(); every size in the constructor goes through
	 * its d2p method.
	 */
	private Tools tools;

	private Button back_btn;
	private Button entry_btn;

	private EditText plan_text;
	private EditText place_text;
	private TextView date_text;
	/**
	 * Kept as a field, unlike the other row containers, so that setRepeatEndDateTextVisible can
	 * change its visibility after construction.
	 */
	private LinearLayout repeat_end_date_box;
	private TextView time_fr_text;
	private TextView time_to_text;
	private TextView alert_notice_time;
	private ToggleButton alert_btn;
	private RadioGroup select_event_icons;
	private Spinner alert_notice_date;
	/**
	 * Adapter behind the notice-day spinner. It is kept so getAlertDayAdapter can return it to
	 * other code.
	 */
	private SpinnerArrayAdapter sp_adapter;
	private Spinner repeat;
	private TextView repeat_end_date_text;
	private EditText comment;
	/**
	 * The divider under the repeat end date row. It is a field so it can be shown and hidden
	 * together with repeat_end_date_box.
	 */
	private LinearLayout border9_2;
	private ImageView image;

	/**
	 * Builds the whole screen. window is used only to construct the Header. Every field in this
	 * class is assigned before the constructor returns, so the getters can be called as soon as
	 * the object exists.
	 */
	public EventAddLayout(Context context, Point window){
		super(context);

		tools = Tools.getInstance();
		// The context is handed to the shared Tools before the first d2p call on the next line.
		// Every later size is therefore computed after setContext, and new d2p calls should stay
		// below this line.
		tools.setContext(context);
		VERTICAL_LINE = tools.d2p(36);

		this.setOrientation(VERTICAL);

		// ヘッダーパーツ設置
		Header header = new Header(context, "イベント登録", 2, 2, 2, window);

		// 戻るボタン
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		// Gives the back button the Config id. The same Button object is returned by getBackBtn.
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);

		// 登録ボタン
		entry_btn = new Button(context);
		entry_btn.setBackgroundResource(R.drawable.entry_btn);
		LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		entry_btn.setLayoutParams(entry_btn_lp);
		// The entry button gets its own Config id, so a single click handler can tell it apart
		// from the back button.
		entry_btn.setId(Config.BUTTON_EVENT_ENTRY);
		header.setRightBtn(entry_btn);

		// The header is added to this layout directly, before the scroll view, so it stays fixed
		// at the top while the form below it scrolls.
		this.addView(header);

		// 全体を囲うスクロール
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(MP, MP));
		scrollView.setFillViewport(true); // 縦幅に合わせられる
		scrollView.setKeepScreenOn(true); // 画面を消灯させない


		// The single child of the scroll view. Every row and divider below is stacked vertically
		// inside it.
		LinearLayout main_box = new LinearLayout(context);
		LinearLayout.LayoutParams main_box_lp = new LinearLayout.LayoutParams(MP, MP);
		main_box.setLayoutParams(main_box_lp);
		main_box.setOrientation(VERTICAL);

			// A 1-high transparent spacer. It adds only its margins as space above the first row,
			// unlike the gray dividers between the later rows.
			LinearLayout border0 = new LinearLayout(context);
			LinearLayout.LayoutParams border0_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border0_lp.setMargins(tools.d2p(5), 0, tools.d2p(5), tools.d2p(4));
			border0.setLayoutParams(border0_lp);
			border0.setBackgroundColor(Color.TRANSPARENT);

			main_box.addView(border0);

			// Every labeled row below follows this pattern: a horizontal box VERTICAL_LINE high,
			// centered vertically, holding a title d2p(70) wide with a d2p(10) left margin, then
			// the input.
			LinearLayout plan_box = new LinearLayout(context);
			plan_box.setOrientation(HORIZONTAL);
			plan_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams plan_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			// The 5 on top is a raw value that is not passed through d2p, unlike the margins on
			// the other rows.
			plan_box_lp.setMargins(0, 5, 0, 0);
			plan_box.setLayoutParams(plan_box_lp);

				// 予定タイトル
				TextView plan_title = new TextView(context);
				plan_title.setText("予定");
				LinearLayout.LayoutParams plan_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				plan_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				plan_title.setLayoutParams(plan_title_lp);

				plan_box.addView(plan_title);

				// 予定テキストボックス
				plan_text = new EditText(context);
				// MATCH_PARENT inside the horizontal row makes the field take the width left over
				// after the title. The d2p(10) right margin keeps it off the screen edge.
				LinearLayout.LayoutParams plan_text_lp = new LinearLayout.LayoutParams(MP, MP);
				plan_text_lp.setMargins(0, 0, tools.d2p(10), 0);
				plan_text.setLayoutParams(plan_text_lp);
				plan_text.setInputType(InputType.TYPE_CLASS_TEXT);
				plan_text.setTextSize(12);
				plan_text.setBackgroundResource(R.drawable.round_corner);

				plan_box.addView(plan_text);

			main_box.addView(plan_box);

			// A gray divider, 1 high with d2p(5) margins on every side. The same block is repeated
			// between each pair of rows.
			LinearLayout border1 = new LinearLayout(context);
			LinearLayout.LayoutParams border1_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border1_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border1.setLayoutParams(border1_lp);
			border1.setBackgroundColor(Color.GRAY);

			main_box.addView(border1);

			LinearLayout place_box = new LinearLayout(context);
			place_box.setOrientation(HORIZONTAL);
			place_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams place_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			place_box.setLayoutParams(place_box_lp);

				// 場所タイトル
				TextView place_title = new TextView(context);
				place_title.setText("場所");
				LinearLayout.LayoutParams place_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				place_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				place_title.setLayoutParams(place_title_lp);

				place_box.addView(place_title);

				// 場所テキストボックス
				place_text = new EditText(context);
				LinearLayout.LayoutParams place_text_lp = new LinearLayout.LayoutParams(MP, MP);
				place_text_lp.setMargins(0, 0, tools.d2p(10), 0);
				place_text.setLayoutParams(place_text_lp);
				place_text.setInputType(InputType.TYPE_CLASS_TEXT);
				place_text.setTextSize(12);
				place_text.setBackgroundResource(R.drawable.round_corner);

				place_box.addView(place_text);

			main_box.addView(place_box);

			LinearLayout border2 = new LinearLayout(context);
			LinearLayout.LayoutParams border2_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border2_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border2.setLayoutParams(border2_lp);
			border2.setBackgroundColor(Color.GRAY);

			main_box.addView(border2);

			LinearLayout date_box = new LinearLayout(context);
			date_box.setOrientation(HORIZONTAL);
			date_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams date_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			date_box.setLayoutParams(date_box_lp);

				// 日付タイトル
				TextView date_title = new TextView(context);
				date_title.setText("日付");
				LinearLayout.LayoutParams date_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				date_title.setLayoutParams(date_title_lp);

				date_box.addView(date_title);

				// 日付指定テキストボックス
				date_text = new TextView(context);
				LinearLayout.LayoutParams date_text_lp = new LinearLayout.LayoutParams(MP, MP);
				date_text_lp.setMargins(0, 0, tools.d2p(10), 0);
				date_text.setLayoutParams(date_text_lp);
				date_text.setPadding(tools.d2p(10), 0, 0, 0);
				date_text.setTextSize(12);
				date_text.setId(Config.BUTTON_EVENT_DATE_TEXT);
				date_text.setGravity(Gravity.CENTER_VERTICAL);
				date_text.setClickable(true);
				date_text.setFocusable(true);
				// The view takes its drawable state from its parent row (for example pressed or
				// focused), so its round_corner background follows the row's state.
				date_text.setDuplicateParentStateEnabled(true);
				date_text.setBackgroundResource(R.drawable.round_corner);

				date_box.addView(date_text);

			main_box.addView(date_box);

			LinearLayout border3 = new LinearLayout(context);
			LinearLayout.LayoutParams border3_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border3_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border3.setLayoutParams(border3_lp);
			border3.setBackgroundColor(Color.GRAY);

			main_box.addView(border3);

			LinearLayout time_box = new LinearLayout(context);
			time_box.setOrientation(HORIZONTAL);
			time_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams time_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			time_box.setLayoutParams(time_box_lp);

				// 時刻タイトル
				TextView time_title = new TextView(context);
				time_title.setText("時刻");
				LinearLayout.LayoutParams time_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				time_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				time_title.setLayoutParams(time_title_lp);

				time_box.addView(time_title);

				// 時刻 開始テキストボックス
				time_fr_text = new TextView(context);
				// The start time field is a fixed d2p(70) wide instead of MATCH_PARENT, because
				// this row must also fit the "～" separator, the end time field and the all-day
				// button.
				LinearLayout.LayoutParams time_fr_text_lp = new LinearLayout.LayoutParams(tools.d2p(70), MP);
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

				// 開始と終了の区切り
				TextView time_connect_text = new TextView(context);
				time_connect_text.setText("～");
				LinearLayout.LayoutParams time_connect_text_lp = new LinearLayout.LayoutParams(tools.d2p(30), WC);
				time_connect_text_lp.setMargins(tools.d2p(10), tools.d2p(1), 0, 0);
				time_connect_text.setLayoutParams(time_connect_text_lp);

				time_box.addView(time_connect_text);

				// 時刻 終了テキストボックス
				time_to_text = new TextView(context);
				LinearLayout.LayoutParams time_to_text_lp = new LinearLayout.LayoutParams(tools.d2p(70), MP);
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
				LinearLayout.LayoutParams allday_btn_lp = new LinearLayout.LayoutParams(tools.d2p(70), MP);
				allday_btn_lp.setMargins(0, 0, 0, 0);
				allday_btn.setLayoutParams(allday_btn_lp);
				allday_btn.setId(Config.BUTTON_ALLDAY);
				allday_btn.setText("終日");
				allday_btn.setTextColor(context.getResources().getColor(R.color.gray));
				allday_btn.setBackgroundResource(R.drawable.allday_btn);
				allday_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				// Tapping "終日" (all day) sets both the start and end fields to "00:00". After a
				// tap, getTimeFromText().getText() and getTimeToText().getText() both give
				// "00:00". The date field is left unchanged.
				allday_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						time_to_text.setText("00:00");
						time_fr_text.setText("00:00");
					}
				});

				time_box.addView(allday_btn);

			main_box.addView(time_box);

			LinearLayout border4 = new LinearLayout(context);
			LinearLayout.LayoutParams border4_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border4_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border4.setLayoutParams(border4_lp);
			border4.setBackgroundColor(Color.GRAY);

			main_box.addView(border4);

			LinearLayout alert_box = new LinearLayout(context);
			alert_box.setOrientation(HORIZONTAL);
			alert_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams alert_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			alert_box.setLayoutParams(alert_box_lp);

				// アラートタイトル
				TextView alert_title = new TextView(context);
				alert_title.setText("アラート");
				LinearLayout.LayoutParams alert_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				alert_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				alert_title.setLayoutParams(alert_title_lp);

				alert_box.addView(alert_title);

				// アラートON/OFFボタン
				alert_btn = new ToggleButton(context);
				// The ON and OFF texts are blank, so only the toggle_btn drawable shows the state.
				alert_btn.setBackgroundResource(R.drawable.toggle_btn);
				LinearLayout.LayoutParams alert_btn_lp = new LinearLayout.LayoutParams(tools.d2p(54), tools.d2p(20));
				alert_btn_lp.setMargins(tools.d2p(10), 0, 0, 0);
				alert_btn.setLayoutParams(alert_btn_lp);
				alert_btn.setTextOn("");
				alert_btn.setTextOff("");
				// The alert starts checked. Because setChecked runs before the listener is
				// attached, no change callback fires for this initial state.
				alert_btn.setChecked(true);
				alert_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The listener acts only when the alert is switched off, clearing the
						// notice time text. It reads the alert_notice_time field only when the
						// alert is switched, and by then the constructor has assigned that field
						// further down. Switching the alert back on leaves the text empty.
						if (isChecked != true) {
							alert_notice_time.setText("");
						}
					}
				});

				alert_box.addView(alert_btn);

			main_box.addView(alert_box);

			LinearLayout border5 = new LinearLayout(context);
			LinearLayout.LayoutParams border5_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border5_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border5.setLayoutParams(border5_lp);
			border5.setBackgroundColor(Color.GRAY);

			main_box.addView(border5);

			LinearLayout select_icon_box = new LinearLayout(context);
			select_icon_box.setOrientation(HORIZONTAL);
			select_icon_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams select_icon_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			select_icon_box.setLayoutParams(select_icon_box_lp);

				// アイコンタイトル
				TextView select_icon_title = new TextView(context);
				select_icon_title.setText("アイコン");
				LinearLayout.LayoutParams select_icon_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				select_icon_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				select_icon_title.setLayoutParams(alert_title_lp);

				select_icon_box.addView(select_icon_title);

				// アイコン
				select_event_icons = new RadioGroup(context);
				LinearLayout.LayoutParams select_event_icons_lp = new LinearLayout.LayoutParams(WC, WC);
				select_event_icons_lp.setMargins(tools.d2p(10), 0, 0, 0);
				select_event_icons.setLayoutParams(select_event_icons_lp);
				select_event_icons.setOrientation(RadioGroup.HORIZONTAL);

				select_icon_box.addView(select_event_icons);

					RadioButton event_icon1 = new RadioButton(context);
					event_icon1.setButtonDrawable(R.drawable.event_icon1);
					LinearLayout.LayoutParams event_icon1_lp = new LinearLayout.LayoutParams(tools.d2p(28), tools.d2p(28));
					event_icon1.setLayoutParams(event_icon1_lp);
					// An explicit id of 1. The RadioGroup reports the checked button by this id,
					// so the five icon ids must stay distinct. They are 1 to 5 in the order the
					// icons appear.
					event_icon1.setId(1);

					select_event_icons.addView(event_icon1);

					RadioButton event_icon2 = new RadioButton(context);
					event_icon2.setButtonDrawable(R.drawable.event_icon2);
					LinearLayout.LayoutParams event_icon2_lp = new LinearLayout.LayoutParams(tools.d2p(28), tools.d2p(28));
					event_icon2.setLayoutParams(event_icon2_lp);
					event_icon2.setId(2);

					select_event_icons.addView(event_icon2);

					RadioButton event_icon3 = new RadioButton(context);
					event_icon3.setButtonDrawable(R.drawable.event_icon3);
					LinearLayout.LayoutParams event_icon3_lp = new LinearLayout.LayoutParams(tools.d2p(28), tools.d2p(28));
					event_icon3.setLayoutParams(event_icon3_lp);
					event_icon3.setId(3);

					select_event_icons.addView(event_icon3);

					RadioButton event_icon4 = new RadioButton(context);
					event_icon4.setButtonDrawable(R.drawable.event_icon4);
					LinearLayout.LayoutParams event_icon4_lp = new LinearLayout.LayoutParams(tools.d2p(28), tools.d2p(28));
					event_icon4.setLayoutParams(event_icon4_lp);
					event_icon4.setId(4);

					select_event_icons.addView(event_icon4);

					RadioButton event_icon5 = new RadioButton(context);
					event_icon5.setButtonDrawable(R.drawable.event_icon5);
					LinearLayout.LayoutParams event_icon5_lp = new LinearLayout.LayoutParams(tools.d2p(28), tools.d2p(28));
					event_icon5.setLayoutParams(event_icon5_lp);
					event_icon5.setId(5);

					select_event_icons.addView(event_icon5);

			main_box.addView(select_icon_box);

			LinearLayout border6 = new LinearLayout(context);
			LinearLayout.LayoutParams border6_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border6_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border6.setLayoutParams(border6_lp);
			border6.setBackgroundColor(Color.GRAY);

			main_box.addView(border6);

			LinearLayout alert_notice_date_box = new LinearLayout(context);
			alert_notice_date_box.setOrientation(HORIZONTAL);
			alert_notice_date_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams alert_notice_date_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			alert_notice_date_box.setLayoutParams(alert_notice_date_box_lp);

				// 日程タイトル
				TextView alert_notice_date_title = new TextView(context);
				alert_notice_date_title.setText("通知日時");
				LinearLayout.LayoutParams alert_notice_date_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				alert_notice_date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				alert_notice_date_title.setLayoutParams(alert_notice_date_title_lp);

				alert_notice_date_box.addView(alert_notice_date_title);

				// 日程プルダウン
				alert_notice_date = new Spinner(context);
				alert_notice_date.setBackgroundResource(R.drawable.round_corner);

				// The notice-day choices, in spinner positions 0 to 4: 30 days before, 1 week
				// before, 3 days before, 1 day before, and the same day.
				String items[] = {"30日前","1週間前","3日前","1日前","当日"};
				sp_adapter = new SpinnerArrayAdapter(context, R.layout.custom_spinner_item, items);
				sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				alert_notice_date.setAdapter(sp_adapter);

				LinearLayout.LayoutParams alert_notice_date_lp = new LinearLayout.LayoutParams(MP, MP);
				alert_notice_date_lp.setMargins(tools.d2p(2), 0, tools.d2p(10), 0);
				alert_notice_date.setLayoutParams(alert_notice_date_lp);
				// Position 4 is the last item, "当日" (the same day), so that is the default notice
				// day. The index refers to the adapter's items, which is why it is set after
				// setAdapter.
				alert_notice_date.setSelection(4);

				alert_notice_date_box.addView(alert_notice_date);

			main_box.addView(alert_notice_date_box);

			LinearLayout border7 = new LinearLayout(context);
			LinearLayout.LayoutParams border7_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border7_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border7.setLayoutParams(border7_lp);
			border7.setBackgroundColor(Color.GRAY);

			main_box.addView(border7);

			LinearLayout repeat_box = new LinearLayout(context);
			repeat_box.setOrientation(HORIZONTAL);
			repeat_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams repeat_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			repeat_box.setLayoutParams(repeat_box_lp);

				// 繰り返しタイトル
				TextView repeat_title = new TextView(context);
				repeat_title.setText("繰り返し");
				LinearLayout.LayoutParams repeat_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				repeat_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				repeat_title.setLayoutParams(repeat_title_lp);

				repeat_box.addView(repeat_title);

				// 繰り返しプルダウン
				repeat = new Spinner(context);
				repeat.setBackgroundResource(R.drawable.round_corner);

					// The repeat adapter starts empty and is filled by add. Positions come out as
					// 0 no repeat, 1 daily, 2 weekly, 3 monthly, 4 yearly. Nothing sets a
					// selection, so position 0 is the default.
					ArrayAdapter<String> repeat_adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner_item);
					repeat_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					repeat_adapter.add("繰り返しなし");
					repeat_adapter.add("毎日");
					repeat_adapter.add("毎週");
					repeat_adapter.add("毎月");
					repeat_adapter.add("毎年");
					repeat.setAdapter(repeat_adapter);

				LinearLayout.LayoutParams repeat_lp = new LinearLayout.LayoutParams(MP, MP);
				repeat_lp.setMargins(tools.d2p(2), 0, tools.d2p(10), 0);
				repeat.setLayoutParams(repeat_lp);

				repeat_box.addView(repeat);

			main_box.addView(repeat_box);

			LinearLayout border9 = new LinearLayout(context);
			LinearLayout.LayoutParams border9_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border9_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border9.setLayoutParams(border9_lp);
			border9.setBackgroundColor(Color.GRAY);

			main_box.addView(border9);

			repeat_end_date_box = new LinearLayout(context);
			repeat_end_date_box.setOrientation(HORIZONTAL);
			repeat_end_date_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams repeat_end_date_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			// The end date row starts GONE, so it takes no space until setRepeatEndDateTextVisible
			// is called with View.VISIBLE.
			repeat_end_date_box.setVisibility(View.GONE);
			repeat_end_date_box.setLayoutParams(repeat_end_date_box_lp);

				// 終了日タイトル
				TextView repeat_end_date_title = new TextView(context);
				repeat_end_date_title.setText("終了");
				LinearLayout.LayoutParams repeat_end_date_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				repeat_end_date_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				repeat_end_date_title.setLayoutParams(repeat_end_date_title_lp);

				repeat_end_date_box.addView(repeat_end_date_title);

				// 繰り返し終了日指定テキストボックス
				repeat_end_date_text = new TextView(context);
				LinearLayout.LayoutParams repeat_end_date_text_lp = new LinearLayout.LayoutParams(MP, MP);
				repeat_end_date_text_lp.setMargins(0, 0, tools.d2p(10), 0);
				repeat_end_date_text.setLayoutParams(date_text_lp);
				repeat_end_date_text.setPadding(tools.d2p(10), 0, 0, 0);
				repeat_end_date_text.setTextSize(12);
				// Given a Config id and made clickable like the date field. getRepeatEndDate reads
				// its text even while the row is hidden.
				repeat_end_date_text.setId(Config.BUTTON_EVENT_REPEAT_END_DATE_TEXT);
				repeat_end_date_text.setGravity(Gravity.CENTER_VERTICAL);
				repeat_end_date_text.setClickable(true);
				repeat_end_date_text.setFocusable(true);
				repeat_end_date_text.setDuplicateParentStateEnabled(true);
				repeat_end_date_text.setBackgroundResource(R.drawable.round_corner);

				repeat_end_date_box.addView(repeat_end_date_text);

			main_box.addView(repeat_end_date_box);

			// Unlike repeat_end_date_box, this divider is not hidden here. Its visibility changes
			// only when setRepeatEndDateTextVisible is called.
			border9_2 = new LinearLayout(context);
			LinearLayout.LayoutParams border9_2_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border9_2_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border9_2.setLayoutParams(border9_2_lp);
			border9_2.setBackgroundColor(Color.GRAY);

			main_box.addView(border9_2);

			LinearLayout alert_time_box = new LinearLayout(context);
			alert_time_box.setOrientation(HORIZONTAL);
			alert_time_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams alert_time_box_lp = new LinearLayout.LayoutParams(MP, VERTICAL_LINE);
			alert_time_box.setLayoutParams(alert_time_box_lp);

				// 通知時刻タイトル
				TextView alert_time_title = new TextView(context);
				alert_time_title.setText("通知時刻");
				LinearLayout.LayoutParams alert_time_title_lp = new LinearLayout.LayoutParams(tools.d2p(70), WC);
				alert_time_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
				alert_time_title.setLayoutParams(alert_time_title_lp);

				alert_time_box.addView(alert_time_title);

				// 通知時刻 テキストボックス
				alert_notice_time = new TextView(context);
				LinearLayout.LayoutParams alert_notice_time_lp = new LinearLayout.LayoutParams(tools.d2p(70), MP);
				alert_notice_time_lp.setMargins(0, tools.d2p(1), tools.d2p(10), 0);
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

			LinearLayout border8 = new LinearLayout(context);
			LinearLayout.LayoutParams border8_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			border8_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border8.setLayoutParams(border8_lp);
			border8.setBackgroundColor(Color.GRAY);

			main_box.addView(border8);

			// The bottom area splits into two columns, the photo on the left and the comment on
			// the right. Each column has width 0 and weight 1, so they share the row width
			// equally.
			LinearLayout image_comment_box = new LinearLayout(context);
			image_comment_box.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams image_comment_box_lp = new LinearLayout.LayoutParams(MP, MP);
			image_comment_box.setLayoutParams(image_comment_box_lp);

				LinearLayout image_box = new LinearLayout(context);
				image_box.setOrientation(VERTICAL);
				// Width 0 together with weight 1 lets the horizontal parent hand this column its
				// half of the width.
				LinearLayout.LayoutParams image_box_lp = new LinearLayout.LayoutParams(0, MP);
				image_box_lp.weight = 1;
				image_box.setLayoutParams(image_box_lp);

					LinearLayout image_title_box = new LinearLayout(context);
					image_title_box.setOrientation(HORIZONTAL);
					LinearLayout.LayoutParams image_title_box_lp = new LinearLayout.LayoutParams(MP, WC);
					image_title_box.setLayoutParams(image_title_box_lp);

						TextView image_title = new TextView(context);
						image_title.setText("思い出写真");
						LinearLayout.LayoutParams image_title_lp = new LinearLayout.LayoutParams(WC, tools.d2p(30));
						image_title_lp.setMargins(tools.d2p(10), 0, 0, 0);
						image_title.setLayoutParams(image_title_lp);

						image_title_box.addView(image_title);

						ImageView image_icon = new ImageView(context);
						image_icon.setImageResource(R.drawable.image_icon);
						LinearLayout.LayoutParams image_icon_lp = new LinearLayout.LayoutParams(tools.d2p(22), tools.d2p(22));
						image_icon_lp.setMargins(tools.d2p(10), 0, 0, 0);
						image_icon.setLayoutParams(image_icon_lp);

						image_title_box.addView(image_icon);

					image_box.addView(image_title_box);

					// The photo slot shows the pho_noimage placeholder and carries the
					// BUTTON_SET_IMAGE id. CENTER_CROP fills the d2p(142) square and crops
					// whatever does not fit.
					image = new ImageView(context);
					image.setId(Config.BUTTON_SET_IMAGE);
					image.setImageResource(R.drawable.pho_noimage);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(tools.d2p(142), tools.d2p(142));
					image_lp.setMargins(tools.d2p(10), 0, 0, 0);
					// Inside the vertical image_box, this weight lets the image grow into any
					// height left over beyond its d2p(142) base.
					image_lp.weight = 1;
					image.setLayoutParams(image_lp);

					image_box.addView(image);

				image_comment_box.addView(image_box);

				LinearLayout comment_box = new LinearLayout(context);
				comment_box.setOrientation(VERTICAL);
				LinearLayout.LayoutParams comment_box_lp = new LinearLayout.LayoutParams(0, MP);
				comment_box_lp.weight = 1;
				comment_box_lp.setMargins(tools.d2p(5), 0, 0, 0);
				comment_box.setLayoutParams(comment_box_lp);

					TextView comment_title = new TextView(context);
					comment_title.setText("コメント");
					comment_title.setTextSize(12);
					LinearLayout.LayoutParams comment_title_lp = new LinearLayout.LayoutParams(WC, tools.d2p(30));
					comment_title_lp.setMargins(0, 0, 0, 0);
					comment_title.setLayoutParams(comment_title_lp);

					comment_box.addView(comment_title);

					// The comment field has no input type set, unlike the plan and place fields.
					// Top-left gravity makes text start at the upper corner of the d2p(142) box,
					// not in its center.
					comment = new EditText(context);
					LinearLayout.LayoutParams comment_lp = new LinearLayout.LayoutParams(tools.d2p(142), tools.d2p(142));
					comment_lp.setMargins(tools.d2p(5), 0, tools.d2p(10), 0);
					comment_lp.weight = 1;
					comment.setLayoutParams(comment_lp);
					comment.setGravity(Gravity.TOP | Gravity.LEFT);
					comment.setBackgroundResource(R.drawable.round_corner);
					comment.setTextSize(12);

					comment_box.addView(comment);

				image_comment_box.addView(comment_box);

			main_box.addView(image_comment_box);

			// A 1-high spacer with no background color, which leaves room under the photo and
			// comment area at the end of the scroll.
			LinearLayout yohaku = new LinearLayout(context);
			LinearLayout.LayoutParams yohaku_lp = new LinearLayout.LayoutParams(MP, tools.d2p(1));
			yohaku_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			yohaku.setLayoutParams(yohaku_lp);

			main_box.addView(yohaku);

		// The scroll view takes this one container as its only child. Every row must be added to
		// main_box rather than to scrollView.
		scrollView.addView(main_box);

		// Added after the header, so the scrollable form sits below the fixed header in this
		// vertical layout.
		this.addView(scrollView);
	}
	/**
	 * Returns the button itself rather than its state, so callers can attach listeners to it.
	 */
	public Button getBackBtn() {
		return back_btn;
	}
	public Button getEntryBtn() {
		return entry_btn;
	}
	public TextView getDateText() {
		return date_text;
	}
	public TextView getTimeFromText() {
		return time_fr_text;
	}
	public TextView getTimeToText() {
		return time_to_text;
	}
	public TextView getAlertNoticeTime() {
		return alert_notice_time;
	}
	/**
	 * Returns what is currently typed in the plan field, an empty string if nothing has been
	 * typed. The value is read fresh on each call.
	 */
	public String getPlanText() {
		return plan_text.getText().toString();
	}
	public String getPlaceText() {
		return place_text.getText().toString();
	}
	/**
	 * Returns the date field's current text. Nothing in this class fills it, so it stays empty
	 * until other code sets it.
	 */
	public String getDate() {
		return date_text.getText().toString();
	}
	/**
	 * Returns the end date text even while its row is GONE, so callers should check the repeat
	 * spinner's position before using the value.
	 */
	public String getRepeatEndDate() {
		return repeat_end_date_text.getText().toString();
	}
	/**
	 * The alert switch is checked from the start. Clearing the notice time when it is switched off
	 * is already handled inside this class.
	 */
	public ToggleButton getAlertBtn() {
		return alert_btn;
	}
	public RadioGroup getSelectEventIcons() {
		return select_event_icons;
	}
	/**
	 * The notice-day spinner. getSelectedItemPosition() gives 0 to 4 in the order of the items
	 * list, and 4 (the same day) when nothing has been changed.
	 */
	public Spinner getAlertDay() {
		return alert_notice_date;
	}
	public SpinnerArrayAdapter getAlertDayAdapter() {
		return sp_adapter;
	}
	/**
	 * The repeat spinner, whose positions run 0 (no repeat) to 4 (yearly).
	 */
	public Spinner getRepeat() {
		return repeat;
	}
	public TextView getRepeatEndDateText() {
		return repeat_end_date_text;
	}
	/**
	 * Returns the comment field's current text, an empty string when nothing has been typed.
	 */
	public String getCommente() {
		return comment.getText().toString();
	}
	/**
	 * The ImageView with the BUTTON_SET_IMAGE id, showing the placeholder until code sets another
	 * image on it.
	 */
	public ImageView getImage() {
		return image;
	}
	/**
	 * status is passed unchanged to setVisibility on both the end date row and the divider below
	 * it, so it should be View.VISIBLE, View.INVISIBLE or View.GONE. For example, View.VISIBLE
	 * shows the row and its divider, and View.GONE removes both from the layout.
	 */
	public void setRepeatEndDateTextVisible(int status) {
		repeat_end_date_box.setVisibility(status);
		border9_2.setVisibility(status);
	}
}
