package com.dradatro.android.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.dradatro.android.common.adapter.AutoCompleteAdapter;

import java.util.List;

/**
 * A search field with suggestions under it, for the action bar. The listener hears of the text
 * the user types and of the suggestion picked, not of text that the app sets.
 */
public class DradatroSearchView<T> extends FrameLayout implements TextWatcher, AdapterView.OnItemClickListener
{
	public interface SearchViewListener
	{
		void onSearchTextChanged(Editable s);

		/**
		 * selected: the item of the suggestion picked.
		 */
		void onAutoCompleteItemSelected(Object selected);
	}

	private final AutoCompleteTextView	textView;
	private final AutoCompleteAdapter	adapter;
	private SearchViewListener			listener;
	private boolean						textWatcherEnabled	= true;

	public DradatroSearchView(Context context)
	{
		super(context);
		textView = new AutoCompleteTextView(context)
		{
			@Override
			protected void replaceText(CharSequence text)
			{
				// The listener shows the picked suggestion as it likes.
			}
		};
		textView.setSingleLine();
		textView.setThreshold(1);
		adapter = new AutoCompleteAdapter(context);
		textView.setAdapter(adapter);
		textView.addTextChangedListener(this);
		textView.setOnItemClickListener(this);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHint(int resId)
	{
		textView.setHint(resId);
	}

	public void setSearchViewListener(SearchViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Shows the new suggestions at once.
	 */
	public void setAutoCompleteData(List<AutoCompleteAdapter.AutoCompleteElement> data, Activity activity)
	{
		setAutoCompleteData(data, true, activity);
	}

	/**
	 * showDropDown: show the new suggestions at once, unless the activity is finishing or the field
	 * is not on the screen.
	 */
	public void setAutoCompleteData(List<AutoCompleteAdapter.AutoCompleteElement> data, boolean showDropDown, Activity activity)
	{
		adapter.setData(data);
		if (showDropDown && !activity.isFinishing() && textView.getWindowToken() != null)
		{
			textView.showDropDown();
		}
	}

	public String getText()
	{
		return textView.getText().toString();
	}

	/**
	 * Shows the text, e.g. of a picked suggestion, without the suggestions.
	 */
	public void setText(String text)
	{
		setTextNoTextWatcher(text);
		textView.dismissDropDown();
	}

	/**
	 * Sets the text without telling the listener; the suggestions are shown for it.
	 */
	public void setTextNoTextWatcher(String text)
	{
		textWatcherEnabled = false;
		textView.setText(text);
		textWatcherEnabled = true;
	}

	/**
	 * Puts the cursor at the start, so that a long text shows its beginning.
	 */
	public void jumpToFirstPosition()
	{
		textView.setSelection(0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (textWatcherEnabled && listener != null)
		{
			listener.onSearchTextChanged(s);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (listener != null)
		{
			listener.onAutoCompleteItemSelected(adapter.getItem(position).item);
		}
	}
}
