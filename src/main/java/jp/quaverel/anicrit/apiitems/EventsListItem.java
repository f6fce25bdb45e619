/*
 * Serializable value object for one event row of the event list API: identifier, type, date, start
 * and end time, title and icon, each with a plain getter and setter and no validation or
 * conversion. Dates and times stay the strings they were given, so any parsing or formatting is
 * done by the code that fills or reads them.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * イベントリスト返却内容（API List）
 */
public class EventsListItem implements Serializable
{
	/** イベントID */
	private String event_id;

	/** イベント種別 */
	private int type;

	/** 日付 */
	private String date;

	/** 開始時間 */
	private String start_time;

	/** 終了時間 */
	private String end_time;

	/** タイトル */
	private String title;

	/** アイコン */
	private int icon;

	public void setEventId(String event_id)
	{
		this.event_id = event_id;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public void setStartTime(String start_time)
	{
		this.start_time = start_time;
	}
	public void setEndTime(String end_time)
	{
		this.end_time = end_time;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public String getEventId()
	{
		return event_id;
	}
	public int getType()
	{
		return type;
	}
	public String getDate()
	{
		return date;
	}
	public String getStartTime()
	{
		return start_time;
	}
	public String getEndTime()
	{
		return end_time;
	}
	public String getTitle()
	{
		return title;
	}
	public int getIcon()
	{
		return icon;
	}
}
