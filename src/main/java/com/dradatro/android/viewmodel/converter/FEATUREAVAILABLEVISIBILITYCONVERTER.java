/*
 * Turns a feature name and an availability flag into a View visibility by asking the configuration
 * through getFeatureOrDefault.
 */
package com.dradatro.android.viewmodel.converter;

import android.view.View;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class FEATUREAVAILABLEVISIBILITYCONVERTER extends Converter<Integer> {

    public FEATUREAVAILABLEVISIBILITYCONVERTER(IObservable<?>[] dependents) {
        super(Integer.class, dependents);
    }

    /**
     * destType is ignored; this converter always produces Integer.
     */
    public FEATUREAVAILABLEVISIBILITYCONVERTER(Class<Integer> destType, IObservable<?>[] dependents) {
        super(Integer.class, dependents);
    }

    @Override
    public Integer calculateValue(Object... args) throws Exception {
        // 0 equals View.VISIBLE, so a missing or malformed argument pair leaves the view visible.
        Integer result = 0;
        if (args != null && args.length == 2 && (String) args[0] != null && (Integer) args[1] != null) {

            String featureName = (String) args[0];
            Integer featureAvailable = (Integer) args[1];

            // A flag of 1 passes VISIBLE then GONE to the configuration lookup; any other flag
            // passes them swapped.
            int featureAvailableDefaultValue = featureAvailable == 1 ? View.VISIBLE : View.GONE;
            int featureUnavailableDefaultValue = featureAvailable != 1 ? View.VISIBLE : View.GONE;

            int retVal = ((DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration()).getFeatureOrDefault(featureName, featureAvailableDefaultValue, featureUnavailableDefaultValue);
            // A configuration result of -1 is mapped to VISIBLE.
            if (retVal == -1) {
                retVal = View.VISIBLE;
            }
            result = Integer.valueOf(retVal);
        }

        return result;
    }
}
