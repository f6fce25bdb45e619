/*
 * Builds a month calendar as a fixed grid: one row of weekday labels and Config.MAX_WEEK rows of
 * Config.WEEKDAYS day cells, each cell holding a day number and two icon-plus-title event lines.
 * The constructor creates every view once, and set(...) then refills the same views in place,
 * finding each one by child index. For that reason the child order built in createDayViews has to
 * match the getChildAt indexes read in setDays. set normalizes the year and month, setWeeks labels
 * the header row, and setDays fills the cells with trailing days of the previous month, the days
 * of the target month, then leading days of the next month. For days in the target month, up to
 * two events from the stored list are shown.
 */
package jp.quaverel.anicrit.layout.parts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.apiitems.EventsListItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class CalendarView extends LinearLayout{

	private static final String TAG = CalendarView.class.getSimpleName();
	/**
	 * Applied to every week row on each setDays call, behind the per-cell drawable.
	 */
	private static final int DEFAULT_BACKGROUND_COLOR = android.graphics.Color.parseColor("#BBBBBBBB");
	/**
	 * Calendar.SUNDAY has the value 1; getSkipCount depends on that to turn DAY_OF_WEEK into a
	 * count of leading cells.
	 */
	private static final int BIGINNING_DAY_OF_WEEK = Calendar.SUNDAY;

	private static final int DEFAULT_COLOR = Color.DKGRAY;
	private static final int TODAY_COLOR = Color.RED;
	
	private LinearLayout mWeekLayout;
	/**
	 * Week rows from top to bottom; setDays addresses them by index, so this must hold
	 * Config.MAX_WEEK rows in display order.
	 */
	private ArrayList<LinearLayout> mWeeks = new ArrayList<LinearLayout>();
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Year and month (1 to 12) after set() has normalized them, returned by
	 * getDispYear/getDispMonth.
	 */
	private int year;
	private int month;
	
	private Tools tools = Tools.getInstance();
	/**
	 * Stays null until the three-argument set is called, and is kept for later two-argument calls;
	 * while it is null no event is looked up.
	 */
	private List<EventsListItem> list;

	@SuppressLint("SimpleDateFormat")
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("CalendarView","CalendarView");
		tools.setContext(context);
		
		setOrientation(VERTICAL);
		createWeekViews(context);
		createDayViews(context);
	}
	
	public CalendarView(Context context){
		this(context, null);
		tools.setContext(context);
	}
	
	/**
	 * Creates the header row with empty labels; their text and colours are filled in later by
	 * setWeeks, which reads them back by index.
	 */
	private void createWeekViews(Context context) {
		Log.i("CalendarView","createWeekViews");
		mWeekLayout = new LinearLayout(context);
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, BIGINNING_DAY_OF_WEEK);
		
		for(int i = 0; Config.WEEKDAYS > i; i++){
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 0, tools.d2p(4), 0);
			// Zero width with weight 1 makes every label take an equal share of the row.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, WC);
			llp.weight = 1;
			mWeekLayout.addView(textView, llp);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		addView(mWeekLayout, new LinearLayout.LayoutParams(MP, WC));
	}

	/**
	 * Builds each cell with children in a fixed order: 0 is the day number, 1 and 2 are event
	 * lines, and each event line holds its icon at 0 and its text at 1. setDays casts by these
	 * indexes, so any reordering here must be repeated there.
	 */
	private void createDayViews(Context context) {

		for(int left = 0; Config.MAX_WEEK > left; left++){
			LinearLayout weekLine = new LinearLayout(context);
			mWeeks.add(weekLine);
			for(int top = 0; Config.WEEKDAYS > top; top++){
				LinearLayout dayLayout = new LinearLayout(context);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, MP);
				llp.weight = 1;
				
				dayLayout.setLayoutParams(llp);
				// Every cell gets the same id, so a click handler cannot tell cells apart by id;
				// setDays instead marks the inner day TextView with -1, 0 or 1.
				dayLayout.setId(Config.BUTTON_CAL_DAYS);
				dayLayout.setClickable(true);
				dayLayout.setOrientation(VERTICAL);
				
				TextView dayView = new TextView(context);

				dayView.setGravity(Gravity.TOP|Gravity.LEFT);
				dayView.setPadding(tools.d2p(1), tools.d2p(1), tools.d2p(1), 0);
				
				LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(MP, WC);
				dayView.setTextSize(12);
				dayView.setLayoutParams(text_lp);
				dayLayout.addView(dayView);
				
				//top-line
				LinearLayout event1_line = new LinearLayout(context);
				// Zero height with weight 1 makes the two event lines split the height left under
				// the day number equally.
				LinearLayout.LayoutParams event1_line_lp = new LinearLayout.LayoutParams(MP, 0);
				event1_line_lp.weight = 1;
				event1_line.setLayoutParams(event1_line_lp);
				event1_line.setOrientation(HORIZONTAL);
				
				ImageView iconView1 = new ImageView(context);	//icon
				LinearLayout.LayoutParams iconView1_lp = new LinearLayout.LayoutParams(0, WC);
				// Icon and text weights of 1 and 3 give the icon a quarter of the line's width and
				// the title three quarters.
				iconView1_lp.weight = 1;
				iconView1.setLayoutParams(iconView1_lp);
				iconView1.setPadding(tools.d2p(1), tools.d2p(1), tools.d2p(1), 0);
				
				event1_line.addView(iconView1);
				
				TextView event1_text = new TextView(context);	//text
				LinearLayout.LayoutParams event1_text_lp = new LinearLayout.LayoutParams(0, WC);
				event1_text_lp.weight = 3;
				event1_text.setLayoutParams(event1_text_lp);
				event1_text.setHorizontallyScrolling(true);
				event1_text.setEllipsize(TruncateAt.END);
				event1_text.setTextSize(8);
				event1_line.addView(event1_text);
				dayLayout.addView(event1_line);
				
				//bottom-line
				LinearLayout event2_line = new LinearLayout(context);
				LinearLayout.LayoutParams event2_line_lp = new LinearLayout.LayoutParams(MP, 0);
				event2_line_lp.weight = 1;
				event2_line.setLayoutParams(event2_line_lp);
				event2_line.setOrientation(HORIZONTAL);
				
				ImageView iconView2 = new ImageView(context);	// icon
				LinearLayout.LayoutParams iconView2_lp = new LinearLayout.LayoutParams(0, WC);
				iconView2_lp.weight = 1;
				iconView2.setLayoutParams(iconView2_lp);
				iconView2.setPadding(tools.d2p(1), tools.d2p(1), tools.d2p(1), 0);
				event2_line.addView(iconView2);
				
				TextView event2_text = new TextView(context); //text
				LinearLayout.LayoutParams event2_text_lp = new LinearLayout.LayoutParams(0, WC);
				event2_text_lp.weight = 3;
				event2_text.setLayoutParams(event1_text_lp);
				event2_text.setHorizontallyScrolling(true);
				event2_text.setEllipsize(TruncateAt.END);
				event2_text.setTextSize(8);
				
				event2_line.addView(event2_text);
				dayLayout.addView(event2_line);
				weekLine.addView(dayLayout, llp);
			}
			// Zero height with weight 1 gives every week row an equal share of the view's height.
			LinearLayout.LayoutParams weekLine_lp = new LinearLayout.LayoutParams(MP, 0);
			weekLine_lp.weight = 1;
			addView(weekLine, weekLine_lp);
		}
		
	}
	
	/**
	 * Stores the event list before redrawing, and the list is reused by any later set(year, month)
	 * call.
	 */
	public void set(int year, int month, List<EventsListItem> list) {
		this.list = list;
		set(year, month);
	}
	
	public void set(int year, int month){
		// A month of 0 or 13 (one page before January or after December) rolls into the year.
		this.year = year + Math.floorDiv(month - 1, 12);
		this.month = Math.floorMod(month - 1, 12) + 1;
		// setDays receives the normalized values, so a month outside 1 to 12 never reaches
		// getTargetCalendar.
		setWeeks();
		setDays(this.year, this.month);
	}

	@SuppressLint("SimpleDateFormat")
	private void setWeeks() {
		Calendar week = Calendar.getInstance();
		// Moves today's date to the Sunday of its week, then the loop steps forward one day per
		// label.
		week.set(Calendar.DAY_OF_WEEK, BIGINNING_DAY_OF_WEEK);
		SimpleDateFormat weekFormatter = new SimpleDateFormat("EEE");
		for(int i = 0; Config.WEEKDAYS > i; i++){
			TextView textView = (TextView) mWeekLayout.getChildAt(i);
			textView.setText(weekFormatter.format(week.getTime()));//set Day of Week
			textView.setTextColor(Color.WHITE);
			if(weekFormatter.format(week.getTime()).equals("日")){
				textView.setBackgroundColor(android.graphics.Color.parseColor("#DDF66A69"));
			}else if(weekFormatter.format(week.getTime()).equals("土")){
				textView.setBackgroundColor(android.graphics.Color.parseColor("#DD61ADCF"));
			}else{
				textView.setBackgroundColor(android.graphics.Color.parseColor("#DD797979"));
			}
			week.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Walks every cell row by row and resets it, because the views are reused between calls. Each
	 * cell then falls into one of three cases: previous-month filler (first row only), a day of
	 * the target month, or next-month filler once the month has run out.
	 */
	private void setDays(int year, int month) {				
		Calendar targetCalendar = getTargetCalendar(year, month);		
		int skipCount = getSkipCount(targetCalendar);
		
		int lastDay = targetCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int dayCounter = 1;
		int nextDayCounter = 1;
		
		Calendar cal = Calendar.getInstance();
		int todayYear = cal.get(Calendar.YEAR);
		int todayMonth = cal.get(Calendar.MONTH)+1;
		int todayDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// Stepping back one day from the 1st lands on the last day of the previous month. For
		// example, if the month starts on a Wednesday, skipCount is 3; with a 31-day previous
		// month, 31 - 3 + 1 = 29, so the first row shows 29, 30 and 31.
		targetCalendar.set(Calendar.DATE, 1);
		targetCalendar.add(Calendar.DAY_OF_MONTH, -1);
		int prevDayCounter = targetCalendar.get(Calendar.DAY_OF_MONTH);
		prevDayCounter = prevDayCounter - skipCount + 1; 
		

		for(int i = 0; Config.MAX_WEEK > i; i++){
			LinearLayout weekLayout = mWeeks.get(i);
			weekLayout.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
			for(int j = 0; Config.WEEKDAYS > j; j++){
				LinearLayout dayLayout = (LinearLayout) weekLayout.getChildAt(j);
				dayLayout.setBackgroundResource(R.drawable.calendar_bg);
				
				TextView dayView = (TextView) dayLayout.getChildAt(0);
				LinearLayout event1 = (LinearLayout) dayLayout.getChildAt(1);
				ImageView iconView1 = (ImageView) event1.getChildAt(0);
				TextView event1_text = (TextView) event1.getChildAt(1);
				LinearLayout event2 = (LinearLayout) dayLayout.getChildAt(2);
				ImageView iconView2 = (ImageView) event2.getChildAt(0);
				TextView event2_text = (TextView) event2.getChildAt(1);
				
				dayView.setTextColor(DEFAULT_COLOR);
				dayView.setTypeface(null, Typeface.NORMAL);
				iconView1.setImageBitmap(null);
				iconView2.setImageBitmap(null);
				event1_text.setText("");
				event2_text.setText("");
				
				// skipCount is counted down as filler cells are drawn, so once it reaches 0 the
				// same row continues with day 1.
				if(i == 0 && 0 < skipCount){
					dayView.setText(String.valueOf(prevDayCounter));
					// Id -1 marks a previous-month cell, 0 a cell in the target month and 1 a
					// next-month cell, on the day TextView rather than on the cell layout.
					dayView.setId(-1);
					dayView.setTextColor(Color.parseColor("#AAAAAA"));
					dayLayout.setBackgroundResource(R.drawable.calendar_bg_out);
					skipCount--;
					prevDayCounter++;
				}else if(lastDay < dayCounter){
					dayView.setId(1);
					dayView.setText(String.valueOf(nextDayCounter));
					dayView.setTextColor(Color.parseColor("#AAAAAA"));
					dayLayout.setBackgroundResource(R.drawable.calendar_bg_out);
					nextDayCounter++;
					
				}else{
					dayView.setText(String.valueOf(dayCounter));
					dayView.setId(0);
					
					//今日であれば、色をRedに
					boolean isToday = todayYear == year && todayMonth == month && todayDay == dayCounter;
					if(isToday){
						dayView.setTextColor(TODAY_COLOR);
						dayView.setTypeface(null, Typeface.BOLD);
					}else{
						dayView.setTypeface(null, Typeface.NORMAL);						
					}
					
					
					// Builds an unpadded "year-month-day" string, such as "Y-3-7". getEvents
					// compares it with each event's parsed date using Date.equals, so both strings
					// must parse to the same instant.
					String dispDay = year + "-" + month + "-" + dayCounter;
					Date select_date = tools.convertString2Date(dispDay);
					
					if(list!=null){
						ArrayList<EventsListItem> todays_event = getEvents(select_date);
						if(todays_event.size() > 0){
							// A negative icon index is replaced by 0 before it indexes
							// Config.CAL_ICON, and the replacement is written back into the event
							// item in the caller's list.
							if(todays_event.get(0).getIcon() < 0){
								todays_event.get(0).setIcon(0);
							}
							// Only the first two matching events, in list order, are shown; any
							// further events for that day are not displayed.
							iconView1.setImageResource(Config.CAL_ICON[todays_event.get(0).getIcon()]);
							event1_text.setText(todays_event.get(0).getTitle());
							
							if(todays_event.size() > 1){
								if(todays_event.get(1).getIcon() < 0){
									todays_event.get(1).setIcon(0);
								}
								iconView2.setImageResource(Config.CAL_ICON[todays_event.get(1).getIcon()]);
								event2_text.setText(todays_event.get(1).getTitle());
							}else{
								iconView2.setImageBitmap(null);
								event2_text.setText("");
							}
						}else{
							iconView1.setImageBitmap(null);
							iconView2.setImageBitmap(null);
							event1_text.setText("");
							event2_text.setText("");
						}
						
					}
					
					dayCounter++;
				}
					
			}
		}
	}

	/**
	 * Converts the month's first weekday into a count of leading filler cells. With Sunday as the
	 * first column, a month starting on Sunday (1) needs 0 cells and one starting on Saturday (7)
	 * needs 6.
	 */
	private int getSkipCount(Calendar targetCalendar) {
		
		int firstDayOfWeekOfMonth = targetCalendar.get(Calendar.DAY_OF_WEEK);
		int skipCount;
		
		if(BIGINNING_DAY_OF_WEEK > firstDayOfWeekOfMonth){
			skipCount = firstDayOfWeekOfMonth - 1 + Config.WEEKDAYS;
		}else{
			skipCount = firstDayOfWeekOfMonth - 1;
		}
		
		return skipCount;
	}

	/**
	 * clear() drops today's time and other fields, so DAY_OF_WEEK and getActualMaximum come from
	 * the 1st of the requested month alone; MONTH is zero-based, hence month - 1.
	 */
	private Calendar getTargetCalendar(int year, int month) {
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.clear();
		targetCalendar.set(Calendar.YEAR, year);
		targetCalendar.set(Calendar.MONTH, month - 1);
		targetCalendar.set(Calendar.DAY_OF_MONTH, 1);
		return targetCalendar;
	}
	
	/**
	 * Scans the whole list and parses every event date again for each day cell, keeping list
	 * order; an empty list returns an empty result.
	 */
	private ArrayList<EventsListItem> getEvents(Date day){
		ArrayList<EventsListItem> wk_list = new ArrayList<EventsListItem>();
		for(int i=0; i < list.size(); i++){
			EventsListItem list_item = list.get(i);
			Date event_date = tools.convertString2Date(list_item.getDate());
			if(event_date.equals(day)){
				wk_list.add(list_item);
			}
		}
		return wk_list;
	}

	/**
	 * Returns the normalized year, so a caller can page with set(getDispYear(), getDispMonth() ±
	 * 1) and let set roll over the year.
	 */
	public int getDispYear(){
		return this.year;
	}
	
	public int getDispMonth(){
		return this.month;
	}
	
	/**
	 * Returns the live row list, not a copy; each row holds its cells in column order.
	 */
	public ArrayList<LinearLayout> getDayLayout(){
		return mWeeks;
	}

}
