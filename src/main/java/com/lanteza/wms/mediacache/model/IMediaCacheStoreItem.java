/*
 * One item's room in a store: the store that charged its size, a backing file sized by initMedia,
 * and copies of its properties and block mask, which updateBlockMask patches in part.
 */
package com.lanteza.wms.mediacache.model;

import java.io.IOException;
import java.util.Properties;

public interface IMediaCacheStoreItem
{
	public MediaCacheStore getStore();
	public long getSize();
	public String getMediaPath();
	public void initMedia(long len) throws IOException;
	public void setProperties(Properties props);
	public Properties getProperties();
	public void setBlockMask(byte[] blockMask);
	public byte[] getBlockMask();
	public void updateBlockMask(byte[] blockMask, long offset, long len);
}
