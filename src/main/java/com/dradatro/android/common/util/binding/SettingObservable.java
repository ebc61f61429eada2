package com.dradatro.android.common.util.binding;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import gueei.binding.Observable;

/**
 * An observable setting, kept under its key in a preferences file of its own. The settings screen
 * keeps its preferences under the same keys in the default file, its lists' numbers as Strings: a
 * new value is written there too, in that form, so the screen shows it. A new value marks the
 * setting dirty until setClean().
 */
public class SettingObservable<T> extends Observable<T>
{
	private static final String PREFERENCES_NAME = "settings";

	private static final Map<String, SettingObservable<?>> settings = new LinkedHashMap<String, SettingObservable<?>>();

	private static Context context;

	private final Class<T> type;

	private final String key;

	private final T defaultValue;

	private boolean dirty;

	/**
	 * Gives the settings their preferences file; called once when the application starts.
	 */
	public static void init(Context context)
	{
		SettingObservable.context = context.getApplicationContext();
		synchronized (settings)
		{
			settings.clear();
		}
	}

	public SettingObservable(Class<T> type, String key, T defaultValue)
	{
		super(type, defaultValue);
		this.type = type;
		this.key = key;
		this.defaultValue = defaultValue;
		Object stored = getPreferences().getAll().get(key);
		if (stored != null)
		{
			super.set(fromStored(stored), new ArrayList<Object>());
		}
		synchronized (settings)
		{
			settings.put(key, this);
		}
	}

	/**
	 * Sets the setting known under the key, if there is one.
	 */
	@SuppressWarnings("unchecked")
	public static void updateSetting(String key, Object value)
	{
		SettingObservable<Object> setting;
		synchronized (settings)
		{
			setting = (SettingObservable<Object>) settings.get(key);
		}
		if (setting != null)
		{
			// the settings screen's lists give their values as Strings
			if (value instanceof String && !String.class.equals(setting.type))
			{
				value = Integer.class.equals(setting.type) ? Integer.valueOf((String) value) : setting.fromStored(value);
			}
			setting.set(setting.type.cast(value));
		}
	}

	public static Iterable<String> getSettingKeys()
	{
		synchronized (settings)
		{
			return new ArrayList<String>(settings.keySet());
		}
	}

	@Override
	public void set(T newValue, Collection<Object> initiators)
	{
		store(newValue);
		dirty = true;
		super.set(newValue, initiators);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setClean()
	{
		dirty = false;
	}

	public void restoreDefaultValue()
	{
		set(defaultValue);
	}

	private static SharedPreferences getPreferences()
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private T fromStored(Object stored)
	{
		if (type == Calendar.class)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis((Long) stored);
			return (T) calendar;
		}
		if (type.isEnum())
		{
			return (T) Enum.valueOf((Class) type, (String) stored);
		}
		return type.cast(stored);
	}

	private void store(T value)
	{
		store(getPreferences().edit(), value);
		store(PreferenceManager.getDefaultSharedPreferences(context).edit(), value instanceof Integer ? String.valueOf(value) : value);
	}

	private void store(SharedPreferences.Editor editor, Object value)
	{
		if (value == null)
		{
			editor.remove(key);
		}
		else if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}
		else if (value instanceof Float)
		{
			editor.putFloat(key, (Float) value);
		}
		else if (value instanceof Calendar)
		{
			editor.putLong(key, ((Calendar) value).getTimeInMillis());
		}
		else if (value instanceof Enum)
		{
			editor.putString(key, ((Enum<?>) value).name());
		}
		else
		{
			editor.putString(key, (String) value);
		}
		editor.apply();
	}
}
