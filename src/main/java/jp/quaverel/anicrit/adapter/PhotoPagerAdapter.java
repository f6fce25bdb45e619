/*
 * Serves a ViewPager from a list of prebuilt LinearLayout pages. instantiateItem adds the stored
 * page for the position to the container and returns it as its key. destroyItem removes it again
 * without discarding it. The page the pager marks as current is recorded in setPrimaryItem and
 * read back through getPrimaryItem.
 */
package jp.quaverel.anicrit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 写真ページを保持する PagerAdapter
 */
public class PhotoPagerAdapter extends PagerAdapter {
	private LinearLayout _primaryLayout;
	private ArrayList<LinearLayout> mList = new ArrayList<LinearLayout>();

	public PhotoPagerAdapter(Context context)
	{
	}

	/**
	 * アイテムをAdapterに追加する ( Adapter独自のInterface )
	 *
	 * @param data アイテム
	 */
	public void add(LinearLayout data) {
		mList.add(data);
	}

	/**
	 * アイテムのリストを取得する ( Adapter独自のInterface )
	 *
	 * @return アイテムのリスト
	 */
	public ArrayList<LinearLayout> getList() {
		return mList;
	}

	@Override
	public Object instantiateItem(ViewGroup oVg, int position)
	{
		LinearLayout oLayout = mList.get(position);
		// ViewGroup.addView throws if the page still has another parent, so a page can sit in only
		// one container at a time.
		oVg.addView(oLayout);
		return oLayout;
	}

	@Override
	public void destroyItem(ViewGroup oVg, int position, Object object)
	{
		oVg.removeView((View)object);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		// The key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return view == (LinearLayout) obj;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		_primaryLayout = (LinearLayout)object;
		super.setPrimaryItem(container, position, object);
	}

	public LinearLayout getPrimaryItem() {
		return _primaryLayout;
	}
}
