/*
 * Runs one search for the channel ID built from the device number, device type and transmission
 * type. It configures the channel, calls b(), opens with a ten-second low-priority search timeout,
 * then waits on openedLatch. It posts 10 with foundChannelId when that is set, otherwise -4.
 */
package com.dsi.ant.plugins.utility.search;

import android.os.RemoteException;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.LowPrioritySearchTimeout;

public class SingleSearchControllerTask extends AbstractSearchControllerTask 
{
    private ChannelId foundChannelId;

    public SingleSearchControllerTask(int deviceNumber, int rfFrequency, int channelPeriod, 
        int deviceType, int transmissionType, int proximityThreshold,
        SearchResultReceiver resultReceiver)
    {
        super(rfFrequency, channelPeriod, proximityThreshold,
            new ChannelId(deviceNumber, deviceType, transmissionType), resultReceiver);
    }

    @Override
    public final void f() throws RemoteException 
    {
        // Reset so that a rerun never reports an ID left from a previous run.
        foundChannelId = null; // reset the output channel id
        
        if (configureChannel() == false) return;
        
        b();
        
        if (openChannel(LowPrioritySearchTimeout.TEN_SECONDS) == false) return;
        
        try 
        {                
            // Blocks until the latch is counted down, for example by d().
            openedLatch.await();
            
            if (stopped == false)
            {
                if (foundChannelId == null)
                {
                    postEvent(-4);
                }
                else
                {
                    postEvent(10, foundChannelId);
                }
            }
        } 
        catch (InterruptedException e) 
        {
            // On interruption c() is called, and -22 is posted unless a stop has already happened.
            c();
            if (stopped == false)
            {
                postEvent(-22);
            }
        }
    }

    @Override
    public final String g() 
    {
        return "Single Search Controller";
    }
}
