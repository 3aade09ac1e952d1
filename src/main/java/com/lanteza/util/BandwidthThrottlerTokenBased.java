/*
 * A token bucket throttler. Each whole fillFrequency ms that has passed adds that many ms' worth
 * of rate (bytes a second) to bucketSize, capped at maxBucketSize. getByteAllocation then hands
 * out what the bucket holds, up to the request. The bucket starts empty, so a request made right
 * after construction gets 0.
 */
package com.lanteza.util;

public class BandwidthThrottlerTokenBased implements IBandwidthThrottler
{
	private long rate = 0;
	private int fillFrequency = 0;
	private long maxBucketSize = 0;
	private long bucketSize = 0;
	private long lastFill = System.currentTimeMillis();
	private long startTime = lastFill;
	private long bytesAllocated = 0;

	// rate in bytes a second, added in steps every fillFrequency ms, the bucket holding up to maxBucketSize
	public BandwidthThrottlerTokenBased(long rate, int fillFrequency, long maxBucketSize)
	{
		this.rate = rate;
		this.fillFrequency = fillFrequency;
		this.maxBucketSize = maxBucketSize;
	}

	private void fill()
	{
		long steps = (System.currentTimeMillis() - lastFill) / fillFrequency;
		if (steps > 0)
		{
			// lastFill moves forward by whole steps rather than to now, so the leftover
			// milliseconds count toward the next step.
			lastFill += steps * fillFrequency;
			// Example: rate 10000 and frequency 50 over 3 steps adds 150 * 10000 / 1000 = 1500
			// bytes, then the total is clamped to maxBucketSize.
			bucketSize = Math.min(maxBucketSize, bucketSize + (steps * fillFrequency * rate) / 1000);
		}
	}

	public synchronized long getByteAllocation(long bytesRequested)
	{
		fill();
		long ret = Math.min(bucketSize, bytesRequested);
		bucketSize -= ret;
		bytesAllocated += ret;
		return ret;
	}

	// bytes a second allocated since the throttler was made
	public synchronized long getThroughput()
	{
		long elapsed = System.currentTimeMillis() - startTime;
		return elapsed > 0 ? (bytesAllocated * 1000) / elapsed : 0;
	}

	public long getRate()
	{
		return rate;
	}

	public synchronized long getBucketSize()
	{
		fill();
		return bucketSize;
	}

	public long getMaxBucketSize()
	{
		return maxBucketSize;
	}
}
