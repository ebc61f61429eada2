/*
 * Runs as an Android service that links an app to fitness equipment attached as a USB accessory
 * and passes the equipment's protocol traffic to registered EquipmentObserver instances.
 * connectUsb finds the accessory, asks for USB permission if needed and binds DeviceConnector.
 * Once bound, this object registers as its listener, and onCommandReceived dispatches each
 * incoming ProtocolCommand by its type. Replies such as the preset list, preset data and console
 * settings go back through the shared serviceBinder, and handleFileData rebuilds multi-chunk
 * workout result files. With debugMode set, a thread instead feeds observers a simulated connect,
 * stream, result and disconnect sequence.
 */
package com.lf.api;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.lf.api.controller.ByteArrayHolder;
import com.lf.api.controller.usb.DeviceConnector;
import com.lf.api.controller.usb.LogWriter;
import com.lf.api.controller.usb.ProtocolCommand;
import com.lf.api.controller.usb.WorkoutResultData;
import com.lf.api.exceptions.DeviceNotAttachedException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.exceptions.InvalidProtocolException;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;
import com.lf.api.models.interfaces.ServiceListener;
import com.lf.api.utils.ByteArrayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Main service of the API. It does all low-level communication with the attached
 * equipment and notifies the observers.
 * To start working with fitness equipment, the following steps
 * have to be done:
 * 
 * 1) Get the EquipmentManager singleton instance.
 * 
 *    EquipmentManager equipmentManager = EquipmentManager.getInstance();
 *     
 * 2) Add listener for equipment manager events
 *
 *    equipmentManager.addObserver(l);
 *
 * 3) Initialize connection with fitness equipment attached to the Android device.
 * Please note that connection initialization operation is asynchronous. It means that method call
 * won't block and wait when connection is established. Instead, the method will return right away and then
 * some time later, after the connection is established successfully, the event "onConnected()" of
 * EquipmentObserver listener will be called which may be used to proceed further.
 *
 *   equipmentManager.connectUsb();
 *
 */
@SuppressLint("NewApi")
public class EquipmentManager extends Service implements ServiceListener {
	
	
	/** Local binder */
	private LocalBinder localBinder = new LocalBinder();
	/** result of a workout */
	private WorkoutResultData workoutResultData = null;

	/**
	 * Holds the last EquipmentManager built by the constructor; getInstance returns it, so it
	 * stays null until Android has created the service.
	 */
	private static EquipmentManager instance;

	/**
	 * Read only in the constructor, so it must be set before the service is created to start the
	 * simulation thread.
	 */
	public static boolean debugMode = false;
	/** Console hardware version */
	private String consoleVersion = "";

	/**
	 * Used only by DebugThread to pick a random stroke rate for each simulated stream sample.
	 */
	private Random random = new Random();
	private volatile int age = 30;
	private volatile double height = 173.0;
	private volatile int weight = 60;
	/** Goal type of the simulated workout */
	private volatile int goalType = 0;
	/** Goal value of the simulated workout */
	private volatile double goalValue = 0.0;
	
	
	/**
	 * Constructor
	 */
	public EquipmentManager() {
		// Replaces the set from the field initializer, because field initializers run before the
		// constructor body. This comparator lets observers that don't implement Comparable be
		// stored. Equal observers compare as 0, and any others are ordered by identity hash code.
		observers = new ConcurrentSkipListSet<EquipmentObserver>(new Comparator<Object>() {

			public int compare(Object object1, Object object2) {

				if (((EquipmentObserver) object1).equals((EquipmentObserver) object2)) {
					return 0;
				} else {
					int hash1 = System.identityHashCode(object1);
					int hash2 = System.identityHashCode(object2);
					return hash1 < hash2 ? -1 : (hash1 == hash2 ? 0 : 1);
				}

			}
		});
		// Publishes this instance for getInstance and for the service connection callback, which
		// looks observers up through it.
		EquipmentManager.instance = this;

		// The simulation runs on its own thread, so the constructor returns at once; its first
		// event comes after a 3 second sleep.
		if (debugMode) {
			new DebugThread().start();
		}

	}

	public volatile boolean running = true;

	/**
	 * Provides simulation of equipment working in order
	 * to test functional of EquipmentObserver.
	 * 
	 */
	private class DebugThread extends Thread {
	
		/**
		 * Plays a fixed sequence for observers: connecting, then connected, then the goal read
		 * from the first preset, then one stream sample per second until the goal is met, then a
		 * generated result and finally a disconnect. Each pause is a sleep; an interrupt is
		 * printed and the next step runs anyway.
		 */
		public void run() {
			super.run();

			try {
				sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			notifyConnecting();

			try {
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// Connected events go straight to observers here, as there is no bound DeviceConnector
			// in this mode.
			if (observers != null && observers.size() != 0) {
				for (EquipmentObserver observer : observers) {
					if (observer != null) {
						observer.onConnected();
					}
				}
			}

			try {
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Presets come from the observers through listWorkoutPresets; with no presets,
			// goalType stays 0 and no preset-sent event fires.
			List<WorkoutPreset> presets = listWorkoutPresets();
			if (presets.size() > 0) {
				WorkoutPreset preset = presets.get(0);

				try {
					sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The preset data is Base64 text holding XML. Goal type and goal value are read
				// from the first workout-preset element. A parse or IO failure leaves the earlier
				// goal values in place.
				byte[] decodedData = Base64.decode(preset.getData(), Base64.NO_WRAP);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				Element element;
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new ByteArrayInputStream(decodedData));
					NodeList nodeList = document.getElementsByTagName("workout-preset");
					element = (Element) nodeList.item(0);
					goalType = Integer.parseInt(readElementText(element, "goal-type"));
					goalValue = Double.parseDouble(readElementText(element, "goal-value"));

				} catch (IOException e) {
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}

				notifyWorkoutPresetSent();

			}

			WorkoutStream stream;
			int streamIndex = 0;
			double distance = 0;
			double calories = 0;

			ArrayList<Double> spm = new ArrayList<Double>();
			stream = null;
			// The first pass always runs, because isStreamBelowGoal returns true for a null
			// stream. Later passes test the sample built last.
			while (isStreamBelowGoal(EquipmentManager.this, stream)) {
				stream = new WorkoutStream();
				// Each sample stores the goal in the field that isStreamBelowGoal compares against
				// the progress field for that goal type. For type 2 the goal is scaled by 100 to
				// match programElapsedDistance, which is also distance times 100.
				switch (goalType) {
				case 1:
					stream.setDistance(goalValue);
					break;
				case 2:
					stream.setProgramElapsedCalories(goalValue * 100);
					break;
				case 3:
					stream.setProgramElapsedTime(goalValue);
					break;
				}

				// Gives a rate of 50 to 110 in steps of 10, since nextInt(7) returns 0 to 6.
				double spmCounter = (random.nextInt(7) + 5) * 10;
				spm.add(spmCounter);

				// Adds rate/36000 per one-second step. At 60 this is about 0.00167 per step, so a
				// distance goal of 1.0 takes about 600 samples.
				distance += spmCounter / 60. / 60. / 10.;
				calories += 0.2d;
				stream.setActualCount(spmCounter);
				stream.setProgramElapsedDistance(distance * 100);
				stream.setCalories(calories);
				// The elapsed time is the sample count, so with goal type 1 and a goal of 600 the
				// loop stops once index 600 is reached.
				stream.setElapsedTime((double) streamIndex);

				notifyStreamUpdate(stream);
				streamIndex++;

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			double averageSpm = 0d;
			for (double value : spm) {
				averageSpm += value;
			}
			averageSpm = averageSpm / spm.size();

			WorkoutResult result = new WorkoutResult();
			// The result XML gets the totals the loop built up and the goal read from the preset,
			// with 0 as the average.
			String xml = buildWorkoutXml(calories, distance, 0, EquipmentManager.this.goalType,
					EquipmentManager.this.goalValue);
			result.setXml(xml);
			notifyResultReceived(result);

			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			notifyDisconnected();

		}
	}

	/**
	 * Fired when the console reports command type 36.
	 */
	private void notifyFileDataReady() {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onFileDataReady();
				}
			}
		}
	}

