/*
 * Maps a screen-size name to View.VISIBLE or View.GONE by checking the second entry of the
 * device's screen resolution array against a fixed minimum for that name.
 */
package com.dradatro.android.common.viewmodel.converter;

import android.view.View;

import com.dradatro.android.common.util.DeviceUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class MINHEIGHTVISIBILITYCONVERTER extends Converter<Integer> {

    private static final String SMALL = "small";
    private static final String NORMAL = "normal";
    private static final String LARGE = "large";
    private static final String XLARGE = "xlarge";

    public MINHEIGHTVISIBILITYCONVERTER(IObservable<?>[] dependents) {
        super(Integer.class, dependents);
    }

    @Override
    public Integer calculateValue(Object... params) throws Exception {
        int[] resolution = DeviceUtils.getScreenResolution(this.getContext());
        int minHeight = 0;
        // An unknown name keeps minHeight at 0, so any non-negative entry shows the view. For
        // "large" and an entry of 720, 720 < 800 gives GONE.
        String name = params[0].toString();

        if (name.equals(XLARGE)) {
            minHeight = 1000;
        } else if (name.equals(LARGE)) {
            minHeight = 800;
        } else if (name.equals(NORMAL)) {
            minHeight = 480;
        } else if (name.equals(SMALL)) {
            minHeight = 320;
        }

        return resolution[1] >= minHeight ? View.VISIBLE : View.GONE;
    }

}
