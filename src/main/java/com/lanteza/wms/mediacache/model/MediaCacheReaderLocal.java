/*
 * Reads byte ranges from the item's local path through a read-only RandomAccessFile opened by
 * open. Each read seeks to pos and loops until len bytes are in or end of file is reached.
 */
package com.lanteza.wms.mediacache.model;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaCacheReaderLocal implements IMediaCacheReader
{
	private IMediaCacheItem mediaCacheItem = null;
	private RandomAccessFile file = null;

	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem)
	{
		this.mediaCacheItem = mediaCacheItem;
	}

	public void open() throws IOException
	{
		// Throws FileNotFoundException when the path is missing or is a directory.
		file = new RandomAccessFile(mediaCacheItem.getLocalPath(), "r");
	}

	public MediaCacheReadResult read(long pos, int len) throws IOException
	{
		MediaCacheReadResult ret = new MediaCacheReadResult(len);
		file.seek(pos);
		// A single RandomAccessFile.read may return fewer bytes than asked, hence the loop.
		while (ret.len < len)
		{
			int bytesRead = file.read(ret.buffer, ret.len, len - ret.len);
			// At end of file, ret.len stays short. For example, pos 4096 with len 1024 on 4500
			// bytes gives 404.
			if (bytesRead < 0)
				break;
			ret.len += bytesRead;
		}
		return ret;
	}

	public void close() throws IOException
	{
		if (file != null)
			file.close();
		file = null;
	}
}
