package com.dradatro.android.common.util.events;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.filter.EventFilter;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Delivers each event to the observers registered for its class, by calling the method each one
 * named with the event, or only those its filter finds relevant. fire delivers on the caller's
 * thread; fireAsync on one background thread, in the order the events were fired.
 */
public final class EventManager
{
	public enum EventMethodCallType
	{
		/**
		 * The method is declared by the observer's own class.
		 */
		CLASS,
		/**
		 * The method may be declared by the observer's class or any of its superclasses.
		 */
		SUPERCLASS
	}

	private static final String TAG = "EventManager";

	private static final EventManager INSTANCE = new EventManager();

	private final Map<Class<?>, List<Registration>> registrations = new ConcurrentHashMap<Class<?>, List<Registration>>();

	private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private EventManager()
	{
	}

	public static EventManager getInstance()
	{
		return INSTANCE;
	}

	public void registerObserver(Object observer, String methodName, Class<? extends Event> eventClass)
	{
		registerObserver(observer, methodName, eventClass, EventMethodCallType.CLASS);
	}

	/**
	 * Replaces an earlier registration of the observer for the same event class.
	 */
	public void registerObserver(Object observer, String methodName, Class<? extends Event> eventClass,
			EventMethodCallType callType)
	{
		registerObserver(observer, methodName, eventClass, callType, null);
	}

	/**
	 * The observer gets only the events that the filter finds relevant.
	 */
	public void registerObserver(Object observer, String methodName, Class<? extends Event> eventClass, EventFilter filter)
	{
		registerObserver(observer, methodName, eventClass, EventMethodCallType.CLASS, filter);
	}

	private void registerObserver(Object observer, String methodName, Class<? extends Event> eventClass,
			EventMethodCallType callType, EventFilter filter)
	{
		for (Class<?> clazz = observer.getClass(); clazz != null; clazz = callType == EventMethodCallType.SUPERCLASS ? clazz.getSuperclass() : null)
		{
			try
			{
				Method method = clazz.getDeclaredMethod(methodName, eventClass);
				method.setAccessible(true);
				unregisterObserver(observer, eventClass);
				registrations.putIfAbsent(eventClass, new CopyOnWriteArrayList<Registration>());
				registrations.get(eventClass).add(new Registration(observer, method, filter));
				return;
			}
			catch (NoSuchMethodException e)
			{
				// look in the superclass, if allowed
			}
		}
		Log.e(TAG, observer.getClass().getName() + " has no method " + methodName + "(" + eventClass.getSimpleName() + ")");
	}

	public void unregisterObserver(Object observer, Class<? extends Event> eventClass)
	{
		List<Registration> observers = registrations.get(eventClass);
		if (observers != null)
		{
			for (Registration registration : observers)
			{
				if (registration.observer == observer)
				{
					observers.remove(registration);
				}
			}
		}
	}

	public void fire(Event event)
	{
		List<Registration> observers = registrations.get(event.getClass());
		if (observers != null)
		{
			for (Registration registration : observers)
			{
				try
				{
					if (registration.filter != null && !registration.filter.isRelevantEvent(event))
					{
						continue;
					}
					registration.method.invoke(registration.observer, event);
				}
				catch (Exception e)
				{
					Log.e(TAG, "delivering " + event.getClass().getSimpleName() + " to " + registration.observer + " failed", e);
				}
			}
		}
	}

	public void fireAsync(final Event event)
	{
		asyncExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				fire(event);
			}
		});
	}

	private static final class Registration
	{
		private final Object observer;
		private final Method method;
		private final EventFilter filter;

		private Registration(Object observer, Method method, EventFilter filter)
		{
			this.observer = observer;
			this.method = method;
			this.filter = filter;
		}
	}
}
