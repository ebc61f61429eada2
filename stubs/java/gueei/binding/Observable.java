/*
 * Stand-in for the android-binding library (gueei.binding): a value with observers. set() notifies
 * every observer at once; the initiator list stops a change from going round in a loop.
 */
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable<T> implements IObservable<T>
{
	private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();

	private T value;

	public Observable(Class<T> type)
	{
		this(type, null);
	}

	public Observable(Class<T> type, T initValue)
	{
		this.value = initValue;
	}

	@Override
	public T get()
	{
		return value;
	}

	public void set(T newValue)
	{
		set(newValue, new ArrayList<Object>());
	}

	public void set(T newValue, Collection<Object> initiators)
	{
		value = newValue;
		notifyChanged(initiators);
	}

	public void notifyChanged(Collection<Object> initiators)
	{
		if (initiators.contains(this))
		{
			return;
		}
		initiators.add(this);
		for (Observer observer : observers)
		{
			observer.onPropertyChanged(this, initiators);
		}
	}

	@Override
	public void subscribe(Observer observer)
	{
		observers.addIfAbsent(observer);
	}

	@Override
	public void unsubscribe(Observer observer)
	{
		observers.remove(observer);
	}
}
