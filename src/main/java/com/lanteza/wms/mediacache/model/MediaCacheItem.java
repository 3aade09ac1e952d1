package com.lanteza.wms.mediacache.model;

public class MediaCacheItem extends MediaCacheItemBase
{
	// the creator sets the length to -1 for missing media
	public boolean exists()
	{
		return length() >= 0;
	}

	public MediaCacheReadResult read(MediaCacheReadContext context, long pos, int len) throws Exception
	{
		return context.getReader().read(pos, len);
	}
}
