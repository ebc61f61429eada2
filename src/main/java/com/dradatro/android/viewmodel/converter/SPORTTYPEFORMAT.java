/*
 * Shows the name of a sport type. Once DradatroUtils accepts the arguments, the Long in args[0] is
 * narrowed to int and SportType gives the name through the context. Invalid arguments return null.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.data.SportType;
import com.dradatro.android.util.DradatroUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class SPORTTYPEFORMAT extends Converter<CharSequence> {

	public SPORTTYPEFORMAT(IObservable<?>[] dependents) {
		super(CharSequence.class, dependents);
	}

	@Override
	public CharSequence calculateValue(Object... args) throws Exception {
		if (!DradatroUtils.areArgumentsValid(args)) {
			return null;
		}

		Long sportType = (Long)args[0];
		
		return SportType.getSportTypeName(getContext(), sportType.intValue());
	}

}
