/*
 * What the cache and its executors need from a media item: existence, reads through a context,
 * read-ahead, block saving and source identity.
 */
package com.lanteza.wms.mediacache.model;

public interface IMediaCacheItem
{
	public boolean exists();
	public MediaCacheReadResult read(MediaCacheReadContext context, long pos, int len) throws Exception;
	public void readAhead();
	public void saveBlock(MediaCacheBlockPtr mediaCacheBlockPtr);
	public String getMediaName();
	public String getLocalPath();
	public IMediaCacheSource getMediaCacheSource();
}
