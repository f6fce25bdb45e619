/*
 * Holds static debug helpers. procTimeCheck alternates between recording a start time and logging
 * the elapsed milliseconds, so calls must come in start/end pairs over this single shared state.
 */
package jp.quaverel.anicrit.tools;

import android.util.Log;

public class ShareInfo {

	private ShareInfo(){
    	
	}

	public final static class DebugInfo{
		public static final boolean DEBUG = false;
		
		private static Long procStartTime;
		private static Long procTime;
		
		private static boolean start;

		/**
		 * For example, a start at 1000 ms and an end at 1250 ms logs "end :250".
		 */
		public static void procTimeCheck(String tag,String mtdName) {
			if (start){
				procTime = System.currentTimeMillis() - procStartTime;
				Log.d(tag,"SpeedCheck "+mtdName+" end :"+procTime);
				start = false;
			}else{
				procStartTime = System.currentTimeMillis();
				Log.d(tag,"SpeedCheck "+mtdName+" start");
				start = true;	
			}
		}
	}
}
