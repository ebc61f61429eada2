/*
 * Stand-in for the android-binding library (gueei.binding): an observable Boolean.
 */
package gueei.binding.observables;

import gueei.binding.Observable;

public class BooleanObservable extends Observable<Boolean>
{
	public BooleanObservable(boolean initValue)
	{
		super(Boolean.class, initValue);
	}
}
