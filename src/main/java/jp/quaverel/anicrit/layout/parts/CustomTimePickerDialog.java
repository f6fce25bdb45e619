/*
 * A dialog fragment that edits a time shown in a given TextView using a custom 24-hour picker
 * layout. The picker starts from the TextView's "hour:minute" text, or from its own current time
 * if the text is empty. Each picker change updates the time field, and the positive button copies
 * that value into the TextView before dismissing; the close button dismisses without writing.
 */
package jp.quaverel.anicrit.layout.parts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import jp.lanteno.android.componentlibrary.widget.UITimePicker;
import jp.quaverel.anicrit.R;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class CustomTimePickerDialog extends DialogFragment{

	private Dialog dialog;
	private UITimePicker tp;
	/**
	 * Holds the latest "hour:minute" string; values from the picker are not zero-padded, so 9
	 * hours 5 minutes becomes "9:5".
	 */
	private String time = "00:00";
	private TextView textView;

	public CustomTimePickerDialog(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.custom_timepicker_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		tp = (UITimePicker) dialog.findViewById(R.id.uITimePicker1);
		tp.setIs24HourView(true);
		
		// Non-empty text must contain at least one ':' and numeric parts; anything after a second
		// colon is dropped, so "10:30:00" starts the picker at 10:30.
		if (textView.getText().toString().length() > 0) {
			String[] time_split = textView.getText().toString().split(":", 0);
			time = time_split[0] + ":" + time_split[1];
			tp.setCurrentHour(Integer.valueOf(time_split[0]));
			tp.setCurrentMinute(Integer.valueOf(time_split[1]));
		} else {
			time = tp.getCurrentHour() + ":" + tp.getCurrentMinute();
		}

		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Runs on every wheel change, so time always reflects the picker even if the user
				// never confirms.
				time = hourOfDay + ":" + minute;
			}
		});
		
		dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button writes back to the TextView; closing leaves its text unchanged.
				textView.setText(time);
				dismiss();
			}
		});
		
		dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
			}
		});

		return dialog;
	}
	
	/**
	 * dialog is assigned in onCreateDialog, so this only works after the dialog has been created.
	 */
	public View getPositiveButton() {
		return dialog.findViewById(R.id.positive_button);
	}

	public String getTime() {
		return time;
	}
}
