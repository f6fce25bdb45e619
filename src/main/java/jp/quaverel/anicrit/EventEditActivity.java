/*
 * Shows one event either as an editable form or as a read-only detail view, and sends edits and
 * deletions for it through async tasks. onCreate builds and fills both layouts from the event
 * passed in the launching Intent, then picks one by comparing today's date with the event date.
 * Clicks from both layouts go to the single onClick switch, keyed by view ids from Config. The
 * event object and the image_id field are shared by all handlers: the event supplies the id, dates
 * and repeat code for each request, and image_id holds the chosen photo, which onActivityResult
 * replaces after a photo pick. onDestroy removes listeners and adapters from both layouts before
 * cleaning them up.
 */
package jp.quaverel.anicrit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.lanteno.android.componentlibrary.widget.UITimePicker;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.EventItem;
import jp.quaverel.anicrit.asynctask.DeleteEventAsyncTask;
import jp.quaverel.anicrit.asynctask.EditEventAsyncTask;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.EventDetailLayout;
import jp.quaverel.anicrit.layout.EventEditLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

/**
 * The SimpleDateFormat suppression covers the formats built in onClick without an explicit Locale.
 * The NewApi suppression covers code that showTimePickerDialog reaches only after an SDK_INT
 * check.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" }) public class EventEditActivity extends Activity implements
        View.OnClickListener {
    // Edit form, shown at start for events dated today or later, or after the detail view's edit
    // button is pressed. Its getters are read field by field when an edit request is built.
    private EventEditLayout layout;
    // Read-only view shown at start for past events. Its buttons save the photo, share by mail or
    // message, or switch to the edit form.
    private EventDetailLayout detail_layout;

    private Tools tools = Tools.getInstance();
    private AnicritDatas datas = AnicritDatas.getInstance();

    // Event read from the "data" extra. It is assigned only in onCreate and read by every handler.
    // The edit branches write only its repeat end date.
    private EventItem item;
    // Source of the "token" value put into every delete and edit request. A missing key gives an
    // empty token.
    private SharedPreferences sharedPref;
    // Shared by both date pickers. Each listener dismisses through this field, so the field must
    // hold the dialog that is currently showing, which is the last one created.
    private DatePickerDialog mDatePickerDialog;

    // Photo id sent with each edit as a decimal string. 0 stands for no photo. It is seeded from
    // the event in onCreate and overwritten by a successful photo pick.
    private int image_id = 0;
    // Picker inside the custom time dialog. It is replaced every time showTimePickerDialog takes
    // the newer-SDK path.
    private UITimePicker tp;
    // Time text of the custom dialog in HH:mm form. It is updated on every picker change and
    // copied to the target view only when the positive button is pressed.
    private String dialog_time = "00:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which runs only at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sharedPref = tools.getSharedPreferences(EventEditActivity.this);
        // The cast assumes the extra is an EventItem. Later lines dereference item without a null
        // check, so the launching Intent must carry it.
        item = (EventItem) getIntent().getSerializableExtra("data");

        Display display = getWindowManager().getDefaultDisplay();
        // The display size is passed to both layouts, which size their own views from it.
        Point p = tools.getDisplaySize(display);

        layout = new EventEditLayout(EventEditActivity.this, p);
        layout.getBackBtn().setOnClickListener(EventEditActivity.this);
        layout.getDeleteBtn().setOnClickListener(EventEditActivity.this);
        layout.getEntryBtn().setOnClickListener(EventEditActivity.this);
        layout.getDateText().setOnClickListener(EventEditActivity.this);
        layout.getTimeFromText().setOnClickListener(EventEditActivity.this);
        layout.getTimeToText().setOnClickListener(EventEditActivity.this);
        layout.getAlertNoticeTime().setOnClickListener(EventEditActivity.this);
        layout.getImage().setOnClickListener(EventEditActivity.this);
        layout.setData(EventEditActivity.this, item);
        layout.getRepeatEndDateText().setOnClickListener(EventEditActivity.this);
        // Keeps the alert lead-time spinner consistent with the repeat period. Repeat positions
        // map to n, d, w, m and y, as in the edit branches. Alert positions 0 to 4 map to 30, 7,
        // 3, 1 and 0 days.
        layout.getRepeat().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only "no repeat" at position 0 hides the end-date field. Every repeating choice
                // shows it.
                if (position == 0) {
                    layout.setRepeatEndDateTextVisible(View.GONE);
                } else {
                    layout.setRepeatEndDateTextVisible(View.VISIBLE);
                }

                // In each repeating case, the alert positions passed false are the lead times at
                // least as long as the period. For daily that is 30, 7, 3 and 1 days, and for
                // weekly it is 30 and 7. A current selection among them is moved to position 4,
                // the zero-day entry.
                switch (position) {
                    case 0:
                        // With no repeat, every alert position is passed true and the current
                        // selection is kept.
                        layout.getAlertDayAdapter().setItemPositionIsDisable(0, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(1, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(2, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(3, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(4, true);
                        break;
                    case 1:
                        layout.getAlertDayAdapter().setItemPositionIsDisable(0, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(1, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(2, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(3, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(4, true);
                        // Daily repeat: any selection other than 4 (30, 7, 3 or 1 days ahead) is
                        // reset to 4.
                        if (layout.getAlertDay().getSelectedItemPosition() != 4) {
                            layout.getAlertDay().setSelection(4);
                        }
                        break;
                    case 2:
                        layout.getAlertDayAdapter().setItemPositionIsDisable(0, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(1, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(2, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(3, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(4, true);
                        // Weekly repeat: only the 30-day and 7-day selections are reset. The
                        // 3-day, 1-day and zero-day selections stay.
                        if (layout.getAlertDay().getSelectedItemPosition() == 0
                                || layout.getAlertDay().getSelectedItemPosition() == 1) {
                            layout.getAlertDay().setSelection(4);
                        }
                        break;
                    case 3:
                        layout.getAlertDayAdapter().setItemPositionIsDisable(0, false);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(1, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(2, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(3, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(4, true);
                        // Monthly repeat: only the 30-day selection is reset to the zero-day
                        // entry.
                        if (layout.getAlertDay().getSelectedItemPosition() == 0) {
                            layout.getAlertDay().setSelection(4);
                        }
                        break;
                    case 4:
                        // Yearly repeat gets the same flags as no repeat, and the selection is
                        // left as it is.
                        layout.getAlertDayAdapter().setItemPositionIsDisable(0, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(1, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(2, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(3, true);
                        layout.getAlertDayAdapter().setItemPositionIsDisable(4, true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The detail layout gets its own listeners for back, edit, sharing and saving the photo.
        // All of them lead into the same onClick.
        detail_layout = new EventDetailLayout(EventEditActivity.this, p);
        detail_layout.getBackBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.getEditBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.getFacebookBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.getMailBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.getCommentBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.getTakePhotoBtn().setOnClickListener(EventEditActivity.this);
        detail_layout.setData(EventEditActivity.this, item);

        try {
            // An id that is not numeric, such as the text "null" or an empty string, falls back to
            // 0, which means no photo.
            image_id = Integer.parseInt(item.getImageId());
        } catch (NumberFormatException e) {
            image_id = 0;
        }

        // Today and the event date are both turned into strings by convertDate2String. The test
        // below is a plain string compare, so it follows date order only insofar as that format
        // sorts like the dates it encodes.
        Calendar cal = Calendar.getInstance();
        Date today_date = cal.getTime();
        String today = tools.convertDate2String(today_date);

        // The event's date text is parsed and then formatted again, so both sides of the compare
        // share one format whatever form item.getDate() has.
        cal.setTime(tools.convertString2Date(item.getDate()));
        Date event_date = cal.getTime();
        String eventday = tools.convertDate2String(event_date);

        // 今日以降のイベントは編集画面、過去のイベントは詳細画面
        if (today.compareTo(eventday) <= 0) {
            setContentView(layout);
        } else {
            setContentView(detail_layout);
        }

    }

    // One handler serves the buttons of both layouts. A new clickable view needs a distinct Config
    // id here, a listener set in onCreate and a reset in onDestroy.
    public void onClick(View v) {
        switch (v.getId()) {
            case Config.BUTTON_BACK:
                finish();
                break;
            case Config.BUTTON_PHOTO_TAKE:
                // An image id counts as unset when it is the text "null", empty, or "0". The share
                // and edit cases use the same three-way test.
                if (item.getImageId().equals("null") || item.getImageId().length() <= 0
                        || item.getImageId().equals("0")) {
                    Toast.makeText(EventEditActivity.this, "画像が設定されていません",
                            Toast.LENGTH_LONG).show();
                } else {
                    // The status code picks the message: 0 means saved, 1 means already saved, and
                    // 9 means the save failed. Any other code shows no toast.
                    int res = tools.copyImageToExtStorage(EventEditActivity.this,
                            item.getImageId());
                    if (res == 0) {
                        Toast.makeText(EventEditActivity.this, "ＳＤカードへ保存しました。",
                                Toast.LENGTH_LONG).show();
                    } else if (res == 1) {
                        Toast.makeText(EventEditActivity.this, "すでにＳＤカードに保存されています。",
                                Toast.LENGTH_LONG).show();
                    } else if (res == 9) {
                        Toast.makeText(EventEditActivity.this,
                                "正常に保存されませんでした。再度保存を行うか、管理者にお問い合わせください。",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case Config.BUTTON_EVENT_DATE_TEXT:
                // The picker opens on the date currently shown in the form, not on the event's
                // stored date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(tools.convertString2Date(layout.getDate()));
                mDatePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. The unpadded text, for
                                // example a year followed by "-3-5", is parsed and formatted again
                                // so the field always shows yyyy-MM-dd with two-digit month and
                                // day.
                                String mDateString = String.valueOf(year) + "-"
                                        + String.valueOf(monthOfYear + 1) + "-"
                                        + String.valueOf(dayOfMonth);
                                layout.getDateText().setText(
                                        android.text.format.DateFormat.format("yyyy-MM-dd",
                                                tools.convertString2Date(mDateString)));
                                // Dismissed through the shared field, which at this point refers
                                // to this same dialog.
                                mDatePickerDialog.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
                break;
            case Config.BUTTON_EVENT_TIME_FR_TEXT:
                showTimePickerDialog(layout.getTimeFromText());
                break;
            case Config.BUTTON_EVENT_TIME_TO_TEXT:
                showTimePickerDialog(layout.getTimeToText());
                break;
            case Config.BUTTON_EVENT_ALERT_NOTICE_TIME:
                showTimePickerDialog(layout.getAlertNoticeTime());
                break;
            case Config.BUTTON_SET_IMAGE:
                datas = AnicritDatas.getInstance();
                // The picked photo comes back through onActivityResult under the request code
                // FUNC_SELECT_PHOTO.
                Intent intent = new Intent(this, PhotoSelectActivity.class);
                startActivityForResult(intent, Config.FUNC_SELECT_PHOTO);
                break;
            case Config.BUTTON_EVENT_REPEAT_END_DATE_TEXT:
                Calendar calrep = Calendar.getInstance();
                Log.e("checkCal", "cal = " + calrep);
                Log.e("checkDate", "date = " + layout.getRepeatEndDate());
                // An empty end-date field leaves calrep at today. Otherwise slashes are turned
                // into dashes so convertString2Date gets the dashed form used elsewhere.
                if (layout.getRepeatEndDate().length() > 0) {
                    calrep.setTime(tools.convertString2Date(layout.getRepeatEndDate().replace("/", "-")));
                }
                mDatePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                // Same zero-based month handling and reformatting as the
                                // event-date picker, but written to the repeat end-date field.
                                String mDateString = String.valueOf(year) + "-"
                                        + String.valueOf(monthOfYear + 1) + "-"
                                        + String.valueOf(dayOfMonth);
                                layout.getRepeatEndDateText().setText(
                                        android.text.format.DateFormat.format("yyyy-MM-dd",
                                                tools.convertString2Date(mDateString)));
                                mDatePickerDialog.dismiss();
                            }
                        }, calrep.get(Calendar.YEAR), calrep.get(Calendar.MONTH),
                        calrep.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
                break;
            case Config.BUTTON_ALBUM_FACEBOOK:
                // Title and comment go in as subject and text. The integer image_id extra is added
                // only when the event has a photo, so the receiving activity must allow it to be
                // absent.
                Intent intentF = new Intent(this, FacebookSubmitActivity.class);
                intentF.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                intentF.putExtra(Intent.EXTRA_TEXT, item.getComment());
                if (!item.getImageId().equals("null") && item.getImageId().length() > 0
                        && !item.getImageId().equals("0")) {
                    intentF.putExtra("image_id", Integer.parseInt(item.getImageId()));
                }
                startActivity(intentF);
                break;
            case Config.BUTTON_ALBUM_MAIL:
                Intent intentM = new Intent();
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                // mailto links. The photo, when set, is attached as EXTRA_STREAM through the Uri
                // that getImageUri returns.
                intentM.setAction(Intent.ACTION_SENDTO);
                intentM.setData(Uri.parse("mailto:"));
                intentM.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                intentM.putExtra(Intent.EXTRA_TEXT, item.getComment());
                if (!item.getImageId().equals("null") && item.getImageId().length() > 0
                        && !item.getImageId().equals("0")) {
                    intentM.putExtra(Intent.EXTRA_STREAM, tools.getImageUri(this, item.getImageId()));
                }
                startActivity(intentM);
                break;
            case Config.BUTTON_ALBUM_COMMENT:
                Intent intentC = new Intent(Intent.ACTION_VIEW);
                // The message body is the title followed directly by the comment, with no
                // separator between them.
                intentC.putExtra("sms_body", item.getTitle() + item.getComment());
                intentC.setType("vnd.android-dir/mms-sms");
                startActivity(intentC);
                break;
            case Config.BUTTON_EVENT_MODE_EDIT:
                // Before the form is shown, its image is filled from ImageCache or loaded by
                // SetImageAsyncTask on a cache miss. An unset image id loads nothing.
                ImageCache iCache = ImageCache.getInstance();
                if (item.getImageId().equals("null") || item.getImageId().length() <= 0
                        || item.getImageId().equals("0")) {
                } else {
                    if (iCache.getImage(item.getImageId()) == null) {
                        SetImageAsyncTask setImageAsyncTask = new SetImageAsyncTask(EventEditActivity.this,
                                Integer.parseInt(item.getImageId()), layout.getImage(), true);
                        setImageAsyncTask.execute("Param1");
                    } else {
                        layout.getImage().setImageBitmap(iCache.getImage(item.getImageId()));
                    }
                }
                setContentView(layout);
                break;
            case Config.BUTTON_EVENT_DELETE:
                // Only the repeat code "n" deletes straight away and leaves target unset. Any
                // other code asks whether to delete only this occurrence, sent as target "1", or
                // this one and all later ones, sent as target "9".
                if (item.getRepeat().equals("n")) {
                    EventItem del_item = new EventItem();
                    del_item.setToken(sharedPref.getString("token", ""));
                    del_item.setEventId(item.getEventId());
                    del_item.setDate(item.getDate());
                    DeleteEventAsyncTask deleteEventAsyncTask = new DeleteEventAsyncTask(EventEditActivity.this, EventEditActivity.this,
                            del_item, Config.INQUIRY_DELETE_EVENT);
                    deleteEventAsyncTask.execute("Param1");
                } else {
                    String[] str_del_items = {"このイベントのみ削除", "これ以降のイベントも削除", "キャンセル" };
                    new AlertDialog.Builder(this)
                            .setTitle("選択")
                            .setItems(str_del_items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete request carries only the token, the event id and
                                    // the event date. The date identifies which occurrence of a
                                    // repeating event is meant.
                                    EventItem del_item = new EventItem();
                                    del_item.setToken(sharedPref.getString("token", ""));
                                    del_item.setEventId(item.getEventId());
                                    del_item.setDate(item.getDate());
                                    switch (which) {
                                        case 0:
                                            del_item.setTarget("1");
                                            DeleteEventAsyncTask deleteEventAsyncTask1 = new DeleteEventAsyncTask(EventEditActivity.this, EventEditActivity.this,
                                                    del_item, Config.INQUIRY_DELETE_EVENT);
                                            deleteEventAsyncTask1.execute("Param1");
                                            break;
                                        case 1:
                                            del_item.setTarget("9");
                                            DeleteEventAsyncTask deleteEventAsyncTask2 = new DeleteEventAsyncTask(EventEditActivity.this, EventEditActivity.this,
                                                    del_item, Config.INQUIRY_DELETE_EVENT);
                                            deleteEventAsyncTask2.execute("Param1");
                                            break;
                                        // The third choice, cancel, and any other index send
                                        // nothing.
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
                break;
            case Config.BUTTON_EVENT_EDIT:
                Log.e("check", "checkRepeat : " + item.getRepeat());
                // Edits treat both "n" and the text "null" as non-repeating. These are sent at
                // once with no target, while repeating events go through the choice dialog below.
                if (item.getRepeat().equals("n") || item.getRepeat().equals("null")) {
                    EventItem edit_item = new EventItem();
                    edit_item.setToken(sharedPref.getString("token", ""));
                    edit_item.setEventId(item.getEventId());
                    edit_item.setType(item.getType());
                    edit_item.setTitle(layout.getPlanText());
                    edit_item.setPlace(layout.getPlaceText());

                    // Every date and time in the request uses this pattern. For example, local
                    // midnight in a zone at +09:00 formats as the day followed by
                    // T00:00:00.000+0900.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Date date = new Date();
                    try {
                        DateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd");
                        // The re-slashed field text is read as yyyy/MM/dd in any locale. On
                        // ParseException date keeps the current moment, and that moment is sent
                        // as the event date.
                        date = dFormat.parse(layout.getDate().replaceAll("-", "/"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    edit_item.setDate(sdf.format(date));

                    // An empty start field counts as 00:00. toCalendar receives the form date, a
                    // space, the time and ":00", so "09:30" becomes "<date> 09:30:00".
                    String time = "00:00";
                    if (layout.getTimeFromText().getText().toString().length() > 0) {
                        time = layout.getTimeFromText().getText().toString();
                    }

                    Calendar fromCal = tools.toCalendar(layout.getDate() + " " + time + ":00");
                    Date fromDateTime = fromCal.getTime();
                    edit_item.setFromTime(sdf.format(fromDateTime));

                    time = "00:00";
                    if (layout.getTimeToText().getText().toString().length() > 0) {
                        time = layout.getTimeToText().getText().toString();
                    }

                    // The end time is built the same way on the form date, so both times always
                    // fall on the event's own day.
                    Calendar toCal = tools.toCalendar(layout.getDate() + " " + time + ":00");
                    Date toDateTime = toCal.getTime();
                    edit_item.setToTime(sdf.format(toDateTime));

                    // The alert switch is sent as 1 when on and 0 when off.
                    if (layout.getAlertBtn().isChecked()) {
                        edit_item.setAlert(1);
                    } else {
                        edit_item.setAlert(0);
                    }

                    int alertDay = 0;
                    // Maps the alert spinner row to a lead time in days: row 0 gives 30, row 1
                    // gives 7, row 2 gives 3, row 3 gives 1, and row 4 or anything else gives 0.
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
                    edit_item.setAlertDay(alertDay);

                    // An empty or unparsable end-date field leaves the current moment here. The
                    // check before sending may then raise it to the event date.
                    Date repeat_end_date = new Date();
                    try {
                        DateFormat repEndDF = new SimpleDateFormat("yyyy/MM/dd");
                        repeat_end_date = repEndDF.parse(layout.getRepeatEndDate()
                                .replaceAll("-", "/"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    edit_item.setRepeatEndDate(sdf.format(repeat_end_date));

                    String repeat = "";
                    // Maps the repeat spinner row to n, d, w, m or y, with unknown rows falling
                    // back to n. Row 0 also clears the repeat end date held on item.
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
                    edit_item.setRepeat(repeat);

                    time = "00:00";
                    if (layout.getAlertNoticeTime().getText().toString().length() > 0) {
                        time = layout.getAlertNoticeTime().getText().toString();
                    }

                    // The alert time is the notice time on the event date, with an empty field
                    // meaning 00:00.
                    Calendar alertCal = tools.toCalendar(layout.getDate() + " " + time + ":00");
                    Date alertTime = alertCal.getTime();
                    edit_item.setAlertTime(sdf.format(alertTime));

                    // The icon sent is the view id of the checked radio button in the icon group.
                    edit_item.setIcon(layout.getSelectEventIcons().getCheckedRadioButtonId());
                    // This sends the last photo picked, or the photo loaded in onCreate, as a
                    // string. "0" means none.
                    edit_item.setImageId(Integer.toString(image_id));
                    edit_item.setComment(layout.getCommente());
                    // The single-event path passes the event's stored original date on unchanged.
                    edit_item.setOrgDate(item.getOrgDate());
                    // Both values come from sdf, so the string compare follows time order under
                    // the same zone offset. An end date on or before the event date is raised to
                    // the event date. An unparsable end date has already fallen back to the
                    // current moment.
                    if (edit_item.getDate().compareTo(edit_item.getRepeatEndDate()) >= 0) {
                        edit_item.setRepeatEndDate(edit_item.getDate());
                    }

                    // The activity is passed twice, once as the context and once in a second role
                    // that EditEventAsyncTask defines.
                    EditEventAsyncTask editEventAsyncTask1 = new EditEventAsyncTask(EventEditActivity.this, EventEditActivity.this, edit_item,
                            Config.INQUIRY_EDIT_EVENT);
                    editEventAsyncTask1.execute("Param1");
                } else {
                    String[] str_items = {"このイベントのみ変更", "これ以降のイベントも変更", "キャンセル" };
                    new AlertDialog.Builder(this)
                            .setTitle("選択")
                            .setItems(str_items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each choice in the dialog rebuilds the whole request from
                                    // the form fields at the moment it is tapped, repeating the
                                    // steps of the non-repeating branch.
                                    EventItem edit_item = new EventItem();
                                    edit_item.setToken(sharedPref.getString("token", ""));
                                    edit_item.setEventId(item.getEventId());
                                    edit_item.setType(item.getType());
                                    edit_item.setTitle(layout.getPlanText());
                                    edit_item.setPlace(layout.getPlaceText());

                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                    Date date = new Date();
                                    try {
                                        DateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        date = dFormat.parse(layout.getDate().replaceAll(
                                                "-", "/"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    edit_item.setDate(sdf.format(date));

                                    String time = "00:00";
                                    if (layout.getTimeFromText().getText().toString().length() > 0) {
                                        time = layout.getTimeFromText().getText().toString();
                                    }

                                    Calendar fromCal = tools.toCalendar(layout.getDate() + " "
                                            + time + ":00");
                                    Date fromDateTime = fromCal.getTime();
                                    edit_item.setFromTime(sdf.format(fromDateTime));

                                    time = "00:00";
                                    if (layout.getTimeToText().getText().toString().length() > 0) {
                                        time = layout.getTimeToText().getText().toString();
                                    }

                                    Calendar toCal = tools.toCalendar(layout.getDate() + " "
                                            + time + ":00");
                                    Date toDateTime = toCal.getTime();
                                    edit_item.setToTime(sdf.format(toDateTime));

                                    if (layout.getAlertBtn().isChecked()) {
                                        edit_item.setAlert(1);
                                    } else {
                                        edit_item.setAlert(0);
                                    }

                                    int alertDay = 0;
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
                                    edit_item.setAlertDay(alertDay);

                                    Date repeat_end_date = new Date();
                                    try {
                                        DateFormat repEndDF = new SimpleDateFormat("yyyy/MM/dd");
                                        repeat_end_date = repEndDF.parse(layout
                                                .getRepeatEndDate().replaceAll("-", "/"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    edit_item.setRepeatEndDate(sdf.format(repeat_end_date));

                                    String repeat = "";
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
                                    edit_item.setRepeat(repeat);

                                    time = "00:00";
                                    if (layout.getAlertNoticeTime().getText().toString().length() > 0) {
                                        time = layout.getAlertNoticeTime().getText().toString();
                                    }

                                    Calendar alertCal = tools.toCalendar(layout.getDate() + " "
                                            + time + ":00");
                                    Date alertTime = alertCal.getTime();
                                    edit_item.setAlertTime(sdf.format(alertTime));

                                    edit_item.setIcon(layout.getSelectEventIcons()
                                            .getCheckedRadioButtonId());
                                    edit_item.setImageId(Integer.toString(image_id));
                                    edit_item.setComment(layout.getCommente());
                                    // Here the original date sent is the event's current date,
                                    // unlike the single-event path, which uses the stored original
                                    // date.
                                    edit_item.setOrgDate(item.getDate());
                                    // Same rule as in the single-event path: an end date on or
                                    // before the event date is raised to the event date.
                                    if (edit_item.getDate().compareTo(
                                            edit_item.getRepeatEndDate()) >= 0) {
                                        edit_item.setRepeatEndDate(edit_item.getDate());
                                    }

                                    // Index 0 edits only this occurrence, sent as target "1".
                                    // Index 1 edits this and later occurrences, sent as target
                                    // "9". Cancel sends nothing, and the request built above is
                                    // dropped.
                                    switch (which) {
                                        case 0:
                                            edit_item.setTarget("1");
                                            EditEventAsyncTask editEventAsyncTask1 = new EditEventAsyncTask(EventEditActivity.this, EventEditActivity.this,
                                                    edit_item, Config.INQUIRY_EDIT_EVENT);
                                            editEventAsyncTask1.execute("Param1");
                                            break;
                                        case 1:
                                            edit_item.setTarget("9");
                                            EditEventAsyncTask editEventAsyncTask2 = new EditEventAsyncTask(EventEditActivity.this, EventEditActivity.this,
                                                    edit_item, Config.INQUIRY_EDIT_EVENT);
                                            editEventAsyncTask2.execute("Param1");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Config.FUNC_SELECT_PHOTO:
                switch (resultCode) {
                    case RESULT_OK:
                        // A missing extra gives 0. That value still replaces the field, so the
                        // next edit would send "0" as the image id.
                        int image_id = data.getIntExtra("image_id", 0);
                        this.image_id = image_id;

                        ImageCache imageCache = ImageCache.getInstance();
                        // The cache is keyed by the id as a string. A miss starts
                        // SetImageAsyncTask, which loads the image into the edit form's image
                        // view.
                        if (imageCache.getImage(Integer.toString(image_id)) == null) {
                            SetImageAsyncTask setSelectImageAlbumAsyncTask = new SetImageAsyncTask(
                                    EventEditActivity.this, image_id, layout.getImage(), true);
                            setSelectImageAlbumAsyncTask.execute("Param1");
                        } else {
                            layout.getImage().setImageBitmap(
                                    imageCache.getImage(Integer.toString(image_id)));
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    // Has no caller in this class. It reports RESULT_OK with an empty Intent to the launching
    // activity and then closes this screen.
    public void endProc() {

        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.e(this.getClass().getName(), "onDestroy");
        layout.getAlertDay().setAdapter(null);
        layout.getRepeat().setAdapter(null);
        layout.getBackBtn().setOnClickListener(null);
        layout.getDeleteBtn().setOnClickListener(null);
        layout.getEntryBtn().setOnClickListener(null);
        layout.getDateText().setOnClickListener(null);
        layout.getTimeFromText().setOnClickListener(null);
        layout.getTimeToText().setOnClickListener(null);
        layout.getAlertNoticeTime().setOnClickListener(null);
        layout.getImage().setOnClickListener(null);

        detail_layout.getBackBtn().setOnClickListener(null);
        detail_layout.getEditBtn().setOnClickListener(null);
        detail_layout.getFacebookBtn().setOnClickListener(null);
        detail_layout.getMailBtn().setOnClickListener(null);
        detail_layout.getCommentBtn().setOnClickListener(null);
        detail_layout.getTakePhotoBtn().setOnClickListener(null);

        Tools.cleanupView(layout);
        Tools.cleanupView(detail_layout);

        super.onDestroy();
    }

    // Opens a time picker seeded from the HH:mm text of tView, or from the current time when tView
    // is empty, and writes the chosen time back as HH:mm. Devices up to GINGERBREAD_MR1 get the
    // stock dialog with minutes rounded to tens. HONEYCOMB and later get the UITimePicker dialog
    // without rounding.
    private void showTimePickerDialog(final TextView tView) {
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            int setHour = hour;
            int setMinute = minute;
            if (tView.getText().toString().length() > 0) {
                // The text must hold at least two colon-separated integers. For example, "09:30"
                // gives hour 9 and minute 30.
                String time_split[] = tView.getText().toString().split(":", 0);
                setHour = Integer.valueOf(time_split[0]);
                setMinute = Integer.valueOf(time_split[1]);
            }

            TimePickerDialog timeFromPickerDialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // 10分単位に丸める
                            int round_minute = (minute + 5) / 10 * 10;

                            // Calendar is lenient, so a minute rounded up to 60 carries into the
                            // hour. For example, 10:57 gives (57+5)/10*10 = 60, which shows as
                            // 11:00, and 23:55 shows as 00:00.
                            Calendar cal = Calendar.getInstance();
                            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DATE), hourOfDay, round_minute);
                            String mTimeString = (String) android.text.format.DateFormat.format("HH:mm", cal);
                            tView.setText(mTimeString);
                        }
                    }, setHour, setMinute, true);
            timeFromPickerDialog.show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutInflater timeFromInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh dialog layout is inflated on each call, so tp always refers to the picker of
            // the dialog about to be shown.
            View timeFromDialogLayout = timeFromInflater.inflate(
                    R.layout.custom_timepicker_layout, (ViewGroup) findViewById(R.id.layout_root));

            tp = (UITimePicker) timeFromDialogLayout.findViewById(R.id.uITimePicker1);
            tp.setIs24HourView(true);

            if (tView.getText().toString().length() > 0) {
                String time_split[] = tView.getText().toString().split(":", 0);
                // dialog_time is reset on every opening. Without this, a value left over from an
                // earlier dialog or field would be written if the user confirms without moving the
                // picker.
                dialog_time = time_split[0] + ":" + time_split[1];
                tp.setCurrentHour(Integer.valueOf(time_split[0]));
                tp.setCurrentMinute(Integer.valueOf(time_split[1]));
            } else {
                tp.setCurrentHour(hour);
                tp.setCurrentMinute(minute);
                // Values are zero-padded to match the field format. For example, hour 9 and minute
                // 5 give "09:05".
                dialog_time = String.format("%02d:%02d", tp.getCurrentHour(), tp.getCurrentMinute());
            }
            tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE), hourOfDay, minute);

                    // Updates dialog_time on every change of the wheel, so the positive button
                    // always writes the last value shown.
                    dialog_time = (String) android.text.format.DateFormat.format("HH:mm", cal);
                }
            });

            // アラートダイアログ生成
            AlertDialog.Builder timeFromBuilder = new AlertDialog.Builder(this);
            timeFromBuilder.setTitle("時刻設定");
            timeFromBuilder.setView(timeFromDialogLayout);
            // Only the positive button writes to tView. Cancel, or dismissing the dialog, leaves
            // the field unchanged.
            timeFromBuilder.setPositiveButton("設定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tView.setText(dialog_time);
                }
            });
            timeFromBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            timeFromBuilder.create().show();
        }
    }
}
