/*
 * Keeps one RegistrationBenefit in its arguments bundle. When the view is created, it inflates a
 * layout whose root is a TextView and sets that view to the benefit's title resource.
 */
package com.dradatro.android.common.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.models.RegistrationBenefit;

/**
 * A page of the registration benefits: the benefit's title (the screen shows its image).
 */
public class RegistrationBenefitFragment extends Fragment
{
    public static RegistrationBenefitFragment newInstance(RegistrationBenefit registrationBenefit)
    {
        RegistrationBenefitFragment fragment = new RegistrationBenefitFragment();
        Bundle arguments = new Bundle();
        // The benefit is stored as a Serializable in the arguments, so a re-created fragment still
        // has it.
        arguments.putSerializable("registrationBenefit", registrationBenefit);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast depends on the layout's root view being a TextView.
        TextView title = (TextView) inflater.inflate(R.layout.fragment_registration_benefit, container, false);
        title.setText(((RegistrationBenefit) getArguments().getSerializable("registrationBenefit")).titleResId);
        return title;
    }
}
