package com.lanteza.wms.mediacache;

import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheItem;
import com.lanteza.wms.mediacache.model.MediaCacheItemInfo;
import com.lanteza.wms.mediacache.model.MediaCacheSource;
import com.lanteza.wms.mediacache.model.MediaCacheStore;

// Does the host's part: one store, one source, one item preloaded.
// Arguments: source (a folder, or an http(s) URL prefix ending in /), media name, store folder.
public class MediaCacheExample
{
	public static void main(String[] args) throws Exception
	{
		MediaCache mediaCache = new MediaCache();
		mediaCache.addStore(new MediaCacheStore(args[2], 1024L * 1024 * 1024));
		MediaCacheSource source = new MediaCacheSource(mediaCache, "example", args[0]);
		mediaCache.start();
		try
		{
			MediaCacheItem item = mediaCache.getItem(source, args[1]);
			if (item == null)
			{
				System.out.println("media not found: " + args[1] + " in " + args[0]);
				return;
			}
			item.preload();
			waitForReadAhead(item, 10000);
			MediaCacheItemInfo info = item.getInfo();
			System.out.println("length: " + info.getLength() + ", block size: " + item.getBlockSize() + ", block count: " + item.getBlockCount() + ", pending writes: " + info.getPendingWriteCount());
			System.out.println("read from source: " + source.getPerformanceCount().getReadSource() + " bytes (cache: " + mediaCache.getPerformanceCount().getReadSource() + ")");
		}
		finally
		{
			mediaCache.stop();
		}
	}

	// waits until every block of a preloaded item has been read and handed to its store, or timeout ms have passed
	public static void waitForReadAhead(MediaCacheItem item, long timeout) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeout;
		// the source counts a block once it is pending, before it is read
		while ((item.getMediaCacheSource().getPerformanceCount().getReadSource() < item.length() || item.getPendingWriteCount() > 0) && System.currentTimeMillis() < end)
			Thread.sleep(10);
	}
}
