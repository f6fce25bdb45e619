/*
 * Pager adapter for calendar pages that lets a page be added at the front of the inherited list
 * and makes the ViewPager rebuild every page on each data change.
 */
package jp.quaverel.anicrit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import jp.quaverel.anicrit.layout.parts.CalendarView;

/**
 * カレンダーページを保持する PagerAdapter
 */
public class CalendarPagerAdapter extends PhotoPagerAdapter {

	public CalendarPagerAdapter(Context context)
	{
		super(context);
	}

	/**
	 * 先頭にカレンダーを追加する ( Adapter独自のInterface )
	 *
	 * @param data カレンダー
	 */
	public void addFirst(CalendarView data) {
		// Inserting at 0 shifts every existing page one position right; the pager shows this only
		// after notifyDataSetChanged, which this method does not call.
		getList().add(0, data);
	}

	@Override
	public int getItemPosition(Object object)
	{
		// ページの追加・再設定後は全ページを配置し直す
		return PagerAdapter.POSITION_NONE;
	}
}
