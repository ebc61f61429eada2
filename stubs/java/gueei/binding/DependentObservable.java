/*
 * Stand-in for the android-binding library (gueei.binding): a value calculated from other
 * observables, calculated again whenever one of them changes. A calculation that throws gives null.
 */
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DependentObservable<T> extends Observable<T> implements Observer
{
	protected final IObservable<?>[] dependents;

	public DependentObservable(Class<T> type, IObservable<?>... dependents)
	{
		super(type);
		this.dependents = dependents;
		for (IObservable<?> dependent : dependents)
		{
			dependent.subscribe(this);
		}
		onPropertyChanged(null, new ArrayList<Object>());
	}

	public abstract T calculateValue(Object... args) throws Exception;

	@Override
	public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
	{
		Object[] args = new Object[dependents.length];
		for (int i = 0; i < dependents.length; i++)
		{
			args[i] = dependents[i].get();
		}
		T value;
		try
		{
			value = calculateValue(args);
		}
		catch (Exception e)
		{
			value = null;
		}
		set(value, initiators);
	}
}
