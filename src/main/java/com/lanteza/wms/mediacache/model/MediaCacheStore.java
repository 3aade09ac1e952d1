package com.lanteza.wms.mediacache.model;

import com.lanteza.util.BandwidthThrottlerTokenBased;
import com.lanteza.util.IBandwidthThrottler;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;

// a folder with a byte budget for the store items it hands out
public class MediaCacheStore
{
	private String path = null;
	private long maxSize = 0;
	private long currentSize = 0;
	private IBandwidthThrottler writeRateThrottler = null;
	private int writeRateFillFrequency = 100;

	public MediaCacheStore(String path, long maxSize)
	{
		this.path = path;
		this.maxSize = maxSize;
		new File(path).mkdirs();
	}

	public String getPath()
	{
		return path;
	}

	// null when the budget has no room for size bytes
	public synchronized IMediaCacheStoreItem allocateStoreItem(long size)
	{
		if (currentSize + size > maxSize)
			return null;
		try
		{
			IMediaCacheStoreItem ret = new MediaCacheStoreItem(this, size);
			currentSize += size;
			return ret;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error("allocateStoreItem: " + path, e);
		}
		return null;
	}

	public synchronized void releaseStoreItem(IMediaCacheStoreItem storeItem)
	{
		new File(storeItem.getMediaPath()).delete();
		currentSize -= storeItem.getSize();
	}

	// limits the writes into this store to bytesPerSecond
	public void setWriteRate(long bytesPerSecond)
	{
		writeRateThrottler = new BandwidthThrottlerTokenBased(bytesPerSecond, writeRateFillFrequency, bytesPerSecond);
	}

	// null when writes are not throttled
	public IBandwidthThrottler getWriteRateThrottler()
	{
		return writeRateThrottler;
	}

	public int getWriteRateFillFrequency()
	{
		return writeRateFillFrequency;
	}
}
