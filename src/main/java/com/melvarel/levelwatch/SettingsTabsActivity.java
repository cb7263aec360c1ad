/*
 * Shows a two-tab settings screen and, while it is visible, runs a Bluetooth LE scan that decodes
 * sensor packets. onResume checks Bluetooth and starts the scan. Each scan record is hex-encoded
 * on the UI thread, matched against a fixed marker, and split into an address and a reading. These
 * are passed to Globalni and appended to seznamAdres. FindNearbySensors waits 15 seconds, then
 * pokaziNajdeneAdrese lists the distinct addresses so one can be put into editText1, and the tank
 * buttons copy the last reading into a min or max field when its address matches that tank's saved
 * address.
 */
package com.melvarel.levelwatch;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.xerces.impl.dv.util.HexBin;

import com.melvarel.levelwatch.adapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsTabsActivity extends FragmentActivity implements    
	    ActionBar.TabListener {
	
	/**
	 * Private preferences file the tank buttons read their tank1_address, tank2_address and
	 * tank3_address keys from.
	 */
	public static final String PREFS_NAME = "UporabniskeNastavitve";
	private static final String TAG = SettingsTabsActivity.class.getSimpleName();
	
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	/**
	 * Filled in onCreate. One action bar tab is added per entry in this order, and a tab's
	 * position is used directly as the pager page index.
	 */
	private String[] tabs = new String[2];
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startScan until stopScan. onStop stops the scan only when it is set, so stopLeScan
	 * is not called for a scan that never started.
	 */
	private boolean mScanning;
	private static final int REQUEST_ENABLE_BT = 123456;
	/**
	 * Last decoded reading, 11 bits wide, so 0 to 2047.
	 */
	private int meritev_int;
	/**
	 * Hex text of the most recent scan record, written and read on the UI thread.
	 */
	private String podatki;
	boolean zavrnemBT = false;
	private short tank1_address;
	private short tank2_address;
	private short tank3_address;
	/**
	 * Counts every marker-carrying packet since the activity was created. Nothing here resets it.
	 */
	int DataCount = 0;
	String izbrana_adresa;
	/**
	 * Every decoded address in arrival order, duplicates included. It is cleared at the start of
	 * each search.
	 */
	List<Integer> seznamAdres = new ArrayList<Integer>();
	private ProgressDialog dialog;
	private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tabs);
        
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
     // Adding Tabs
        tabs[0] = getResources().getString(R.string.general);
        tabs[1] = getResources().getString(R.string.tank1);
        for (String tab_name : tabs) {
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }
        // Keeps the tab in step when the user swipes. onTabSelected does the reverse, so page and
        // tab agree whichever one the user changes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// on tab selected
                viewPager.setCurrentItem(tab.getPosition());		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs only when a default adapter exists and is already switched on.
		if (isBluetoothAvailable(this)) {
			checkBLE();
			init();
			boolean ret = enableBLE();
			if (ret) {
				// Passing false makes startScan check the adapter through enableBLE once more
				// before it scans.
				startScan(false);
			}	
		}		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		zavrnemBT = false;
		// Scanning runs only while the activity is visible; onResume starts it again.
		if (mScanning) {
			stopScan();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A search still waiting must not show its dialogs on a closed window.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	public static boolean isBluetoothAvailable(final Context context) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			return false;
		} else {
			return true;
		}
	}
	
	private void init() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	/**
	 * With success true it scans at once. With false it goes through enableBLE, which starts the
	 * system enable request and skips the scan when the adapter is off or absent.
	 */
	private void startScan(boolean success) {
		if (mBluetoothAdapter == null) {
			init();
		}
		if (success) {
			mScanning = true;
			scanLeDevice(mScanning);
		} else {
			boolean ret = enableBLE();
			if (ret) {
				mScanning = true;
				scanLeDevice(mScanning);
			}
		}
	}
	
	private void stopScan() {
		mScanning = false;
		scanLeDevice(mScanning);
	}

	/**
	 * Start and stop use the same callback instance, so stopLeScan ends the scan that startLeScan
	 * began.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Moves the work onto the UI thread so podatki, seznamAdres and the counters are
			// touched only there, alongside the dialogs that read them.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Two hex characters per byte, so the character offsets in NewDataReceived are
					// twice the byte offsets.
					podatki = HexBin.encode(scanRecord);
					NewDataReceived();
				}
			});

		}
	};

	private static String getCtx() {
		Date dt = new Date();
		return dt + " thread:" + Thread.currentThread().getName();
	}
	
	private void checkBLE() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}
	
	/**
	 * Returns true only when the adapter exists and is on. Otherwise it launches the system
	 * request to turn Bluetooth on and returns false.
	 */
	private boolean enableBLE() {
		boolean ret = true;
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			ret = false;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		return ret;
	}
	
	/**
	 * Integer.toBinaryString drops leading zeros, so "000000FF" gives "11111111". The caller pads
	 * the result back to 32 digits.
	 */
	String hex2bin(String Hex){

		// parsed as long so that values with the top bit set do not overflow
		int i=(int) Long.parseLong(Hex,16);
		String Bin=Integer.toBinaryString(i);
		return Bin;
		}
	
	public boolean isInteger(String str) {
	    boolean isInteger = false;
	         
	    try {
	      Integer.parseInt(str);
	      return true;
	    } catch (NumberFormatException e) {
	    }
	    return isInteger;
	}
	
	private void NewDataReceived() {
		
		// The marker may appear anywhere in the hex text. Records without it are ignored and
		// change no state.
		if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE01") > -1) {
		
		// Characters 50 to 57 are bytes 25 to 28 of the record: four bytes, 32 bits.
		String surovi_podatki = podatki.substring(50, 58);
		
		String binn = hex2bin(surovi_podatki);
		// Left-pads to 32 digits so the bit positions used below are fixed whatever the leading
		// zeros.
		for (int i = binn.length(); i < 32; i++) {
			binn = "0" + binn;
		}
		
		// Example: "8A0C8000" is 10001010 00001100 10000000 00000000, so the first 8 bits give
		// address 138.
		short adresa = (short) Integer.parseInt(binn.substring(0, 8), 2);
		seznamAdres.add(Integer.parseInt(binn.substring(0, 8), 2));
		// Bit 8 is skipped and bits 9 to 19 form the reading. In the example they are 00011001000,
		// so meritev_int is 200.
		meritev_int = Integer.parseInt(binn.substring(9, 20), 2);
		
		DataCount++;

		Globalni globalne = (Globalni) getApplicationContext();
		// Hands over the latest address, reading and packet count. The tank buttons later compare
		// against this address and copy this reading.
		globalne.setGlobal(adresa, meritev_int, DataCount);
		} 

	}
	
	/**
	 * Does not start a scan itself. It collects whatever the scan running since onResume delivers
	 * over 15 seconds, then lists it. The Handler is built on the UI thread, so the delayed code
	 * runs there; onDestroy cancels it.
	 */
	public void FindNearbySensors(View view) {
		// Cleared so the list holds only addresses heard during this search.
		seznamAdres.clear();
		
		dialog = ProgressDialog.show(this, getResources().getString(R.string.scanning), getResources().getString(R.string.please_wait), true);
		handler.postDelayed(new Runnable() {
		    public void run() {
		        dialog.dismiss();
		        pokaziNajdeneAdrese();
		    }
		}, 15000);
	}
	
	public void pokaziNajdeneAdrese() {
		
		// Drops repeats before sorting, so addresses received as 5, 3, 5 are listed as 3 then 5.
		Set<Integer> unikatneAdrese = new HashSet<Integer>(seznamAdres);
		List<Integer> adrese = new ArrayList<Integer>(unikatneAdrese);
		final List<String> uporabne_adrese = new ArrayList<String>();
		
		Collections.sort(adrese);
		
		for (int i : adrese) {
			// Each label is the cap_sensor text followed by the number. The OK handler reads the
			// number back from after ": " in the label.
			uporabne_adrese.add(getResources().getString(R.string.cap_sensor) + i);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.nearby_sensors));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {           
		    public void onClick(DialogInterface dialog, int which) {
		    	EditText adresa_in = (EditText) findViewById(R.id.editText1);
		    	int adresa = -1;
		    	
		    	try {
		    		// Takes the number after ": " in the chosen label. If the text is null or has
		    		// no number, the parse fails, adresa stays -1 and the field is set to "0".
		    		adresa = Integer.parseInt(izbrana_adresa.substring(izbrana_adresa.indexOf(": ") + 2));
		    	} catch (Exception ex) { 
		    	}
		    	
		    	if (adresa < 0) {
		    		adresa_in.setText("0");
		    	} else {
		    		adresa_in.setText(izbrana_adresa.substring(izbrana_adresa.indexOf(": ") + 2));
		    	}
		    }
		});
		
		// Item 0 is pre-checked without a click event, so it is stored here as the default choice.
		// On an empty list get(0) throws and the choice is cleared, so OK sets "0".
		try {
		izbrana_adresa = uporabne_adrese.get(0);
		} catch (Exception ex) {
			izbrana_adresa = null;
		}
		builder.setSingleChoiceItems(uporabne_adrese.toArray(new String[uporabne_adrese.size()]), 0,
	            new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item) {
						izbrana_adresa = uporabne_adrese.get(item);						
					}
		    	});
		AlertDialog alert = builder.create();
		// With no sensors the dialog still opens, with a message instead of items.
		if (uporabne_adrese.size() < 1) {
			alert.setMessage(getResources().getString(R.string.no_sensor_found));
		}
		alert.show();
	}
	
	
	/**
	 * Reads tank 1's saved address, defaulting to 0 when none is stored. If it equals the address
	 * of the most recent packet, that packet's reading goes into the minimum field. Either way,
	 * focus leaves editText1 and the soft keyboard is hidden.
	 */
	public void tank1_SetMin(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank1_address = (short) settings.getInt("tank1_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        // Uses only the reading from the latest packet, however old it is. If another sensor spoke
        // last, the field is left unchanged.
        if (tank1_address == globalne.getGlobalAdresa()) {
        	EditText minimum = (EditText) findViewById(R.id.tank1_min_level);
			minimum.setText(String.valueOf(globalne.getGlobalMeritev()));
        } 
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	/**
	 * Same steps as tank1_SetMin, but writes into tank 1's maximum field.
	 */
	public void tank1_SetMax(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank1_address = (short) settings.getInt("tank1_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        if (tank1_address == globalne.getGlobalAdresa()) {
        	EditText maximum = (EditText) findViewById(R.id.tank1_max_level);
			maximum.setText(String.valueOf(globalne.getGlobalMeritev()));
        } 
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	/**
	 * Same steps for tank 2, using the tank2_address key and tank 2's minimum field.
	 */
	public void tank2_SetMin(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank2_address = (short) settings.getInt("tank2_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        if (tank2_address == globalne.getGlobalAdresa()) {
        	EditText minimum = (EditText) findViewById(R.id.tank2_min_level);
			minimum.setText(String.valueOf(globalne.getGlobalMeritev()));
        } 
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	/**
	 * Same steps for tank 2's maximum field.
	 */
	public void tank2_SetMax(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank2_address = (short) settings.getInt("tank2_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        if (tank2_address == globalne.getGlobalAdresa()) {
        	EditText maximum = (EditText) findViewById(R.id.tank2_max_level);
			maximum.setText(String.valueOf(globalne.getGlobalMeritev()));
        }
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	/**
	 * Same steps for tank 3, using the tank3_address key and tank 3's minimum field.
	 */
	public void tank3_SetMin(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank3_address = (short) settings.getInt("tank3_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        if (tank3_address == globalne.getGlobalAdresa()) {
        	EditText minimum = (EditText) findViewById(R.id.tank3_min_level);
			minimum.setText(String.valueOf(globalne.getGlobalMeritev()));
        } 
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	/**
	 * Same steps for tank 3's maximum field.
	 */
	public void tank3_SetMax(View view) {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    tank3_address = (short) settings.getInt("tank3_address", 0);
	    
	    Globalni globalne = (Globalni) getApplicationContext();
        
        if (tank3_address == globalne.getGlobalAdresa()) {
        	EditText maximum = (EditText) findViewById(R.id.tank3_max_level);
			maximum.setText(String.valueOf(globalne.getGlobalMeritev()));
        }
        EditText adresa_in = (EditText) findViewById(R.id.editText1);
		adresa_in.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(adresa_in.getWindowToken(), 0);
	}
	
	
}
