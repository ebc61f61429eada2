/*
 * Runs a serial socket connection to a classic Bluetooth device on two worker threads and delivers
 * fixed-length messages to a Handler. connect starts a ConnectThread that retries opening a socket
 * to the service in SPP_UUID. On success, onConnected replaces that thread with a ConnectedThread
 * and sends message 1 with the device name under "device_name". The ConnectedThread reads into a
 * buffer of the MessageParser's length, realigns on invalid data, and sends each valid message as
 * message 2 carrying a copy of the bytes. Both thread references are guarded by the manager's
 * monitor, and setMessageParser must be called before a connection is made because the reading
 * thread uses the parser as soon as it starts.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothConnectionManager {
    public static final UUID SPP_UUID =
        UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );

    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();
    private final BluetoothAdapter bluetoothAdapter;
    private final Handler handler;
    /**
     * At most one thread of each kind is referenced, because stopThreads cancels and clears both
     * before a new thread is stored.
     */
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    /**
     * Read by ConnectedThread.run without synchronization, so it must be set before connect.
     */
    private MessageParser messageParser;

    public BluetoothConnectionManager(BluetoothAdapter bluetoothAdapter, Handler handler) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.handler = handler;
    }

    public final void setMessageParser(MessageParser messageParser) {
        this.messageParser = messageParser;
    }

    public final synchronized void stop() {
        stopThreads();
    }

    /**
     * Every caller holds the monitor: stop, connect and onConnected are synchronized.
     */
    private void stopThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    public final synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);

        // Any earlier attempt or open connection is closed first, so only one device is handled at
        // a time.
        stopThreads();

        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    private synchronized void onConnected(BluetoothSocket socket, BluetoothDevice device) {
        // connectThread is already null here because run cleared it, so this call mainly closes an
        // earlier ConnectedThread.
        stopThreads();

        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        // Code 1 signals a connection, and the receiving handler reads the name from the
        // "device_name" key.
        Message msg = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private volatile boolean canceled;

        public ConnectThread(BluetoothDevice device) {
            setName( "ConnectThread-" + device.getName() );
            this.device = device;
        }

        @Override
        public void run() {
            // Without an adapter the manager stops, which cancels this thread through
            // connectThread.
            if (bluetoothAdapter == null) {
                BluetoothConnectionManager.this.stop();
                return;
            }
            // Stops any ongoing device scan before connecting.
            bluetoothAdapter.cancelDiscovery();

            boolean success = false;
            int retries = 0;
            // Makes up to 10 attempts with a one second pause after each failure, so an
            // unreachable device is given up after about ten seconds plus the time spent in
            // connect.
            do {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    success = true;
                } catch (Exception e) {
                    retries++;
                    Log.e(TAG, "Connection retry #" + retries, e);

                    // A failed socket is closed before the next attempt creates a new one.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ioe) {
                            Log.e(TAG, "Unable to close() socket after failed connection", ioe);
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }

                    // On the tenth failure retries reaches 10 and the thread ends. The manager is
                    // stopped only if it still refers to this thread, so a newer attempt is not
                    // cancelled.
                    if (retries >= 10) {
                        Log.e(TAG, "Connection to device failed");
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException ioe) {
                                Log.e(TAG, "Unable to close() socket during connection failure", ioe);
                            }
                        }
                        synchronized (BluetoothConnectionManager.this) {
                            if (connectThread == this) {
                                BluetoothConnectionManager.this.stop();
                            }
                        }
                        return; // break out
                    }
                }
            } while (!success && !canceled);

            // A canceled thread, or one replaced by a newer connect, finds connectThread no longer
            // pointing at it. It closes its socket and returns without reporting a connection.
            synchronized (BluetoothConnectionManager.this) {
                if (connectThread != this) {
                    cancel();
                    return;
                }
                connectThread = null;
            }

            // Called outside the synchronized block; onConnected takes the monitor itself.
            onConnected(socket, device);
        }

       /**
        * Closing the socket from another thread makes a pending connect throw, and the loop then
        * ends on the canceled flag.
        */
       public final void cancel() {
            canceled = true;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close bluetooth socket.", e);
                }
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        /**
         * Null when getInputStream failed.
         */
        private final InputStream inputStream;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;

            InputStream tmpIn = null;

            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "Unable to get input stream.", e);
            }

            inputStream = tmpIn;
        }

        @Override
        public void run() {
            // Holds exactly one message. start counts the bytes already held and available counts
            // the bytes still missing, and the two always add up to the message length.
            byte[] buffer = new byte[messageParser.getMessageLength()];

            int start = 0;
            int available = messageParser.getMessageLength();
            while (true) {
                try {
                    // A read may return fewer bytes than requested; the loop keeps reading until
                    // the buffer is full, and validation happens only then.
                    final int byteCount = inputStream.read(buffer, start, available);
                    if (byteCount == -1) {
                        throw new IOException("EOF reached.");
                    }

                    start += byteCount;
                    available -= byteCount;
                    if (start == messageParser.getMessageLength()) {
                        if (!messageParser.isValid(buffer)) {
                            // Example with a 16 byte message and offset 5: bytes 5 to 15 move to
                            // the front, start becomes 11, and the next read asks for the
                            // remaining 5. For both parsers here, an invalid buffer gives an
                            // offset of at least 1 or -1, so available stays positive.
                            final int offset = messageParser.findMessageStart(buffer);
                            if (offset == -1) {
                                Log.w(TAG, "Could not find any valid data. Drop data.");
                                start = 0;
                                available = messageParser.getMessageLength();
                            } else {
                                Log.w(TAG, "Misaligned data. Found new message at " + offset + ". Recovering...");
                                start = messageParser.getMessageLength() - offset;
                                available = offset;
                                System.arraycopy(buffer, offset, buffer, 0, start);
                            }
                        } else {
                            // The buffer is cloned because the next read overwrites it while the
                            // handler may still hold this message; arg1 is only the count of the
                            // final read.
                            handler.obtainMessage(2, byteCount, -1, buffer.clone()).sendToTarget();

                            start = 0;
                            available = messageParser.getMessageLength();
                        }
                    }
                } catch (IOException e) {
                    // A read failure or end of stream ends the thread, and no message is sent to
                    // the handler for the lost connection.
                    Log.i(TAG, "Bluetooth connection lost.", e);
                    break;
                }
            }
        }

        /**
         * Closing the socket makes a blocked read fail, which ends run.
         */
        public final void cancel() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close bluetooth socket.", e);
                }
            }
        }
    }
}
