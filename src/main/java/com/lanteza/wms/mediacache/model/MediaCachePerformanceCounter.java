/*
 * Counts bytes read from a source in an AtomicLong, so increments from the read-ahead threads add
 * up without a lock.
 */
package com.lanteza.wms.mediacache.model;

import java.util.concurrent.atomic.AtomicLong;

public class MediaCachePerformanceCounter
{
	private AtomicLong readSource = new AtomicLong();

	// bytes read from the source
	public void incReadSource(long bytes)
	{
		readSource.addAndGet(bytes);
	}

	public long getReadSource()
	{
		return readSource.get();
	}
}
