/*
 * An Application subclass whose onCreate only calls the superclass.
 */
package com.dh.imba.utils;

import android.app.Application;

public class IMBAApplication extends Application {
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
