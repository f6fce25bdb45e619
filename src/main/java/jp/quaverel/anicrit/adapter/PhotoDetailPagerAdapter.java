/*
 * Feeds a ViewPager from a list of ready-built PhotoDetailPage views added through add. Pages are
 * never created or thrown away here. instantiateItem attaches the stored page for the position to
 * the container, and destroyItem only detaches it, so the same view objects return as the user
 * pages back and forth. setPrimaryItem remembers the page the pager reports as current, and
 * getPrimaryItem returns it.
 */
package jp.quaverel.anicrit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.quaverel.anicrit.layout.parts.PhotoDetailPage;

/**
 * 写真詳細ページを保持する PagerAdapter
 */
public class PhotoDetailPagerAdapter extends PagerAdapter {
	private PhotoDetailPage _primaryLayout;
	private ArrayList<PhotoDetailPage> mList = new ArrayList<PhotoDetailPage>();

	public PhotoDetailPagerAdapter(Context context)
	{
	}

	/**
	 * アイテムをAdapterに追加する ( Adapter独自のInterface )
	 *
	 * @param data アイテム
	 */
	public void add(PhotoDetailPage data) {
		// As with any PagerAdapter, pages added after the pager is attached appear only once
		// notifyDataSetChanged is called.
		mList.add(data);
	}

	/**
	 * アイテムのリストを取得する ( Adapter独自のInterface )
	 *
	 * @return アイテムのリスト
	 */
	public ArrayList<PhotoDetailPage> getList() {
		return mList;
	}

	@Override
	public Object instantiateItem(ViewGroup oVg, int position)
	{
		PhotoDetailPage oLayout = mList.get(position);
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
		// Each page is its own key, so views are matched by reference.
		return view == (PhotoDetailPage) obj;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// Stays null until the pager first calls setPrimaryItem.
		_primaryLayout = (PhotoDetailPage)object;
		super.setPrimaryItem(container, position, object);
	}

	public PhotoDetailPage getPrimaryItem() {
		return _primaryLayout;
	}
}
