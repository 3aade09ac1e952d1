package com.lanteza.wms.mediacache.worker;

import com.google.protobuf.AbstractMessageLite$1;
import com.google.protobuf.ByteString$2;
import com.lanteza.wms.mediacache.model.MediaCache;

public class MediaCacheWorker extends Thread
{
	private MediaCache mediaCache = null;
	private int gcFrequency = 750;
	private int sleepInterval = 25;
	
	private long lastGcTime = -1;
	private boolean running = true;
	private boolean quitRequested = false;
	
	public synchronized boolean isRunning()
	{
		return running;
	}
	
	public synchronized void quit()
	{
		try
		{
			quitRequested=true;
		}
		catch(Exception e)
		{}
	}
	
	public MediaCacheWorker(MediaCache mediaCache)
	{
		this.mediaCache = mediaCache;
		this.gcFrequency = mediaCache.getGCFrequency();
	}
	
	public void run()
	{
    	long now;

		while(true)
	    {
    		now = System.currentTimeMillis();
    		if (lastGcTime< 0 || now-lastGcTime > gcFrequency)
    		{
    			lastGcTime=now;
			    try 
			    {
		        	mediaCache.doWork();
			    } 
			    catch (Exception e) 
			    {
			        System.out.println(AbstractMessageLite$1.startsWith("\u0005zrdeXsjh2\u0019*.8/36}ssO:_cp", 20 + (15 + (15 + 20)), 119)+e.toString());
			    }
    		}
		        
	        try 
	        {
	        	synchronized(this) {
		            if (quitRequested)
		            {
		                running=false;
		                return;
		            }
		        }

	            sleep(sleepInterval);
	            
	            synchronized(this) {
	            	if (quitRequested)
	            	{
	            	    running=false;
	            	    return;
		            }
	            }            
	        }
	        catch (Exception e) 
	        {
	            System.out.println(ByteString$2.subSequence("]zjt-\u0018+:`rQz68'#.}kcGz\u0007sx", 59 * 11)+e.toString());
	        }
		}
	}
}
