/*
 * Reads and writes Behaviour rows (id, count, updated_at) through the content resolver at
 * BehaviourFacade.CONTENT_URI_BEHAVIOUR. A process-wide singleton holds the context; initialize or
 * getInstance creates it, and it must exist before requireInstance is used. Each public method
 * wraps its work in a ContentProviderManagerOperation, runs execute on the calling thread and
 * returns getResult. Requested ids that have no stored row, or whose read failed, come back as new
 * Behaviour(id) instead of null.
 */
package com.dradatro.android.common.contentProvider.behaviour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.dradatro.android.common.behaviour.Behaviour;
import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;

import java.util.List;

public class BehaviourContentProviderManager extends BaseContentProviderManager
{
	private static BehaviourContentProviderManager	instance;
	private static Object							instanceLock	= new Object();
	/**
	 * Taken from the first getInstance call; contexts passed on later calls are ignored.
	 */
	final Context									context;

	public static BehaviourContentProviderManager getInstance(Context context)
	{
		// The unlocked test skips locking once the instance exists, and the re-test under the lock
		// stops two threads that both passed the first test from each building an instance.
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
				{
					instance = new BehaviourContentProviderManager(context);
				}
			}
		}
		return instance;
	}

	public static void initialize(Context context)
	{
		getInstance(context);
	}

	/**
	 * Throws NullPointerException instead of creating the instance, because no context is
	 * available here to build one.
	 */
	public static BehaviourContentProviderManager requireInstance()
	{
		if (instance == null)
		{
			throw new NullPointerException("You must initialize this singleton with the application context to use this method.");
		}
		return instance;
	}

	private BehaviourContentProviderManager(Context context)
	{
		this.context = context;
	}

	public final Behaviour getBehaviour(final long id)
	{
		BaseContentProviderManager.ContentProviderManagerOperation<Behaviour> behaviourOp = new BaseContentProviderManager.ContentProviderManagerOperation<Behaviour>()
		{
			@Override
			public final void execute()
			{
				Behaviour behaviour = null;
				Cursor c = null;
				// Query and read errors are printed and swallowed, which leaves behaviour null so
				// the fallback below applies.
				try
				{
					c = context.getContentResolver().query(BehaviourFacade.CONTENT_URI_BEHAVIOUR, null, "_id=?", new String[] { Long.toString(id) }, null);
					// Only the first row is read; _id is the table's primary key, so at most one
					// row matches.
					if (c != null && c.moveToNext())
					{
						Behaviour read = new Behaviour();
						read.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
						read.setCount(c.getLong(c.getColumnIndexOrThrow("count")));
						read.setUpdatedAt(c.getLong(c.getColumnIndexOrThrow("updated_at")));
						behaviour = read;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (c != null)
					{
						CursorHelper.closeCursor(c);
					}
				}

				// nothing stored yet for this id: fall back to a fresh behaviour
				if (behaviour == null)
				{
					behaviour = new Behaviour(id);
				}

				setResult(behaviour);
			}
		};
		behaviourOp.execute();
		return behaviourOp.getResult();
	}

	public final LongSparseArray<Behaviour> getBehaviours(final List<Long> behaviourIds)
	{
		BaseContentProviderManager.ContentProviderManagerOperation<LongSparseArray<Behaviour>> behaviourOp = new BaseContentProviderManager.ContentProviderManagerOperation<LongSparseArray<Behaviour>>()
		{
			@Override
			public final void execute()
			{
				LongSparseArray<Behaviour> behaviours = new LongSparseArray<Behaviour>();
				// The map is registered as the result before any query, so a null or empty id
				// list, or a failed query, still returns a map, possibly partly filled.
				setResult(behaviours);

				if (behaviourIds != null && behaviourIds.size() > 0)
				{
					Cursor c = null;
					try
					{
						// builds "_id IN(?, ?, ...)" with one placeholder per id
						boolean firstId = true;
						String param = "_id IN(?";
						// For ids [3, 7, 9] the loop ends with "_id IN(?, ?, ?)" and params {"3",
						// "7", "9"}, so the ids travel as bound arguments rather than in the SQL
						// text.
						String[] params = new String[behaviourIds.size()];
						for (int i = 0; i < behaviourIds.size(); i++)
						{
							if (!firstId)
							{
								param += ", ?";
							}
							else
							{
								firstId = false;
							}
							params[i] = Long.toString(behaviourIds.get(i));
						}
						param += ")";
						c = context.getContentResolver().query(BehaviourFacade.CONTENT_URI_BEHAVIOUR, null, param, params, null);

						if (c != null)
						{
							while (c.moveToNext())
							{
								Behaviour behaviour = new Behaviour();
								behaviour.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
								behaviour.setCount(c.getLong(c.getColumnIndexOrThrow("count")));
								behaviour.setUpdatedAt(c.getLong(c.getColumnIndexOrThrow("updated_at")));
								behaviours.put(behaviour.getId(), behaviour);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						CursorHelper.closeCursor(c);
					}

					// Fills the gaps: if only id 7 was stored, ids 3 and 9 get new Behaviour(3)
					// and new Behaviour(9). Duplicate ids share one key, so each id appears once
					// in the map.
					for (int i = 0; i < behaviourIds.size(); i++)
					{
						if (behaviours.get(behaviourIds.get(i)) == null)
						{
							behaviours.put(behaviourIds.get(i), new Behaviour(behaviourIds.get(i)));
						}
					}
				}
			}
		};
		behaviourOp.execute();
		return behaviourOp.getResult();
	}

	public final boolean saveBehaviour(final Behaviour behaviour)
	{
		BaseContentProviderManager.ContentProviderManagerOperation<Boolean> behaviourOp = new BaseContentProviderManager.ContentProviderManagerOperation<Boolean>()
		{
			@Override
			public final void execute()
			{
				// _id is included so that an insert keeps the caller's id instead of letting the
				// database pick one.
				ContentValues values = new ContentValues();
				values.put("_id", Long.valueOf(behaviour.getId()));
				values.put("count", Long.valueOf(behaviour.getCount()));
				values.put("updated_at", Long.valueOf(behaviour.getUpdatedAt()));

				// update an existing row first, insert if nothing was updated
				int updatedRows = 0;
				// An id of 0 or below skips the update and always goes to insert.
				if (behaviour.getId() > 0L)
				{
					updatedRows = context.getContentResolver().update(BehaviourFacade.CONTENT_URI_BEHAVIOUR, values, "_id=?", new String[] { String.valueOf(behaviour.getId()) });
				}
				if (updatedRows == 0)
				{
					context.getContentResolver().insert(BehaviourFacade.CONTENT_URI_BEHAVIOUR, values);
				}
				// True is set whenever execution reaches this line; resolver exceptions are not
				// caught in this method, so they reach the caller instead of producing a false
				// result.
				setResult(Boolean.valueOf(true));
			}
		};
		behaviourOp.execute();
		return behaviourOp.getResult().booleanValue();
	}
}
