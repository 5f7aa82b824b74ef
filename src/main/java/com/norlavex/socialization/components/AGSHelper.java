package com.norlavex.socialization.components;

import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared parts of the socialization helpers: the worker pool, the Facebook helper and the
 * pay-notify result callback.
 */
public class AGSHelper
{
	/** Told the result of each purchase notify; set by the pay screen. */
	public static OnAGSDataSubmitCallback	onAGSDataSubmitCallback	= null;
	
	private static AGSHelper				instance				= null;
	
	private ExecutorService					mFixedExecutorService	= null;
	
	private AGSHelper()
	{
		
	}
	
	public static synchronized AGSHelper getInstance()
	{
		if (instance == null)
		{
			instance = new AGSHelper();
		}
		return instance;
	}
	
	public FacebookHelper getFacebookHelper()
	{
		return FacebookHelper.getInstance();
	}
	
	public synchronized ExecutorService getFixedExecutorService()
	{
		if (mFixedExecutorService == null)
		{
			mFixedExecutorService = Executors.newFixedThreadPool(5);
		}
		return mFixedExecutorService;
	}
	
	public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback callback)
	{
		onAGSDataSubmitCallback = callback;
	}
}
