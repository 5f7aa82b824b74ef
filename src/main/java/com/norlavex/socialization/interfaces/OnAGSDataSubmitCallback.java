package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/**
 * Result of a purchase notify handed to the pay center (result is an Action.Client ordinal).
 */
public interface OnAGSDataSubmitCallback
{
	void onDataSubmit(int result, ContentValues values);
}
