package com.lanteza.util;

public interface IBandwidthThrottler
{
	// bytes that may be sent now: 0 to bytesRequested
	public long getByteAllocation(long bytesRequested);
}
