/*
 * Stand-in for the android-binding library (gueei.binding): a dependent value that a layout's
 * binding expression names, such as DISTANCEFORMAT(distance, metric, 1). The Binder hands it the
 * context of the view it is bound to.
 */
package gueei.binding;

import android.content.Context;

public abstract class Converter<T> extends DependentObservable<T>
{
	private Context context;

	public Converter(Class<T> type, IObservable<?>[] dependents)
	{
		super(type, dependents);
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
}
