package com.dradatro.android.common.contentProvider;

/**
 * Base of the managers that read and write the provider's data through the content resolver.
 */
public abstract class BaseContentProviderManager
{
	/**
	 * One piece of work of a manager: execute does it and leaves its outcome with setResult.
	 */
	public static abstract class ContentProviderManagerOperation<T>
	{
		private T	result;

		public abstract void execute();

		public void setResult(T result)
		{
			this.result = result;
		}

		public T getResult()
		{
			return result;
		}
	}
}
