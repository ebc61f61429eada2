/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: inflates
 * layouts whose views carry binding attributes in the namespace
 * http://www.gueei.com/android-binding/ and binds them to a view model. An attribute names a field
 * of the model (an observable, a plain value or a getter), or a converter call such as
 * DISTANCEFORMAT(distance, metric, 2) whose arguments are fields, 'strings', numbers or calls.
 * Bound views follow their observables; a checked box writes back to its observable. A background
 * is a resource id (a colour or a drawable); any other value clears it. A list view's itemSource
 * names a list, each item shown in the itemTemplate layout bound to the item.
 */
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Binder
{
	private static final String NAMESPACE = "http://www.gueei.com/android-binding/";

	/**
	 * This stub reads only these ten binding attributes, and any other binding attribute on a view
	 * is ignored; android-binding itself also handles many more, such as onLongClick,
	 * onItemClicked and selectedItem.
	 */
	private static final String[] ATTRIBUTES = { "text", "checked", "visibility", "enabled", "src", "textColor", "background", "onClick", "itemSource", "itemTemplate" };

	private static final String[] CONVERTER_PACKAGES = { "com.dradatro.android.viewmodel.converter.", "com.dradatro.android.common.viewmodel.converter." };

	private static final String[] VIEW_PREFIXES = { "android.widget.", "android.view.", "android.webkit." };

	private static final Map<View, Map<String, String>> bindings = new WeakHashMap<View, Map<String, String>>();

	public static void setAndBindContentView(Activity activity, int layoutId, Object model)
	{
		View view = inflateView(activity, layoutId, null, false);
		activity.setContentView(bindView(activity, view, model));
	}

	public static View inflateView(Context context, int layoutId, ViewGroup parent, boolean attachToRoot)
	{
		final LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		inflater.setFactory2(new LayoutInflater.Factory2()
		{
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
			{
				return onCreateView(name, context, attrs);
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				Map<String, String> found = new LinkedHashMap<String, String>();
				for (String attribute : ATTRIBUTES)
				{
					String value = attrs.getAttributeValue(NAMESPACE, attribute);
					if (value != null)
					{
						found.put(attribute, value);
					}
				}
				if (found.isEmpty())
				{
					return null;
				}
				View view = create(inflater, name, attrs);
				bindings.put(view, found);
				return view;
			}
		});
		return inflater.inflate(layoutId, parent, attachToRoot);
	}

	private static View create(LayoutInflater inflater, String name, AttributeSet attrs)
	{
		if (name.indexOf('.') >= 0)
		{
			try
			{
				return inflater.createView(name, null, attrs);
			}
			catch (ClassNotFoundException e)
			{
				throw new InflateException(name, e);
			}
		}
		for (String prefix : VIEW_PREFIXES)
		{
			try
			{
				return inflater.createView(name, prefix, attrs);
			}
			catch (ClassNotFoundException e)
			{
				// tried with the next prefix
			}
		}
		throw new InflateException("Unknown view " + name);
	}

	public static View bindView(Context context, View view, Object model)
	{
		Map<String, String> attributes = bindings.get(view);
		if (attributes != null)
		{
			for (Map.Entry<String, String> attribute : attributes.entrySet())
			{
				if ("itemSource".equals(attribute.getKey()))
				{
					bindItems(context, (ListView) view, (List<?>) new Parser(context, model, attribute.getValue()).parse(), attributes.get("itemTemplate"));
				}
				else if (!"itemTemplate".equals(attribute.getKey()))
				{
					bind(view, attribute.getKey(), new Parser(context, model, attribute.getValue()).parse());
				}
			}
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				bindView(context, group.getChildAt(i), model);
			}
		}
		return view;
	}

	/**
	 * The template is "@layout/name"; an observable list refreshes the view when it changes.
	 */
	private static void bindItems(final Context context, ListView view, final List<?> items, String template)
	{
		final int layoutId = Utility.resolveResourceId(template.substring(template.indexOf('/') + 1), context, "layout");
		final BaseAdapter adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return items.size();
			}

			@Override
			public Object getItem(int position)
			{
				return items.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				return bindView(context, inflateView(context, layoutId, parent, false), items.get(position));
			}
		};
		view.setAdapter(adapter);
		if (items instanceof IObservable)
		{
			((IObservable<?>) items).subscribe(new Observer()
			{
				@Override
				public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
				{
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private static void bind(final View view, final String attribute, final Object source)
	{
		if ("onClick".equals(attribute))
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View clicked)
				{
					((Command) source).Invoke(clicked);
				}
			});
			return;
		}
		if (!(source instanceof IObservable))
		{
			apply(view, attribute, source);
			return;
		}
		final IObservable<?> observable = (IObservable<?>) source;
		apply(view, attribute, observable.get());
		observable.subscribe(new Observer()
		{
			@Override
			public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
			{
				apply(view, attribute, observable.get());
			}
		});
		// an edit box writes its text back
		if ("text".equals(attribute) && view instanceof EditText && observable instanceof Observable)
		{
			((EditText) view).addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count)
				{
				}

				@SuppressWarnings("unchecked")
				@Override
				public void afterTextChanged(Editable text)
				{
					if (!text.toString().equals(String.valueOf(observable.get())))
					{
						((Observable<String>) observable).set(text.toString());
					}
				}
			});
		}
		if ("checked".equals(attribute) && observable instanceof Observable)
		{
			((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked)
				{
					if (!Boolean.valueOf(isChecked).equals(observable.get()))
					{
						((Observable<Boolean>) observable).set(isChecked);
					}
				}
			});
		}
	}

	private static void apply(View view, String attribute, Object value)
	{
		if ("text".equals(attribute))
		{
			String text = value == null ? "" : value.toString();
			if (!text.equals(((TextView) view).getText().toString()))
			{
				((TextView) view).setText(text);
			}
		}
		else if ("checked".equals(attribute))
		{
			((CompoundButton) view).setChecked(Boolean.TRUE.equals(value));
		}
		else if ("visibility".equals(attribute))
		{
			view.setVisibility(value instanceof Integer ? (Integer) value : Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
		}
		else if ("enabled".equals(attribute))
		{
			view.setEnabled(Boolean.TRUE.equals(value));
		}
		else if ("src".equals(attribute))
		{
			if (value instanceof Drawable)
			{
				((ImageView) view).setImageDrawable((Drawable) value);
			}
			else
			{
				((ImageView) view).setImageResource(value == null ? 0 : (Integer) value);
			}
		}
		else if ("textColor".equals(attribute) && value != null)
		{
			((TextView) view).setTextColor((Integer) value);
		}
		else if ("background".equals(attribute))
		{
			view.setBackgroundResource(value instanceof Integer ? (Integer) value : 0);
		}
	}

	/**
	 * Reads one binding expression against a model.
	 */
	private static class Parser
	{
		private final Context context;

		private final Object model;

		private final String text;

		private int position;

		Parser(Context context, Object model, String text)
		{
			this.context = context;
			this.model = model;
			this.text = text;
		}

		Object parse()
		{
			Object result = term();
			skipSpaces();
			if (position != text.length())
			{
				throw new IllegalArgumentException("Binding expression not understood: " + text);
			}
			return result;
		}

		private Object term()
		{
			skipSpaces();
			char first = text.charAt(position);
			if (first == '\'')
			{
				int end = text.indexOf('\'', position + 1);
				String value = text.substring(position + 1, end);
				position = end + 1;
				return value;
			}
			int start = position;
			while (position < text.length() && "(),'".indexOf(text.charAt(position)) < 0)
			{
				position++;
			}
			String word = text.substring(start, position).trim();
			skipSpaces();
			if (position < text.length() && text.charAt(position) == '(')
			{
				return converter(word, arguments());
			}
			if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-')
			{
				return word.contains(".") ? (Object) Float.valueOf(word) : (Object) Integer.valueOf(word);
			}
			if ("true".equals(word) || "false".equals(word))
			{
				return Boolean.valueOf(word);
			}
			return field(model, word);
		}

		private List<Object> arguments()
		{
			List<Object> arguments = new ArrayList<Object>();
			position++;
			skipSpaces();
			if (text.charAt(position) == ')')
			{
				position++;
				return arguments;
			}
			while (true)
			{
				arguments.add(term());
				skipSpaces();
				char next = text.charAt(position++);
				if (next == ')')
				{
					return arguments;
				}
			}
		}

		private void skipSpaces()
		{
			while (position < text.length() && text.charAt(position) == ' ')
			{
				position++;
			}
		}

		private Object converter(String name, List<Object> arguments)
		{
			IObservable<?>[] dependents = new IObservable<?>[arguments.size()];
			for (int i = 0; i < dependents.length; i++)
			{
				Object argument = arguments.get(i);
				dependents[i] = argument instanceof IObservable ? (IObservable<?>) argument : new Observable<Object>(Object.class, argument);
			}
			for (String converterPackage : CONVERTER_PACKAGES)
			{
				Class<?> type;
				try
				{
					type = Class.forName(converterPackage + name);
				}
				catch (ClassNotFoundException e)
				{
					continue;
				}
				try
				{
					Converter<?> converter = (Converter<?>) type.getConstructor(IObservable[].class).newInstance((Object) dependents);
					converter.setContext(context);
					converter.onPropertyChanged(null, new ArrayList<Object>());
					return converter;
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException("Converter " + name + " cannot be made", e);
				}
			}
			throw new IllegalArgumentException("No converter " + name);
		}

		private static Object field(Object model, String path)
		{
			Object value = model;
			for (String name : path.split("\\."))
			{
				value = member(value, name);
			}
			return value;
		}

		private static Object member(Object owner, String name)
		{
			try
			{
				Field field = owner.getClass().getField(name);
				return field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
				for (String getter : new String[] { "get" + capitalized, "is" + capitalized })
				{
					try
					{
						Method method = owner.getClass().getMethod(getter);
						return method.invoke(owner);
					}
					catch (NoSuchMethodException e2)
					{
						// tried with the next getter name
					}
					catch (Exception e2)
					{
						throw new IllegalArgumentException(getter, e2);
					}
				}
				throw new IllegalArgumentException("No field " + name + " in " + owner.getClass().getName());
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalArgumentException(name, e);
			}
		}
	}
}
