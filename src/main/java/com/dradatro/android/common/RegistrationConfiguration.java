package com.dradatro.android.common;

import com.dradatro.android.common.models.RegistrationBenefit;

import java.util.ArrayList;

/**
 * What the registration shows: the benefit pages before it, and the class names of the pages that
 * ask the user for more after a login (RegistrationAdditionsActivity).
 */
public class RegistrationConfiguration
{
	private final ArrayList<RegistrationBenefit> registrationBenefits;

	private final ArrayList<String> additionalInfoFragmentClassNames;

	public RegistrationConfiguration(ArrayList<RegistrationBenefit> registrationBenefits, ArrayList<String> additionalInfoFragmentClassNames)
	{
		this.registrationBenefits = registrationBenefits;
		this.additionalInfoFragmentClassNames = additionalInfoFragmentClassNames;
	}

	public ArrayList<RegistrationBenefit> getRegistrationBenefits()
	{
		return registrationBenefits;
	}

	public ArrayList<String> getAdditionalInfoFragmentClassNames()
	{
		return additionalInfoFragmentClassNames;
	}
}
