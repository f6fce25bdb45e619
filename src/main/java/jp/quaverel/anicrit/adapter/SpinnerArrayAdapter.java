/*
 * String adapter for a Spinner whose items can be enabled or disabled one by one: a boolean per
 * item, all true at the start, decides both whether a drop-down row can be chosen and how faded it
 * looks.
 */
package jp.quaverel.anicrit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * 項目ごとに選択可否を切り替えられるスピナー用アダプタ
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String>
{
	/** 項目ごとの選択可否（true で選択可） */
	private boolean[] enabled;

	public SpinnerArrayAdapter(Context context, int textViewResourceId, String[] objects)
	{
		super(context, textViewResourceId, objects);
		// One flag per initial item, so positions are valid only within the array the adapter was
		// built with.
		enabled = new boolean[objects.length];
		java.util.Arrays.fill(enabled, true);
	}

	/**
	 * 項目の選択可否を設定する
	 *
	 * @param position 項目位置
	 * @param flag true で選択可、false で選択不可
	 */
	public void setItemPositionIsDisable(int position, boolean flag)
	{
		// true makes the item selectable and false disables it; a position out of range throws
		// ArrayIndexOutOfBoundsException before any redraw is requested.
		enabled[position] = flag;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each row instead of treating every row
		// as selectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return enabled[position];
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getDropDownView(position, convertView, parent);
		// 選択不可の項目はグレー表示
		view.setAlpha(enabled[position] ? 1f : 0.4f);
		return view;
	}
}
