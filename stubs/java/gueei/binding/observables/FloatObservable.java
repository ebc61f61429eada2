/*
 * Stand-in for the android-binding library (gueei.binding): an observable Float.
 */
package gueei.binding.observables;

import gueei.binding.Observable;

public class FloatObservable extends Observable<Float>
{
	public FloatObservable()
	{
		super(Float.class);
	}

	public FloatObservable(float initValue)
	{
		super(Float.class, initValue);
	}
}
