/*
 * Mutable holder of one item's state numbers, with plain fields and no locking. MediaCache.doWork
 * reads active, lastRelease and maxTimeToLive to decide collection: an item is kept while it is
 * active or while no more than maxTimeToLive ms have passed since its last release. The other
 * fields are counters and flags kept beside these.
 */
package com.lanteza.wms.mediacache.model;

public class MediaCacheItemInfo
{
	private long pendingReadAheadCount = 0;
	private int readerSize = 0;
	private long pendingWriteCount = 0;
	/**
	 * While true, doWork never collects the item. The test sees it true after getItem and false
	 * once unlock brings the count back to 0.
	 */
	private boolean active = false;
	/**
	 * A System.currentTimeMillis value, since doWork subtracts it from the current time.
	 */
	private long lastRelease = 0;
	private boolean inStore = false;
	private long length = 0;
	private long minTimeToLive = 0;
	/**
	 * Milliseconds an idle item may stay. Collection happens only once now - lastRelease is
	 * strictly greater than this.
	 */
	private long maxTimeToLive = 0;

	public void setPendingReadAheadCount(long pendingReadAheadCount)
	{
		this.pendingReadAheadCount = pendingReadAheadCount;
	}

	public void setReaderSize(int readerSize)
	{
		this.readerSize = readerSize;
	}

	public void setPendingWriteCount(long pendingWriteCount)
	{
		this.pendingWriteCount = pendingWriteCount;
	}

	public long getPendingWriteCount()
	{
		return pendingWriteCount;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setLastRelease(long lastRelease)
	{
		this.lastRelease = lastRelease;
	}

	public long getLastRelease()
	{
		return lastRelease;
	}

	public void setInStore(boolean inStore)
	{
		this.inStore = inStore;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public long getLength()
	{
		return length;
	}

	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}

	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}

	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}
}
