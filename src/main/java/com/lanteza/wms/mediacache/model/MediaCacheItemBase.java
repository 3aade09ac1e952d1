/*
 * Tracks which fixed-size blocks of one media item are held in a local cache store, using a bit
 * mask with a 16-byte header, and fills missing blocks from the item's source. init either builds
 * a new mask and properties from the item's length and last-modified time and asks the cache for a
 * store item, or adopts an existing store item and checks its properties against the current
 * length and time. Read-ahead block ids are queued and drained by readAhead one block per task: it
 * reserves bytes with the pending-request tracker, reads the block through a reader, wakes threads
 * waiting on the block pointer, and hands the block to the cache; saveBlock then writes it to the
 * store file under a write-rate throttler and sets its mask bits. A reentrant read-write lock
 * guards most shared state, and a separate monitor guards the reader list.
 */
package com.lanteza.wms.mediacache.model;

import com.google.protobuf.AbstractMessage$2;
import com.google.protobuf.AbstractMessageLite$1;
import com.google.protobuf.AbstractParser$1;
import com.google.protobuf.ByteString$2;
import com.google.protobuf.CodedInputStream$1;
import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.BandwidthThrottlerTokenBased;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IBandwidthThrottler;
import com.lanteza.wms.logging.WMSLoggerFactory;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class MediaCacheItemBase implements IMediaCacheItem
{
	/**
	 * The mask starts with this many header bytes: the block size as an 8-byte long at offset 0
	 * and the block count at offset 8, as written by init and read back by loadStoreItem.
	 */
	public static final int MASK_HEADERSIZE = 16;
	/**
	 * One mask bit per block, so block n lives in byte 16 + n / 8 at bit n % 8.
	 */
	public static final int MASK_BLOCKSPERBYTE = 8;
	/**
	 * Extra bytes added to the requested store size, on top of the media bytes and the mask, to
	 * hold the properties.
	 */
	public static final int STORESIZE_PROPSEXTRA = 3 * 1024; 
	
	protected IMediaCacheSource mediaCacheSource = null;
	protected WMSReadWriteLock lock = new WMSReentrantReadWriteLock();
	/**
	 * Usage count changed by lock() and unlock(), separate from the read-write lock; getInfo
	 * reports the item as active while it is above zero.
	 */
	protected int lockCount = 0;
	/**
	 * Milliseconds of the last release of a reader or usage; -1 until the first release, and
	 * getInfo treats any value of zero or less as active.
	 */
	protected long lastRelease = -1;
	/**
	 * Readers handed out by acquireReader and not yet released; guarded by readerLock, not by the
	 * read-write lock.
	 */
	protected List<IMediaCacheReader> readers = new ArrayList<IMediaCacheReader>();
	protected Object readerLock = new Object();
	protected String mediaName = null;
	protected IMediaCacheStoreItem mediaCacheStoreItem = null;
	protected Properties props = new Properties();
	/**
	 * Header plus one bit per block; a set bit means the block's bytes have been written to the
	 * store file.
	 */
	protected byte[] blockMask = null;
	protected long blockSize = 0;
	protected long blockCount = 0;
	/**
	 * Blocks that readAhead has reserved and read but saveBlock has not finished, keyed by block
	 * id; readAhead and tiggerReadAhead skip these ids.
	 */
	protected Map<Long, MediaCacheBlockPtr> pendingWrites = new HashMap<Long, MediaCacheBlockPtr>();
	protected String localPath = null;
	protected boolean isLocal = false;
	/**
	 * FIFO queue of block ids to read ahead; duplicates can occur and are skipped when drained.
	 */
	protected List<Long> pendingReadAheads = new ArrayList<Long>();
	/**
	 * Next block for sequential preloading, or -1 when no preload is in progress.
	 */
	protected long preloadBlock = -1;
	/**
	 * True while a read-ahead task is submitted or running, so startReadAhead submits at most one
	 * at a time.
	 */
	protected boolean isReadAheadRunning = false;
	/**
	 * Once close() clears this, readAhead stops choosing new blocks.
	 */
	protected boolean isOpen = true;
	protected long pendingWriteCount = 0;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms (20 minutes); the minimum below is 60,000 ms. Both are only
	 * stored and reported through getInfo here.
	 */
	protected long maxTimeToLive = 20 * 60 * 1000;
	protected long minTimeToLive = 60 * 1000;
	/**
	 * Makes init warn about missing or empty media only once per item.
	 */
	protected boolean reportMissing = true;
	/**
	 * Both stay -1 until set; validate compares them with the stored properties.
	 */
	protected long length = -1;
	protected long lastModified = -1;
	protected boolean debugLog = false;
	protected long lastDebugLog = -1;
	
	public String getMediaName()
	{
		return mediaName;
	}
	
	public void setMediaName(String mediaName)
	{
		this.mediaName = mediaName;
		// Also stores the name in props so it travels with the properties handed to a store item.
		props.setProperty(AbstractParser$1.equals(44 - 40, ""), mediaName);
	}
	
	public WMSReadWriteLock getSyncLock()
	{
		return lock;
	}

	public IMediaCacheSource getMediaCacheSource()
	{
		return mediaCacheSource;
	}

	public void setMediaCacheSource(IMediaCacheSource mediaCacheSource)
	{
		this.mediaCacheSource = mediaCacheSource;
	}

	/**
	 * Counts blocks reserved by readAhead and not yet resolved; saveBlock or the failure path in
	 * readAhead lowers it again.
	 */
	public void incPendingWriteCount()
	{
		lock.writeLock().lock();
		try
		{
			pendingWriteCount++;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(7 + (20 + (20 + 7)), ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}
	
	public void decPendingWriteCount()
	{
		lock.writeLock().lock();
		try
		{
			pendingWriteCount--;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 892 / 236), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}
	
	public long getPendingWriteCount()
	{
		long ret = 0;
		lock.readLock().lock();
		try
		{
			ret = pendingWriteCount;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 112 - 25), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}
	
	/**
	 * A second pointer for the same block id replaces the first.
	 */
	public void addPendingWrites(MediaCacheBlockPtr mediaCacheBlockPtr)
	{
		lock.writeLock().lock();
		try
		{
			pendingWrites.put(new Long(mediaCacheBlockPtr.getBlockId()), mediaCacheBlockPtr);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 61 * 27, 22), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}
	
	/**
	 * Returns the removed pointer, or null if the block was not pending.
	 */
	public MediaCacheBlockPtr removePendingWrites(long blockId)
	{
		MediaCacheBlockPtr ret = null;
		lock.writeLock().lock();
		try
		{
			ret = pendingWrites.remove(new Long(blockId));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(112 + (58 + (58 + 112)), ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}
	
	public boolean isPendingWrites(long blockId)
	{
		boolean ret = false;
		lock.readLock().lock();
		try
		{
			ret = pendingWrites.containsKey(new Long(blockId));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 21 * 53, 4), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}

	public MediaCacheBlockPtr getPendingWrites(long blockId)
	{
		MediaCacheBlockPtr ret = null;
		lock.readLock().lock();
		try
		{
			ret = pendingWrites.get(new Long(blockId));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", -54 - 39), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}

	/**
	 * Raises the usage count, not the read-write lock, and returns the new count; each call must
	 * be matched by unlock().
	 */
	public int lock()
	{
		int ret = 0;
		lock.writeLock().lock();
		try
		{
			lockCount++;
			ret = lockCount;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(-57 - 26, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}
	
	/**
	 * Also stamps lastRelease, so the item's idle time is measured from the last usage that ended.
	 */
	public int unlock()
	{
		int ret = 0;
		lock.writeLock().lock();
		try
		{
			lockCount--;
			ret = lockCount;
			lastRelease = System.currentTimeMillis();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(-21 - -61, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}
	
	/**
	 * Writes without taking the lock.
	 */
	public void setLastRelease(long lastRelease)
	{
		this.lastRelease = lastRelease;
	}
	
	public int getLockCount()
	{
		int ret = 0;
		lock.readLock().lock();
		try
		{
			ret = lockCount;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(69 - 59, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}

	/**
	 * Builds a new reader on each call: if the source names a reader class it is loaded and
	 * created through its no-argument constructor, otherwise a local or cached reader is chosen
	 * from isLocal. The reader is bound to this item and added to the reader list, so the caller
	 * must later pass it to releaseReader; on a load or creation failure the error is logged and
	 * null is returned.
	 */
	protected IMediaCacheReader acquireReader()
	{
		IMediaCacheReader reader = null;

		synchronized (readerLock)
		{
			String readerClass = mediaCacheSource.getReaderClass();
			if (readerClass != null)
			{
				try
				{
					Class<?> cls = Class.forName(readerClass);
					if (cls == null)
					{
						WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 21 * 41) + readerClass);
						return reader;
					}
					reader = (IMediaCacheReader)cls.newInstance();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 517 / 94), e);
				}
			}
			else
			{
				// set the default reader
				if (isLocal)
					reader = new MediaCacheReaderLocal();
				else
					reader = new MediaCacheReaderCached();
			}

			// Reached when reflection failed above.
			if (reader == null)
			{
				WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 39 * 35, 62) + readerClass);
				return reader;
			}
			
			reader.setMediaCacheItem(this);
			readers.add(reader);
		}

		return reader;
	}
	
	/**
	 * Closing under the write lock keeps it from overlapping any other locked operation on this
	 * item.
	 */
	protected void closeReader(IMediaCacheReader reader)
	{
		// exclusive write lock while closing the reader
		lock.writeLock().lock();
		try
		{
			reader.close();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 294 / 98, 121), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}

	/**
	 * Only unregisters the reader and stamps lastRelease; it does not close it, so readAhead calls
	 * closeReader first. Returns false if the reader was not in the list.
	 */
	protected boolean releaseReader(IMediaCacheReader reader)
	{
		boolean ret = false;

		synchronized (readerLock)
		{
			lastRelease = System.currentTimeMillis();
			ret = readers.remove(reader);
		}
		return ret;
	}

	/**
	 * Copies a snapshot of the item's counters into a new info object. The reader count is taken
	 * under readerLock before the item lock is taken, so the two locks are never held together
	 * here.
	 */
	public MediaCacheItemInfo getInfo()
	{
		boolean active = false;
		long lastRelease = 0;
		boolean inStore = false;
		long length = 0;
		MediaCacheItemInfo info = new MediaCacheItemInfo();

		int cnt = 0;
		synchronized (readerLock)
		{
			cnt = readers.size();
		}

		lock.readLock().lock();
		try
		{
			// Active if anything is using or filling the item, or if it has never been released;
			// the initial lastRelease of -1 counts as never released.
			active = lockCount > 0 || cnt > 0 || pendingWriteCount > 0 || pendingReadAheads.size() > 0 || this.lastRelease <= 0;
			lastRelease = this.lastRelease;
			inStore = mediaCacheStoreItem != null;
			length = length();
			
			info.setPendingReadAheadCount(pendingReadAheads.size());
			info.setReaderSize(cnt);
			info.setPendingWriteCount(pendingWriteCount);
			info.setActive(active);
			info.setLastRelease(lastRelease);
			info.setInStore(inStore);
			info.setLength(length);
			info.setMinTimeToLive(minTimeToLive);
			info.setMaxTimeToLive(maxTimeToLive);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", -13 - 24), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		

		return info;
	}
	
	/**
	 * Adopts an existing store item: its properties must be present and hold four required keys,
	 * and its mask must be longer than the header. Block size and count are then decoded from the
	 * header and validate checks the stored properties against the current length and time. Any
	 * failed check returns false, but mediaCacheStoreItem and props stay assigned to what the
	 * store item supplied.
	 */
	private final boolean loadStoreItem(IMediaCacheStoreItem mediaCacheStoreItem)
	{
		boolean ret = false;
		lock.writeLock().lock();
		try
		{
			this.mediaCacheStoreItem = mediaCacheStoreItem;
		
			props = mediaCacheStoreItem.getProperties();
			if (props == null)
			{
				WMSLoggerFactory.getLogger(null).debug(AbstractMessage$2.toString("", 45 * 33) + mediaCacheStoreItem + AbstractMessageLite$1.startsWith("", 7 * 39, 43));
				return ret;
			}
			
			if (!props.containsKey(CodedInputStream$1.split(23 * 55, "")))
			{
				WMSLoggerFactory.getLogger(null).debug(AbstractParser$1.equals(50 + 104 + 104 + 50, "") + mediaCacheStoreItem + CodedInputStream$1.split(25 * 45, ""));
				return ret;
			}
			
			if (!props.containsKey(ByteString$2.subSequence("", 37 + (110 + (37 + 110)))))
			{
				WMSLoggerFactory.getLogger(null).debug(CodedInputStream$1.split(55 * 17, "") + mediaCacheStoreItem + ByteString$2.subSequence("", 75 + (26 + (26 + 75))));
				return ret;
			}

			if (!props.containsKey(ByteString$2.subSequence("", 778 / 210)))
			{
				WMSLoggerFactory.getLogger(null).debug(CodedInputStream$1.split(55 + (78 + (55 + 78)), "") + mediaCacheStoreItem + AbstractMessageLite$1.startsWith("", 110 + (54 + (54 + 110)), 100));
				return ret;
			}

			if (!props.containsKey(AbstractMessageLite$1.startsWith("", 55 * 49, 80)))
			{
				WMSLoggerFactory.getLogger(null).debug(AbstractMessage$2.toString("", 19 + 41) + mediaCacheStoreItem + CodedInputStream$1.split(173 / 54, ""));
				return ret;
			}

			blockMask = mediaCacheStoreItem.getBlockMask();
			if (blockMask == null)
			{
				WMSLoggerFactory.getLogger(null).debug(CodedInputStream$1.split(55 * 45, "") + mediaCacheStoreItem + AbstractMessageLite$1.startsWith("", 66 + (23 + (66 + 23)), 46));
				return ret;
			}

			
			// A mask of exactly 16 bytes holds a header but no block bits.
			if (blockMask.length <= MASK_HEADERSIZE)
			{
				WMSLoggerFactory.getLogger(null).debug(AbstractMessageLite$1.startsWith("", 37 * 53, 120) + mediaCacheStoreItem + AbstractParser$1.equals(13 + 37 + 13 + 37, ""));
				return ret;
			}
			
			// Header bytes 0-7 hold the block size and bytes 8-15 the block count.
			blockSize = BufferUtils.byteArrayToLong(blockMask, 0, 8);
			blockCount = BufferUtils.byteArrayToLong(blockMask, 8, 8);
			
			ret = validate();
			if (!ret)
				WMSLoggerFactory.getLogger(null).debug(AbstractParser$1.equals(113 + (12 + (113 + 12)), "") + mediaCacheStoreItem + CodedInputStream$1.split(4 + (45 + (4 + 45)), ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 52 + (3 + (3 + 52))), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}

	/**
	 * Never allocates; returns null while no store item is attached.
	 */
	public IMediaCacheStoreItem getStoreItem()
	{
		return getStoreItem(false);
	}
	
	/**
	 * Sizes a store item as media bytes plus mask plus property space, and also resets blockSize
	 * and blockCount from the source default. Example: length 10,000,000 with block size 1,048,576
	 * gives 9 full blocks and a remainder of 562,816, so 10 blocks; mask 10 / 8 = 1, plus 1 for
	 * the remainder, plus 16 = 18 bytes; total 10,000,000 + 18 + 3,072 = 10,003,090. The default
	 * block size must be above zero.
	 */
	private final long calcStoreItemSize()
	{
		long ret = 0;
		
		long len = length();
		blockSize = mediaCacheSource.getDefaultBlockSize();
		blockCount = len / blockSize + (len % blockSize > 0 ? 1 : 0);

		int maskSize = (int)(blockCount / MASK_BLOCKSPERBYTE + ((blockCount % MASK_BLOCKSPERBYTE > 0) ? 1 : 0) + MASK_HEADERSIZE);
		ret = len + maskSize + STORESIZE_PROPSEXTRA;
		return ret;
	}
	
	/**
	 * With allocate set and no store item attached, asks the cache for one of the computed size,
	 * then gives it the current mask and properties and initializes it with the media length. If
	 * the cache returns null, null is returned and a later call tries again. In every other case
	 * the current store item, possibly null, is returned.
	 */
	public IMediaCacheStoreItem getStoreItem(boolean allocate)
	{
		IMediaCacheStoreItem ret = null;
		lock.writeLock().lock();
		try
		{
			if (allocate && mediaCacheStoreItem == null)
			{
				MediaCache mediaCache = mediaCacheSource.getMediaCache();
				long len = length();
				long storeSize = calcStoreItemSize();
				
				// allocate the item from the store
				ret = mediaCache.getNextStoreItem(storeSize);
				if (ret != null)
				{
					mediaCacheStoreItem = ret;
					mediaCacheStoreItem.setBlockMask(blockMask);
					mediaCacheStoreItem.setProperties(props);
					mediaCacheStoreItem.initMedia(len);
				}

			}
			else
				ret = mediaCacheStoreItem;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessage$2.toString("", 50 + (53 + (50 + 53))), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}
	
	/**
	 * Returns true only when the media exists with a positive length and either a new mask was
	 * built or an existing store item passed loadStoreItem. The media cache source must be set
	 * first, because it is read before the try block.
	 */
	public boolean init(String mediaName, IMediaCacheStoreItem storeItem)
	{
		boolean ret = false;
		this.mediaName = mediaName;
		
		// by default use the mediaCache debugLog 
		debugLog = mediaCacheSource.getMediaCache().isDebugLog();
		// if it's defined at the mediaCacheSource then use that over the mediaCache
		debugLog = mediaCacheSource.getProperties().getPropertyBoolean(CodedInputStream$1.split(31 - -50, ""), debugLog);
		
		
		lock.writeLock().lock();
		try
		{
			boolean exists = exists();
			long len = length();
			long lastMod = lastModified();

			// Missing media or a length of zero or less leaves ret false; the warning is logged
			// only once.
			if (!exists)
			{
				if (reportMissing)
				{
					WMSLoggerFactory.getLogger(null).warn(AbstractMessage$2.toString("", 49 + (32 + (32 + 49))) + mediaName);
					reportMissing = false;
				}
			}
			else if (len <= 0)
			{
				if (reportMissing)
				{
					WMSLoggerFactory.getLogger(null).warn(AbstractParser$1.equals(52 - -28, "") + len + ByteString$2.subSequence("", 10 + (10 + 45 + 45)) + mediaName);
					reportMissing = false;
				}
			}
			else
			{
				if (storeItem == null)
				{
					// Example: length 3,000,000 with block size 1,048,576 gives 2 full blocks and
					// a remainder of 902,848, so 3 blocks; the mask is 0 + 1 + 16 = 17 bytes.
					blockSize = mediaCacheSource.getDefaultBlockSize();
					blockCount = (len / blockSize + (len % blockSize > 0 ? 1 : 0));
					int maskSize = (int)(blockCount / MASK_BLOCKSPERBYTE + ((blockCount % MASK_BLOCKSPERBYTE > 0) ? 1 : 0) + MASK_HEADERSIZE);
					blockMask = new byte[maskSize];
					BufferUtils.longToByteArray(blockSize, blockMask, 0, 8);
					BufferUtils.longToByteArray(blockCount, blockMask, 8, 8);
					props.setProperty(CodedInputStream$1.split(3 * 39, ""), len + "");
					props.setProperty(ByteString$2.subSequence("", 11 * 45), lastMod + "");
					props.setProperty(AbstractMessageLite$1.startsWith("", 59 * 9, 2), mediaName);
					props.setProperty(AbstractMessage$2.toString("", 10 + (10 + 95 + 95)), mediaCacheSource.getName());
					// The result is not checked, so init returns true even if no store item could
					// be allocated; getStoreItem(true) in later calls retries.
					getStoreItem(true);
					ret = true;
				}
				else
					ret = loadStoreItem(storeItem);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 120 - 64), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		return ret;
	}
	
	public boolean validate()
	{
		return validate(null);
	}
	
	/**
	 * True only when both stored properties exist and equal the decimal strings of the current
	 * length() and lastModified(); a missing property gives false. With null, the item's own
	 * properties are checked.
	 */
	public boolean validate(Properties props)
	{
		boolean ret = false;
		lock.readLock().lock();
		try
		{
			long len = length();
			long lastMod = lastModified();

			if (props == null)
				props = this.props;
				
			String propLen = props.getProperty(AbstractMessage$2.toString("", 1538 / 226));
			if (propLen != null)
			{
				String propLastMod = props.getProperty(AbstractParser$1.equals(1382 / 200, ""));
				if (propLastMod != null)
				{
					ret = propLen.equals(len + "") && propLastMod.equals(lastMod + "");
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 22 - -22, 87), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}
	
	public long blockSize()
	{
		return blockSize;
	}
	
	/**
	 * Example: block 19 maps to byte 16 + 19 / 8 = 18 and bit 19 % 8 = 3, mask 0x08. An id beyond
	 * the mask, or a null mask, throws inside the try and is logged, and the method returns false.
	 */
	public boolean isBlockInCache(long blockId)	
	{
		boolean ret = false;
		lock.readLock().lock();
		try
		{
			long offset = MASK_HEADERSIZE + (blockId / MASK_BLOCKSPERBYTE);
			// For bit 7 the cast gives -128, and both sides widen to the same int, so the
			// comparison still holds.
			byte maskVal = (byte) (1 << (blockId % MASK_BLOCKSPERBYTE));
			ret = (blockMask[(int) offset] & maskVal) == maskVal;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(15 + (68 + (15 + 68)), ""), e);		
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}
	
	/**
	 * Takes no lock itself; saveBlock calls the range form under the write lock. After setting the
	 * bit, the one changed byte is pushed to the store item, which is allocated if missing.
	 */
	protected void setBlockMask(long blockId)
	{
		long offset = MASK_HEADERSIZE + (blockId / MASK_BLOCKSPERBYTE);
		blockMask[(int) offset] |= 1 << (blockId % MASK_BLOCKSPERBYTE);
		IMediaCacheStoreItem storeItem = getStoreItem(true);
		if (storeItem != null)
			storeItem.updateBlockMask(blockMask, offset, 1);
	}

	/**
	 * Sets the bits of blockCount consecutive blocks and pushes only the bytes they span. Example:
	 * block 6 with count 4 covers blocks 6 to 9, bytes 16 and 17, so 2 bytes from offset 16 are
	 * pushed. With a count of zero no bit changes, but the single byte at the start offset is
	 * still pushed.
	 */
	protected void setBlockMask(long blockId, long blockCount)
	{
		long startOffset = MASK_HEADERSIZE + (blockId / MASK_BLOCKSPERBYTE);
		long offset = startOffset;
		for(int i = 0; i < blockCount; i++)
		{
			offset = (MASK_HEADERSIZE + ((blockId + i) / MASK_BLOCKSPERBYTE));
			blockMask[(int) offset] |= 1 << ((blockId + i) % MASK_BLOCKSPERBYTE);
		}
		
		IMediaCacheStoreItem storeItem = getStoreItem(true);
		if (storeItem != null)
			storeItem.updateBlockMask(blockMask, startOffset, offset - startOffset + 1);
	}

	/**
	 * Maps a byte range to the blocks it touches. Example: offset 1,500,000 and length 1,000,000
	 * with block size 1,048,576 give start block 1 and last block 2,499,999 / 1,048,576 = 2, so a
	 * count of 2. Requires a block size above zero.
	 */
	public MediaCacheBlockPtr getBlockPtr(long mediaOffset, long mediaLen)
	{
		MediaCacheBlockPtr ret = new MediaCacheBlockPtr();
		long startBlockId = mediaOffset / blockSize;
		long lastBlockId = (mediaOffset + mediaLen - 1) / blockSize;
		ret.blockId = startBlockId;
		ret.blockSize = blockSize;
		ret.blockCount = lastBlockId - startBlockId + 1;
		return ret;
	}
	
	/**
	 * The flag is set under the lock and the task is submitted after it is released, so only the
	 * first caller submits until readAhead clears the flag.
	 */
	public void startReadAhead()
	{
		boolean startTask = false;
		MediaCache mediaCache = getMediaCacheSource().getMediaCache();
		lock.writeLock().lock();
		try
		{
			if (!isReadAheadRunning)
			{
				isReadAheadRunning = true;
				startTask = true;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(49 + (66 + (66 + 49)), ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		
		if (startTask)
			mediaCache.submitReadAhead(this);
	}
	
	public boolean isPendingReadAhead(long blockId)
	{
		boolean ret = false;
		lock.readLock().lock();
		try
		{
			ret = pendingReadAheads.contains(new Long(blockId));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(28 - -34, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return ret;
	}

	/**
	 * Appends without a duplicate check; readAhead skips ids that are already cached or pending.
	 */
	public void addReadAhead(long blockId)
	{
		Long blockAdr = new Long(blockId);
		lock.writeLock().lock();
		try
		{
			pendingReadAheads.add(blockAdr);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 18 + 78, 23), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		

		startReadAhead();
	}
	
	/**
	 * Restarts sequential preloading from block 0; readAhead uses it only when the read-ahead
	 * queue yields no block.
	 */
	public void preload()
	{
		lock.writeLock().lock();
		try
		{
			preloadBlock = 0;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(369 / 121, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
		
		startReadAhead();
	}
	
	public long posToBlock(long pos)
	{
		return pos / getBlockSize();
	}
	
	/**
	 * True once pos is more than percent of the way into its block. Example: block size 1,048,576
	 * and percent 75 give a threshold of 786,432; pos 2,000,000 lies in block 1, which starts at
	 * 1,048,576, and 2,000,000 > 1,835,008, so the result is true.
	 */
	public boolean isReadAheadTrigger(long pos, int percent)
	{
		long blockSize = getBlockSize();
		long blockId = pos / blockSize;
		long th = (blockSize * percent) / 100;
		return (pos > (blockId * blockSize + th));
	}
	
	/**
	 * Queues the block after the one holding pos, if it exists and is not queued, pending or
	 * cached. The check and the add happen in separate lock sections, so two callers can queue the
	 * same id; readAhead skips the second copy.
	 */
	public void tiggerReadAhead(long pos)
	{
		long blockId = (pos / getBlockSize()) + 1;
		Long blockKey = new Long(blockId);
		
		boolean startReadAhead = false;
		
		if (blockId < getBlockCount())
		{
			lock.readLock().lock();
			try
			{
				if (!pendingReadAheads.contains(blockKey) && !pendingWrites.containsKey(blockKey) && !isBlockInCache(blockId))
					startReadAhead = true;
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 45 + (28 + (45 + 28)), 65), e);
			}
			finally
			{
				lock.readLock().unlock();
			}
		}
		
		if (startReadAhead)
			this.addReadAhead(blockId);
	}
	
	/**
	 * Handles one block per call. Under the write lock it picks a block and reserves it; outside
	 * the lock it reads the block and hands it on for writing; then it resubmits itself if more
	 * work remains.
	 */
	public void readAhead()
	{
		MediaCache mediaCache = getMediaCacheSource().getMediaCache();

		boolean continueReadAhead = false;
		MediaCacheBlockPtr mediaCacheBlockPtr = null;
		long readAheadBlock = -1;
		long readAheadBlockOffset = 0;
		long readAheadLen = 0;
		long buflen = 0;
		long bufpos = 0;
		
		lock.writeLock().lock();
		try
		{
			// getMediaFile allocates the store item if needed; without one, no block is chosen.
			if (isOpen && getMediaFile() != null)
			{
				// Queued ids are taken first in FIFO order, and ids already cached or pending are
				// dropped.
				while(pendingReadAheads.size() > 0)
				{
					readAheadBlock = pendingReadAheads.remove(0);
					if (isBlockInCache(readAheadBlock) || isPendingWrites(readAheadBlock))
					{
						readAheadBlock = -1;
						continue;
					}
					break;
				}
				
				if (readAheadBlock < 0 && preloadBlock >= 0)
				{
					while(preloadBlock >= 0)
					{
						readAheadBlock = preloadBlock++;
						// After the last block is handed out, preloading ends by going back to -1.
						if (preloadBlock >= getBlockCount())
							preloadBlock = -1;
						
						if (isBlockInCache(readAheadBlock) || isPendingWrites(readAheadBlock))
						{
							readAheadBlock = -1;
							continue;
						}
						break;
					}
				}
					
			}

			if (readAheadBlock >= 0)
			{
				long mediaLen = length();
				long blockSize = getBlockSize();
				
				readAheadBlockOffset = 0;
				readAheadLen = blockSize;
				
				bufpos = readAheadBlock * blockSize + readAheadBlockOffset;
				buflen = readAheadLen;
				// The last block is shortened to the media end. Example: length 3,000,000 and
				// block 2 start at 2,097,152, so buflen becomes 902,848.
				if (bufpos + buflen > mediaLen)
					buflen = mediaLen - bufpos;
				
				MediaCachePendingRequestTracker pendingRequestTracker = mediaCache.getPendingReadAheadRequestTracker();
				// If the tracker refuses the bytes, the block returns to the front of the queue,
				// so continueReadAhead stays true and a later task retries it.
				if(pendingRequestTracker.incPendingRequestSizeIfOK(buflen))
				{
					mediaCacheBlockPtr = new MediaCacheBlockPtr();
					mediaCacheBlockPtr.blockId = readAheadBlock;
					mediaCacheBlockPtr.blockSize = blockSize;
					mediaCacheBlockPtr.blockCount = 1;
					mediaCacheBlockPtr.bufferOffset = readAheadBlockOffset;
					mediaCacheBlockPtr.bufferLen = buflen;
					mediaCacheBlockPtr.readResult = 0;
					mediaCacheBlockPtr.setPendingRequestTracker(pendingRequestTracker);
					// The block is recorded as pending before the lock is released, so other
					// callers see it in flight and skip it.
					addPendingWrites(mediaCacheBlockPtr);
					incPendingWriteCount();
				}
				else
					pendingReadAheads.add(0, new Long(readAheadBlock));
				continueReadAhead = (pendingReadAheads.size() > 0 || preloadBlock >= 0);
			}
			
			// Clearing the flag only when nothing is left lets the next addReadAhead or preload
			// submit a fresh task.
			if (!continueReadAhead)
				isReadAheadRunning = false;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessage$2.toString("", 19 + (22 + (19 + 22))), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		
		// The read runs without the item write lock; the usage count taken by lock() keeps the
		// item reported as active meanwhile.
		if (mediaCacheBlockPtr != null)
		{
			MediaCachePerformanceCounter perfCounterMediaCache = mediaCache.getPerformanceCount();
			MediaCachePerformanceCounter perfCounterMediaCacheSource = getMediaCacheSource().getPerformanceCount();
			perfCounterMediaCache.incReadSource(buflen);
			perfCounterMediaCacheSource.incReadSource(buflen);
			
			IMediaCacheReader reader = null;
			MediaCacheReadResult readResult = null;
			boolean readOk = false;
			boolean bWrite = false;
			boolean isReaderOpen = false;
			
			lock();
			try
			{
				// get a reader
				try
				{
					reader = acquireReader();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(AbstractMessage$2.toString("", -50 - 34), e);
				}

	            if (reader != null)
				{
	                try
	                {
	                    // open the reader
	                    reader.open();
	                    isReaderOpen = true;
	                }
	                catch(Exception e)
	                {
	                    WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(1 - 62, ""), e);
	                }

	                if (isReaderOpen)
	                {
	                    try
	                    {
	                        // read from the source
	                        readResult = read(new MediaCacheReadContext(reader), bufpos, (int)buflen);
	                        // A short read counts as a failure.
	                        readOk = readResult.len == buflen;
	                    }
	                    catch(Exception e)
	                    {
	                        WMSLoggerFactory.getLogger(null).error(AbstractMessage$2.toString("", 46 - 2), e);
	                    }

	                    // wake threads waiting on this block
	                    try
	                    {
	                        // readResult moves from 0 to 1 on success or 2 on failure, and
	                        // notifyAll wakes threads waiting on this pointer's monitor for the
	                        // block.
	                        synchronized(mediaCacheBlockPtr)
	                        {
	                            if (readOk)
	                            {
	                                mediaCacheBlockPtr.buffer = readResult.buffer;
	                                mediaCacheBlockPtr.bufferOffset = readResult.offset;
	                                mediaCacheBlockPtr.readResult = 1;
	                            }
	                            else
	                                mediaCacheBlockPtr.readResult = 2;

	                            mediaCacheBlockPtr.notifyAll();
	                        }
	                    }
	                    catch(Exception e)
	                    {
	                        WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(54 + (47 + (54 + 47)), ""), e);
	                    }


	                    if (readOk)
	                    {
	                        try
	                        {
	                            // save the block in the store
	                            mediaCache.submitWrite(this, mediaCacheBlockPtr);
	                            bWrite = true;
	                        }
	                        catch(Exception e)
	                        {
	                            WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(966 / 185, ""), e);
	                        }
	                    }
	                }


	                if (isReaderOpen)
	                {
	                    try
	                    {
	                        closeReader(reader);
	                    }
	                    catch(Exception e)
	                    {
	                        WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 644 / 141), e);
	                    }
	                }

	                try
	                {
	                    releaseReader(reader);
	                }
	                catch(Exception e)
	                {
	                    WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 10 + (10 + (10 + 10))), e);
	                }
				}
				
	            // Without a submitted write, the reservation made above is undone here so the
	            // block can be chosen again.
	            if (!bWrite)
	            {
	                try
	                {
	                    // release the pending read ahead bytes counter
	                	MediaCachePendingRequestTracker pendingRequestTracker = mediaCacheBlockPtr.getPendingRequestTracker();
	                	if(pendingRequestTracker != null)
	                		pendingRequestTracker.decPendingRequestSize(mediaCacheBlockPtr.getBufferLen());
	                    
	                    // reduce the pending write counter
	                    decPendingWriteCount();
	                    
						// remove from pending writes map
						removePendingWrites(mediaCacheBlockPtr.getBlockId());

	                }
	                catch(Exception e)
	                {
	                    WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", 103 + 11, 106), e);
	                }
	            }
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(AbstractMessage$2.toString("", 58 + 103), e);
			}
			finally
			{
				unlock();
			}
		}
		
		// Each block is a separate task; the next one is queued only after this block is handled.
		if (continueReadAhead)
			mediaCache.submitReadAhead(this);
	}

	/**
	 * Writes the block's buffer at its block offset in the store file, in chunks sized by the
	 * store's write-rate throttler. Each chunk is written under the write lock, and between chunks
	 * the thread sleeps with the lock released. When all bytes are written the mask bits are set;
	 * on success or failure the pending entry is then released.
	 */
	public void saveBlock(MediaCacheBlockPtr mediaCacheBlockPtr)
	{
		long blockId = -1;
		IMediaCacheStoreItem storeItem = getStoreItem();
		MediaCacheStore store = storeItem.getStore();
		IBandwidthThrottler bandwidthThrottler = store.getWriteRateThrottler();
		int maxSleep = 0;
		boolean bDone = false;
		boolean bFailed = false;
		byte[] buffer = mediaCacheBlockPtr.getBuffer();
		int bufferOffset = (int)mediaCacheBlockPtr.getBufferOffset();
		long blockOffset = mediaCacheBlockPtr.getBlockOffset();
		int offset = 0;
		int bytesLeft = (int)mediaCacheBlockPtr.getBufferLen();
		
		int fillFrequency = store.getWriteRateFillFrequency();
		// Example: a fill frequency of 100 gives a 50 ms sleep; 0 or 1 give no positive value, so
		// 50 ms is used.
		if (fillFrequency > 0)
			maxSleep = fillFrequency / 2;
		if (maxSleep <= 0)
			maxSleep = 50;
		
		RandomAccessFile raf = null;
		File file = new File(mediaCacheStoreItem.getMediaPath());
		try
		{
			raf = new WowzaRandomAccessFile(file, AbstractParser$1.equals(30 + (27 + (30 + 27)), ""));
			// The cache-wide count of open files is lowered again when the file is closed below.
			MediaCache.openFileCount.incrementAndGet();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(17 * 21, "") + file + AbstractMessage$2.toString("", 30 + (70 + (30 + 70))), e);
		}
		
		while(true)
		{
			lock.writeLock().lock();
			try
			{
				// check for the storeItem
				if (getStoreItem(true) == null)
				{
					bDone = true;
					break;
				}
				
				// give up the block, uncached, if the RAF is gone
				if (raf == null)
				{
					bFailed = true;
					bytesLeft = 0;
				}
				
				
				int remaining = bytesLeft;
				// The throttler may grant fewer bytes than asked, or none, in which case nothing
				// is written and the loop sleeps.
				if (bandwidthThrottler != null)
					remaining = (int)bandwidthThrottler.getByteAllocation(bytesLeft);
				
				if (remaining > 0)
				{
					try
					{
						raf.seek(blockOffset + offset);
						raf.write(buffer, bufferOffset + offset, remaining);
					}
					catch(Exception e)
					{
						bFailed = true;
						WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 511 / 95) + file.getAbsolutePath() + ByteString$2.subSequence("", 123 + (123 + 41 + 41)) + bufferOffset + ByteString$2.subSequence("", 1171 / 188) + offset + "" + remaining + AbstractMessage$2.toString("", 44 + (105 + (44 + 105))) + buffer.length + ByteString$2.subSequence("", 48 + 7 + 7 + 48) + blockOffset + CodedInputStream$1.split(8 - -26, "") + raf.length() + AbstractParser$1.equals(8 - -27, "") + mediaCacheBlockPtr.getBufferLen() + " ", e);
					}
					// Syncing after each chunk puts the written bytes on disk before the mask bits
					// can claim the block.
					FileDescriptor fd = raf.getFD();
					if (fd != null)
						fd.sync();
				}
				
				offset += remaining;
				bytesLeft -= remaining;
				
				if (bytesLeft <= 0 || bFailed)
				{
					// set the block as being in the cache, unless it failed to be written
					try
					{
						blockId = mediaCacheBlockPtr.getBlockId();
						// Bits are set only when every byte was written without error.
						if (!bFailed)
							setBlockMask(blockId, mediaCacheBlockPtr.getBlockCount());
					}
					catch(Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(109 + 35, "") + file.getAbsolutePath() + CodedInputStream$1.split(19 * 63, "") + bufferOffset + AbstractMessage$2.toString("", 48 + (26 + (26 + 48))) + offset + "" + remaining + AbstractParser$1.equals(101 + (101 + 61 + 61), "") + buffer.length + ByteString$2.subSequence("", 126 + (52 + (126 + 52))) + blockOffset + CodedInputStream$1.split(708 / 224, "") + raf.length() + AbstractParser$1.equals(19 + (19 + 38 + 38), "") + mediaCacheBlockPtr.getBufferLen() + AbstractParser$1.equals(77 + 39, "") + blockId + CodedInputStream$1.split(61 * 29, "") + mediaCacheBlockPtr.getBlockCount() + " ", e);
					}
					
					// release the pending read ahead bytes
					try
					{
						MediaCachePendingRequestTracker pendingRequestTracker = mediaCacheBlockPtr.getPendingRequestTracker();
						if(pendingRequestTracker != null)
						{
							pendingRequestTracker.decPendingRequestSize(mediaCacheBlockPtr.getBufferLen());
						}
						
						// reduce the pending write counter
						pendingWriteCount--;

						// remove from pending writes map
						removePendingWrites(blockId);
						
					}
					catch(Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(AbstractParser$1.equals(-55 - -54, "") + file.getAbsolutePath() + AbstractParser$1.equals(87 - 78, "") + bufferOffset + AbstractParser$1.equals(31 - 14, "") + offset + "" + remaining + AbstractParser$1.equals(13 * 31, "") + buffer.length + CodedInputStream$1.split(-14 + 23, "") + blockOffset + ByteString$2.subSequence("", 51 * 7) + raf.length() + AbstractMessage$2.toString("", 7 + (93 + (7 + 93))) + mediaCacheBlockPtr.getBufferLen() + AbstractParser$1.equals(9 * 29, "") + blockId + CodedInputStream$1.split(120 + 78, "") + mediaCacheBlockPtr.getBlockCount() + " ", e);
					}
										
					bDone = true;
					break;
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(ByteString$2.subSequence("", 105 + 75), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}		
			
			if (bDone)
				break;
			
			try
			{
				Thread.sleep(maxSleep);
			}
			catch(Exception e)
			{
			}
		}
		
		if (raf != null)
		{
			try
			{
				raf.close();
				MediaCache.openFileCount.decrementAndGet();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(CodedInputStream$1.split(75 + 49, "") + file + AbstractMessage$2.toString("", 58 + (38 + 58 + 38)), e);
			}
			raf = null;
		}
		
		if (debugLog)
		{
			// At most once every 5 seconds. The last value is throughput as a percentage of the
			// allocated rate with two decimals; e.g. 512 against 1024 gives (long)(5000.0) /
			// 100.00 = 50.0.
			if (bandwidthThrottler != null && bandwidthThrottler instanceof BandwidthThrottlerTokenBased)
			{
				long tNow = System.currentTimeMillis();
				if (lastDebugLog < 0 || tNow - lastDebugLog > 5000)
				{
					lastDebugLog = tNow;
					double rateKbps = (((BandwidthThrottlerTokenBased)bandwidthThrottler).getThroughput() / 1024.0);
					double allocatedKbps = (((BandwidthThrottlerTokenBased)bandwidthThrottler).getRate() / 1024L);
					WMSLoggerFactory.getLogger(null).info(CodedInputStream$1.split(-58 - 35, "") + mediaCacheSource.getName() + AbstractMessage$2.toString("", -45 - 63) + ((BandwidthThrottlerTokenBased)bandwidthThrottler).getBucketSize() + ByteString$2.subSequence("", 460 / 81) + ((BandwidthThrottlerTokenBased)bandwidthThrottler).getMaxBucketSize() + CodedInputStream$1.split(11 + (26 + (26 + 11)), "") + rateKbps + CodedInputStream$1.split(5 + (88 + (5 + 88)), "") + allocatedKbps + ByteString$2.subSequence("", 36 + (14 + (36 + 14))) + (long)((rateKbps * 100 * 100.0) / allocatedKbps) / 100.00);
				}
			}
				
		}
	}

	/**
	 * Allocates the store item if none is attached; null when none can be had.
	 */
	public File getMediaFile()
	{
		File ret = null;
		
		IMediaCacheStoreItem storeItem = getStoreItem(true);
		if (storeItem != null)
			ret = new File(storeItem.getMediaPath());
		return ret;
	}
	
	/**
	 * Only marks the item closed, which stops readAhead from picking new blocks; readers and the
	 * store item are left as they are.
	 */
	public void close()
	{
		lock.writeLock().lock();
		try
		{
			isOpen = false;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(AbstractMessageLite$1.startsWith("", -51 - -10, 16), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}

	public long getMinTimeToLive()
	{
		return minTimeToLive;
	}		

	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}
	
	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}
	
	/**
	 * Same value as blockSize(); init, loadStoreItem and calcStoreItemSize all write the field.
	 */
	public long getBlockSize()
	{
		return blockSize;
	}
	
	public long getBlockCount()
	{
		return blockCount;
	}
	
	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public boolean isLocal()
	{
		return isLocal;
	}

	public void setLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}
	
	/**
	 * init and validate read the length through this method, so it must be set before init for a
	 * new mask to be built.
	 */
	public long length()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	/**
	 * Compared as a decimal string with the stored property in validate.
	 */
	public long lastModified()
	{
		return lastModified;
	}

	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

}
