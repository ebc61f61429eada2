/*
 * Stand-in for the android-binding library (gueei.binding): an observable Long.
 */
package gueei.binding.observables;

import gueei.binding.Observable;

public class LongObservable extends Observable<Long>
{
	public LongObservable(long initValue)
	{
		super(Long.class, initValue);
	}
}
