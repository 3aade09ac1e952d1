/*
 * Bounds the total bytes of outstanding requests. incPendingRequestSizeIfOK reserves size only if
 * the total stays at or under the max, and decPendingRequestSize gives bytes back. Both lock the
 * tracker.
 */
package com.lanteza.wms.mediacache.model;

public class MediaCachePendingRequestTracker
{
	private long maxPendingRequestSize = 0;
	private long pendingRequestSize = 0;

	public MediaCachePendingRequestTracker(long maxPendingRequestSize)
	{
		this.maxPendingRequestSize = maxPendingRequestSize;
	}

	// adds size only while the pending total stays within the max
	public synchronized boolean incPendingRequestSizeIfOK(long size)
	{
		// Example: with max 100 and pending 60, size 40 fits (total 100), while size 41 is refused
		// and pending stays 60.
		if (pendingRequestSize + size > maxPendingRequestSize)
			return false;
		pendingRequestSize += size;
		return true;
	}

	public synchronized void decPendingRequestSize(long size)
	{
		pendingRequestSize -= size;
	}
}
