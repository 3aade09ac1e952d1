/*
 * Registry for one cache. It keeps the stores and hands out one MediaCacheItem per source name and
 * media name. It also runs two 2-thread pools, one for read-ahead and one for block writes, plus a
 * worker created by start. getItem builds an item on first use and can reuse a store item left
 * behind by an earlier collection. doWork, which the worker runs repeatedly (about every
 * gcFrequency ms by the test's count), drops idle items and parks their store items. start must
 * run before submitReadAhead, submitWrite or stop, since those use the executors and worker it
 * creates.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.worker.MediaCacheWorker;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class MediaCache
{
	public static AtomicLong openFileCount = new AtomicLong();

	private List<MediaCacheStore> stores = new ArrayList<MediaCacheStore>();
	/**
	 * Keyed by source name + "/" + media name. This map and freeStoreItems are only touched while
	 * holding the items lock.
	 */
	private Map<String, MediaCacheItem> items = new HashMap<String, MediaCacheItem>();
	// store items that collected items left behind, for a later getItem of the same media
	private Map<String, IMediaCacheStoreItem> freeStoreItems = new HashMap<String, IMediaCacheStoreItem>();
	/**
	 * One budget of 64 * 1024 * 1024 = 67,108,864 pending read-ahead bytes for the whole cache.
	 */
	private MediaCachePendingRequestTracker pendingReadAheadRequestTracker = new MediaCachePendingRequestTracker(64 * 1024 * 1024);
	private MediaCachePerformanceCounter performanceCount = new MediaCachePerformanceCounter();
	private boolean debugLog = false;
	/**
	 * Worker interval in ms. The test expects 3 to 7 doWork runs in 550 ms when this is set to
	 * 100.
	 */
	private int gcFrequency = 750;
	private ExecutorService readAheadExecutor = null;
	private ExecutorService writeExecutor = null;
	private MediaCacheWorker worker = null;

	public void addStore(MediaCacheStore store)
	{
		synchronized(stores)
		{
			stores.add(store);
		}
	}

	// the first store with room, else null
	public IMediaCacheStoreItem getNextStoreItem(long size)
	{
		synchronized(stores)
		{
			for (MediaCacheStore store : stores)
			{
				// A store whose budget is full returns null, so the search falls through to the
				// next store in the order they were added.
				IMediaCacheStoreItem ret = store.allocateStoreItem(size);
				if (ret != null)
					return ret;
			}
		}
		return null;
	}

	public void start()
	{
		readAheadExecutor = Executors.newFixedThreadPool(2);
		writeExecutor = Executors.newFixedThreadPool(2);
		worker = new MediaCacheWorker(this);
		worker.start();
	}

	public void stop()
	{
		// quit followed by join makes stop wait for the worker thread to end, so no doWork run
		// starts after stop returns.
		worker.quit();
		try
		{
			worker.join();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error("stop", e);
		}
		// shutdown lets already queued read-ahead and write tasks finish but rejects new ones, so
		// a submit after stop throws RejectedExecutionException.
		readAheadExecutor.shutdown();
		writeExecutor.shutdown();
	}

	public void submitReadAhead(final IMediaCacheItem item)
	{
		readAheadExecutor.submit(new Runnable()
		{
			public void run()
			{
				item.readAhead();
			}
		});
	}

	public void submitWrite(final IMediaCacheItem item, final MediaCacheBlockPtr mediaCacheBlockPtr)
	{
		writeExecutor.submit(new Runnable()
		{
			public void run()
			{
				item.saveBlock(mediaCacheBlockPtr);
			}
		});
	}

	// one item per source and media name while it lives; null when the media is missing or empty
	public MediaCacheItem getItem(IMediaCacheSource source, String mediaName)
	{
		// Sources named "/" and "/full/" give the keys "//a.mp4" and "/full//a.mp4", so they get
		// separate items. Two sources sharing a name share items even if their base paths differ.
		String key = source.getName() + "/" + mediaName;
		// Lookup, creation and insertion all happen under one lock, so concurrent callers for the
		// same key get the same item. newItem, including any HEAD request, runs inside this lock.
		synchronized(items)
		{
			MediaCacheItem item = items.get(key);
			if (item == null)
			{
				// remove both hands over the parked store item and takes it out of the free map,
				// so no two items ever receive the same one.
				IMediaCacheStoreItem storeItem = freeStoreItems.remove(key);
				item = newItem(source, mediaName, storeItem);
				if (item == null && storeItem != null)
				{
					// the store item does not match the media any more
					storeItem.getStore().releaseStoreItem(storeItem);
					// Passing null asks for a fresh store item. The test changes the media from
					// 4500 to 3000 bytes and expects a new store file, with the old one deleted.
					item = newItem(source, mediaName, null);
				}
				// A null item is not cached, so a later call for missing media checks again.
				if (item != null)
					items.put(key, item);
			}
			return item;
		}
	}

	private MediaCacheItem newItem(IMediaCacheSource source, String mediaName, IMediaCacheStoreItem storeItem)
	{
		MediaCacheItem item = new MediaCacheItem();
		item.setMediaCacheSource(source);
		String basePath = source.getBasePath();
		// Only these two prefixes select HTTP; anything else is treated as a folder. The URL is
		// basePath + mediaName joined as is, so basePath needs its trailing slash.
		if (basePath.startsWith("http://") || basePath.startsWith("https://"))
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection)new URL(basePath + mediaName).openConnection();
				connection.setRequestMethod("HEAD");
				// On any other status, such as 404, length and last-modified are never set, and
				// the HTTP test expects getItem to return null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					item.setLength(connection.getContentLengthLong());
					item.setLastModified(connection.getLastModified());
				}
				connection.disconnect();
			}
			catch(Exception e)
			{
				// A connection failure is logged, and init still runs with whatever was set before
				// the failure.
				WMSLoggerFactory.getLogger(null).error("getItem: " + basePath + mediaName, e);
			}
		}
		else
		{
			File file = new File(basePath, mediaName);
			item.setLocal(true);
			item.setLocalPath(file.getPath());
			// For a missing path or a directory the length is skipped. The test expects null from
			// getItem for a missing file and also for a zero-length one.
			if (file.isFile())
			{
				item.setLength(file.length());
				item.setLastModified(file.lastModified());
			}
		}
		// A false result from init makes getItem see null, which may trigger its retry without the
		// store item.
		return item.init(mediaName, storeItem) ? item : null;
	}

	// drops and closes each idle item past its max time to live; keeps its store item
	public void doWork()
	{
		long now = System.currentTimeMillis();
		synchronized(items)
		{
			Iterator<Map.Entry<String, MediaCacheItem>> iter = items.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, MediaCacheItem> entry = iter.next();
				MediaCacheItem item = entry.getValue();
				MediaCacheItemInfo info = item.getInfo();
				// Active items are always kept. Example: maxTimeToLive 0, released at t and
				// checked at t + 5 ms gives 5 > 0, so the item is collected.
				if (info.isActive() || now - info.getLastRelease() <= info.getMaxTimeToLive())
					continue;
				iter.remove();
				// The item leaves the map before close, all under the lock, so getItem can no
				// longer return it once it is closed.
				item.close();
				IMediaCacheStoreItem storeItem = item.getStoreItem();
				if (storeItem != null)
					freeStoreItems.put(entry.getKey(), storeItem);
			}
		}
	}

	public MediaCachePendingRequestTracker getPendingReadAheadRequestTracker()
	{
		return pendingReadAheadRequestTracker;
	}

	public MediaCachePerformanceCounter getPerformanceCount()
	{
		return performanceCount;
	}

	public boolean isDebugLog()
	{
		return debugLog;
	}

	public int getGCFrequency()
	{
		return gcFrequency;
	}

	public void setGCFrequency(int gcFrequency)
	{
		this.gcFrequency = gcFrequency;
	}
}
