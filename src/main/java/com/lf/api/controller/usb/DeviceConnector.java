/*
 * Android service that opens a USB accessory once and runs a DeviceDriver on it. Messages from the
 * driver come back through a Handler: a what 0 message carries a ProtocolCommand, which goes to a
 * DataRecorder worker thread and to every registered ServiceListener, and a what 1 message tears
 * the connection down. The connection is first tried through the com.android.future.usb add-on
 * and, if that library is absent, through the platform android.hardware.usb API. Bound clients get
 * a ServiceBinder through which they register listeners and send commands back to the accessory.
 */
package com.lf.api.controller.usb;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.android.future.usb.UsbAccessory;
import com.android.future.usb.UsbManager;
import com.lf.api.EquipmentManager;
import com.lf.api.models.interfaces.ServiceListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@SuppressLint("NewApi")
public class DeviceConnector extends Service {
	
	/**
	 * Assigned in connectAccessory; if opening or starting the driver throws, it keeps its earlier
	 * value.
	 */
	DeviceDriver driver;
	DataRecorder dataRecorder;
	/**
	 * Stored when a real accessory is opened, so that a disconnect or onDestroy can close it; it
	 * stays unset in mock mode.
	 */
	ParcelFileDescriptor accessoryDescriptor;
	
	//In mock mode, data is read from mock_data.txt in the assets folder instead of the accessory.
	private boolean mockMode = false;
	/**
	 * Set when a connection is attempted and cleared after a disconnect, so a later bind opens a
	 * new connection.
	 */
	boolean started = false;
	
	/**
	 * Keyed by the random ids from ServiceBinder.register; every read and write synchronizes on
	 * the map itself.
	 */
	HashMap<Integer, ServiceListener> listeners = new HashMap<Integer, ServiceListener>();
	private ServiceBinder binder = new ServiceBinder();
	/**
	 * Makes the check and set of started in onBind atomic, so two simultaneous binds cannot both
	 * connect.
	 */
	private Object lock = new Object();
	
