/*
 * Stand-in for the android-binding library (gueei.binding): an observable Integer.
 */
package gueei.binding.observables;

import gueei.binding.Observable;

public class IntegerObservable extends Observable<Integer>
{
	public IntegerObservable(int initValue)
	{
		super(Integer.class, initValue);
	}
}
