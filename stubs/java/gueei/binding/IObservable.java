/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: a value that
 * observers can subscribe to.
 */
package gueei.binding;

public interface IObservable<T>
{
	T get();

	void subscribe(Observer observer);

	void unsubscribe(Observer observer);
}
