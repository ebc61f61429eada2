package com.dradatro.android.fragments.base;

import android.support.v4.app.Fragment;

/**
 * Base of the road-bike fragments.
 */
public class DradatroFragment extends Fragment
{
}
