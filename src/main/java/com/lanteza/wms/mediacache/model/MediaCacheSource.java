/*
 * Plain holder of one source's settings, passed to MediaCache.getItem together with a media name.
 * Making a source does not register it with the cache.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.util.WMSProperties;

public class MediaCacheSource implements IMediaCacheSource
{
	private MediaCache mediaCache = null;
	/**
	 * Items are keyed as name + "/" + mediaName, so sources sharing a name share cached items.
	 */
	private String name = null;
	private String basePath = null;
	private String readerClass = null;
	/**
	 * 256 * 1024 = 262,144 bytes, so the tests' 4500-byte media would fit in a single block; they
	 * set 1024 instead.
	 */
	private long defaultBlockSize = 256 * 1024;
	/**
	 * Adds getPropertyBoolean on top of Properties.
	 */
	private WMSProperties properties = new WMSProperties();
	/**
	 * Counts this source's reads only; MediaCache keeps its own counter, and the tests expect both
	 * to reach the media length.
	 */
	private MediaCachePerformanceCounter performanceCount = new MediaCachePerformanceCounter();

	// basePath: a folder, or an http(s) URL prefix that the media name is appended to
	public MediaCacheSource(MediaCache mediaCache, String name, String basePath)
	{
		this.mediaCache = mediaCache;
		this.name = name;
		this.basePath = basePath;
	}

	public String getName()
	{
		return name;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public String getReaderClass()
	{
		return readerClass;
	}

	// class name of an IMediaCacheReader; null for the default reader
	public void setReaderClass(String readerClass)
	{
		this.readerClass = readerClass;
	}

	public long getDefaultBlockSize()
	{
		return defaultBlockSize;
	}

	public void setDefaultBlockSize(long defaultBlockSize)
	{
		this.defaultBlockSize = defaultBlockSize;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public MediaCache getMediaCache()
	{
		return mediaCache;
	}

	public MediaCachePerformanceCounter getPerformanceCount()
	{
		return performanceCount;
	}
}
