/*
 * Stores a WelcomeItem in the arguments. onCreateView inflates the layout named by getLayoutId and
 * fills its title and text views from the item's resource ids. Subclasses change only the layout
 * by overriding getLayoutId, and they reuse withItem to set the arguments.
 */
package com.dradatro.android.common.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.models.WelcomeItem;

/**
 * A welcome page: the title and text of its item.
 */
public class WelcomeFragment extends Fragment
{
    public static WelcomeFragment newInstance(WelcomeItem welcomeItem)
    {
        return withItem(new WelcomeFragment(), welcomeItem);
    }

    /**
     * The method is generic so that a subclass's factory gets its own type back without a cast.
     */
    protected static <T extends WelcomeFragment> T withItem(T fragment, WelcomeItem welcomeItem)
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable("welcomeItem", welcomeItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected int getLayoutId()
    {
        return R.layout.fragment_welcome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Any layout returned by getLayoutId must contain the welcome_title and welcome_text
        // views.
        View view = inflater.inflate(getLayoutId(), container, false);
        WelcomeItem welcomeItem = (WelcomeItem) getArguments().getSerializable("welcomeItem");
        ((TextView) view.findViewById(R.id.welcome_title)).setText(welcomeItem.titleResId);
        ((TextView) view.findViewById(R.id.welcome_text)).setText(welcomeItem.textResId);
        return view;
    }
}
