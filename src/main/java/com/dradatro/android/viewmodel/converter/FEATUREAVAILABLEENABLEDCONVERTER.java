/*
 * Binding converter that enables a view from configuration. It passes the feature name in args[0],
 * with the values 1 and 0, to getFeatureOrDefault and returns true only when that call yields 1.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class FEATUREAVAILABLEENABLEDCONVERTER extends Converter<Boolean> {

    public FEATUREAVAILABLEENABLEDCONVERTER(IObservable<?>[] dependents) {
        super(Boolean.class, dependents);
    }

    @Override
    public Boolean calculateValue(Object... args) throws Exception {
        String featureName = (String) args[0];
        return ((DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration()).getFeatureOrDefault(
                featureName, 1, 0) == 1;
    }
}