	public IBinder onBind(Intent intent) {
		synchronized (lock) {
			if (!started){
				// The extra holds the accessory serial that connectAccessory compares against.
				String accessory = intent.getStringExtra("com.lf.api.controller.usb.ACCESSORY");
				connectAccessory(accessory);
				started = true;
			}
		}
		
		return binder;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		throw new RuntimeException("This method is deprecated, its about time to stop using it.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If a connection already exists, the superclass result is returned. Otherwise a
		// connection is made with no serial, and since started is true by then, the call ends in
		// the RuntimeException below.
		if (started){
			return super.onStartCommand(intent, flags, startId);
		}
		else{
			started = true;
			connectAccessory(null);
		}
		if (started){
			throw new RuntimeException("Shouldb't be coming through onStartCommand.");
		}
		else{
			return Service.START_STICKY;	
		}
	}

	@Override
	public void onDestroy() {
		// Closing the descriptor ends both accessory streams, which stops the driver.
		if (accessoryDescriptor != null){
			try {
				accessoryDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A what 1 message is the same quit signal the handler sends when the accessory
		// disconnects.
		if (dataRecorder != null){
			Message quitMsg = dataRecorder.getHandler().obtainMessage();
			quitMsg.what = 1;
			quitMsg.sendToTarget();
		}
		super.onDestroy();
	}

	private void connectAccessory(String accessoryUid) {
		// The recorder is created and started before the driver, whose commands the handler
		// forwards to it.
		dataRecorder = new DataRecorder(getContentResolver());
		dataRecorder.start();
		
        // The no-argument Handler binds to the looper of the thread that calls connectAccessory.
        // The driver's messages are therefore handled there and not on the driver thread.
        Handler messageHandler = new Handler() {
		    @Override
			public void handleMessage(Message msg){
		    	switch (msg.what){
		    	
		    	//Incoming data from the accessory.
		    	case 0:
		    		ProtocolCommand cmd = (ProtocolCommand)msg.obj;
		    		
		    		//Send the command to the logging worker thread.
		    		Message drMsg = dataRecorder.getHandler().obtainMessage();
		    		drMsg.obj = cmd;
		    		drMsg.what = 0;
		    		drMsg.sendToTarget();
		    		
		    		//Send the command to all registered listeners.
		    		synchronized(listeners){
			    		for (ServiceListener sl : listeners.values()){
			    			sl.onCommandReceived(cmd);
			    		}
		    		}
		    		break;
		    	//The accessory was disconnected.
		    	case 1:
		    		//Tell the logging worker thread that the accessory was disconnected.
		    		Message quitMsg = dataRecorder.getHandler().obtainMessage();
		    		quitMsg.what = 1;
		    		quitMsg.sendToTarget();
		    		
		    		//Make a callback to all service listeners that their devices have been unplugged.
		    		synchronized(listeners){
			    		for (ServiceListener sl : listeners.values()){
			    			sl.onDeviceDisconnected();
			    		}
		    		}
		    		
		    		try {
		    			accessoryDescriptor.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		    		// Clearing the field, calling stopSelf and resetting started together let the
		    		// next onBind reconnect from scratch.
		    		accessoryDescriptor = null;
		    		stopSelf();
		    		started = false;
		    		break;
		    	}
			}
        };
        
        try {
        
        	UsbManager manager = UsbManager.getInstance(this);
	        UsbAccessory[] accessoryList = manager.getAccessoryList();
	        // A null list is replaced by an empty array. The loop then leaves accessory null, and
	        // outside mock mode the call on it inside openAccessoryStream throws into the catch
	        // below.
	        if (accessoryList == null) accessoryList = new UsbAccessory[0];
	        
	        //The serial is compared, but the last accessory in the list is the one used.
	        UsbAccessory accessory = null;
	        for (UsbAccessory candidate : accessoryList){
	        	accessory = candidate;
	        	if (candidate.getSerial().equals(accessoryUid)){
	        		
	        	}
	        }
	        
	        LogWriter.getInstance((EditText)null).log("Starting driver.");
	        // Any exception from opening the stream or starting the driver is passed to
	        // EquipmentManager.notifyError instead of leaving connectAccessory.
	        try{
				driver = new DeviceDriver(openAccessoryStream(accessory), messageHandler);
				driver.start();
	        }
			catch (Exception e){
				EquipmentManager.getInstance().notifyError(e);
			}
        
        }
        catch (NoClassDefFoundError missingFutureApi) {
        	//The add-on library is not available, fall back to the platform USB API.
        	android.hardware.usb.UsbManager manager = (android.hardware.usb.UsbManager) getSystemService(USB_SERVICE);
	        android.hardware.usb.UsbAccessory[] accessoryList = manager.getAccessoryList();
	        if (accessoryList == null) accessoryList = new android.hardware.usb.UsbAccessory[0];
	        
	        //The serial is compared, but the last accessory in the list is the one used.
	        android.hardware.usb.UsbAccessory accessory = null;
	        for (android.hardware.usb.UsbAccessory candidate : accessoryList){
	        	accessory = candidate;
	        	if (candidate.getSerial().equals(accessoryUid)){
	        		
	        	}
	        }
	        
	        LogWriter.getInstance((EditText)null).log("Starting driver.");
	        try{
				// Same flow as the add-on branch above, using the platform accessory and its
				// matching stream opener.
				driver = new DeviceDriver(openSystemAccessoryStream(accessory), messageHandler);
				driver.start();
	        }
			catch (Exception e){
				EquipmentManager.getInstance().notifyError(e);
			}
        	
        }
	}
	

	/**
	 * Mock mode reads the asset through MockDataReader and never touches the accessory or the
	 * descriptor; an IOException there makes the method return null.
	 */
	private DeviceReaderWriter openAccessoryStream(UsbAccessory accessory){
		DeviceReaderWriter reader;
		
		if (mockMode){
			 try {
				reader = new MockDataReader((FileInputStream)getAssets().open("mock_data.txt"), null);
			} catch (IOException e) {
				e.printStackTrace();
				reader = null;
			}
		}
		else{
			UsbManager usbManager = UsbManager.getInstance(this);
			LogWriter.getInstance((EditText)null).log("Opening accessory: "+accessory.getDescription());
			
			// Kept in the field because the streams built below depend on it and onDestroy closes
			// it.
			accessoryDescriptor = usbManager.openAccessory(accessory);
			
    		// This exception is caught and reported by the try around the caller's driver start.
    		if(accessoryDescriptor == null || accessoryDescriptor.getFileDescriptor() == null){
    			throw new RuntimeException("File descriptor is null");
    		}
    		
    		// Both streams wrap the same file descriptor, one for reading and one for writing.
    		FileInputStream in = new FileInputStream(accessoryDescriptor.getFileDescriptor());
    		FileOutputStream out = new FileOutputStream(accessoryDescriptor.getFileDescriptor());
    		
    		reader = new DeviceReaderWriter(in, out);
		}
		
		return reader;
	}
	
	/**
	 * Mirror of openAccessoryStream for the platform UsbManager, obtained as a system service.
	 */
	private DeviceReaderWriter openSystemAccessoryStream(android.hardware.usb.UsbAccessory accessory){
		DeviceReaderWriter reader;
		
		if (mockMode){
			 try {
				reader = new MockDataReader((FileInputStream)getAssets().open("mock_data.txt"), null);
			} catch (IOException e) {
				e.printStackTrace();
				reader = null;
			}
		}
		else{
			android.hardware.usb.UsbManager usbManager = (android.hardware.usb.UsbManager)getSystemService(USB_SERVICE);
			LogWriter.getInstance((EditText)null).log("Opening accessory: "+accessory.getDescription());
			
			accessoryDescriptor = usbManager.openAccessory(accessory);
			
    		if(accessoryDescriptor == null || accessoryDescriptor.getFileDescriptor() == null){
    			throw new RuntimeException("File descriptor is null");
    		}
    		
    		FileInputStream in = new FileInputStream(accessoryDescriptor.getFileDescriptor());
    		FileOutputStream out = new FileOutputStream(accessoryDescriptor.getFileDescriptor());
    		
    		reader = new DeviceReaderWriter(in, out);
		}
		
		return reader;
	}
	
	/**
	 * Returned to every bound client; its methods reach the service's listener map and driver.
	 */
	public class ServiceBinder extends Binder{
		
		public final int register(ServiceListener serviceListener){
			int ourId;
			boolean idGood = false;
			
			//Store the listener under a random id that is not yet taken.
			do{
				// Math.random() is in [0, 1), so the id ranges from 0 to 9,999,999; for example
				// 0.12345678 gives 1234567. The loop draws again whenever the id is taken, and the
				// test and the put share one lock so two concurrent registrations cannot claim the
				// same id.
				ourId = (Integer)new Double(Math.random() * 10000000).intValue();
				
				synchronized(listeners){
					if (!listeners.containsKey(ourId)){
						listeners.put(ourId, serviceListener);
						idGood = true;
					}
				}
				
			}while(!idGood);
			
			return ourId;
		}
		
		public final void unregister(int id){
			synchronized(listeners){
				// An id that is not registered leaves the map unchanged.
				listeners.remove(id);
			}
		}
		
		public final void sendCommand(ProtocolCommand cmd){
			// Goes straight to the driver created in connectAccessory.
			driver.sendCommand(cmd);
		}
	}
}
