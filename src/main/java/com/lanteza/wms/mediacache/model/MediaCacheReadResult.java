package com.lanteza.wms.mediacache.model;

public class MediaCacheReadResult
{
	public byte[] buffer = null;
	public int offset = 0;
	// bytes read into buffer at offset
	public int len = 0;

	public MediaCacheReadResult(int size)
	{
		buffer = new byte[size];
	}
}
