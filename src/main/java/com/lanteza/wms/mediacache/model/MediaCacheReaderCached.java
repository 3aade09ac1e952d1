/*
 * Reads byte ranges over HTTP. open only builds the connection object; read then sets a Range
 * header, sends the request and reads up to len bytes. When the server answers with 200 instead of
 * 206, read skips the first pos bytes of the full body. readNBytes stops at end of stream, so the
 * last block comes back short.
 */
package com.lanteza.wms.mediacache.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// reads the media of a non-local source over HTTP: basePath + mediaName
public class MediaCacheReaderCached implements IMediaCacheReader
{
	private IMediaCacheItem mediaCacheItem = null;
	/**
	 * Set by open and cleared by close; read needs open to have run first.
	 */
	private HttpURLConnection connection = null;

	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem)
	{
		this.mediaCacheItem = mediaCacheItem;
	}

	public void open() throws IOException
	{
		URL url = new URL(mediaCacheItem.getMediaCacheSource().getBasePath() + mediaCacheItem.getMediaName());
		connection = (HttpURLConnection)url.openConnection();
	}

	public MediaCacheReadResult read(long pos, int len) throws IOException
	{
		MediaCacheReadResult ret = new MediaCacheReadResult(len);
		// Must be set before getInputStream sends the request. Example: pos 4096, len 1024 gives
		// "bytes=4096-5119", and a 4500-byte media then yields 404 bytes.
		connection.setRequestProperty("Range", "bytes=" + pos + "-" + (pos + len - 1));
		// This sends the request; an HTTP error status makes it throw an IOException.
		InputStream in = connection.getInputStream();
		try
		{
			// a server that ignores the range sends the whole media
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				in.skipNBytes(pos);
			// readNBytes blocks until len bytes arrive or the stream ends, unlike a single read,
			// which may return fewer.
			ret.len = in.readNBytes(ret.buffer, 0, len);
		}
		finally
		{
			// Closing the stream in finally frees it even when skipping or reading fails.
			in.close();
		}
		return ret;
	}

	public void close() throws IOException
	{
		if (connection != null)
			connection.disconnect();
		connection = null;
	}
}
