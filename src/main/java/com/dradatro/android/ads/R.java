package com.dradatro.android.ads;

public final class R {
    public static final class id {
        public static final int adsViewId = 2131427565;
    }

}
