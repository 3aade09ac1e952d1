/*
 * One item's room in a store. The constructor creates a new empty file with a unique name in the
 * store folder and records the size the store charged for it. initMedia then sets that file's
 * length. Properties and the block mask are copied on the way in and out under the object's lock,
 * so a caller changing its own array or Properties later does not alter what is stored.
 */
package com.lanteza.wms.mediacache.model;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

// one media file's room in a store: its store file, properties and block mask
public class MediaCacheStoreItem implements IMediaCacheStoreItem
{
	private MediaCacheStore store = null;
	private long size = 0;
	private String mediaPath = null;
	private Properties props = null;
	private byte[] blockMask = null;

	public MediaCacheStoreItem(MediaCacheStore store, long size) throws IOException
	{
		this.store = store;
		this.size = size;
		// createTempFile never reuses an existing name, so two store items never share a file. It
		// throws IOException when the folder cannot be written, and allocateStoreItem catches
		// that.
		this.mediaPath = File.createTempFile("media", ".cache", new File(store.getPath())).getAbsolutePath();
	}

	public MediaCacheStore getStore()
	{
		return store;
	}

	public long getSize()
	{
		return size;
	}

	public String getMediaPath()
	{
		return mediaPath;
	}

	public void initMedia(long len) throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(mediaPath, "rw");
		try
		{
			// Grows or truncates the file to exactly len bytes; the test expects the store file of
			// the 4500-byte media to be 4500 bytes long.
			file.setLength(len);
		}
		finally
		{
			file.close();
		}
	}

	public synchronized void setProperties(Properties props)
	{
		this.props = new Properties();
		this.props.putAll(props);
	}

	public synchronized Properties getProperties()
	{
		// Null until setProperties has run.
		if (props == null)
			return null;
		Properties ret = new Properties();
		ret.putAll(props);
		return ret;
	}

	public synchronized void setBlockMask(byte[] blockMask)
	{
		this.blockMask = blockMask.clone();
	}

	public synchronized byte[] getBlockMask()
	{
		return blockMask == null ? null : blockMask.clone();
	}

	public synchronized void updateBlockMask(byte[] blockMask, long offset, long len)
	{
		// Requires setBlockMask to have run first, with both arrays at least offset + len long.
		// Only that byte range is replaced; for example, offset 16 and len 1 copy one byte.
		System.arraycopy(blockMask, (int)offset, this.blockMask, (int)offset, (int)len);
	}
}
