/*
 * Handler on the creating thread's looper; messages get default handling only.
 */
package com.selvodex.radios;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler
{
    
    MainHandler(MainActivity activity)
    {
    }

    @Override
    public final void handleMessage(Message msg)
    {
	super.handleMessage(msg);
    }
    
}
