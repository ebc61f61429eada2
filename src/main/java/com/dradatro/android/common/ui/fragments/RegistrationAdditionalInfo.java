package com.dradatro.android.common.ui.fragments;

/**
 * A page of RegistrationAdditionsActivity that checks its input before the user goes on.
 */
public interface RegistrationAdditionalInfo
{
    boolean isValid();
}
