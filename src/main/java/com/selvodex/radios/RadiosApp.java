/*
 * Application that keeps its context in a static field for getAppResources and starts AudioService
 * when the process starts. The service therefore runs as a started service, apart from
 * MainActivity's binding; onTerminate stops it again.
 */
package com.selvodex.radios;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.selvodex.radios.services.AudioService;

public class RadiosApp extends Application
{

    private static Context appContext;
    
    public static Resources getAppResources()
    {
	// Requires onCreate to have run; before that, appContext is null.
	return appContext.getResources();
    }
    
    @Override
    protected void finalize() throws Throwable
    {
	super.finalize();
    }

    @Override
    public void onCreate()
    {
	super.onCreate();
	appContext = this.getApplicationContext();

	
	Context context = this.getApplicationContext();			
	Intent intent = new Intent();
	intent.setClass(context, AudioService.class);
	// Started here so the service outlives activity binds and unbinds until the exit menu item or
	// onTerminate stops it.
	this.startService(intent);
    }

    @Override
    public void onTerminate()
    {
	Context context = this.getApplicationContext();			
	Intent intent = new Intent();
	intent.setClass(context, AudioService.class);
	this.stopService(intent);
    }

}
