/*
 * Static logging helper that writes Android log lines only while the logging flag is on, at the
 * shared priority LOG_TYPE. Each line is tagged with the configured tag string plus the calling
 * class name. Every LOG overload funnels through _log; the collection overloads print one element
 * per line between <name> and </name> marker lines.
 */
package jp.quaverel.anicrit.tools;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Logger {
	public static boolean logging = false;
	public static int LOG_TYPE = Log.WARN;

	private static String Tags = "Logger";

	private static void _log(String log, int log_type) {
		// The flag is checked first, so the stack trace is only captured when output will actually
		// be written.
		if (logging){
			// index 2 is the class that called one of the LOG methods
			StackTraceElement caller = (new Throwable()).getStackTrace()[2];
			String strClass = caller.getClassName();
			
			Log.println(log_type, Tags+","+strClass, log);
		}
	}
	
	/**
	 * Joins the tags with commas and puts none before the first, so {"A","B"} gives "A,B"; an
	 * empty array leaves Tags empty and the tag becomes ",CallerClass".
	 */
	public static void setTags(String[] tags){
		Tags = "";
		for (int i=0;i<tags.length;i++){
			if (!Tags.equals("")){
				Tags = Tags + ",";
			}
			Tags = Tags + tags[i];
		}
	}

	public static void LOG(String format,Object... objs){
		_log(String.format(format, objs), LOG_TYPE);

	}
	
	public static void LOG(String s) {
		_log(s, LOG_TYPE);
	}

	public static void LOG(String var, int[] values) {
		// A null array logs a single "name:null" line instead of the marker block.
		if (values != null) {
		_log(String.format("<%s>", var), LOG_TYPE);
		for (int i = 0; i < values.length; i++) {
			_log(String.valueOf(i) + "=>" + values[i], LOG_TYPE);
		}
		_log(String.format("</%s>", var), LOG_TYPE);
		} else {
			_log(var + ":null", LOG_TYPE);
		}
	}

	public static void LOG(String var, String[] values) {
		if (values != null) {
		_log(String.format("<%s>", var), LOG_TYPE);
		for (int i = 0; i < values.length; i++) {
			_log(String.valueOf(i) + "=>" + values[i], LOG_TYPE);
		}
		_log(String.format("</%s>", var), LOG_TYPE);
		} else {
			_log(var + ":null", LOG_TYPE);
		}
	}

	public static void LOG(String var, List<?> values) {
		_log(String.format("<%s>", var), LOG_TYPE);
		for (int i = 0; i < values.size(); i++) {
			_log(String.valueOf(i) + "=>" + values.get(i).toString(), LOG_TYPE);
		}
		_log(String.format("</%s>", var), LOG_TYPE);
	}

	public static void LOG(String var, Map<?, ?> m) {
		_log(String.format("<%s>", var), LOG_TYPE);
		Set<?> set = m.keySet();
		// Lines come out in the map's own keySet iteration order.
		for (Object o : set) {
			_log(o.toString() + "=>" + m.get(o).toString(), LOG_TYPE);
		}
		_log(String.format("</%s>", var), LOG_TYPE);
	}

	/**
	 * Goes to standard error through the exception itself rather than through Log, and still only
	 * while logging is on.
	 */
	public static void printStackTrace(Exception e) {
		if (logging){
			e.printStackTrace();
		}
	}
}
