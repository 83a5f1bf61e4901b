/*
 * Lets the user pick a Bluetooth printer and checks that its port opens before handing it back to
 * the caller. onCreate turns the adapter on, lists bonded devices and registers mReceiver. The
 * scan button starts discovery, and mReceiver adds found devices to a second list and bonds on
 * pairing requests. Tapping an entry parses its name and address and opens the port on a worker
 * thread. On success both are saved to local preferences and handler returns them with result code
 * 3; on failure a dialog shows and the activity stays open.
 */
package com.ixvibex.pos.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import print.Print;

public class BluetoothDeviceSelect extends Activity {
	public BluetoothAdapter mBtAdapter;
	public ArrayAdapter<String> mNewDevicesArrayAdapter;
	public ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private Context ctx;
	private ProgressBar progress;
	private String strAddressList = "";
	private Message message;
	private String btPrinterName;
	private Thread thread;
	/**
	 * Static, so the last address picked is shared by every instance and outlives the activity.
	 */
	public static String toothAddress;
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views and finish the
	 * activity. This class only ever sends it what 0, which produces is_connected "OK".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message err) {
			progress.setVisibility(View.GONE);
			Intent intent = new Intent();
			if (err.what == 0){
				intent.putExtra("is_connected", "OK");
			}else{
				intent.putExtra("is_connected", "NO");
			}
			intent.putExtra("btPrinterName", btPrinterName);
			intent.putExtra("BTAddress", toothAddress);
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered. That exception is caught here so the result is still set and the
			// activity still finishes.
			try {
				unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			setResult(3, intent);
			finish();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluetooth_device_select);

		 enableBluetooth();

		progress = (ProgressBar) findViewById(R.id.progress);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Resetting the address list lets devices found in an earlier scan be listed
				// again. The button is then hidden, so only one scan can be started from it.
				strAddressList = "";
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		// Must be set before getPairedData is called below, because that method uses ctx to read
		// the no-devices string.
		ctx = this;
		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPairedData());
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED );
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// If registration throws, the item click listeners are never set and only a toast is
		// shown.
		try {
			this.registerReceiver(mReceiver, filter);
			// Set the on-click listener
			pairedListView.setOnItemClickListener(mDeviceClickListener);
			newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		} catch (Exception e) {
			Toast.makeText(BluetoothDeviceSelect.this, ctx.getString(R.string.io_error)+e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancels any discovery, then builds the list of bonded devices. Returns an empty list when
	 * there is no adapter or it is off. Each bonded device gives an entry of name, newline and
	 * address, the format the click listener parses. With no bonded devices it returns the single
	 * no-devices string.
	 */
	private List<String> getPairedData() {
		// Get the local Bluetooth adapter
		List<String> pairedList  = new ArrayList<String>();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			mBtAdapter.cancelDiscovery();
			// Get a set of currently paired devices
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
			ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
			// If there are paired devices, add each one to the ArrayAdapter
			if (pairedDevices.size() > 0) {
				findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices) {
					pairedList.add(device.getName() + "\n" + device.getAddress());
				}
			} else {
				String noDevices = ctx.getString(R.string.no_devices);
				pairedList.add(noDevices);
			}
		}
		return pairedList;

	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		// Does nothing when getPairedData found no adapter.
		if (mBtAdapter == null)
			return;
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle(ctx.getString(R.string.scanning));
		// Turn on sub-title for new devices
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// Start discovering, retrying a few times if it fails
		int i = 0;
		// startDiscovery runs before the counter is checked, so it is tried up to six times with
		// five 100 ms sleeps between tries. This blocks the UI thread for up to about half a
		// second.
		while (!mBtAdapter.startDiscovery() && i < 5) {
			i++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
			progress.setVisibility(View.VISIBLE);
			try {
				if (mBtAdapter.isDiscovering()) {
		            mBtAdapter.cancelDiscovery();
		        }
				String info = ((TextView) v).getText().toString();
				// An address is 17 characters: six hex pairs and five colons. So the last 17
				// characters are the address, and everything before them, trailing newline
				// included, becomes the name. Example: "Printer\n00:11:22:33:44:55" gives the name
				// "Printer\n". For discovered entries the name also keeps the distance text.
				// Entries shorter than 17 characters throw here and are caught below. Longer ones
				// without a colon, such as the no-devices text, get the error dialog.
				btPrinterName = info.substring(0,(info.length()-17));
				toothAddress = info.substring(info.length() - 17);
				if (!toothAddress.contains(":")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setMessage(ctx.getString(R.string.io_error))
							.setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												}
											});
					AlertDialog alert = builder.create();
					alert.show();
					progress.setVisibility(View.GONE);
					return;
				}

				// Opening the port may block, so it runs off the UI thread. A return value of 0 is
				// treated as success.
				thread = new Thread(new Runnable () {
					@Override
					public void run() {
						try {
							int error = Print.PortOpen(ctx,"Bluetooth," + toothAddress);
							if (error == 0) {
								PosPreferences.Pref.setString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_NAME, btPrinterName);
								PosPreferences.Pref.setString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS, toothAddress);
								message = new Message();
								message.what = error;
								handler.sendMessage(message);
								// The port is opened only to test it, and is closed right after
								// the result is posted.
								Print.PortClose();
							} else {
								// Dialogs must be created and shown on the UI thread, not on this
								// worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setVisibility(View.GONE);
										AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
										builder.setMessage(ctx.getString(R.string.no_devices))
												.setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
										AlertDialog alert = builder.create();
										alert.show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress.setVisibility(View.GONE);
									Toast.makeText(BluetoothDeviceSelect.this, ctx.getString(R.string.io_error), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The BroadcastReceiver that listens for discovered devices and
	 * changes the title when discovery is finished
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Add the name and address to an array adapter to show in a ListView
				if (device.getBondState()==BluetoothDevice.BOND_NONE
						&& device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
						&& !strAddressList.contains(device.getAddress())){
					// rough distance estimate from the RSSI
					int RSSI = (Math.abs(Integer.valueOf(String.valueOf(intent.getExtras().get("android.bluetooth.device.extra.RSSI")))) - 59);
					// Example: an RSSI of -79 gives 79 - 59 = 20, an exponent of 1.0 and a
					// distance of 10.0. An RSSI of -59 gives 1.0.
					double exponent = (double) RSSI / (10 * 2);
		            float distance = (float) Math.pow(10, (float) exponent);
					// The address is recorded before the entry is added, so later ACTION_FOUND
					// broadcasts for the same device are skipped.
					strAddressList = strAddressList + (device.getAddress() + ",");
					mNewDevicesArrayAdapter.add(device.getName() + "  " + distance + "\u00c3\u00D7" + "\n" + device.getAddress());
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond state changes are only logged; nothing else reacts to them.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					Log.d("BlueToothTestActivity", "BOND_BONDING");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.d("BlueToothTestActivity", "BOND_BONDED");
					break;
				case BluetoothDevice.BOND_NONE:
					Log.d("BlueToothTestActivity", "BOND_NONE");
				default:
					break;
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// When discovery is finished, change the Activity title
				setProgressBarIndeterminateVisibility(false);
				setTitle(ctx.getString(R.string.select_device));
				mNewDevicesArrayAdapter.getCount();
			}
			// This test is separate from the chain above, so it runs on every broadcast. On a
			// pairing request the public createBond method is called through reflection and its
			// Boolean result is printed; failures are only logged.
			if (intent.getAction().equals(
					"android.bluetooth.device.action.PAIRING_REQUEST")) {
				// pair the device
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Boolean returnValue;
				try {
					returnValue = (Boolean) device.getClass()
							.getMethod("createBond").invoke(device);
					System.out.println("123" + returnValue);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Returns true at once if the adapter is already on. Otherwise it requests enable, waits a
	 * fixed 500 ms on the calling thread and checks once, so a slower start returns false. No
	 * adapter also returns false. onCreate does not use the result; if the adapter is still
	 * starting, getPairedData finds it off and lists nothing.
	 */
	private boolean enableBluetooth() {
		BluetoothAdapter atapter = BluetoothAdapter.getDefaultAdapter();
		if (atapter != null) {
			if (atapter.isEnabled()) {
				return true;
			}
			atapter.enable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (atapter.isEnabled()) {
				Log.d("PocketConfigs", "BTO_EnableBluetooth --> Open OK");
			} else {
				return false;
			}
		}

		else {
			Log.d("PocketConfigs", "PocketConfigs --> EnableBluetooth " + "Bluetooth Adapter is null.");
			return false;
		}
		return true;
	}
	
	/**
	 * Static, so callers can use it without an instance. Returns false when no adapter exists or
	 * it is off.
	 */
	public static boolean isBluetoothEnabled () {
		BluetoothAdapter atapter = BluetoothAdapter.getDefaultAdapter();
		if ((atapter == null) || (!atapter.isEnabled())) {
			return false;
		}
		return true;
	}

}
