/*
 * Holds one event as returned by an event request: ids, title, url, place, date and times, alert
 * and repeat settings, icon, image id, comment, target, org_date, and the status code and message.
 * Every field has one setter and one getter that store or return the value as given, with no
 * parsing or checks. The fixed serialVersionUID keeps serialized instances readable across builds
 * while the field set stays compatible.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * イベントリクエスト返却内容（API List）
 */
public class EventItem implements Serializable
{
	/** serial ID */
	private static final long serialVersionUID = 1L;
	/** tokenID */
	private String token;

	/** eventID */
	private String event_id;

	/** type */
	private String type;

	/** title */
	private String title;

	/** url */
	private String url;

	/** place */
	private String place;

	/** date */
	private String date;

	/** from_time */
	private String from_time;

	/** to_time */
	private String to_time;

	/** alert */
	private int alert;

	/** alert_day */
	private int alert_day;

	/** repeat */
	private String repeat;

	/** repeat_end_date */
	private String repeat_end_date;

	/** alert_time */
	private String alert_time;

	/** icon */
	private int icon;

	/** image_id */
	private String image_id;

	/** comment */
	private String comment;

	/** target */
	private String target;

	/** org_date */
	private String org_date;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	public void setToken(String token)
	{
		this.token = token;
	}
	/**
	 * The event id and type are held as strings, not numbers, so callers that compare or index by
	 * them must convert first.
	 */
	public void setEventId(String event_id)
	{
		this.event_id = event_id;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	/**
	 * The setter is spelled setURL while its getter is getUrl; both use the same url field.
	 */
	public void setURL(String url)
	{
		this.url = url;
	}
	public void setPlace(String place)
	{
		this.place = place;
	}
	/**
	 * date, from_time and to_time are stored exactly as received. No format is checked here, so a
	 * malformed value only shows up where another class parses it.
	 */
	public void setDate(String date)
	{
		this.date = date;
	}
	public void setFromTime(String from_time)
	{
		this.from_time = from_time;
	}
	public void setToTime(String to_time)
	{
		this.to_time = to_time;
	}
	/**
	 * alert, alert_day and icon are ints, so an item whose setters were never called reads back 0
	 * for them rather than null.
	 */
	public void setAlert(int alert)
	{
		this.alert = alert;
	}
	public void setAlertDay(int alert_day)
	{
		this.alert_day = alert_day;
	}
	public void setRepeat(String repeat)
	{
		this.repeat = repeat;
	}
	/**
	 * repeat_end_date is held apart from date; nothing here requires it to fall after the start
	 * date.
	 */
	public void setRepeatEndDate(String repeat_end_date)
	{
		this.repeat_end_date = repeat_end_date;
	}
	public void setAlertTime(String alert_time)
	{
		this.alert_time = alert_time;
	}
	public void setIcon(int icon)
	{
		this.icon = icon;
	}
	public void setImageId(String image_id)
	{
		this.image_id = image_id;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public void setTarget(String target)
	{
		this.target = target;
	}
	/**
	 * org_date is stored on its own and is never derived from date.
	 */
	public void setOrgDate(String org_date)
	{
		this.org_date = org_date;
	}
	public void setStatusCode(String status_code)
	{
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message)
	{
		this.status_message = status_message;
	}

	public String getToken()
	{
		return token;
	}
	public String getEventId()
	{
		return event_id;
	}
	public String getType()
	{
		return type;
	}
	public String getTitle()
	{
		return title;
	}
	public String getUrl()
	{
		return url;
	}
	public String getPlace()
	{
		return place;
	}
	public String getDate()
	{
		return date;
	}
	public String getFromTime()
	{
		return from_time;
	}
	public String getToTime()
	{
		return to_time;
	}
	public int getAlert()
	{
		return alert;
	}
	public int getAlertDay()
	{
		return alert_day;
	}
	public String getRepeat()
	{
		return repeat;
	}
	public String getRepeatEndDate()
	{
		return repeat_end_date;
	}
	public String getAlertTime()
	{
		return alert_time;
	}
	public int getIcon()
	{
		return icon;
	}
	public String getImageId()
	{
		return image_id;
	}
	public String getComment()
	{
		return comment;
	}
	public String getTarget()
	{
		return target;
	}
	public String getOrgDate()
	{
		return org_date;
	}
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
}
