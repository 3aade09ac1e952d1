/*
 * Settings of one media source: name, base path, reader class, block size, properties, owning
 * cache and byte counter.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.util.WMSProperties;

public interface IMediaCacheSource
{
	public String getName();
	public String getBasePath();
	public String getReaderClass();
	public long getDefaultBlockSize();
	public WMSProperties getProperties();
	public MediaCache getMediaCache();
	public MediaCachePerformanceCounter getPerformanceCount();
}
