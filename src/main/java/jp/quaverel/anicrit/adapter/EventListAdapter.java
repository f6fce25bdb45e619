/*
 * Binds EventsListItem entries to rows inflated from R.layout.event_list_item. getView reuses or
 * inflates a row and picks its icon from Config.EVENT_ICON by the item's type. It then parses the
 * item's date with tools.iso_parse, writes it as month/day plus a weekday marker, and sets the
 * title. The list given to the constructor is kept, and the no-argument getItem hands it back.
 */
package jp.quaverel.anicrit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.apiitems.EventsListItem;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * イベントリスト表示用
 */
public class EventListAdapter extends ArrayAdapter<EventsListItem>
{
	/** ツール群 */
	private Tools tools = Tools.getInstance();

	/** 内部リスト */
	private ArrayList<EventsListItem> list;

	/** 内部インフレーター */
	private LayoutInflater layoutInflater_;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param textViewResourceId レイアウトリソースID
	 * @param objects バインド対象
	 */
	public EventListAdapter(Context context, int textViewResourceId, ArrayList<EventsListItem> objects)
	{
		super(context, textViewResourceId, objects);
		// This is the same list object ArrayAdapter was given, so getItem() returns the adapter's
		// live backing list.
		list = objects;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * View 取得
	 * 
	 * @param position ポジション
	 * @param convertView View
	 * @param parent 親ViewGroup
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EventsListItem item = getItem(position);

		// A recycled row is reused as it is, and only its contents are rewritten below.
		if (convertView == null)
		{
			convertView = layoutInflater_.inflate(R.layout.event_list_item, null);
		}

		ImageView icon = (ImageView)convertView.findViewById(R.id.event_icon);
		// A negative type is set to 0 on the item itself before it is used as an index into
		// Config.EVENT_ICON.
		if (item.getType() < 0)
		{
			item.setType(0);
		}
		icon.setImageResource(Config.EVENT_ICON[item.getType()]);

		TextView eventDate = (TextView)convertView.findViewById(R.id.event_date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(tools.iso_parse(item.getDate()));
		String day_of_week = "";
		// The weekday marker is picked from the parsed date's DAY_OF_WEEK. It stays empty if no
		// case matches.
		switch(cal.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SUNDAY   : day_of_week = "(\u65e5)";break;
		case Calendar.MONDAY   : day_of_week = "(\u6708)";break;
		case Calendar.TUESDAY  : day_of_week = "(\u706b)";break;
		case Calendar.WEDNESDAY: day_of_week = "(\u6c34)";break;
		case Calendar.THURSDAY : day_of_week = "(\u6728)";break;
		case Calendar.FRIDAY   : day_of_week = "(\u91d1)";break;
		case Calendar.SATURDAY : day_of_week = "(\u571f)";break;
		default: break;
		}
		String from_to_time;
		if (!item.getStartTime().equals("null"))
		{
			from_to_time = item.getStartTime() + "\uff5e";
			if (!item.getEndTime().equals("null"))
			{
				from_to_time += item.getEndTime();
			}
		}
		else
		{
			if (!item.getEndTime().equals("null"))
			{
				from_to_time = "\uff5e" + item.getEndTime();
			}
		}
		// Calendar.MONTH counts from zero, hence the +1. An item dated March 5 shows as 3/5
		// followed by its weekday marker.
		eventDate.setText((cal.get(Calendar.MONTH)+1) + "/" + cal.get(Calendar.DATE) + day_of_week);

		TextView eventTitle = (TextView)convertView.findViewById(R.id.event_title);
		eventTitle.setText(item.getTitle());

		return convertView;
	}

	/**
	 * イベントリストアイテム取得
	 */
	public ArrayList<EventsListItem> getItem()
	{
		return list;
	}
}
