/*
 * Backs a suggestion dropdown from a list that the caller sets. setData replaces the list and
 * refreshes the views. The filter ignores the typed text and republishes the current list
 * unchanged. Each row uses the platform two-line layout, with the icon drawn left of the title.
 */
package com.dradatro.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions of a search field, each with an icon, a title and a subtitle. The caller picks
 * the suggestions for the text, so the filter keeps them all.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable
{
	/**
	 * A suggestion for the item it stands for; iconRes 0 shows none.
	 */
	public static class AutoCompleteElement
	{
		public final Object	item;
		public final int	iconRes;
		public final String	title;
		public final String	subtitle;

		public AutoCompleteElement(Object item, int iconRes, String title, String subtitle)
		{
			this.item = item;
			this.iconRes = iconRes;
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	private final Context				context;
	/**
	 * Starts empty, so getCount is 0 before setData. The caller's list itself is kept, so later
	 * edits to it appear on the next refresh.
	 */
	private List<AutoCompleteElement>	elements	= new ArrayList<AutoCompleteElement>();

	public AutoCompleteAdapter(Context context)
	{
		this.context = context;
	}

	public void setData(List<AutoCompleteElement> elements)
	{
		this.elements = elements;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return elements.size();
	}

	@Override
	public AutoCompleteElement getItem(int position)
	{
		return elements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused; otherwise a new one is inflated without attaching it to the
		// parent, which the adapter contract requires.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		AutoCompleteElement element = getItem(position);
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		title.setText(element.title);
		// An iconRes of 0 clears the left drawable, so a recycled row does not keep the previous
		// suggestion's icon.
		title.setCompoundDrawablesWithIntrinsicBounds(element.iconRes, 0, 0, 0);
		((TextView) view.findViewById(android.R.id.text2)).setText(element.subtitle);
		return view;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				// The constraint is ignored. publishResults never reads these results and only
				// refreshes from elements.
				results.values = elements;
				results.count = elements.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue)
			{
				// Gives the text that goes into the field when a suggestion is picked: its title.
				return ((AutoCompleteElement) resultValue).title;
			}
		};
	}
}
