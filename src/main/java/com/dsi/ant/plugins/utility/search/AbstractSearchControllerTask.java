/*
 * Holds the search settings and a required result receiver for search tasks, and passes results
 * through a stop flag. A subclass run calls configureChannel, then openChannel, which sets
 * openedLatch to a count of one before opening, and can then wait on that latch. d() sets stopped
 * under the same lock postEvent uses, then calls c() and counts the latch down. This wakes any
 * waiting run, and no result reaches the receiver after d() returns until configureChannel clears
 * the flag for a new run.
 */
package com.dsi.ant.plugins.utility.search;

import android.os.RemoteException;
import android.util.Log;

import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.plugins.utility.executor.AntChannelTask;

import java.util.concurrent.CountDownLatch;

/**
 * Superclass for Search Controller tasks.
 */
public abstract class AbstractSearchControllerTask extends AntChannelTask
{
    /**
     * Volatile so the checks made outside the lock in configureChannel and openChannel see a stop
     * set from another thread.
     */
    protected volatile boolean stopped = false;
    private final Object lock = new Object();
    private SearchResultReceiver resultReceiver;
    protected int searchPeriod;
    protected int rfFrequency;
    protected int proximityThreshold;
    protected ChannelId channelId;
    /**
     * Starts at zero, so an await before openChannel returns at once and the countDown in d() has
     * no effect.
     */
    protected CountDownLatch openedLatch = new CountDownLatch(0);

    /**
     * Constructor. requires a non-null ResultReceiver.
     */
    public AbstractSearchControllerTask(int rfFrequency, int searchPeriod, int proximityThreshold,
        ChannelId channelId, SearchResultReceiver resultReceiver)
    {
        super();
        
        this.searchPeriod = searchPeriod;
        this.rfFrequency = rfFrequency;
        this.proximityThreshold = proximityThreshold;
        this.channelId = channelId;
        
        // Checked after the other fields are set, but the throw still aborts construction, so
        // resultReceiver is never null afterwards.
        if (resultReceiver == null)
        {
            throw new NullPointerException("ResultReceiver is null");
        }
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final boolean d()
    {
        // Taking the lock waits for any onResult call in progress in postEvent to finish before
        // the flag flips, so no new one starts after this.
        synchronized(lock)
        {
            stopped = true;
        }
        c();
        openedLatch.countDown();
        return true;
    }
    
    /**
     * Posts a result to the result receiver.
     */
    protected final void postEvent(int resultCode)
    {
        postEvent(resultCode, null);
    }
    
    /**
     * Posts a result to the result receiver.
     */
    protected final void postEvent(int resultCode, ChannelId id)
    {
        synchronized(lock)
        {
            // if stopped then we must not post the event
            if (stopped == false)
            {                
                resultReceiver.onResult(resultCode, id);
            }
        }
    }
    
    /**
     * Configures the channel assignment, frequency, and period. 
     * @return true if sucessfully configured.
     * @throws RemoteException 
     */
    protected final boolean configureChannel() throws RemoteException
    {
        boolean success = false;
        // Clears a stop left from an earlier run so the same task can run again.
        stopped = false;
        
        try
        {
            a();
        }
        catch(InterruptedException e)
        {
            // An interruption while not stopped reports result code -22, and the method returns
            // false.
            if (stopped == false)
            {
                postEvent(-22, null);
            }
            return success;
        }

        // Skips the channel commands if d() ran while a() was in progress.
        if (stopped == false)
        {
            try
            {
                a.assign(ChannelType.BIDIRECTIONAL_SLAVE);
            
                a.setRfFrequency(rfFrequency);
                a.setPeriod(searchPeriod);
                a.configureInclusionExclusionList(0, true);
            } 
            catch (AntCommandFailedException e) 
            {            
                Log.e("AbstractSearchController", "ACFE initializing channel: "+ e.toString());
                // Command failures are logged and reach callers only as a bare RemoteException.
                throw new RemoteException();
            }
            
            // A stop that arrives during the commands makes the result false even though they
            // succeeded.
            if (stopped == false)
            {
                success = true;
            }
        }
        
        return success;
    }
    
    /**
     * Configures the channel's search specific attributes, and opens it. 
     * @return true if successfully configured and opened.
     * @throws RemoteException
     */
    protected final boolean openChannel(LowPrioritySearchTimeout searchTimeout) throws RemoteException
    {
        boolean success = false;
        
        if (stopped == false)
        {
            try 
            {
                a.setChannelId(channelId);
                a.setProximityThreshold(proximityThreshold);

                a.setSearchTimeout(searchTimeout); // low priority
           
                // Created before open() so that a countDown from d() after the open reaches the
                // latch being waited on; created afterwards, such a countDown could land on the
                // old latch instead.
                openedLatch = new CountDownLatch(1);
                a.open();
            } 
            catch (AntCommandFailedException e) 
            {
                Log.e("AbstractSearchController", "ACFE opening channel "+ e.toString());
                throw new RemoteException();
            }
                
            if (stopped == false)
            {
                success = true;
            }
        }
        
        return success;
    }
    
    /**
     * Receives the results posted by search controller tasks.
     */
    public static interface SearchResultReceiver
    {
        public abstract void onResult(int resultCode, ChannelId channelId);
    }
}
