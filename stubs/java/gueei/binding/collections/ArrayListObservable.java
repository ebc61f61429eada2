/*
 * Stand-in for the android-binding library (gueei.binding): an observable list. Adding, clearing
 * and sorting notify its observers.
 */
package gueei.binding.collections;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrayListObservable<T> extends ArrayList<T> implements IObservable<List<T>>
{
	private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();

	public ArrayListObservable(Class<T> type)
	{
	}

	@Override
	public List<T> get()
	{
		return this;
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

	@Override
	public boolean add(T item)
	{
		super.add(item);
		notifyChanged();
		return true;
	}

	@Override
	public void clear()
	{
		super.clear();
		notifyChanged();
	}

	@Override
	public void sort(Comparator<? super T> comparator)
	{
		super.sort(comparator);
		notifyChanged();
	}

	private void notifyChanged()
	{
		for (Observer observer : observers)
		{
			observer.onPropertyChanged(this, new ArrayList<Object>());
		}
	}
}
