/*
 * Stand-in for the android-binding library (gueei.binding): told when an observed value changes.
 * The initiators are the observables that have already been notified in this round.
 */
package gueei.binding;

import java.util.Collection;

public interface Observer
{
	void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators);
}
