/*
 * Chooses the time picker controller by platform level: devices above Gingerbread MR1 get the ICS
 * controller, older ones the GB controller.
 */
package jp.lanteno.android.componentlibrary.widget;

import android.os.Build;

public class TimePickerControllerFactory
{
	public UITimePickerController getTimePickerController() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			return new ICSNumberPickerController();
		} else {
			return new GBNumberPickerController();
		}
	}
}
