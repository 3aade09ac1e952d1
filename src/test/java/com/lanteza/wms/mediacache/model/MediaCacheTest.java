/*
 * JUnit 4 tests that drive a real MediaCache over a 4500-byte random media file cut into 1024-byte
 * blocks, so each item has 5 blocks and the last holds 404 bytes. setUp writes the file, adds a 1
 * MiB store and a local source, and starts the cache; tearDown stops it. The anonymous MediaCache
 * subclass records each block handed to submitWrite before passing it on. assertBlocksRead
 * compares those blocks with the media once the read-ahead is done. Other tests cover the worker
 * loop, HTTP with and without range support, named reader classes, the read-ahead budget and
 * trigger, block arithmetic, idle collection, store budgets and the token bucket.
 */
package com.lanteza.wms.mediacache.model;

import static org.junit.Assert.*;

import com.lanteza.util.BandwidthThrottlerTokenBased;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.mediacache.MediaCacheExample;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaCacheTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File mediaDir = null;
	private byte[] media = new byte[4500];
	// the blocks that the read-ahead hands on to be saved, by block id
	private Map<Long, MediaCacheBlockPtr> written = new ConcurrentHashMap<Long, MediaCacheBlockPtr>();
	private MediaCache mediaCache = new MediaCache()
	{
		public void submitWrite(IMediaCacheItem item, MediaCacheBlockPtr mediaCacheBlockPtr)
		{
			// The block is recorded before super runs, so it is in written as soon as it is handed
			// on, whether or not its save finishes.
			written.put(mediaCacheBlockPtr.getBlockId(), mediaCacheBlockPtr);
			super.submitWrite(item, mediaCacheBlockPtr);
		}
	};
	private MediaCacheSource source = null;

	@Before
	public void setUp() throws IOException
	{
		mediaDir = tmp.newFolder("media");
		// A fixed seed gives the same media bytes on every run.
		new Random(7).nextBytes(media);
		Files.write(new File(mediaDir, "a.mp4").toPath(), media);
		// A 1 MiB budget leaves room for the 4500-byte item's store file.
		mediaCache.addStore(new MediaCacheStore(tmp.newFolder("store").getPath(), 1024 * 1024));
		source = newSource("local", mediaDir.getPath());
		mediaCache.start();
	}

	@After
	public void tearDown()
	{
		mediaCache.stop();
	}

	private MediaCacheSource newSource(String name, String basePath)
	{
		MediaCacheSource ret = new MediaCacheSource(mediaCache, name, basePath);
		// 1024-byte blocks instead of the 262,144-byte default, so the 4500-byte media spans 5
		// blocks.
		ret.setDefaultBlockSize(1024);
		return ret;
	}

	private void assertBlocksRead(MediaCacheItem item) throws InterruptedException
	{
		// waitForReadAhead gives up after 5 s. A block that was never handed on then makes
		// written.get return null, and the test fails.
		MediaCacheExample.waitForReadAhead(item, 5000);
		for (int blockId = 0; blockId < 5; blockId++)
		{
			MediaCacheBlockPtr blockPtr = written.get((long)blockId);
			assertEquals(1, blockPtr.readResult);
			int from = blockId * 1024;
			// The min trims the last block: block 4 compares bytes 4096 to 4499 (404 bytes) with
			// the first bufferLen bytes of its buffer.
			assertArrayEquals(Arrays.copyOfRange(media, from, Math.min(from + 1024, media.length)), Arrays.copyOfRange(blockPtr.getBuffer(), 0, (int)blockPtr.getBufferLen()));
		}
		// Exactly 4500 bytes counted for the source means no block was counted twice.
		assertEquals(media.length, item.getMediaCacheSource().getPerformanceCount().getReadSource());
		// Cleared so a second item checked in the same test starts from an empty record.
		written.clear();
	}

	@Test
	public void workerRunsDoWorkUntilStopped() throws Exception
	{
		final AtomicInteger runs = new AtomicInteger();
		// A separate cache whose doWork only counts its calls, so worker timing is measured
		// without any items.
		MediaCache mediaCache = new MediaCache()
		{
			public void doWork()
			{
				runs.incrementAndGet();
			}
		};
		mediaCache.setGCFrequency(100);
		mediaCache.start();
		Thread.sleep(550);
		mediaCache.stop();
		int count = runs.get();
		// At 100 ms, 550 ms allows about 5 runs; the range 3 to 7 leaves slack for thread
		// scheduling.
		assertTrue("runs: " + count, count >= 3 && count <= 7);
		Thread.sleep(200);
		// The count must not grow after stop, since the worker has ended.
		assertEquals(count, runs.get());
	}

	@Test
	public void opensLocalMedia() throws IOException
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		assertEquals(1024, item.getBlockSize());
		// ceil(4500 / 1024) = 5 blocks.
		assertEquals(5, item.getBlockCount());
		assertFalse(item.isBlockInCache(0));
		// The store file already has the media's full length before any block is saved.
		assertEquals(media.length, new File(item.getStoreItem().getMediaPath()).length());
		// The same key returns the cached item rather than a new one.
		assertSame(item, mediaCache.getItem(source, "a.mp4"));

		assertNull(mediaCache.getItem(source, "missing.mp4"));
		new File(mediaDir, "empty.mp4").createNewFile();
		assertNull(mediaCache.getItem(source, "empty.mp4"));
	}

	@Test
	public void opensAndReadsMediaOverHttp() throws Exception
	{
		// "/" answers ranges with 206; "/full/" ignores them and sends the whole media, as a plain file server does
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// Only the last path element picks the file, so both /a.mp4 and /full/a.mp4 serve
				// a.mp4.
				File file = new File(mediaDir, new File(exchange.getRequestURI().getPath()).getName());
				if (!file.isFile())
				{
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (exchange.getRequestMethod().equals("HEAD"))
				{
					exchange.getResponseHeaders().set("Content-Length", "" + data.length);
					// A length of -1 in sendResponseHeaders means no body, which HEAD needs; only
					// the Content-Length header carries the size.
					exchange.sendResponseHeaders(200, -1);
					data = new byte[0];
				}
				else if (range != null && !exchange.getRequestURI().getPath().startsWith("/full/"))
				{
					String[] bounds = range.substring("bytes=".length()).split("-");
					// Example: bytes=4096-5119 on 4500 bytes sends bytes 4096 to 4499, 404 in all,
					// clamping the range end as a real server does.
					data = Arrays.copyOfRange(data, Integer.parseInt(bounds[0]), Math.min(data.length, Integer.parseInt(bounds[1]) + 1));
					exchange.sendResponseHeaders(206, data.length);
				}
				else
					exchange.sendResponseHeaders(200, data.length);
				exchange.getResponseBody().write(data);
				exchange.close();
			}
		});
		server.start();
		try
		{
			// Each base path is also used as the source name, so the two runs do not share items.
			for (String path : new String[] {"/", "/full/"})
			{
				// The server was bound to port 0, so this reads back the port the system chose.
				MediaCacheSource httpSource = newSource(path, "http://127.0.0.1:" + server.getAddress().getPort() + path);
				assertNull(mediaCache.getItem(httpSource, "missing.mp4"));
				MediaCacheItem item = mediaCache.getItem(httpSource, "a.mp4");
				assertFalse(item.isLocal());
				assertEquals(media.length, item.length());
				item.preload();
				assertBlocksRead(item);
			}
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * Public, static and with a no-argument constructor so a source can name it by class name; it
	 * only counts open calls.
	 */
	public static class CountingReader extends MediaCacheReaderLocal
	{
		/**
		 * Static, so the count is shared by every instance the cache creates.
		 */
		static AtomicInteger opens = new AtomicInteger();

		public void open() throws IOException
		{
			opens.incrementAndGet();
			super.open();
		}
	}

	@Test
	public void preloadReadsEveryBlockThroughTheSourceReader() throws Exception
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		item.preload();
		assertBlocksRead(item);
		// The cache-wide counter reaches 4500 bytes as well, alongside the source counter checked
		// in assertBlocksRead.
		assertEquals(media.length, mediaCache.getPerformanceCount().getReadSource());

		MediaCacheSource namedSource = newSource("named", mediaDir.getPath());
		// For a nested class, getName gives the binary name with "$", the form Class.forName
		// accepts.
		namedSource.setReaderClass(CountingReader.class.getName());
		item = mediaCache.getItem(namedSource, "a.mp4");
		item.preload();
		MediaCacheExample.waitForReadAhead(item, 5000);
		// The test expects one open per block of the 5-block media.
		assertEquals(5, CountingReader.opens.get());
	}

	@Test
	public void pendingRequestTrackerBoundsTheReadAhead() throws Exception
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		MediaCachePendingRequestTracker tracker = mediaCache.getPendingReadAheadRequestTracker();
		// Takes the whole 64 MiB budget, so even one more byte is refused.
		assertTrue(tracker.incPendingRequestSizeIfOK(64 * 1024 * 1024));
		assertFalse(tracker.incPendingRequestSizeIfOK(1));
		item.preload();
		Thread.sleep(300);
		// With no budget left, preload reads nothing from the source within 300 ms.
		assertEquals(0, source.getPerformanceCount().getReadSource());
		// Giving back room for 1024 bytes, one block, is enough for assertBlocksRead to see all 5
		// blocks read.
		tracker.decPendingRequestSize(1024);
		assertBlocksRead(item);
	}

	@Test
	public void readAheadTriggerQueuesTheNextBlockUnlessCachedOrPending() throws Exception
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		assertFalse(item.isReadAheadTrigger(512, 50));
		assertTrue(item.isReadAheadTrigger(513, 50));
		// holding the item's lock keeps the read-ahead from taking the queue
		item.getSyncLock().writeLock().lock();
		try
		{
			// Position 600 is in block 0 and queues block 1; the repeat adds nothing. 1024 + 600
			// is in block 1, and block 2 is already marked cached. 4400 is in block 4, the last
			// block. So only block 1 stays queued.
			item.tiggerReadAhead(600);
			item.tiggerReadAhead(600);
			item.setBlockMask(2);
			item.tiggerReadAhead(1024 + 600);
			item.tiggerReadAhead(4400);
			assertEquals(Arrays.asList(1L), item.pendingReadAheads);
		}
		finally
		{
			item.getSyncLock().writeLock().unlock();
		}
		Thread.sleep(200);
		// Once the lock is released the queued block is read: exactly 1024 bytes from the source.
		assertEquals(1024, source.getPerformanceCount().getReadSource());
	}

	@Test
	public void blockArithmeticAndMask() throws IOException
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		// Bytes 1000 to 1099 run from block 0 into block 1, so 2 blocks.
		MediaCacheBlockPtr blockPtr = item.getBlockPtr(1000, 100);
		assertEquals(0, blockPtr.getBlockId());
		assertEquals(2, blockPtr.getBlockCount());
		// 2048 with 1024 covers only block 2, at offset 2 * 1024 = 2048.
		blockPtr = item.getBlockPtr(2048, 1024);
		assertEquals(2, blockPtr.getBlockId());
		assertEquals(1, blockPtr.getBlockCount());
		assertEquals(2048, blockPtr.getBlockOffset());
		// 2047 is the last byte of block 1.
		assertEquals(1, item.posToBlock(2047));

		// The mask is a header plus one byte, enough for 5 block bits. The header's first 8 bytes
		// hold the block size and the next 8 the block count, big-endian, so 1024 puts 4 at index
		// 6.
		assertEquals(MediaCacheItemBase.MASK_HEADERSIZE + 1, item.blockMask.length);
		assertEquals(4, item.blockMask[6]);
		assertEquals(1024, BufferUtils.byteArrayToLong(item.blockMask, 0, 8));
		assertEquals(5, BufferUtils.byteArrayToLong(item.blockMask, 8, 8));

		// After setBlockMask(1, 3), blocks 1 and 3 read as cached and blocks 0 and 4 do not, and
		// the store item holds an equal copy of the mask.
		item.setBlockMask(1, 3);
		assertFalse(item.isBlockInCache(0));
		assertTrue(item.isBlockInCache(1) && item.isBlockInCache(3));
		assertFalse(item.isBlockInCache(4));
		assertArrayEquals(item.blockMask, item.getStoreItem().getBlockMask());
	}

	@Test
	public void idleItemsAreCollectedAndChangedMediaGetsANewStoreItem() throws Exception
	{
		MediaCacheItem item = mediaCache.getItem(source, "a.mp4");
		assertTrue(item.getInfo().isActive());
		// lock makes the item active with a count of 1, so doWork keeps it.
		assertEquals(1, item.lock());
		mediaCache.doWork();
		assertSame(item, mediaCache.getItem(source, "a.mp4"));
		// unlock back to 0 clears active, yet doWork still keeps the item because its last release
		// is within maxTimeToLive.
		assertEquals(0, item.unlock());
		assertFalse(item.getInfo().isActive());
		mediaCache.doWork();
		assertSame(item, mediaCache.getItem(source, "a.mp4"));

		// A max time to live of 0 plus a 5 ms wait makes now - lastRelease exceed it.
		item.setMaxTimeToLive(0);
		Thread.sleep(5);
		mediaCache.doWork();
		// Shrinking the media to 3000 bytes makes the parked store item no longer match, so
		// getItem releases it, deleting its file, and takes a new one.
		Files.write(new File(mediaDir, "a.mp4").toPath(), new byte[3000]);
		MediaCacheItem newItem = mediaCache.getItem(source, "a.mp4");
		assertNotSame(item, newItem);
		assertEquals(3000, newItem.length());
		assertFalse(new File(item.getStoreItem().getMediaPath()).exists());
		assertNotEquals(item.getStoreItem().getMediaPath(), newItem.getStoreItem().getMediaPath());
	}

	@Test
	public void storeBudgetLimitsStoreItems() throws IOException
	{
		// A 10000-byte budget holds one 6000-byte store item but not two.
		MediaCacheStore store = new MediaCacheStore(tmp.newFolder("small").getPath(), 10000);
		MediaCache smallCache = new MediaCache();
		smallCache.addStore(store);
		IMediaCacheStoreItem storeItem = smallCache.getNextStoreItem(6000);
		assertNull(smallCache.getNextStoreItem(6000));
		// 6000 + 4500 exceeds 10000, yet getItem still returns an item, just one without a store
		// item.
		assertNull(smallCache.getItem(new MediaCacheSource(smallCache, "local", mediaDir.getPath()), "a.mp4").getStoreItem());
		store.releaseStoreItem(storeItem);
		assertFalse(new File(storeItem.getMediaPath()).exists());
		// Release gave back the 6000 bytes, so the same request fits again.
		assertNotNull(smallCache.getNextStoreItem(6000));
	}

	@Test
	public void tokenBucketAllocatesWhatItHolds() throws Exception
	{
		// 10000 bytes a second in 50 ms steps adds 500 bytes a step, capped at 2000.
		BandwidthThrottlerTokenBased throttler = new BandwidthThrottlerTokenBased(10000, 50, 2000);
		assertEquals(0, throttler.getByteAllocation(1000));
		Thread.sleep(120);
		long granted = throttler.getByteAllocation(100000);
		// 120 ms is 2 steps, or 1000 bytes; a late wakeup can add steps up to the 2000 cap.
		assertTrue("granted: " + granted, granted >= 1000 && granted <= 2000);
		Thread.sleep(400);
		// 400 ms is 8 steps, 4000 bytes, clamped to 2000.
		assertEquals(2000, throttler.getBucketSize());
		assertEquals(300, throttler.getByteAllocation(300));
		// Taking 300 left 1700, provided no whole 50 ms step passes between the two calls.
		assertEquals(1700, throttler.getByteAllocation(100000));
	}
}
