/*
 * Holds an event-list response: token, year, month, status code and message, and the events
 * themselves. setEventItem sorts the given list in place by date, using this object's compare.
 * That method converts each item's date string through Tools.convertString2Date and orders by
 * milliseconds. getFutureEvents walks the stored list and returns a new list of the items dated
 * today or later. items is null until setEventItem runs, so that call must come first.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.quaverel.anicrit.tools.Tools;

/**
 * イベントリスト返却内容（API List）
 */
public class EventsItem implements Serializable, Comparator<EventsListItem>
{
	/** tokenID */
	private String token;

	/** year */
	private String year;

	/** month */
	private String month;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	/** ItemsArray */
	private List<EventsListItem> items;

	public void setToken(String token)
	{
		this.token = token;
	}
	public void setYear(String year)
	{
		this.year = year;
	}
	public void setMonth(String month)
	{
		this.month = month;
	}
	public void setStatusCode(String status_code)
	{
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message)
	{
		this.status_message = status_message;
	}
	public void setEventItem(List<EventsListItem> item)
	{
		// 日付順に並び変え
		Collections.sort(item, this);
		// The caller's list itself is sorted and kept, so later changes to it show through
		// getEventItem. Collections.sort is stable, so events at the same instant keep their
		// incoming order.
		this.items = item;
	}

	public String getToken()
	{
		return token;
	}
	public String getYear()
	{
		return year;
	}
	public String getMonth()
	{
		return month;
	}
	public String getStatusCode()
	{
		return status_code;
	}
	public String getStatusMessage()
	{
		return status_message;
	}
	public List<EventsListItem> getEventItem()
	{
		return items;
	}

	@Override
	public int compare(EventsListItem lhs, EventsListItem rhs)
	{
		Tools tools = Tools.getInstance();
		Calendar e1 = Calendar.getInstance();
		Calendar e2 = Calendar.getInstance();

		e1.setTime(tools.convertString2Date(lhs.getDate()));
		e2.setTime(tools.convertString2Date(rhs.getDate()));
		// ミリ秒の大小比較
		long a = e1.getTimeInMillis();
		long b = e2.getTimeInMillis();

		// If lhs is one day later than rhs, then a > b and the result is 1, so earlier events sort
		// first. Equal instants return 0.
		return (a > b) ? 1 : ((a == b) ? 0 : -1);
	}

	public List<EventsListItem> getFutureEvents()
	{
		Tools tools = Tools.getInstance();
		ArrayList<EventsListItem> list = new ArrayList<EventsListItem>();

		for (int i = 0; i < getEventItem().size(); i++)
		{
			EventsListItem list_item = getEventItem().get(i);
			Calendar cal = Calendar.getInstance();
			// 本日の日付を文字列にする
			Date today_date = cal.getTime();
			// Today and the event date are both turned into strings and compared with
			// String.compareTo. An event is kept when its formatted date equals today's or sorts
			// after it.
			String today = tools.convertDate2String(today_date);
			cal.setTime(tools.convertString2Date(list_item.getDate()));
			// イベント日を文字列にする
			Date event_date = cal.getTime();
			String eventday = tools.convertDate2String(event_date);

			// イベント日が本日以降であれば登録
			if (today.compareTo(eventday) <= 0)
			{
				list.add(list_item);
			}
		}
		return list;
	}
}