	private void notifyConnecting() {

		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onConnecting();
				}
			}
		}

	}

	/**
	 * Public so that other classes can report errors to every observer.
	 */
	public final void notifyError(Exception e) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onError(e);
				}
			}
		}
	}

	/**
	 * Merges the presets of every observer in set order. Null lists are skipped, and the result is
	 * a new list each time, empty when there are no observers.
	 */
	public final List<WorkoutPreset> listWorkoutPresets() {
		List<WorkoutPreset> presets = new ArrayList<WorkoutPreset>();

		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					// getWorkoutPresets is called twice per observer, once for the null check and
					// once to add.
					if (observer.getWorkoutPresets() != null) presets.addAll(observer.getWorkoutPresets());
				}
			}
		}

		return presets;
	}

	/**
	 * Package-private, so DeviceConnector callbacks and the detach broadcast can both report a
	 * lost connection through it.
	 */
	final void notifyDisconnected() {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onDisconnected();
				}
			}
		}
	}

	private void notifyWorkoutPresetSent() {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onWorkoutPresetSent();
				}
			}
		}
	}

	/**
	 * A null stream is dropped before any observer is called.
	 */
	private void notifyStreamUpdate(WorkoutStream stream) {
		if (stream != null) {
			if (observers != null && observers.size() != 0) {
				Log.d("lfopen" , "march3: obserservers with size:" + observers.size());
				for (EquipmentObserver observer : observers) {
					if (observer != null) {
						observer.onStreamReceived(stream);
					}
				}
			}
		}
	}

	private void notifyResultReceived(WorkoutResult result) {
		if (result != null) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onWorkoutResultReceived(result);
				}
			}
		}
	}

	/**
	 * Set true by connectUsb and false by shutdown. It is volatile because the worker thread
	 * started for command type 1 may also write it.
	 */
	volatile boolean connected = false;

	/**
	 * Passes the accessory serial to DeviceConnector as an intent extra and binds it;
	 * serviceConnection takes over once the bind completes. The add-on USB classes are tried
	 * first, and if they can't be loaded the NoClassDefFoundError branch uses the platform
	 * accessory instead.
	 */
	final void connectAccessory() {
		Intent intent = new Intent(this, DeviceConnector.class);
		try {
			if (futureUsbAccessory != null) {
				intent.putExtra("com.lf.api.controller.usb.ACCESSORY", futureUsbAccessory.getSerial());
			}
		} catch (NoClassDefFoundError nofutureexception) {
			if (usbAccessory != null) {
				intent.putExtra("com.lf.api.controller.usb.ACCESSORY", usbAccessory.getSerial());
			}
		}
		// BIND_AUTO_CREATE starts DeviceConnector if it isn't already running.
		bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
	}

	/** Reference to binder - necessary to stop the service */
	DeviceConnector.ServiceBinder serviceBinder;
	/** Connection id in the main service */
	int connectionId;
	/**
	 * Only one of this and futureUsbAccessory is used: the platform type when the add-on USB
	 * library is missing, the add-on type otherwise.
	 */
	UsbAccessory usbAccessory;
	com.android.future.usb.UsbAccessory futureUsbAccessory;
	/** USB manager */
	private UsbManager usbManager;
	private com.android.future.usb.UsbManager futureUsbManager;
	/** USB permission intent */
	private PendingIntent permissionIntent;
	/** Flag indicating that permission for accessory is requested */
	boolean permissionRequested;
	/** Accessory attached flag */
	private boolean accessoryAttached;

	/**
	 * Unregisters from the device connector service and unbinds it.
	 * @throws Exception - if unregistering fails
	 */
	final void disconnectDevice() throws Exception {
		// Unregisters before unbinding so the connector drops this listener while the binder is
		// still valid. Nulling serviceBinder makes later calls do nothing.
		if (serviceBinder != null) {
			serviceBinder.unregister(connectionId);
			unbindService(serviceConnection);
			serviceBinder = null;
		}
	}

	/**
	 * Receiver of USB permission and detached notification messages.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		// The accessory is read from every broadcast before the action is checked, so a later
		// connectAccessory call uses the accessory named in the permission reply.
		public void onReceive(Context context, Intent intent) {
			LogWriter.getInstance((EditText) null).log("Broadcast received");

			String action = intent.getAction();
			try {
				futureUsbAccessory = com.android.future.usb.UsbManager.getAccessory(intent);
			} catch (NoClassDefFoundError nofutureexception) {
				usbAccessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
			}

			if ("com.lf.api.controller.usb.USB_PERMISSION".equals(action)) {
				// Here this is the receiver object, the same lock connectUsb takes through
				// usbReceiver, so the request flag is read and cleared under one lock.
				synchronized (this) {
					// With permission granted the connection goes ahead; with permission denied it
					// is only logged. Either way the flag is cleared so a later connectUsb can ask
					// again.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						LogWriter.getInstance((EditText) null).log("Permission granted, connecting");

						connectAccessory();
					} else {
						LogWriter.getInstance((EditText) null).log("permission denied for accessory ");
					}
					permissionRequested = false;
				}
			} else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {

				try {
					futureUsbAccessory = null;
				} catch (NoClassDefFoundError nofutureexception) {
					usbAccessory = null;
				}
				// A detached accessory is reported to observers at once; the bound DeviceConnector
				// is not unbound here.
				notifyDisconnected();
			} else {
				LogWriter.getInstance((EditText) null).log("ACCESSORY ELSE");
			}

		}
	};

	/** Service connection object - used to setup main service connection */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Registers this manager with DeviceConnector and keeps the returned id for unregister. It
		// then tells observers they are connected and sends command 15 with an empty payload. Any
		// failure here is swallowed, so observers get neither a connected event nor an error.
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				EquipmentManager.this.serviceBinder = (DeviceConnector.ServiceBinder) service;
				connectionId = serviceBinder.register(EquipmentManager.this);

				EquipmentManager equipmentManager = EquipmentManager.getInstance();
				if (equipmentManager.observers != null && equipmentManager.observers.size() != 0) {
					for (EquipmentObserver observer : equipmentManager.observers) {
						if (observer != null) {
							observer.onConnected();
						}
					}
				}
				serviceBinder.sendCommand(new ProtocolCommand((byte) 15, new int[] {}));

			} catch (Exception e) {

			}
		}

		// Runs disconnectDevice; if DeviceConnector already went away, the unregister call can
		// throw, which is printed.
		public void onServiceDisconnected(ComponentName arg0) {
			try {
				disconnectDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Payload length of the last chunk stored; cleared after the acknowledgement is sent.
	 */
	Integer chunkSize = null;
	/**
	 * Set false once all chunks are in, which blocks further chunk storage until the delayed
	 * acknowledgement thread sets it back.
	 */
	boolean receivingChunks = true;

	/**
	 * Command 9 starts a new file: its payload is the file name, and the reply is command 10.
	 * Command 11 carries one chunk: data[0] is the chunk index, data[1] the chunk count and the
	 * payload starts at data[2]. Once every index has a chunk, the chunks are joined in index
	 * order, decoded as UTF-8 XML with fresh dates and sent to observers. Command 12 acknowledges
	 * the file one second later.
	 */
	private void handleFileData(ProtocolCommand command) {
		if (command.type == 9) {
			workoutResultData = new WorkoutResultData();
			workoutResultData.fileName = new String(ByteArrayHelper.toByteArray(command.data),
					Charset.forName("UTF-8"));

			// Drops the last character and then turns spaces into underscores, so "Run 1." becomes
			// "Run_1".
			workoutResultData.fileName = workoutResultData.fileName.substring(0,
					workoutResultData.fileName.length() - 1);
			workoutResultData.fileName = workoutResultData.fileName.replace(' ', '_');
			LogWriter.getInstance((EditText) null).log(
					"Set data file name to: " + workoutResultData.fileName);
			ProtocolCommand returnCommand = new ProtocolCommand((byte) 10, new int[] {});
			serviceBinder.sendCommand(returnCommand);

		} else {

			// Chunks that arrive before any file name are ignored.
			if (workoutResultData == null) {
				return;
			}

			if (command.type == 11 && receivingChunks == true) {
				// A chunk needs at least index, count and one more value; shorter payloads are
				// dropped.
				if (command.data == null || command.data.length < 3) {
					return;
				}

				// The chunk count is taken from the first chunk only, and a count of 0 or less
				// drops that chunk. Later chunks are held to this count by the index check below.
				if (workoutResultData.chunks == null) {
					if (command.data[1] <= 0) {
						return;
					}
					workoutResultData.chunks = new int[command.data[1]][];
				}

				int chunkIndex = command.data[0];
				if (chunkIndex < 0 || chunkIndex >= workoutResultData.chunks.length) {
					return;
				}
				// Copies chunkSize values starting at data[2], so the last element of the payload
				// is not stored; a payload of 10 values stores data[2] to data[8].
				chunkSize = command.data.length - 3;
				LogWriter.getInstance((EditText) null).log("Received chunk index " + chunkIndex);
				// The counter grows only the first time an index is filled, so a repeated chunk
				// replaces the stored one without being counted twice.
				if (workoutResultData.chunks[chunkIndex] == null) {
					workoutResultData.receivedChunks += 1;
				}
				workoutResultData.chunks[chunkIndex] = new int[chunkSize];
				System.arraycopy(command.data, 2, workoutResultData.chunks[chunkIndex], 0, chunkSize);
			}

			if (workoutResultData.chunks == null) {
				return;
			}

			// Every slot is now filled, because the counter only grows for empty slots and indexes
			// beyond the array are rejected.
			if (receivingChunks == true && workoutResultData.receivedChunks >= workoutResultData.chunks.length) {

				receivingChunks = false;
				// The acknowledgement runs on its own thread after a 1 second sleep, while the
				// file is assembled here. receivingChunks stays false until it is sent.
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (Exception e) {
						}

						receivingChunks = true;
						chunkSize = null;

						ProtocolCommand returnCommand = new ProtocolCommand((byte) 12, new int[] {});
						serviceBinder.sendCommand(returnCommand);
						Log.i("LFopen", "ack file data sent");
					};
				}.start();

				try {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

					for (int i = 0; i < workoutResultData.chunks.length; i++) {
						outputStream.write(ByteArrayHelper.toByteArray(workoutResultData.chunks[i]));
					}

		
					byte[] outData = outputStream.toByteArray();
					outputStream.close();

					WorkoutResult result = new WorkoutResult(2);

					String xml = new String(outData, "UTF-8");
					// Collapses runs of newlines into one; since . does not match a newline, each
					// date pattern below then replaces text within a single line.
					xml = xml.replaceAll("\n+", "\n");
					Log.e("LFopen", "Workout result: " + xml);

					Date currentDate = new Date();
					// The "Z" pattern gives an offset such as "+0100", which becomes "+01:00"
					// here. The full stamp then reads like 2024-01-31T09:15:00+01:00.
					String timeZone = new SimpleDateFormat("Z").format(currentDate);

					try {
						timeZone = timeZone.substring(0, 3) + ":" + timeZone.substring(3);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String date = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
					String time = new SimpleDateFormat("HH:mm:ss").format(currentDate);

					String xmlDate = date + "T" + time + timeZone;

					xml = xml.
							replaceAll("<create-date>.+<\\/create-date>", "<create-date>" + xmlDate + "</create-date>").
							replaceAll("<modify-date>.+<\\/modify-date>", "<modify-date>" + xmlDate + "</modify-date>").
							replaceAll("<date-time>.+<\\/date-time>", "<date-time>" + xmlDate + "</date-time>");

					byte[] b = xml.getBytes("UTF-8");
					Log.d("LFopen", "XML bytes: " + ByteArrayHelper.bytesToString(b.length, b));

					result.setXml(xml);

					notifyResultReceived(result);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					LogWriter.getInstance((EditText) null).log("ERROR: Output file write failed.");
					e.printStackTrace();
				}

				// Clearing the state means chunks that arrive before the next command 9 are
				// ignored.
				workoutResultData = null;

			}else{
				// Logs progress while the file is incomplete, for example "3 out of 5".
				Log.e("LFopen",workoutResultData.receivedChunks +" out of "+  workoutResultData.chunks.length);
			}

		}
	}

	/**
	 * Set from command type 1 as a signed big-endian short made of data[0] and data[1]; null until
	 * then.
	 */
	Integer deviceId = null;

	/**
	 * Snapshot of the observers' presets taken when command type 1 arrives; commands 3 and 5
	 * address presets by their index in this list.
	 */
	ArrayList<WorkoutPreset> workoutPresets = new ArrayList<WorkoutPreset>();

	/**
	 * Builds one record per preset in [presetStart, presetStart + count), clamped to the list.
	 * Each record is the text from ByteArrayHelper.toIntArray, with its first two values
	 * overwritten by the preset index, high byte first; index 300 gives 1 and 44. The records are
	 * placed one after another in a single array.
	 */
	private int[] buildPresetData(int presetStart, int count) {
		ArrayList<Integer> data = new ArrayList<Integer>();

		int start = Math.max(0, presetStart);
		int end = Math.min(workoutPresets.size(), presetStart + count);
		for (int i = start; i < end; i++) {
			String presetListData = "";

			try {
				presetListData = workoutPresets.get(i).getDescription();
				// Keeps the description text before the first period. Without a period, substring
				// throws and the full description stays; a null description leaves null, so the
				// preset name is used.
				presetListData = presetListData.substring(0, presetListData.indexOf(".")).trim();
			} catch (Exception e) {
			}

			if (presetListData == null || presetListData.length() == 0) {
				presetListData = workoutPresets.get(i).getName();

			}
			int[] bytes = ByteArrayHelper.toIntArray(presetListData, 2);
			int id1 = (i) >> 8;
			int id2 = (i) & 0xFF;

			bytes[0] = id1;
			bytes[1] = id2;

			for (int j = 0; j < bytes.length; j++) {
				data.add(bytes[j]);
			}

		}
		int[] buffer = new int[data.size()];
		for (int i = 0; i < data.size(); i++) {
			buffer[i] = data.get(i);
		}
		return buffer;
	}

	/**
	 * Returns the instance Android created, or null before the service exists; it does not create
	 * one.
	 */
	public static EquipmentManager getInstance() {
		return EquipmentManager.instance;

	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/** List of observers */
	ConcurrentSkipListSet<EquipmentObserver> observers = new ConcurrentSkipListSet<EquipmentObserver>();

	/**
	 * Adds observer of events of connected equipment.
	 * Multiple observers are allowed.
	 * @param observer - observer instance
	 */

	public final void addObserver(EquipmentObserver observer) {

		// The set's comparator decides duplicates, so adding the same observer twice keeps a
		// single entry.
		observers.add(observer);
		Log.i("EquipmentManager", "observer added... new size:" + observers.size() + "toString" + observers.toString());
	}

	/**
	 * Removes observer of events of connected equipment.
	 * @param observer - observer instance
	 */
	public final void removeObserver(EquipmentObserver observer) {
		// With an invalid license the observer is not removed; an error event goes to every
		// observer, including this one.
		if (!License.getInstance().isValid()) {
			notifyError(new InvalidLicenseException("Invalid developer license. Please contact https://help.example/web/guest/home"));
		} else {
			observers.remove(observer);
		}
	}

	/**
	 * Local binder class
	 * 
	 */
	private class LocalBinder extends Binder {

	}

	/**
	 * Tells observers the service is bound. The returned binder exposes nothing beyond Binder
	 * itself.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onServiceBound();
				}
			}
		}
		return localBinder;
	}

	@Override
	public void onDestroy() {
		// With an invalid license, destruction reports an error and skips shutdown, so the
		// receiver and the connector binding are not released here.
		if (!License.getInstance().isValid()) {
			notifyError(new InvalidLicenseException("Invalid developer license. Please contact https://help.example/web/guest/home"));
		} else {
			shutdown();
		}
	}

	/**
	 * Each step ignores its own failure. unregisterReceiver throws when the receiver was never
	 * registered, and disconnectDevice can fail if the connector is already gone.
	 */
	public final void shutdown() {
		connected = false;

		try {
			unregisterReceiver(usbReceiver);
		} catch (Exception e) {
		}

		try {
			disconnectDevice();
		} catch (Exception e) {
		}

	}

	// Not getDeviceId(): Context has an int getDeviceId() since API 34.
	public final Integer getConsoleDeviceId() {
		// Null until the console has sent command type 1.
		return deviceId;
	}

	/**
	 * Connects to the USB attached device. There is no guarantee
	 * that device is available straight away. Once connection is established
	 * observer event onConnected() will be called which can be used to proceed further
	 */
	public final void connectUsb() {
		// Nothing connects without a valid license; observers receive an InvalidLicenseException
		// instead.
		if (!License.getInstance().isValid()) {
			notifyError(new InvalidLicenseException("Invalid developer license. Please contact https://help.example/web/guest/home"));
		} else {

			connected = true;

			try {
				// Using future methods...
				futureUsbManager = com.android.future.usb.UsbManager.getInstance(this);
				// The first accessory in the list is taken and its version kept as the console
				// version. The add-on library is tried first, and NoClassDefFoundError moves to
				// the platform UsbManager.
				com.android.future.usb.UsbAccessory[] futureAccessories = futureUsbManager.getAccessoryList();
				Log.e("using", "using future");
				Log.e("using", "using future");
				Log.e("using", "using future");
				Log.e("using", "using future");
				if (futureAccessories != null) {
					futureUsbAccessory = futureAccessories[0];
					consoleVersion = futureUsbAccessory.getVersion();
					Log.e("LFOPEN", "ACCESSORY COUNT:" + futureAccessories.length + ", consolenameversion:" + consoleVersion);
				}

			} catch (NoClassDefFoundError nofutureexception) {

				try {
					usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);

					Log.e("using", "using usb");
					Log.e("using", "using usb");
					Log.e("using", "using usb");
					Log.e("using", "using usb");

					UsbAccessory[] usbAccessories = usbManager.getAccessoryList();
					if (usbAccessories != null) {
						usbAccessory = usbAccessories[0];
						consoleVersion = usbAccessory.getVersion();
						Log.e("LFOPEN", "ACCESSORY COUNT:" + usbAccessories.length + ", consolenameversion:" + consoleVersion);
					}
				} catch (Exception ex) {
					// Any failure on the platform path is reported as an incompatible device, and
					// the registration below still goes ahead.
					notifyError(new Exception("incompatibleDevice"));

				}
			}

				// The permission reply comes back as this broadcast, which usbReceiver handles
				// together with accessory detach events.
				permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
						"com.lf.api.controller.usb.USB_PERMISSION"), 0);
				IntentFilter connectionFilter = new IntentFilter("com.lf.api.controller.usb.USB_PERMISSION");
				connectionFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);

				registerReceiver(usbReceiver, connectionFilter);

				// Observers hear connecting before permission or binding, which may finish later
				// on the receiver or connection callbacks.
				notifyConnecting();

				// Try new connection methods
				try {
					com.android.future.usb.UsbAccessory[] futureuaccessories = com.android.future.usb.UsbManager.getInstance(this).getAccessoryList();
					accessoryAttached = false;

					// Checks that the chosen accessory is still in the current list; if it is not,
					// it is cleared and observers get DeviceNotAttachedException.
					for (int i = 0; futureuaccessories != null && i < futureuaccessories.length && !accessoryAttached; i++) {
						if (futureuaccessories[i].equals(futureUsbAccessory)) {
							accessoryAttached = true;
						}
					}

					if (!accessoryAttached) {
						futureUsbAccessory = null;
					}

					if (futureUsbAccessory != null) {
						if (com.android.future.usb.UsbManager.getInstance(this).hasPermission(
								futureUsbAccessory)) {
							connectAccessory();
						} else {
							LogWriter.getInstance(((EditText) null)).log("get new permission");
							// Shares a lock with usbReceiver, so only one permission request is
							// pending until the receiver clears the flag.
							synchronized (usbReceiver) {
								if (!permissionRequested) {
									com.android.future.usb.UsbManager.getInstance(this)
											.requestPermission(futureUsbAccessory, permissionIntent);
									permissionRequested = true;
								}

							}
						}

					} else {
						notifyError(new DeviceNotAttachedException());
					}

				} catch (NoClassDefFoundError nofutureexception) {
					try {


						// Try regular methods
						UsbAccessory[] uaccessories = ((UsbManager) getSystemService(USB_SERVICE))
								.getAccessoryList();
						// Same attachment check and permission flow as above, using the platform
						// UsbManager when the add-on classes are missing.
						accessoryAttached = false;
						for (int i = 0; uaccessories != null && i < uaccessories.length
								&& !accessoryAttached; i++) {
							if (uaccessories[i].equals(usbAccessory)) {
								accessoryAttached = true;
							}
						}

						if (!accessoryAttached) {
							usbAccessory = null;
						}

						if (usbAccessory != null) {
							if (((UsbManager) getSystemService(USB_SERVICE))
									.hasPermission(usbAccessory)) {
								connectAccessory();

							} else {

								LogWriter.getInstance(((EditText) null)).log("get new permission");
								synchronized (usbReceiver) {
									if (!permissionRequested) {

										((UsbManager) getSystemService(USB_SERVICE)).requestPermission(
												usbAccessory, permissionIntent);
										permissionRequested = true;

									}
								}
							}
						} else {
							notifyError(new DeviceNotAttachedException());
						}
					} catch (Exception e) {

					}
				}

		}
	}

	@Override
	public final void onCommandReceived(ProtocolCommand command) {
		switch (command.type) {
		case 1: {
			// Runs off the calling thread. It reads the device id, refreshes the preset snapshot
			// from the observers and replies with the preset count. Commands 3 and 5 index this
			// snapshot, so they depend on it having run first.
			new Thread() {
				public void run() {
					if (command != null) {
						ByteBuffer b = ByteBuffer.allocate(2);
						b.put((byte) command.data[0]);
						b.put((byte) command.data[1]);
						deviceId = (int) b.getShort(0);
					} else {
						connected = true;
					}

					workoutPresets.clear();
					List<WorkoutPreset> presets = listWorkoutPresets();
					if (presets.size() > 0) {
						workoutPresets.addAll(presets);
					}
					try {
						ProtocolCommand ret = ProtocolCommand.createPresetCount(workoutPresets.size());
						serviceBinder.sendCommand(ret);
						LogWriter.getInstance((EditText) null).log("Send number of prelists.");
					} catch (Exception e) {

					}
				};
			}.start();
		}
			break;
		case 3: {
			// The offset and the count are signed big-endian shorts from data[0..1] and
			// data[2..3]; the reply is command 4 with the records from buildPresetData.
			ByteBuffer b = ByteBuffer.allocate(2);
			b.put((byte) command.data[0]);
			b.put((byte) command.data[1]);
			short sendOffset = b.getShort(0);

			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[2]);
			b.put((byte) command.data[3]);
			short sendSize = b.getShort(0);

			int[] data = ByteArrayHelper.toIntArray("Android CardioQuest", 2);
			data[0] = 0;
			data[1] = 0;

			int[] presetData = buildPresetData(sendOffset, sendSize);
			ProtocolCommand ret = new ProtocolCommand((byte) 4, presetData);
			serviceBinder.sendCommand(ret);
		}
			break;
		case 5: {
			List<ByteArrayHolder> chunks = new ArrayList<ByteArrayHolder>();
			try {
				ByteBuffer b = ByteBuffer.allocate(2);
				b.put((byte) command.data[0]);
				b.put((byte) command.data[1]);

				// The preset index is a big-endian short; an index out of range leaves the switch,
				// so no reply and no preset-sent event follow.
				int index = b.getShort(0);
				if (index < 0 || index >= workoutPresets.size()) {
					break;
				}
				String imageB64 = ByteArrayHelper.decode(workoutPresets.get(index).getData());
				ByteArrayInputStream inputStream = new ByteArrayInputStream(imageB64.getBytes());
				ByteArrayHolder buffer;
				int imageSize = 0;
				int bytesRead = 0;

				// Reads in 1024-byte blocks. imageSize adds the previous read at the start of each
				// pass, so the final -1 is never added: 2500 bytes read as 1024, 1024, 452 and -1
				// sum to 2500.
				do {
					LogWriter.getInstance((EditText) null).log("Reading file chunk");
					imageSize += bytesRead;
					buffer = new ByteArrayHolder();
					final int BUFFER_SIZE = 1024;
					buffer.data = new byte[BUFFER_SIZE];
					bytesRead = inputStream.read(buffer.data);

					buffer.length = bytesRead;
					if (bytesRead > 0) {
						chunks.add(buffer);
					}

				} while (bytesRead > 0);

				LogWriter.getInstance((EditText) null).log("Read file of length: " + imageSize);
				int[] imageData = new int[imageSize];
				int currentIndex = 0;
				// Copies only the valid length of each block. Each byte is sign-extended into the
				// int array, so 0xFF becomes -1.
				for (ByteArrayHolder arr : chunks) {
					int i = 0;
					for (byte value : arr.data) {
						imageData[currentIndex] = value;
						i++;
						currentIndex++;
						if (i >= arr.length) {
							break;
						}
					}
				}

				ProtocolCommand ret = new ProtocolCommand((byte) 6, imageData);
				serviceBinder.sendCommand(ret);
			} catch (IOException e) {
				e.printStackTrace();
			}

			notifyWorkoutPresetSent();
		}
			break;
		case 9:
		case 11: {
			handleFileData(command);
		}
			break;
		case 16: {
			// The version is built from the first three payload values, so 1, 5 and 2 give
			// "1.5.2". It replaces the version read from the accessory.
			consoleVersion = command.data[0] + "." + command.data[1] + "." + command.data[2];

		}
			break;
		case 19: {
			WorkoutStream stream = parseWorkoutStream(command);
			notifyStreamUpdate(stream);
		}
			break;
		case 21:
			notifyModeChanged((byte) command.data[0]);
			break;
		case 23:
			notifyCountChanged(command.data[0]);
			break;
		case 25:
			// Combines two values into tenths: data[0] = 5 and data[1] = 3 give (5 + 30) / 10 =
			// 3.5.
			notifyValueChanged((double) (command.data[0] + command.data[1] * 10) / 10.);
			break;
		case 27:
			notifyProgramChanged((byte) command.data[0]);
			break;
		case 29:
			notifyGoalChanged((byte) command.data[0]);
			break;
		case 31:
			notifyUnitsChanged((byte) command.data[0]);
			break;
		case 33:
			notifyDisplayChanged((byte) command.data[0]);
			break;
		case 35:
			notifyStateChanged((byte) command.data[0]);
			break;
		case 36:
			notifyFileDataReady();
			break;
		case 38: {
			// The console asks for its settings with type 38; the reply is type 39.
			sendConsoleSettings();
		}
			break;
		default:
			if (command.type >= 40 || command.type <= 0) {
				notifyError(new InvalidProtocolException());
			}
		}
	}

	@Override
	public final void onDeviceDisconnected() {
		notifyDisconnected();
	}

	/**
	 * Reads each two-byte field as a signed big-endian short, from data[1] on, so data[0] is not
	 * read. Indexes 23 to 26, 29 and 30 hold single values. An exception such as a short payload
	 * is logged, and the stream comes back with only the fields set before it. Bytes 0x01 and 0x2C
	 * give 300.
	 */
	private static WorkoutStream parseWorkoutStream(ProtocolCommand command) {
		WorkoutStream stream = new WorkoutStream();
		ByteBuffer b = ByteBuffer.allocate(2);

		try {
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[1]);
			b.put((byte) command.data[2]);
			double elapsedTime = b.getShort(0);
			stream.setElapsedTime(elapsedTime);
			LogWriter.getInstance((EditText) null).log("1");
			// distance 3,4
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[3]);
			b.put((byte) command.data[4]);
			double distance = b.getShort(0);
			stream.setDistance(distance);
			LogWriter.getInstance((EditText) null).log("2");
			// calories 5,6
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[5]);
			b.put((byte) command.data[6]);
			double calories = b.getShort(0);
			stream.setCalories(calories);
			LogWriter.getInstance((EditText) null).log("3");
			// programElapsedTime 7,8
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[7]);
			b.put((byte) command.data[8]);
			double programElapsedTime = b.getShort(0);
			stream.setProgramElapsedTime(programElapsedTime);
			LogWriter.getInstance((EditText) null).log("4");
			// programElapsedDistance 9,10
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[9]);
			b.put((byte) command.data[10]);

			LogWriter.getInstance((EditText) null).log("5");
			double programElapsedDistance = b.getShort(0);
			stream.setProgramElapsedDistance(programElapsedDistance);

			// programElapsedCalories 11,12
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[11]);
			b.put((byte) command.data[12]);
			double programElapsedCalories = b.getShort(0);
			stream.setProgramElapsedCalories(programElapsedCalories);
			LogWriter.getInstance((EditText) null).log("6");
			// heartbeat 13,14
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[13]);
			b.put((byte) command.data[14]);
			int heartBeat = Math.round(b.getShort(0));
			stream.setHeartBeat(heartBeat);
			LogWriter.getInstance((EditText) null).log("7");
			// workoutPace 15,16
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[15]);
			b.put((byte) command.data[16]);
			double workoutPace = b.getShort(0);
			stream.setWorkoutPace(workoutPace);
			LogWriter.getInstance((EditText) null).log("8");
			// actualPace 17,18

			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[17]);
			b.put((byte) command.data[18]);
			double actualPace = b.getShort(0);
			stream.setActualPace(actualPace);
			LogWriter.getInstance((EditText) null).log("9");
			// actualCount 19,20
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[19]);
			b.put((byte) command.data[20]);
			double actualCount = b.getShort(0);
			stream.setActualCount(actualCount);
			LogWriter.getInstance((EditText) null).log("10");
			// actualLevel 21,22
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[21]);
			b.put((byte) command.data[22]);
			int actualLevel = b.getShort(0);
			stream.setActualLevel(actualLevel);
			LogWriter.getInstance((EditText) null).log("11");
			// mode 23
			stream.setMode(command.data[23]);
			LogWriter.getInstance((EditText) null).log("12");
			// firmwareMode 24
			stream.setFirmwareMode(command.data[24]);
			LogWriter.getInstance((EditText) null).log("13");

			// Unsigned
			int firmwareTestValue = command.data[25];
			// Treats the value as unsigned, so -1 becomes 255.
			if (firmwareTestValue < 0)
				firmwareTestValue += 1 << 8;

			stream.setFirmwareTestValue(firmwareTestValue);
			LogWriter.getInstance((EditText) null).log("14");
			// countUnit 26
			stream.setCountUnit(command.data[26]);
			// resistance 27,28
			b = ByteBuffer.allocate(2);
			b.put((byte) command.data[27]);
			b.put((byte) command.data[28]);
			stream.setResistance(b.getShort(0));
			LogWriter.getInstance((EditText) null).log("15");
			// inclineValue 29
			stream.setInclineValue(command.data[29]);
			LogWriter.getInstance((EditText) null).log("16");
			// strokeState 30
			stream.setStrokeState(command.data[30]);
			LogWriter.getInstance((EditText) null).log("17");
		} catch (Exception e) {
			LogWriter.getInstance((EditText) null).log("exception on stream" + e);
		}
		return stream;
	}

	/**
	 * Compares a progress field with the field that holds the goal in the simulated sample: type 1
	 * compares elapsed time with distance, type 2 program distance with program calories, and type
	 * 3 calories with program time. It returns true for a null stream and for any other goal type.
	 */
	private static boolean isStreamBelowGoal(EquipmentManager instance, WorkoutStream stream) {
		if (stream == null)
			return true;
		switch (instance.goalType) {
		case 1:
			if (stream.getElapsedTime() < stream.getDistance()) {
				return true;
			} else {
				return false;
			}
		case 2:
			if (stream.getProgramElapsedDistance() < stream.getProgramElapsedCalories()) {
				return true;
			} else {
				return false;
			}

		case 3:
			if (stream.getCalories() < stream.getProgramElapsedTime()) {
				return true;
			} else {
				return false;
			}
		default:
			return true;
		}
	}

	/**
	 * Returns the text of the first descendant with that name, or null when there is none. The
	 * element is expected to have a child node.
	 */
	private static String readElementText(Element parentElement, String elementName) {
		NodeList valueList = parentElement.getElementsByTagName(elementName);
		if (valueList != null && valueList.getLength() > 0) {
			return ((Element) valueList.item(0)).getFirstChild().getNodeValue();
		} else {
			return null;
		}
	}

	private static String buildWorkoutXml(double calories, double distance, double average,
			int goalType, double goalValue) {

		// The template is an XML document stored as Base64 and decoded with the platform default
		// charset.
		String serverResultXml = new String(Base64.decode(
				"PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4KPHdvcmtvdXQ+Cjx2ZXJzaW9uPjIuMDwvdmVyc2lvbj4KPGNyZWF0ZS1kYXRlPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2NyZWF0ZS1kYXRlPgo8bW9kaWZ5LWRhdGU+MjAxMi0wMS0xN1QyMzo1MTowOC0tODowMDwvbW9kaWZ5LWRhdGU+CjxkZXZpY2UtaW5mbz4KPG1hbnVmYWN0dXJlLWlkPjk8L21hbnVmYWN0dXJlLWlkPgo8c2VyaWFsLW5vPkFOUC0wMDAwMDY8L3NlcmlhbC1ubz4KPGRldmljZS10eXBlPjMyPC9kZXZpY2UtdHlwZT4KPHNvZnR3YXJlLXZlcj4xLjUuMC4wPC9zb2Z0d2FyZS12ZXI+CjxidWlsZC12ZXI+MTIuNC41LjI8L2J1aWxkLXZlcj4KPG9zLXZlcj5XaW5kb3dzQ0UgNS4wPC9vcy12ZXI+CjxtaWItdmVyPjQuMDA8L21pYi12ZXI+Cjxtb3Rvci1jb250cm9sbGVyLXZlcj4xLjE3PC9tb3Rvci1jb250cm9sbGVyLXZlcj4KPC9kZXZpY2UtaW5mbz4KPHZpdm8tYmxvY2s+Cjx1c2VyLWlkPjUxPC91c2VyLWlkPgo8YXNzaWduZWQtcHJvZy1pZD44MzE3NTwvYXNzaWduZWQtcHJvZy1pZD4KPGFjdGl2aXR5LWlkPjIwOTk3MzwvYWN0aXZpdHktaWQ+CjxhY3Rpdml0eS1kZWYtaWQ+MzwvYWN0aXZpdHktZGVmLWlkPgo8d29ya291dC1pZD4xMTwvd29ya291dC1pZD4KPHdvcmtvdXQtc2Vzcy1pZD4xPC93b3Jrb3V0LXNlc3MtaWQ+Cjxsb2NhdGlvbi1pZD4zMTc8L2xvY2F0aW9uLWlkPgo8c291cmNlPjA8L3NvdXJjZT4KPC92aXZvLWJsb2NrPgo8dXNlci1wcm9maWxlPgo8aGVpZ2h0IHVuaXRzPSIwIj4xNzA8L2hlaWdodD4KPHVuaXRzPjA8L3VuaXRzPgo8c3BlZWQtbGltaXQgdW5pdHM9IjAiPjE0LjE8L3NwZWVkLWxpbWl0Pgo8bGV2ZWwtbGltaXQ+MjU8L2xldmVsLWxpbWl0Pgo8L3VzZXItcHJvZmlsZT4KPHdvcmtvdXQtcHJlc2V0Pgo8cHJvZ3JhbS10eXBlPjMwPC9wcm9ncmFtLXR5cGU+Cjxnb2FsLXR5cGU+MTwvZ29hbC10eXBlPgo8Z29hbC12YWx1ZT42MDA8L2dvYWwtdmFsdWU+Cjxnb2FsLXVuaXQ+MDwvZ29hbC11bml0Pgo8L3dvcmtvdXQtcHJlc2V0Pgo8d29ya291dC1zdW1tYXJ5Pgo8ZGF0ZS10aW1lPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2RhdGUtdGltZT4KPGVsYXBzZWQtdGltZT4xOTwvZWxhcHNlZC10aW1lPgo8Y2Fsb3JpZXM+MTwvY2Fsb3JpZXM+CjxkaXN0YW5jZSB1bml0cz0iMCI+MC4wMjMwPC9kaXN0YW5jZT4KPGRpc3RhbmNlLWNsaW1iZWQgdW5pdHM9IjAiPjEwLjAwMDA8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxhdmVyYWdlLXNwZWVkIHVuaXRzPSIwIj40LjQyMTE8L2F2ZXJhZ2Utc3BlZWQ+CjxhdmVyYWdlLXJwbT4wLjAwMDA8L2F2ZXJhZ2UtcnBtPgo8YXZlcmFnZS1sZXZlbD4wLjAwMDA8L2F2ZXJhZ2UtbGV2ZWw+CjxhdmVyYWdlLXBhY2UgdW5pdHM9IjAiPjEzOjM0PC9hdmVyYWdlLXBhY2U+CjxhdmVyYWdlLWhlYXJ0LXJhdGU+OTI8L2F2ZXJhZ2UtaGVhcnQtcmF0ZT4KPC93b3Jrb3V0LXN1bW1hcnk+Cjx3b3Jrb3V0LWRldGFpbD4KPHNwZWVkPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNSw2LDcsMTEsMTIsMTMsMTUsMTYsMTcsMTgsMTk8L2VsYXBzZWQtc2Vjb25kcz4KPHNwZWVkLWNoYW5nZSB1bml0cz0iMCI+MC4wLDIuNywzLjcsNC42LDUuNSw2LjksOC4xLDcuOCw4LjEsOS4wLDQuNCwwLjA8L3NwZWVkLWNoYW5nZT4KPC9zcGVlZD4KPGRpc3RhbmNlPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNiw3LDgsOSwxMCwxMSwxMiwxMywxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2hhbmdlIHVuaXRzPSIwIj4wLjAwMDAsMC4wMDA4LDAuMDAxOCwwLjAwMzEsMC4wMDQzLDAuMDA1NiwwLjAwNjksMC4wMDg0LDAuMDEwMywwLjAxMjYsMC4wMTQ4LDAuMDE3MCwwLjAxOTMsMC4wMjE3LDAuMDIzMDwvZGlzdGFuY2UtY2hhbmdlPgo8L2Rpc3RhbmNlPgo8ZGlzdGFuY2UtY2xpbWJlZD4KPGVsYXBzZWQtc2Vjb25kcz4wLDYsOCwxMCwxMiwxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2xpbWJlZC1jaGFuZ2UgdW5pdHM9IjAiPjAsMSwyLDMsNCw1LDYsNyw4LDksMTA8L2Rpc3RhbmNlLWNsaW1iZWQtY2hhbmdlPgo8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxsZXZlbD4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxsZXZlbC1jaGFuZ2U+NDwvbGV2ZWwtY2hhbmdlPgo8L2xldmVsPgo8cnBtPgo8ZWxhcHNlZC1zZWNvbmRzPjAsMSwzLDUsNiw3LDExLDEyLDE1LDE2LDE3LDE4LDE5PC9lbGFwc2VkLXNlY29uZHM+CjxycG0tY2hhbmdlPjM0LDI0LDM0LDQwLDQyLDQzLDUwLDU4LDU2LDU4LDYzLDM2LDA8L3JwbS1jaGFuZ2U+CjwvcnBtPgo8Y2Fsb3JpZXM+CjxlbGFwc2VkLXNlY29uZHM+MCwxMzwvZWxhcHNlZC1zZWNvbmRzPgo8Y2Fsb3JpZXMtY2hhbmdlPjAsMTwvY2Fsb3JpZXMtY2hhbmdlPgo8L2NhbG9yaWVzPgo8aGVhcnQtcmF0ZT4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxoZWFydC1yYXRlLWNoYW5nZT4wPC9oZWFydC1yYXRlLWNoYW5nZT4KPC9oZWFydC1yYXRlPgo8L3dvcmtvdXQtZGV0YWlsPgo8L3dvcmtvdXQ+",
				Base64.NO_WRAP));
		
		// Builds the same local timestamp format as handleFileData, with a colon placed in the
		// zone offset.
		Date currentDate = new Date();
		String timeZone = new SimpleDateFormat("Z").format(currentDate);

		try {
			timeZone = timeZone.substring(0, 3) + ":" + timeZone.substring(3);
		} catch (Exception e) {
			Log.e("exception er", e.toString());
		}

		String date = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
		String time = new SimpleDateFormat("HH:mm:ss").format(currentDate);

		String xmlDate = date + "T" + time + timeZone;

		String outDataXml = serverResultXml.
				replaceAll(".*?().*?(<\\/create-date>)", "<create-date>" + xmlDate + "</create-date>").
				replaceAll(".*?().*?(<\\/modify-date>)", "<modify-date>" + xmlDate + "</modify-date>").
				replaceAll(".*?().*?(<\\/date-time>)", "<date-time>" + xmlDate + "</date-time>").
				replaceAll(".*?().*?(<\\/goal-type>)", "<goal-type>" + goalType + "</goal-type>").
				replaceAll(".*?().*?(<\\/goal-value>)", "<goal-value>" + goalValue + "</goal-value>").
				replaceAll(".*?().*?(<\\/elapsed-time>)", "<elapsed-time>" + goalValue + "</elapsed-time>").
				replaceFirst(".*?().*?(<\\/distance>)", "<distance units=\"0\">" + distance + "</distance>").
				replaceFirst(".*?().*?(<\\/calories>)", "<calories>" + calories + "</calories>").
				replaceAll(".*?().*?(<\\/average-speed>)", "<average-speed units=\"0\">" + average + "</average-speed>");

		Log.i("Equipmentmanager", outDataXml);
		return outDataXml;

	}

	private void notifyModeChanged(byte mode) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onModeChanged(mode);
				}
			}
		}
	}

	private void notifyCountChanged(int countUnit) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onCountChanged(countUnit);
				}
			}
		}
	}

	private void notifyValueChanged(double value) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onValueChanged(value);
				}
			}
		}
	}

	private void notifyProgramChanged(byte program) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onProgramChanged(program);
				}
			}
		}
	}

	private void notifyGoalChanged(byte goal) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onGoalChanged(goal);
				}
			}
		}
	}

	private void notifyUnitsChanged(byte units) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onUnitsChanged(units);
				}
			}
		}
	}

	private void notifyDisplayChanged(byte display) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onDisplayChanged(display);
				}
			}
		}
	}

	private void notifyStateChanged(byte state) {
		if (observers != null && observers.size() != 0) {
			for (EquipmentObserver observer : observers) {
				if (observer != null) {
					observer.onStateChanged(state);
				}
			}
		}
	}

	/**
	 * Sends a fixed settings XML document as command 39. Each UTF-8 byte is masked to 0 to 255, so
	 * a byte of -61 is sent as 195.
	 */
	private void sendConsoleSettings() {
		String userSettings = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><discover><console><console_language>en_US</console_language><display_settings><caloryDisplay1>true</caloryDisplay1><caloryDisplay2>true</caloryDisplay2><caloryDisplay3>true</caloryDisplay3><caloryDisplay4>true</caloryDisplay4><caloryDisplay5>true</caloryDisplay5><distanceDisplay1>false</distanceDisplay1><distanceDisplay2>false</distanceDisplay2><distanceDisplay3>false</distanceDisplay3><timeDisplay1>true</timeDisplay1><timeDisplay2>true</timeDisplay2><timeDisplay3>true</timeDisplay3><paceDisplay1>true</paceDisplay1><paceDisplay2>true</paceDisplay2><paceDisplay3>true</paceDisplay3><heartRateDisplay1>true</heartRateDisplay1><heartRateDisplay2>true</heartRateDisplay2><heartRateDisplay3>true</heartRateDisplay3><displayOverMedia>true</displayOverMedia></display_settings></console></discover>";

		byte[] utfData = null;
		try {
			utfData = userSettings.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return;
		}

		LogWriter.getInstance((EditText) null).logData("userSettingsSize = " + userSettings.length() + ", utfSize = " + utfData.length);

		LogWriter.getInstance((EditText) null).logData(userSettings);

		int[] convertData = new int[utfData.length];
		for (int i = 0; i < utfData.length; i++) {
			convertData[i] = utfData[i] & 0xFF;
		}

		ProtocolCommand ret = new ProtocolCommand((byte) 39, convertData);
		serviceBinder.sendCommand(ret);
	}
}
