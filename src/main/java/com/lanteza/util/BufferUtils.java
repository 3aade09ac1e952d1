/*
 * Converts a long to and from len big-endian bytes, with len at most 8. For example, 1024 written
 * into 8 bytes puts 4 at index 6 and 0 at index 7.
 */
package com.lanteza.util;

public class BufferUtils
{
	// big-endian: the first byte is the most significant
	public static long byteArrayToLong(byte[] buffer, int offset, int len)
	{
		long ret = 0;
		for(int i = 0; i < len; i++)
			ret = (ret << 8) | (buffer[offset + i] & 0xFF);
		return ret;
	}

	public static void longToByteArray(long value, byte[] buffer, int offset, int len)
	{
		for(int i = len - 1; i >= 0; i--)
		{
			buffer[offset + i] = (byte)value;
			value >>>= 8;
		}
	}
}
