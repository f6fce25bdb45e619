/*
 * Lets the user fill in a new calendar event (date, start and end times, alert, repeat rule, icon,
 * photo and comment) and submit it. onCreate seeds the date field from the launching intent's
 * year, month and day extras, falling back to today, and routes clicks on the input views to
 * onClick. onClick opens a date or time picker that writes back into a text field, or launches
 * photo selection, whose result onActivityResult stores in image_id, or builds an EventItem from
 * all fields and hands it to EditEventAsyncTask. endProc closes the screen with RESULT_OK, and
 * onDestroy detaches adapters and listeners before tearing down the layout.
 */
package jp.quaverel.anicrit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.lanteno.android.componentlibrary.widget.UITimePicker;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.asynctask.EditEventAsyncTask;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.EventAddLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

/**
 * The Class EventAddActivity.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class EventAddActivity extends Activity implements View.OnClickListener {
	/**
	 * The main layout.
	 */
	private EventAddLayout layout;

	/**
	 * The tools.
	 */
	private Tools tools = Tools.getInstance();

	/**
	 * The sharedpreferences.
	 */
	private SharedPreferences sharedPref;

	/**
	 * The year.
	 */
	private int year;
	
	/**
	 * The month.
	 */
	private int month;
	
	/**
	 * The day.
	 */
	private int day;

	/**
	 * The m date picker dialog.
	 */
	private DatePickerDialog mDatePickerDialog;

	/**
	 * The time picker
	 */
	private UITimePicker tp;

	/**
	 * The image_id
	 */
	private int image_id = 0;
	
	/**
	 * The dialog time
	 */
	private String dialog_time = "00:00";

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView at the end of onCreate, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* WindowManagerのインスタンス取得 */
		WindowManager wm = getWindowManager();
		/* Displayのインスタンス取得 */
		Display disp = wm.getDefaultDisplay();
		/* 高さ・幅を取得し格納する */
		Point windowSize = tools.getDisplaySize(disp);

		Intent intent = getIntent();
		// A missing extra reads as 0, which the checks below treat as "not given". Month is
		// 1-based here, so today's Calendar.MONTH gets 1 added (March becomes 3).
		year = intent.getIntExtra("year", 0);
		month = intent.getIntExtra("month", 0);
		day = intent.getIntExtra("day", 0);
		
		Calendar cal = Calendar.getInstance();

		if (year == 0) {
			year = cal.get(Calendar.YEAR);
		}

		if (month == 0) {
			month = cal.get(Calendar.MONTH) + 1;
		}

		if (day == 0) {
			day = cal.get(Calendar.DAY_OF_MONTH);
		}

		sharedPref = tools.getSharedPreferences(this);

		layout = new EventAddLayout(EventAddActivity.this, windowSize);
		layout.getBackBtn().setOnClickListener(this);
		layout.getEntryBtn().setOnClickListener(this);
		layout.getDateText().setOnClickListener(this);
		layout.getTimeFromText().setOnClickListener(this);
		layout.getTimeToText().setOnClickListener(this);
		layout.getAlertNoticeTime().setOnClickListener(this);
		layout.getImage().setOnClickListener(this);
		layout.getRepeatEndDateText().setOnClickListener(this);

		// Position 0 of the repeat spinner hides the repeat end date field, and any other position
		// shows it. Each position also sets the flag on all five alert-day entries. For positions
		// 1, 2 and 3 it moves the alert-day spinner to entry 4 when the current choice is one that
		// this position flags false. For example, picking position 2 while alert-day entry 1 is
		// selected jumps the selection to entry 4.
		layout.getRepeat().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							layout.setRepeatEndDateTextVisible(View.GONE);
						} else {
							layout.setRepeatEndDateTextVisible(View.VISIBLE);
						}

						/* 繰り返し設定を選択した時に、アラームをかける時期の選択肢を変える */
						switch (position) {
						case 0: // 選択なし 前日・3日前・1週間前・1ヶ月前または選択しない
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(0, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(1, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(2, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(3, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(4, true);
							break;
						case 1: // 日 選択しないのみ
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(0, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(1, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(2, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(3, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(4, true);
							if (layout.getAlertDay().getSelectedItemPosition() != 4) {
								layout.getAlertDay().setSelection(4);
							}
							break;
						case 2: // 週 前日・3日前または選択しない
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(0, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(1, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(2, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(3, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(4, true);

							if (layout.getAlertDay().getSelectedItemPosition() == 0
									|| layout.getAlertDay()
											.getSelectedItemPosition() == 1) {
								layout.getAlertDay().setSelection(4);
							}
							break;
						case 3: // 月 前日・3日前・1週間前または選択しない
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(0, false);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(1, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(2, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(3, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(4, true);
							if (layout.getAlertDay().getSelectedItemPosition() == 0) {
								layout.getAlertDay().setSelection(4);
							}
							break;
						case 4: // 年 前日・3日前・1週間前・1ヶ月前または選択しない
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(0, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(1, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(2, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(3, true);
							layout.getAlertDayAdapter()
									.setItemPositionIsDisable(4, true);
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Not zero-padded, e.g. year 2024, month 3, day 5 gives "2024-3-5", which goes through
		// convertString2Date and is shown as 2024-03-05.
		String mDateString = year + "-" + month + "-" + day;

		Log.e("EventAddActivity", "set date = " + mDateString);
		layout.getDateText().setText(
				DateFormat.format("yyyy-MM-dd",
						tools.convertString2Date(mDateString)));
		setContentView(layout);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Calendar cal = Calendar.getInstance();
		/* 時間情報 */
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		/* 分情報 */
		int minute = cal.get(Calendar.MINUTE);

		// Each branch below is chosen by the id of the clicked view, compared against Config
		// constants.
		switch (v.getId()) {
		/* 戻るボタンが押された場合 */
		case Config.BUTTON_BACK:
			finish();
			break;
		/* 登録ボタンが押された場合 */
		case Config.BUTTON_EVENT_ENTRY:
			// Submission gathers every field into one EventItem; the request itself is started by
			// EditEventAsyncTask after the repeat end date check below.
			EventItem item = new EventItem();
			// Falls back to an empty token when none has been saved.
			item.setToken(sharedPref.getString("token", ""));
			item.setType("3"); // イベント
			item.setTitle(layout.getPlanText());
			item.setPlace(layout.getPlaceText());

			// An empty start time counts as midnight; the end and alert times below use the same
			// default.
			String timeFrom = "00:00";
			if (layout.getTimeFromText().getText().toString().length() > 0)
				timeFrom = layout.getTimeFromText().getText().toString();

			// Timestamps are sent with the device's zone offset, e.g. 2024-03-05T09:30:00+0900.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = new Date();
			try {
				// The field's dashes become slashes for a yyyy/MM/dd parser, whatever the device's
				// locale; if parsing fails, date stays at the current moment.
				date = new SimpleDateFormat("yyyy/MM/dd").parse(
						layout.getDate().replaceAll("-", "/"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The parsed date carries no time, so this is midnight of the chosen day.
			item.setDate(sdf.format(date));

			// Joins the date field and the time, e.g. "2024-03-05 09:30:00", and converts that to
			// a Date through toCalendar.
			Date tmpDateFrom = tools.toCalendar(
					layout.getDate() + " " + timeFrom + ":00").getTime();
			item.setFromTime(sdf.format(tmpDateFrom));

			String timeTo = "00:00";
			if (layout.getTimeToText().getText().toString().length() > 0)
				timeTo = layout.getTimeToText().getText().toString();

			Date tmpDateTo = tools.toCalendar(
					layout.getDate() + " " + timeTo + ":00").getTime();
			item.setToTime(sdf.format(tmpDateTo));

			if (layout.getAlertBtn().isChecked()) {
				item.setAlert(1);
			} else {
				item.setAlert(0);
			}

			int alertDay;
			// Maps the alert-day spinner to days before the event: id 0 gives 30, 1 gives 7, 2
			// gives 3, 3 gives 1, and 4 or any other id gives 0.
			switch ((int) layout.getAlertDay().getSelectedItemId()) {
			case 0:
				alertDay = 30;
				break;
			case 1:
				alertDay = 7;
				break;
			case 2:
				alertDay = 3;
				break;
			case 3:
				alertDay = 1;
				break;
			case 4:
				alertDay = 0;
				break;
			default:
				alertDay = 0;
				break;
			}

			item.setAlertDay(alertDay);

			// As with the event date, an empty or unparsable end date leaves the current moment
			// here.
			Date repeat_end_date = new Date();
			try {
				repeat_end_date = new SimpleDateFormat("yyyy/MM/dd")
						.parse(layout.getRepeatEndDate().replaceAll("-", "/"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			item.setRepeatEndDate(sdf.format(repeat_end_date));

			String repeat = "";
			// Repeat codes are n, d, w, m and y for ids 0 to 4, with n for anything else. "No
			// repeat" also blanks the end date computed above.
			switch ((int) layout.getRepeat().getSelectedItemId()) {
			case 0:
				repeat = "n";
				item.setRepeatEndDate("");
				break;
			case 1:
				repeat = "d";
				break;
			case 2:
				repeat = "w";
				break;
			case 3:
				repeat = "m";
				break;
			case 4:
				repeat = "y";
				break;
			default:
				repeat = "n";
				break;
			}
			item.setRepeat(repeat);

			String timeAlert = "00:00";
			if (layout.getAlertNoticeTime().getText().toString().length() > 0)
				timeAlert = layout.getAlertNoticeTime().getText().toString();

			// The alert time is attached to the event's own date, not to the repeat end date.
			Date tmpDateAlert = tools.toCalendar(
					layout.getDate() + " " + timeAlert + ":00").getTime();
			item.setAlertTime(sdf.format(tmpDateAlert));

			// Stores the checked radio button's view id; RadioGroup reports -1 when nothing is
			// checked.
			item.setIcon(layout.getSelectEventIcons()
					.getCheckedRadioButtonId());
			// Stays 0 until a photo is returned through onActivityResult.
			item.setImageId(Integer.toString(image_id));
			item.setComment(layout.getCommente());

			// Both values share one string format, so string order follows date order. A blank end
			// date (repeat "n") sorts before any date, so it becomes the event date. For example,
			// date "2024-03-05T00:00:00+0900" with end date "" gives an end date of 2024-03-05 as
			// well.
			if (item.getDate().compareTo(item.getRepeatEndDate()) >= 0) {
				item.setRepeatEndDate(item.getDate());
			}

			// イベント追加
			new EditEventAsyncTask(this, this, item, Config.INQUIRY_ADD_EVENT).execute("Param1");
			break;
		case Config.BUTTON_EVENT_DATE_TEXT:
			// The picker opens on the date already in the field, or on today when the field is
			// empty.
			Calendar calendar = Calendar.getInstance();
			if (layout.getDate().length() > 0) {
				calendar.setTime(tools.convertString2Date(layout.getDate()));
			}

			// The dialog is kept in a field so the listener can dismiss it. DatePickerDialog
			// months are 0-based, hence the raw Calendar.MONTH here.
			mDatePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Adds 1 to the picker's 0-based month, e.g. monthOfYear 2 becomes "3"
							// for March.
							String mDateString = year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth;
							layout.getDateText()
									.setText(
											DateFormat
													.format("yyyy-MM-dd",
															tools.convertString2Date(mDateString)));

							mDatePickerDialog.dismiss();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.show();
			break;
		case Config.BUTTON_EVENT_TIME_FR_TEXT:
			// The start, end and alert times all share one helper, which writes the chosen time
			// back into the given field.
			showTimePickerDialog(layout.getTimeFromText());
			break;
		case Config.BUTTON_EVENT_TIME_TO_TEXT:
			showTimePickerDialog(layout.getTimeToText());
			break;
		case Config.BUTTON_EVENT_ALERT_NOTICE_TIME:
			showTimePickerDialog(layout.getAlertNoticeTime());
			break;
		case Config.BUTTON_SET_IMAGE:
			Intent i = new Intent(EventAddActivity.this,
					PhotoSelectActivity.class);
			// The picked photo's id arrives in onActivityResult under FUNC_SELECT_PHOTO.
			startActivityForResult(i, Config.FUNC_SELECT_PHOTO);
			break;
		case Config.BUTTON_EVENT_REPEAT_END_DATE_TEXT:
			// Same flow as the event date picker, but it reads and writes the repeat end date
			// field.
			Calendar c = Calendar.getInstance();
			if (layout.getRepeatEndDate().length() > 0) {
				c.setTime(tools
						.convertString2Date(layout.getRepeatEndDate()));
			}

			mDatePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							String mDateString = year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth;
							layout.getRepeatEndDateText().setText(
									DateFormat.format("yyyy-MM-dd",
											tools.convertString2Date(mDateString)));

							mDatePickerDialog.dismiss();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.show();

			break;
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful photo selection is handled; a cancelled pick leaves the earlier
		// image_id and image unchanged.
		switch (requestCode) {
		case Config.FUNC_SELECT_PHOTO:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Activity終了時の処理
				int image_id = data.getIntExtra("image_id", 0);
				this.image_id = image_id;

				ImageCache imageCache = ImageCache.getInstance();
				// A bitmap already in the shared ImageCache is shown at once; otherwise
				// SetImageAsyncTask loads it into the image view in the background.
				if (imageCache.getImage(Integer.toString(image_id)) == null) {
					SetImageAsyncTask setSelectImageAlbumAsyncTask = new SetImageAsyncTask(
							EventAddActivity.this, image_id, layout.getImage(),
							true);
					setSelectImageAlbumAsyncTask.execute("Param1");
				} else {
					layout.getImage().setImageBitmap(
							imageCache.getImage(Integer.toString(image_id)));
				}
				break;

			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * End proc.
	 */
	public void endProc() {
		// Returns an empty intent with RESULT_OK so the caller knows an event was added.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Log.e(getClass().getName(), "onDestroy");

		// Detaches adapters and click listeners so the views stop referring to this activity, then
		// lets Tools.cleanupView tear down the layout.
		layout.getAlertDay().setAdapter(null);
		layout.getRepeat().setAdapter(null);

		layout.getBackBtn().setOnClickListener(null);
		layout.getEntryBtn().setOnClickListener(null);
		layout.getDateText().setOnClickListener(null);
		layout.getTimeFromText().setOnClickListener(null);
		layout.getTimeToText().setOnClickListener(null);
		layout.getAlertNoticeTime().setOnClickListener(null);
		layout.getImage().setOnClickListener(null);

		Tools.cleanupView(layout);
		super.onDestroy();
	}
	
	// Fills view with an "HH:mm" time, seeded from its current text or from the present time. On
	// API 10 and lower a platform TimePickerDialog writes the result as soon as a time is set. On
	// API 11 and higher a UITimePicker inside an AlertDialog tracks changes in dialog_time and
	// writes only when the positive button is pressed.
	private void showTimePickerDialog(final TextView view) {
		Calendar cal = Calendar.getInstance();
		/* 時間情報 */
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		/* 分情報 */
		final int minute = cal.get(Calendar.MINUTE);
		final TextView tView = view;
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			int setHour = hour;
			int setMinute = minute;
			// Existing text is assumed to be "HH:mm"; split gives the hour at index 0 and the
			// minute at index 1.
			if (view.getText().toString().length() > 0) {
				String time_split[] = view.getText().toString().split(":", 0);
				setHour = Integer.valueOf(time_split[0]);
				setMinute = Integer.valueOf(time_split[1]);
			}
			
			TimePickerDialog timeFromPickerDialog = new TimePickerDialog(
					EventAddActivity.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Rounds to the nearest ten minutes: 37 becomes 40, and 55 becomes 60,
							// which Calendar carries into the next hour, so 23:55 is written as
							// 00:00.
							int round_minute = ((minute + 5) / 10) * 10;
							Calendar cal = Calendar.getInstance();
							cal.set(cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH),
									cal.get(Calendar.DAY_OF_MONTH),
									hourOfDay, round_minute);

							String mTimeString = (String) DateFormat
									.format("HH:mm", cal);

							tView.setText(mTimeString);
						}
					}, setHour, setMinute, true);
			timeFromPickerDialog.show();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayoutInflater timeFromInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View timeFromDialogLayout = timeFromInflater.inflate(
					R.layout.custom_timepicker_layout,
					(ViewGroup) findViewById(R.id.layout_root));

			tp = (UITimePicker) timeFromDialogLayout
					.findViewById(R.id.uITimePicker1);
			tp.setIs24HourView(true);
			
			if (view.getText().toString().length() > 0) {
				String time_split[] = view.getText().toString().split(":", 0);
				// dialog_time is shared by all three fields, so it is reset on each opening;
				// pressing the positive button without changes keeps the shown time.
				dialog_time = time_split[0] + ":" + time_split[1];
				
				tp.setCurrentHour(Integer.valueOf(time_split[0]));
				tp.setCurrentMinute(Integer.valueOf(time_split[1]));
			} else {
				tp.setCurrentHour(hour);
				tp.setCurrentMinute(minute);
				
				// Pads both parts to two digits, e.g. 9 and 5 give "09:05".
				dialog_time = String.format("%02d:%02d", tp.getCurrentHour(), tp.getCurrentMinute());
			}

			//TimePicker#setOnTimeChangedListenerリスナを追加
	        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					Calendar cal = Calendar.getInstance();
					cal.set(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH),
							hourOfDay, minute);

					// Updated on every change of the picker, with no rounding, unlike the
					// older-API branch.
					dialog_time = (String) DateFormat.format("HH:mm", cal);
				}
			});
			
			AlertDialog.Builder timeFromBuilder = new AlertDialog.Builder(this);
			timeFromBuilder.setTitle("時刻設定");
			timeFromBuilder.setView(timeFromDialogLayout);
			timeFromBuilder.setPositiveButton("設定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button writes the time; Cancel leaves the field as it was.
					tView.setText(dialog_time);
				}
			});
			timeFromBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			timeFromBuilder.create().show();
		}
	}
}
