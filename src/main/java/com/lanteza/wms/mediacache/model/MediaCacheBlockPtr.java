package com.lanteza.wms.mediacache.model;

public class MediaCacheBlockPtr
{
	public long blockId = 0;
	public long blockSize = 0;
	public long blockCount = 0;
	public long bufferOffset = 0;
	public long bufferLen = 0;
	// 0: not read yet, 1: read into buffer, 2: the read failed
	public int readResult = 0;
	public byte[] buffer = null;
	protected MediaCachePendingRequestTracker pendingRequestTracker = null;

	public long getBlockId()
	{
		return blockId;
	}

	public long getBlockCount()
	{
		return blockCount;
	}

	public long getBufferOffset()
	{
		return bufferOffset;
	}

	public long getBufferLen()
	{
		return bufferLen;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	// offset of the block in the media, and so in the store file
	public long getBlockOffset()
	{
		return blockId * blockSize;
	}

	public MediaCachePendingRequestTracker getPendingRequestTracker()
	{
		return pendingRequestTracker;
	}

	public void setPendingRequestTracker(MediaCachePendingRequestTracker pendingRequestTracker)
	{
		this.pendingRequestTracker = pendingRequestTracker;
	}
}
