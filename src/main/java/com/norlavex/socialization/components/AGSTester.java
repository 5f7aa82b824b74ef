package com.norlavex.socialization.components;

import android.util.Log;

/**
 * Debug log of the socialization helpers.
 */
public class AGSTester
{
	public static void printDebug(String msg)
	{
		Log.d("AGS", msg);
	}
}
