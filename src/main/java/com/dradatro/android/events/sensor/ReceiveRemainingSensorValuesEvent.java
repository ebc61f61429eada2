/*
 * Priority-3 event with no payload; its type alone carries the message.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;

public class ReceiveRemainingSensorValuesEvent extends Event
{
    public ReceiveRemainingSensorValuesEvent()
    {
        super(3);
    }
}
