package com.lanteza.wms.mediacache.model;

import java.io.IOException;

// an implementation needs a public no-argument constructor: a source names its class
public interface IMediaCacheReader
{
	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem);
	public void open() throws IOException;
	public MediaCacheReadResult read(long pos, int len) throws IOException;
	public void close() throws IOException;
}
