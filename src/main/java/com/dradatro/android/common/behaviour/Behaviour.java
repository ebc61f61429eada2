package com.dradatro.android.common.behaviour;

/**
 * How often something was done (count) and when it was done last (updatedAt), under an id.
 */
public class Behaviour
{
	private long	id;
	private long	count;
	private long	updatedAt;

	public Behaviour()
	{
	}

	public Behaviour(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getCount()
	{
		return count;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	public long getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt)
	{
		this.updatedAt = updatedAt;
	}
}
