/*
 * Watches Bluetooth LE advertisements from tank level sensors and shows the first configured
 * tank's level, volume, percentage, daily and weekly change, alarm and battery state. onResume
 * chooses a layout from how many tank addresses are set, restores the last readings from the
 * ZADNJE_MERITVE preferences, starts LE scanning and a self-reposting 5-second redraw; onPause
 * saves the readings back and stops the redraw. The scan callback moves to the UI thread, stores
 * the record as hex in podatki and calls NewDataReceived, which decodes a 32-bit payload into the
 * tank1_ fields and raises podatek_prejet. PrikaziPodatke, run by the redraw, turns those fields
 * into corrected reading, volume, alarm and picture through IzracunPraveMeritve, IzracunPolnosti,
 * PreveriAlarm and AnimirajGrafiko, which read settings from the PREFS preferences on every call.
 */
package com.melvarel.levelwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.xerces.impl.dv.util.HexBin;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {
    /**
     * Location prompt built in onResume; kept in a field so the next onResume can dismiss the old
     * dialog before showing a new one. It stays null until the first prompt, which the try/catch
     * around dismiss absorbs.
     */
    AlertDialog alertDialog;
    private static final String TAG = MainActivity.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code handed to startActivityForResult when enableBLE asks the system to switch
     * Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 123456;
    /**
     * Start/stop flag set right before each scanLeDevice call and passed to it.
     */
    private boolean mScanning;
    /**
     * Created anew in every onResume; vsakih5sekund reposts itself on it and StopRepeatingTask
     * removes it from it, so onPause relies on onResume having set this first.
     */
    private Handler mHandler;
    /**
     * Set in onResume once the system enable request has been opened, so a resume caused by
     * returning from that dialog does not ask again; onStop clears it so the next visit may ask.
     */
    boolean zavrnemBT = false;
    boolean BLEprej=false;
    /**
     * Name of the preferences holding the user's settings: tank addresses, names, types, min and
     * max levels, capacity, volume unit, alarm limits and the BLE auto flags.
     */
    public static final String PREFS = "UporabniskeNastavitve";
    /**
     * Name of the preferences that carry the last decoded readings from onPause to the next
     * onResume.
     */
    public static final String ZADNJE_MERITVE = "ZadnjaMeritev";
    /**
     * Read from settings in onResume and onDestroy: BLEautoON switches the adapter on without
     * asking, and only when both are set does onDestroy switch it off again.
     */
    boolean BLEautoON = false;
    boolean BLEautoOFF = false;
    /**
     * True only for the draw at the end of onResume, where AnimirajGrafiko uses a 1 ms fade;
     * vsakih5sekund clears it so later picture changes fade over 4000 ms.
     */
    boolean prvic;

    /**
     * Number of tanks whose configured address is above 0, counted in onResume to pick the layout
     * for 0 to 3 tanks.
     */
    private short stevec_cistern;
    /**
     * Hex text of the latest scan record, written and then read by NewDataReceived inside the same
     * UI-thread runnable.
     */
    private String podatki;

    /**
     * Shape-corrected reading from IzracunPraveMeritve, the value fed to IzracunPolnosti and
     * PreveriAlarm.
     */
    short tank1_num_mea_real = 0;
    /**
     * Raised by NewDataReceived when a packet for tank 1 arrives; PrikaziPodatke lowers it and
     * flashes the signal icons once per raise.
     */
    boolean podatek_prejet = false;

    /**
     * tank1_ID_za_prikaz is the drawable id currently shown and tank1_nov_ID_za_prikaz the one
     * just chosen; volumes are in the capacity's units, daily and weekly being the change since
     * the history readings.
     */
    int tank1_ID_za_prikaz, tank1_nov_ID_za_prikaz, tank1_polnost_litri, tank1_daily_volume, tank1_weekly_volume;
    int tank1_polnost_procenti, tank1_star_tip, tank1_nov_tip;
    /**
     * tank1_stara_adresa is the configured address as last seen, compared in onResume to spot a
     * new sensor; the _numeric pair holds raw history readings, where 0 means none has arrived.
     */
    short tank1_stara_adresa,tank1_daily_numeric, tank1_weekly_numeric;
    short tank1_address, tank1_num_mea, tank1_nova_adresa;
    /**
     * 0 means no alarm, 1 low and 2 high, as set by PreveriAlarm and mapped to the bell icons in
     * PrikaziPodatke.
     */
    byte tank1_alarm;
    /**
     * Receipt time as day.month.year hours:minutes:seconds, with only the time parts padded to two
     * digits; empty until a packet arrives.
     */
    String tank1_last_update;
    boolean tank1_low_batt;

    /**
     * Shows the one-tank layout and remembers the configured address and tank type, which onResume
     * later compares with the current settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        tank1_stara_adresa = (short) USRnast.getInt("tank1_address", 0);
        // The int is narrowed to byte and widened back, so values outside -128..127 wrap.
        tank1_star_tip = (byte) USRnast.getInt("tank1_type", 0);
    }


    /**
     * Rebuilds the screen from settings on every return to the foreground: location prompt,
     * layout, Bluetooth and scanning, restored readings, a reset on a new sensor address, then a
     * first draw.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // From Android 6.0 on, LE scans find nothing while location is off, so the prompt
        // appears when no location provider is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (locationProviders == null || locationProviders.equals("")) {
                try {
                    // Removes a prompt left from an earlier resume; on the first resume the field
                    // is null and the exception is swallowed.
                    alertDialog.dismiss();
                } catch (Exception e){}

                alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.enable_location));
                alertDialog.setMessage(getResources().getString(R.string.android6_location));
                // The positive button opens the system location settings; returning from there
                // runs onResume again, which checks the providers anew.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.enable_location), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                alertDialog.show();
            }
        }

        // Addresses of all three tanks are read here just to count configured tanks; the drawing
        // below handles tank 1.
        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        short ad1=(short)USRnast.getInt("tank1_address", 0);
        short ad2=(short)USRnast.getInt("tank2_address", 0);
        short ad3=(short)USRnast.getInt("tank3_address", 0);

        // Reset before counting because settings can change while the activity is paused.
        stevec_cistern=0;
        if(ad1>0){stevec_cistern++;}
        if(ad2>0){stevec_cistern++;}
        if(ad3>0){stevec_cistern++;}
        // setContentView replaces the view tree, so every findViewById below and in PrikaziPodatke
        // looks in the layout chosen here; a count outside 1 to 3 gets the no-sensor layout.
        switch(stevec_cistern)
        {
            case 0: setContentView(R.layout.activity_no_sensor);
                break;
            case 1: setContentView(R.layout.activity_main1);
                break;
            case 2: setContentView(R.layout.activity_main2);
                break;
            case 3: setContentView(R.layout.activity_main3);
                break;
            default: setContentView(R.layout.activity_no_sensor);
                break;
        }

        // StartRepeatingTask must come after the handler exists, since the runnable posts to
        // mHandler. Its first run happens right here, before the stored readings below are loaded,
        // and the PrikaziPodatke at the end of this method redraws with them.
        mHandler = new Handler();
        StartRepeatingTask();
        BLEautoON = USRnast.getBoolean("BLEauto_ON", false);

        // With auto-on unset, Bluetooth is asked for through the system dialog; with it set, the
        // adapter is switched on directly in the else branch.
        if(!BLEautoON) {
            // Bluetooth is already on: check LE support, fetch the adapter and scan; enableBLE
            // returns true here because the adapter is enabled.
            if (isBluetoothAvailable(this)) {
                checkBLE();
                init();
                boolean ret = enableBLE();
                if (ret) {
                    startScan(false);
                }
            }

            // Bluetooth is off and no request was made since the activity was created or last
            // stopped: enableBLE opens the system request and returns false, so no scan starts
            // now.
            if (!zavrnemBT) {
                if (!isBluetoothAvailable(this)) {
                    checkBLE();
                    init();
                    boolean ret = enableBLE();
                    if (ret) {
                        startScan(false);
                        zavrnemBT = false;
                    }
                    // zavrnemBT ends true here whichever way the branch went, which keeps the
                    // request from repeating until onStop.
                    zavrnemBT = true;
                }
            }
        }
        else{
            // Auto-on path: the adapter is fetched and enabled without user interaction.
            init();
            mBluetoothAdapter.enable();
            // enable() works asynchronously, so the adapter can still report off here; in that
            // case the activity starts itself again with FLAG_ACTIVITY_SINGLE_TOP, which reuses
            // this instance when it is on top of the task.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
            }
            // Scanning starts whether or not the adapter has finished switching on.
            mScanning = true;
            scanLeDevice(mScanning);
        }

        // Loads the readings saved by onPause under the same keys. Each int passes through a short
        // or byte cast, so stored values outside that range wrap.
        SharedPreferences LASTmeas = getSharedPreferences(ZADNJE_MERITVE, Context.MODE_PRIVATE);
        tank1_low_batt = LASTmeas.getBoolean("tank1_low_batt", false);
        tank1_address = (short) LASTmeas.getInt("tank1_address", 0);
        tank1_num_mea = (short) LASTmeas.getInt("tank1_num_mea", 0);
        tank1_daily_numeric = (short) LASTmeas.getInt("tank1_daily_numeric", 0);
        tank1_weekly_numeric = (short) LASTmeas.getInt("tank1_weekly_numeric", 0);
        tank1_polnost_litri = (short) LASTmeas.getInt("tank1_polnost_litri", 0);
        tank1_daily_volume = (short) LASTmeas.getInt("tank1_daily_volume", 0);
        tank1_weekly_volume = (short) LASTmeas.getInt("tank1_weekly_volume", 0);
        tank1_polnost_procenti = (short) LASTmeas.getInt("tank1_polnost_procenti", 0);
        tank1_alarm = (byte) LASTmeas.getInt("tank1_alarm", 0);
        tank1_last_update = LASTmeas.getString("tank1_last_update", "");
        tank1_ID_za_prikaz = LASTmeas.getInt("tank1_ID_za_prikaz", 0);
        // This replaces the tank type taken from settings in onCreate with the one saved at the
        // last pause, so AnimirajGrafiko compares the current setting with the type the last
        // picture was drawn for.
        tank1_star_tip = LASTmeas.getInt("tank1_star_tip", 0);


        // A different, nonzero address in settings means a new sensor, so the restored readings
        // belong to another one and are cleared together with their icons. Example: last seen 12,
        // settings now 15, readings reset; settings now 0, no reset.
        tank1_nova_adresa=(short)USRnast.getInt("tank1_address", 0);
        if(tank1_nova_adresa!=tank1_stara_adresa && tank1_nova_adresa>0){
            tank1_low_batt = false;
            tank1_address = 0;
            tank1_num_mea = 0;
            tank1_num_mea_real = 0;
            tank1_daily_numeric = 0;
            tank1_weekly_numeric = 0;
            tank1_polnost_litri = 0;
            tank1_daily_volume = 0;
            tank1_weekly_volume = 0;
            tank1_polnost_procenti = 0;
            tank1_alarm = 0;
            tank1_last_update = "";
            ImageView alarm = (ImageView) findViewById(R.id.main1_tank1_zvonec);
            alarm.setVisibility(View.INVISIBLE);
            ImageView lowbatt_icon = (ImageView) findViewById(R.id.main1_tank1_lowbatt);
            lowbatt_icon.setVisibility(View.INVISIBLE);
        }
        // Remembered for the comparison at the next onResume.
        tank1_stara_adresa=tank1_nova_adresa;

        // The first draw after resuming swaps the tank picture with a 1 ms fade instead of the
        // 4-second one.
        prvic=true;
        PrikaziPodatke();

    }


    /**
     * Saves the in-memory readings under the keys onResume reads, then stops the redraw loop.
     */
    @Override
    protected void onPause() {

        SharedPreferences LASTmeas = getSharedPreferences(ZADNJE_MERITVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor LASTmeas_edit = LASTmeas.edit();
        LASTmeas_edit.putBoolean("tank1_low_batt", tank1_low_batt);
        LASTmeas_edit.putInt("tank1_address", tank1_address);
        LASTmeas_edit.putInt("tank1_num_mea", tank1_num_mea);
        LASTmeas_edit.putInt("tank1_daily_numeric", tank1_daily_numeric);
        LASTmeas_edit.putInt("tank1_weekly_numeric", tank1_weekly_numeric);
        LASTmeas_edit.putInt("tank1_polnost_litri", tank1_polnost_litri);
        LASTmeas_edit.putInt("tank1_daily_volume", tank1_daily_volume);
        LASTmeas_edit.putInt("tank1_weekly_volume", tank1_weekly_volume);
        LASTmeas_edit.putInt("tank1_polnost_procenti", tank1_polnost_procenti);
        LASTmeas_edit.putInt("tank1_alarm", tank1_alarm);
        LASTmeas_edit.putString("tank1_last_update", tank1_last_update);
        LASTmeas_edit.putInt("tank1_ID_za_prikaz", tank1_ID_za_prikaz);
        LASTmeas_edit.putInt("tank1_star_tip", tank1_star_tip);
        // commit() writes synchronously and returns once the values are stored.
        LASTmeas_edit.commit();

        // Removes the pending vsakih5sekund post so the 5-second loop does not run while paused;
        // onResume starts a new one.
        StopRepeatingTask();

        super.onPause();
    }


    /**
     * Clears the ask-once flag and stops the LE scan while the activity is not visible; onResume
     * starts scanning again when it returns.
     */
    @Override
    protected void onStop() {
        zavrnemBT = false;

        stopScan();
        super.onStop();
    }


    /**
     * Switches Bluetooth off on destroy only when both auto-on and auto-off are set in settings.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BLEautoON = USRnast.getBoolean("BLEauto_ON", false);
        BLEautoOFF = USRnast.getBoolean("BLEauto_OFF", false);
        if(BLEautoON && BLEautoOFF){
            mBluetoothAdapter.disable();
        }

        super.onDestroy();
    }


    /**
     * Items come from R.menu.main and are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Settings, shop page, help and about are handled here and report true; other ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.settings:
                OdpriNastavitve(null);
                break;
            case R.id.buy:
                OdpriSpletnoStran(null);
                break;
            case R.id.help:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.about:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * Opens the settings screen; the menu path calls it with a null View.
     */
    public void OdpriNastavitve(View v) {
        Intent intent = new Intent(this, SettingsTabsActivity.class);
        startActivity(intent);
    }


    /**
     * Opens the shop page in a browser through an ACTION_VIEW intent.
     */
    public void OdpriSpletnoStran(View v)
    {
        Uri uri = Uri.parse("http://www.vendor-shop.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * True only when the device has a default adapter and it is switched on.
     */
    public static boolean isBluetoothAvailable(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }


    /**
     * Fills mBluetoothAdapter from the system BluetoothManager; the scan and enable methods need
     * it set first.
     */
    private void init() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


    }


    /**
     * With success true the adapter is taken to be on and scanning starts at once; otherwise
     * enableBLE decides, starting the scan only if Bluetooth is already on and opening the system
     * request if not.
     */
    private void startScan(boolean success) {
        if (mBluetoothAdapter == null) {init();}

        if (success) {
            mScanning = true;
            scanLeDevice(mScanning);
            return;
        }else{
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
     * Work is posted to the UI thread so podatki and the tank1_ fields are touched only there, the
     * same thread that runs PrikaziPodatke.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // HexBin.encode writes two hex characters per byte, so byte n of the record
                    // starts at character 2n; NewDataReceived relies on these positions.
                    podatki = HexBin.encode(scanRecord);


                    NewDataReceived();

                }
            });
        }
    };


    /**
     * Uses the older startLeScan/stopLeScan API with one shared callback; stopping needs the same
     * callback object that started the scan.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    /**
     * Returns the current Date's text followed by the calling thread's name.
     */
    private static String getCtx() {
        Date dt = new Date();
        return dt + " thread:" + Thread.currentThread().getName();
    }


    /**
     * Shows a toast and finishes the activity when the device lacks the Bluetooth LE feature.
     */
    private void checkBLE() {


        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Returns true when the adapter exists and is on. Otherwise it opens the system enable request
     * with REQUEST_ENABLE_BT and returns false, so callers skip scanning for now.
     */
    private boolean enableBLE() {
        boolean ret = true;
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            ret = false;
        }


        return ret;
    }






    /**
     * Turns a hex string into its binary digits without leading zeros, e.g. "0A" gives "1010";
     * NewDataReceived pads the result back to 32 bits.
     */
    String hex2bin(String Hex) {
        // parsed as long so that 32-bit values with the top bit set do not overflow
        long i = Long.parseLong(Hex, 16);
        String Bin = Long.toBinaryString(i);
        return Bin;
    }

    /**
     * Runs the redraw once on the calling thread; that run posts the next one to mHandler, which
     * must already exist.
     */
    void StartRepeatingTask()
    {
        vsakih5sekund.run();
    }


    /**
     * Drops the pending redraw post from mHandler, ending the loop.
     */
    void StopRepeatingTask()
    {
        mHandler.removeCallbacks(vsakih5sekund);
    }


    /**
     * Decodes a scan record into tank 1's fields when it carries the expected marker and its
     * address byte equals tank 1's configured address; other records change nothing.
     */
    private void NewDataReceived() {


        // Only records whose hex text contains this fixed 32-character marker are decoded.
        if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE01") > -1) {
            SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            short ad1 = (short) USRnast.getInt("tank1_address", 0);


            // 32-bit payload: address (8), low battery (1), measurement (11), history type (1), history value (11)
            String surovi_podatki=podatki.substring(50, 58);
            // Characters 50 to 57 are bytes 25 to 28 of the record, giving 8 hex digits, so the
            // record must be at least 29 bytes long. Example: "0C2582BC" parses to 28 binary
            // digits because its leading zero nibble is dropped.
            String binn = hex2bin(surovi_podatki);
            // Left-pads to 32 digits so the fixed bit positions below line up.
            for (int i = binn.length(); i < 32; i++) {
                binn="0"+binn;
            }

            // Continuing "0C2582BC": bits 0-7 give address 12, bit 8 gives 0 (battery fine), bits
            // 9-19 give reading 600, bit 20 gives 0 (daily) and bits 21-31 give history 700. The
            // address can range from 0 to 255.
            short adresa = (short)Integer.parseInt(binn.substring(0, 8),2);
            // Only packets whose address equals tank 1's setting are applied.
            if(adresa==ad1){
                podatek_prejet=true;
                if(Integer.parseInt(binn.substring(8, 9),2)>0){
                    tank1_low_batt = true;
                }
                else{
                    tank1_low_batt = false;
                }
                tank1_address = adresa;
                // Raw level reading, 0 to 2047 from its 11 bits.
                tank1_num_mea =(short)Integer.parseInt(binn.substring(9, 20),2);
                boolean vrsta_zgodovine;
                if(Integer.parseInt(binn.substring(20, 21),2)>0){
                    vrsta_zgodovine = true;
                }
                else{
                    vrsta_zgodovine = false;
                }
                short zgodovina = (short)Integer.parseInt(binn.substring(21, 32),2);
                // Each packet carries one history value: bit 20 clear stores it as the daily
                // value, set as the weekly one, and the other keeps its previous value.
                if(vrsta_zgodovine==false){
                    tank1_daily_numeric=zgodovina;
                }
                else if(vrsta_zgodovine==true){
                    tank1_weekly_numeric=zgodovina;
                }

                // Receipt time in the device's local time zone via Calendar.getInstance().
                Calendar c = Calendar.getInstance();
                String ure=String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                String minute=String.valueOf(c.get(Calendar.MINUTE));
                String sekunde=String.valueOf(c.get(Calendar.SECOND));
                String dan=String.valueOf(c.get(Calendar.DATE));
                // Calendar.MONTH counts from 0, hence the +1.
                String mesec=String.valueOf((c.get(Calendar.MONTH)+1));
                String leto=String.valueOf(c.get(Calendar.YEAR));
                // Only hours, minutes and seconds are zero-padded; day and month stay unpadded.
                if(ure.length()<2){ure="0"+ure;};
                if(minute.length()<2){minute="0"+minute;};
                if(sekunde.length()<2){sekunde="0"+sekunde;};
                String ura=""+ure+":"+minute+":"+sekunde;
                String datum=""+dan+"."+mesec+"."+leto;
                tank1_last_update=""+datum+" "+ura;

                // Derived volume, percent and history changes are refreshed at once; the screen
                // shows them at the next PrikaziPodatke run, within about 5 seconds.
                tank1_num_mea_real = IzracunPraveMeritve((byte) 0, tank1_num_mea);
                IzracunPolnosti((byte) 0, tank1_num_mea_real);
            }
        }

    }

    /**
     * Draws tank 1 from the in-memory fields: flashes the signal icons if new data arrived, then,
     * when tank 1 has an address, recomputes corrected reading and volume, writes the texts, alarm
     * and battery icons and updates the picture.
     */
    void PrikaziPodatke() {
        if(podatek_prejet == true) {
            // Cleared first so each received packet causes one flash.
            podatek_prejet = false;


            // signal1 is shown now and the posted runnable switches back to signal0 after 250 ms.
            // Its own fields shadow the finals above and are looked up when it is created, in the
            // same layout.
            Handler handler1 = new Handler();
            final ImageView signal0=(ImageView) findViewById(R.id.signal0);
            final ImageView signal1=(ImageView) findViewById(R.id.signal1);
            handler1.postDelayed(new Runnable() {

                ImageView signal0=(ImageView) findViewById(R.id.signal0);
                ImageView signal1=(ImageView) findViewById(R.id.signal1);

                @Override
                public void run() {
                    try{
                        signal0.setVisibility(View.VISIBLE);
                        signal1.setVisibility(View.INVISIBLE);
                    }catch(Exception e){}
                }
            }, 250);
            // The try blocks absorb the exception when a layout lacks the signal views and
            // findViewById returned null.
            try{
                signal0.setVisibility(View.INVISIBLE);
                signal1.setVisibility(View.VISIBLE);
            }catch(Exception e){}
        }

        // Everything below is skipped when tank 1 has no address, leaving the layout's defaults.
        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        short ad1=(short)USRnast.getInt("tank1_address", 0);

        // Falls back to the my_tank1 string when no name is set.
        String tank1_name=USRnast.getString("tank1_name", getResources().getString(R.string.my_tank1));
        TextView main1_tank1_name=(TextView) findViewById(R.id.main1_tank1_name);
        if(ad1>0){

            // Recomputed on every draw because settings such as levels, type or capacity may have
            // changed since the packet arrived.
            tank1_num_mea_real = IzracunPraveMeritve((byte) 0, tank1_num_mea);
            IzracunPolnosti((byte) 0, tank1_num_mea_real);

            main1_tank1_name.setText(tank1_name);
            TextView polnost_proc_izpis=(TextView) findViewById(R.id.main1_tank1_procent_level);
            TextView polnost_izpis=(TextView) findViewById(R.id.main1_tank1_volume_level);
            TextView last_update_izpis=(TextView) findViewById(R.id.main1_tank1_last_update);
            TextView daily_izpis=(TextView) findViewById(R.id.main1_tank1_daily);
            TextView weekly_izpis=(TextView) findViewById(R.id.main1_tank1_weekly);

            polnost_proc_izpis.setText(String.valueOf(tank1_polnost_procenti)+" %");
            last_update_izpis.setText(tank1_last_update);

            String enota;

            // The unit only chooses the suffix; the numbers are shown as computed from the
            // capacity setting, and an unknown unit shows " l".
            short tank1_volume_unit = (short)USRnast.getInt("tank1_volume_unit", 0);

            switch (tank1_volume_unit){
                case 0:enota=" l";break;
                case 1:enota=" hl";break;
                case 2:enota=" m3";break;
                default:enota=" l";break;
            }
            polnost_izpis.setText(""+String.valueOf(tank1_polnost_litri)+enota);
            daily_izpis.setText(""+String.valueOf(tank1_daily_volume)+enota);
            weekly_izpis.setText(""+String.valueOf(tank1_weekly_volume)+enota);

            // A history value of 0 means none has been received, shown as -/-.
            if(tank1_daily_numeric==0){
                daily_izpis.setText("-/-");
            }
            if(tank1_weekly_numeric==0){
                weekly_izpis.setText("-/-");
            }
            // A raw reading below 50 hides volume and percent; PreveriAlarm separately clears the
            // alarm for corrected readings below 50.
            if(tank1_num_mea < 50) {
                polnost_izpis.setText("-/-");
                polnost_proc_izpis.setText("-/-");
            }

            // PreveriAlarm sets tank1_alarm from the corrected reading before the switch below
            // reads it.
            PreveriAlarm((byte) 0, tank1_num_mea_real);
            ImageView alarm=(ImageView) findViewById(R.id.main1_tank1_zvonec);
            switch (tank1_alarm) {
                case 0: alarm.setVisibility(View.INVISIBLE); break;
                case 1: alarm.setVisibility(View.VISIBLE); alarm.setImageResource(R.drawable.zvonec_dol); break;
                case 2: alarm.setVisibility(View.VISIBLE);alarm.setImageResource(R.drawable.zvonec_gor); break;
                default: alarm.setVisibility(View.INVISIBLE); break;
            }
            // The battery icon follows bit 8 of the last packet, or the value restored in
            // onResume.
            ImageView lowbatt_icon = (ImageView) findViewById(R.id.main1_tank1_lowbatt);
            if(tank1_low_batt==true){
                lowbatt_icon.setVisibility(View.VISIBLE);
            }
            else{
                lowbatt_icon.setVisibility(View.INVISIBLE);
            }

            // prvic decides the fade length: 1 ms for the draw in onResume, 4000 ms for draws from
            // the loop.
            AnimirajGrafiko((byte) 0, prvic);

        }

    }


    /**
     * Shows the tank picture for the current fill. grafika1 gets the new picture at once; when the
     * picture changed but the tank type did not, grafika2 keeps the old picture and fades from
     * opaque to transparent over it, then both show the new one. A type change swaps both at once
     * without fading.
     */
    void AnimirajGrafiko (byte cifra_tanka, boolean prvic){
        if(cifra_tanka==0){
            SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The type is read twice from settings; tank1_nov_tip is the copy compared with
            // tank1_star_tip.
            byte tank1_type = (byte) USRnast.getInt("tank1_type", 0);
            ImageView slika1 = (ImageView) findViewById(R.id.main1_tank1_grafika1);
            // IzracunPolnosti keeps the percentage between 0 and 100, within byte range.
            tank1_nov_ID_za_prikaz = getIDzaPrikaz(tank1_type, (byte) tank1_polnost_procenti);
            slika1.setImageResource(tank1_nov_ID_za_prikaz);
            tank1_nov_tip = (byte) USRnast.getInt("tank1_type", 0);

            if(tank1_nov_ID_za_prikaz!=tank1_ID_za_prikaz && tank1_nov_tip==tank1_star_tip){
                ImageView slika2 = (ImageView) findViewById(R.id.main1_tank1_grafika2);
                slika2.setImageResource(tank1_ID_za_prikaz);

                Animation anim = new AlphaAnimation(1.00f, 0.00f);
                // With prvic the old picture vanishes in 1 ms, so resuming shows the current fill
                // at once; later changes fade over 4 seconds.
                if(prvic==true) {
                    anim.setDuration(1);
                }
                else{
                    anim.setDuration(4000);
                }
                // setAnimation attaches the fade to grafika2; the listener below settles both
                // views on the new picture when it ends.
                slika2.setAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Fresh lookups take the views of the current layout, and both get
                        // tank1_nov_ID_za_prikaz as it is when the fade ends.
                        ImageView slika1 = (ImageView) findViewById(R.id.main1_tank1_grafika1);
                        ImageView slika2 = (ImageView) findViewById(R.id.main1_tank1_grafika2);
                        slika1.setImageResource(tank1_nov_ID_za_prikaz);
                        slika2.setImageResource(tank1_nov_ID_za_prikaz);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            else if(tank1_nov_tip!=tank1_star_tip){
                // After a type change the old picture shows a different shape, so both views
                // switch directly and the new type is remembered for the next comparison.
                ImageView slika2 = (ImageView) findViewById(R.id.main1_tank1_grafika2);
                slika1.setImageResource(tank1_nov_ID_za_prikaz);
                slika2.setImageResource(tank1_nov_ID_za_prikaz);
                tank1_star_tip = tank1_nov_tip;
            }
            // Recorded so the next call fades only when the rounded picture actually changes.
            tank1_ID_za_prikaz=tank1_nov_ID_za_prikaz;
        }
    }

    /**
     * Sets tank1_alarm to 0, 1 (at or below the low limit) or 2 (at or above the high limit) by
     * converting the user's limits into reading units and comparing the corrected reading; only
     * tank index 0 reads limits, and any other index leaves the state 0.
     */
    void PreveriAlarm (byte cifra_tanka, short meritev_real){
        byte stanje_alarma=0;
        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        if(cifra_tanka==0){
            boolean tank1_alarmON = USRnast.getBoolean("tank1_alarmON", false);
            byte alarm_unit = (byte) USRnast.getInt("tank1_alarm_unit", 0);
            int low_alarm =  USRnast.getInt("tank1_low_alarm",0);
            int high_alarm = USRnast.getInt("tank1_high_alarm",0);

            // With alarms switched off the state stays 0.
            if(tank1_alarmON==true){
                short rezultat_low, rezultat_high;
                switch (alarm_unit){
                    // Unit 0: limits are percent of the min-to-max range. Example: min 200, max
                    // 1000, low 20, high 90 give 200 + 800 × 0.2 = 360 and 200 + 800 × 0.9 = 920.
                    case 0:
                        short min_level = (short) USRnast.getInt("tank1_min_level",0);
                        short max_level = (short) USRnast.getInt("tank1_max_level",0);
                        int obmocje = max_level - min_level;
                        float procenti = (float)low_alarm/100f;
                        rezultat_low = (short) (min_level+obmocje*procenti);
                        procenti = (float)high_alarm/100f;
                        rezultat_high = (short) (min_level+obmocje*procenti);
                        break;
                    // Unit 1: limits are volumes relative to capacity. Example: capacity 1000, low
                    // 250, min 200, max 1000 give 200 + 800 × 0.25 = 400.
                    case 1:
                        int kapaciteta = USRnast.getInt("tank1_capacity",0);
                        min_level = (short) USRnast.getInt("tank1_min_level",0);
                        max_level = (short) USRnast.getInt("tank1_max_level",0);
                        procenti = (float)low_alarm/(float)kapaciteta;
                        obmocje = max_level-min_level;
                        rezultat_low = (short) (min_level+obmocje*procenti);
                        procenti = (float)high_alarm/(float)kapaciteta;
                        rezultat_high = (short) (min_level+obmocje*procenti);
                        break;
                    // Unit 2 and any other value: limits are raw readings used as they are.
                    case 2:
                        rezultat_low = (short) low_alarm;
                        rezultat_high = (short) high_alarm;
                        break;
                    default:
                        rezultat_low = (short) low_alarm;
                        rezultat_high = (short) high_alarm;
                        break;

                }
                // A limit of 0 turns that side off; low is checked first, so when both match the
                // state is low. Example with limits 360 and 920: reading 300 gives 1, 950 gives 2,
                // 600 gives 0.
                if(meritev_real<=rezultat_low && low_alarm!=0){
                    stanje_alarma=1;
                }
                else if(meritev_real>=rezultat_high && high_alarm!=0){
                    stanje_alarma=2;
                }
                else if(meritev_real>rezultat_low){
                    stanje_alarma=0;
                }
                else if(meritev_real<rezultat_high){
                    stanje_alarma=0;
                }
            }
            else{
                stanje_alarma=0;
            }
        }

        // Corrected readings below 50 clear any alarm, whatever the limits.
        if(meritev_real<50){
            stanje_alarma=0;
        }

        tank1_alarm=stanje_alarma;
    }


    /**
     * Maps a raw reading to the shape-corrected one for tank index 0, 1 or 2 (other indexes use
     * tank 1's settings): the part above min_level is multiplied by the factor for its 5 % band of
     * the min-to-max range, then min_level is added back. Type 0 and unknown types return the
     * reading unchanged.
     */
    short IzracunPraveMeritve(byte cifra_tanka, short meritev) {

        byte type=1;
        short min_level=0, max_level=0;
        float procent;

        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        switch (cifra_tanka)
        {
            case 0: type=(byte)USRnast.getInt("tank1_type", 0); min_level=(short)USRnast.getInt("tank1_min_level", 0); max_level=(short)USRnast.getInt("tank1_max_level", 0);     break;
            case 1: type=(byte)USRnast.getInt("tank2_type", 0); min_level=(short)USRnast.getInt("tank2_min_level", 0); max_level=(short)USRnast.getInt("tank2_max_level", 0);     break;
            case 2: type=(byte)USRnast.getInt("tank3_type", 0); min_level=(short)USRnast.getInt("tank3_min_level", 0); max_level=(short)USRnast.getInt("tank3_max_level", 0);     break;

            default: type=(byte)USRnast.getInt("tank1_type", 0); min_level=(short)USRnast.getInt("tank1_min_level", 0); max_level=(short)USRnast.getInt("tank1_max_level", 0);     break;
        };
        short obmocje_merjenja = (short) (max_level - min_level);
        short meritev_v_obmocju = (short) (meritev - min_level);
        // A reading at or below min_level, or a range of 0 or less, gives 0 %, which matches no
        // band, so the reading passes through unchanged.
        if(meritev_v_obmocju>0 && obmocje_merjenja>0){
            procent = (float)meritev_v_obmocju / (float)obmocje_merjenja;
        }
        else{
            procent=0;
        }
        // Readings above max_level give more than 100 % and likewise match no band.
        procent=procent*100;
        // Example for type 1, min 200, max 1000, reading 600: 400 of 800 is exactly 50 %, band
        // 45-50 gives 400 × 0.896605 = 358.6, cast down to 358, and 558 is returned.
        short pravaMeritev = (short) (meritev-min_level);

        // correction factors for non-rectangular tank shapes, per 5 % fill band
        switch (type){
            case 0: break;
            case 1:
                if(procent>0 && procent<=5){
                    pravaMeritev = (short)(pravaMeritev*0.43641);
                }
                else if(procent>5 && procent<=10){
                    pravaMeritev = (short)(pravaMeritev*0.575275);
                }
                else if(procent>10 && procent<=15){
                    pravaMeritev = (short)(pravaMeritev*0.672257);
                }
                else if(procent>15 && procent<=20){
                    pravaMeritev = (short)(pravaMeritev*0.742748);
                }
                else if(procent>20 && procent<=25){
                    pravaMeritev = (short)(pravaMeritev*0.79321);
                }
                else if(procent>25 && procent<=30){
                    pravaMeritev = (short)(pravaMeritev*0.827675);
                }
                else if(procent>30 && procent<=35){
                    pravaMeritev = (short)(pravaMeritev*0.855117);
                }
                else if(procent>35 && procent<=40){
                    pravaMeritev = (short)(pravaMeritev*0.870756);
                }
                else if(procent>40 && procent<=45){
                    pravaMeritev = (short)(pravaMeritev*0.885117);
                }
                else if(procent>45 && procent<=50){
                    pravaMeritev = (short)(pravaMeritev*0.896605);
                }
                else if(procent>50 && procent<=55){
                    pravaMeritev = (short)(pravaMeritev*0.906005);
                }
                else if(procent>55 && procent<=60){
                    pravaMeritev = (short)(pravaMeritev*0.913838);
                }
                else if(procent>60 && procent<=65){
                    pravaMeritev = (short)(pravaMeritev*0.920465);
                }
                else if(procent>65 && procent<=70){
                    pravaMeritev = (short)(pravaMeritev*0.926146);
                }
                else if(procent>70 && procent<=75){
                    pravaMeritev = (short)(pravaMeritev*0.93107);
                }
                else if(procent>75 && procent<=80){
                    pravaMeritev = (short)(pravaMeritev*0.935687);
                }
                else if(procent>80 && procent<=85){
                    pravaMeritev = (short)(pravaMeritev*0.942163);
                }
                else if(procent>85 && procent<=90){
                    pravaMeritev = (short)(pravaMeritev*0.953032);
                }
                else if(procent>90 && procent<=95){
                    pravaMeritev = (short)(pravaMeritev*0.970549);
                }
                else if(procent>95 && procent<=100){
                    pravaMeritev = (short)(pravaMeritev*1.0);
                }
                break;
            // Type 2 has its own table with smaller factors at low fill than type 1; the same 50 %
            // reading gives 400 × 0.788316 = 315 and 515 is returned.
            case 2:
                if(procent>0 && procent<=5){
                    pravaMeritev = (short)(pravaMeritev*0.31312);
                }
                else if(procent>5 && procent<=10){
                    pravaMeritev = (short)(pravaMeritev*0.42008);
                }
                else if(procent>10 && procent<=15){
                    pravaMeritev = (short)(pravaMeritev*0.50054);
                }
                else if(procent>15 && procent<=20){
                    pravaMeritev = (short)(pravaMeritev*0.565395);
                }
                else if(procent>20 && procent<=25){
                    pravaMeritev = (short)(pravaMeritev*0.619476);
                }
                else if(procent>25 && procent<=30){
                    pravaMeritev = (short)(pravaMeritev*0.665108);
                }
                else if(procent>30 && procent<=35){
                    pravaMeritev = (short)(pravaMeritev*0.703956);
                }
                else if(procent>35 && procent<=40){
                    pravaMeritev = (short)(pravaMeritev*0.737024);
                }
                else if(procent>40 && procent<=45){
                    pravaMeritev = (short)(pravaMeritev*0.764932);
                }
                else if(procent>45 && procent<=50){
                    pravaMeritev = (short)(pravaMeritev*0.788316);
                }
                else if(procent>50 && procent<=55){
                    pravaMeritev = (short)(pravaMeritev*0.807672);
                }
                else if(procent>55 && procent<=60){
                    pravaMeritev = (short)(pravaMeritev*0.824683);
                }
                else if(procent>60 && procent<=65){
                    pravaMeritev = (short)(pravaMeritev*0.840592);
                }
                else if(procent>65 && procent<=70){
                    pravaMeritev = (short)(pravaMeritev*0.856475);
                }
                else if(procent>70 && procent<=75){
                    pravaMeritev = (short)(pravaMeritev*0.873159);
                }
                else if(procent>75 && procent<=80){
                    pravaMeritev = (short)(pravaMeritev*0.891349);
                }
                else if(procent>80 && procent<=85){
                    pravaMeritev = (short)(pravaMeritev*0.91186);
                }
                else if(procent>85 && procent<=90){
                    pravaMeritev = (short)(pravaMeritev*0.935564);
                }
                else if(procent>90 && procent<=95){
                    pravaMeritev = (short)(pravaMeritev*0.963847);
                }
                else if(procent>95 && procent<=100){
                    pravaMeritev = (short)(pravaMeritev*1.0);
                }
                break;
            default:
                break;
        }

        // Adds min_level back so the result is on the same scale as the raw reading and the level
        // settings.
        pravaMeritev=(short) (pravaMeritev+min_level);
        return pravaMeritev;
    }


    /**
     * For tank index 0 converts a corrected reading into volume, percent and daily and weekly
     * volume change, writing them into the tank1_ fields; when min, max or capacity is not above
     * 0, or the reading is not above 0, the fields keep their previous values.
     */
    void IzracunPolnosti(byte cifra_tanka, short meritev) {

        SharedPreferences USRnast = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (cifra_tanka == 0) {
            short min = (short) USRnast.getInt("tank1_min_level", 0);
            short max = (short) USRnast.getInt("tank1_max_level", 0);
            int kap = USRnast.getInt("tank1_capacity", 0);
            byte type1 = (byte) USRnast.getInt("tank1_type", 0);

            // Capacity is scaled down for shape types 1 and 2, e.g. 1000 becomes 893 for type 1
            // and 785 for type 2; other types keep it.
            switch (type1) {
                case 1: kap = Math.round((float) (kap * .893)); break;
                case 2: kap = Math.round((float) (kap * .785)); break;
            }

            float polnost;
            int polnost_v_enotah;
            int daily, weekly;

            if (min > 0 && max > 0 && kap > 0) {
                if (meritev > 0) {
                    // History readings get the same shape correction as the current one.
                    short his24 = IzracunPraveMeritve(cifra_tanka, tank1_daily_numeric);
                    short his7 = IzracunPraveMeritve(cifra_tanka, tank1_weekly_numeric);
                    short obmocje_merjenja = (short) (max - min);
                    short meritev_v_obmocju = (short) (meritev - min);
                    // Example: min 200, max 1000, capacity 1000, type 0, reading 600: 400 / 800 =
                    // 0.5, giving volume 500 and 50 %.
                    polnost = (float) meritev_v_obmocju / (float) obmocje_merjenja;

                    // Clamped to 0..1, so a reading above max shows full and one below min shows
                    // empty.
                    if (100 * polnost > 100) {
                        polnost = 1;
                    } else if (100 * polnost < 0) {
                        polnost = 0;
                    }

                    // Math.round rounds half up to whole units of the capacity.
                    polnost_v_enotah = Math.round((float) kap * polnost);

                    daily = 0;
                    weekly = 0;
                    // The change is the absolute difference between the volume at the history
                    // reading and the current volume. History readings get the same shape
                    // correction as the current one but are not clamped. Example:
                    // his24 700 in the case above gives 600 / 800 * 1000 = 750, and |750 - 500| =
                    // 250. A history value of 0 leaves the result at 0.
                    if (his24 > 0) {
                        daily = Math.abs(Math.round((float) (his24 - min) / (float) obmocje_merjenja * kap) - polnost_v_enotah);
                    }

                    if (his7 > 0) {
                        weekly = Math.abs(Math.round((float) (his7 - min) / (float) obmocje_merjenja * kap) - polnost_v_enotah);
                    }

                    // The fields are written only here, after all values are computed.
                    tank1_polnost_litri = polnost_v_enotah;
                    tank1_daily_volume = daily;
                    tank1_weekly_volume = weekly;
                    tank1_polnost_procenti = Math.round(100 * polnost);
                }
            }
        }

    }

    /**
     * Picks the drawable id for shape oblika (0, 1, 2; others use shape 0's pictures) and the fill
     * percentage rounded to a multiple of 5, looking it up by name with getIdentifier, which
     * returns 0 when no such drawable exists.
     */
    int getIDzaPrikaz (byte oblika, byte procenti){
        // round the fill percentage to the nearest multiple of 5
        byte rez=(byte)(procenti/5);
        byte ost=(byte)(procenti%5);
        int dodatek=0;
        byte rez1;
        // A remainder of 3 or 4 rounds up: 47 gives 45, 48 gives 50 and 98 gives 100.
        if(ost>2){
            dodatek=5;
        }
        // A negative input or one that rounds past 100 reaches the default below; e.g. -7 gives -5
        // and 103 gives 105.
        rez1=(byte)(rez*5+dodatek);
        int ID=0;
        switch (rez1)
        {
            case 0: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten0", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen0", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel0", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten0", "drawable", getPackageName());break;
            }break;
            case 5: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten5", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen5", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel5", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten5", "drawable", getPackageName());break;
            }break;
            case 10: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten10", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen10", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel10", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten10", "drawable", getPackageName());break;
            }break;
            case 15: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten15", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen15", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel15", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten15", "drawable", getPackageName());break;
            }break;
            case 20: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten20", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen20", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel20", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten20", "drawable", getPackageName());break;
            }break;
            case 25: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten25", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen25", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel25", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten25", "drawable", getPackageName());break;
            }break;
            case 30: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten30", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen30", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel30", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten30", "drawable", getPackageName());break;
            }break;
            case 35: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten35", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen35", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel35", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten35", "drawable", getPackageName());break;
            }break;
            case 40: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten40", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen40", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel40", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten40", "drawable", getPackageName());break;
            }break;
            case 45: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten45", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen45", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel45", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten45", "drawable", getPackageName());break;
            }break;
            case 50: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten50", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen50", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel50", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten50", "drawable", getPackageName());break;
            }break;
            case 55: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten55", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen55", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel55", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten55", "drawable", getPackageName());break;
            }break;
            case 60: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten60", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen60", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel60", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten60", "drawable", getPackageName());break;
            }break;
            case 65: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten65", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen65", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel65", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten65", "drawable", getPackageName());break;
            }break;
            case 70: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten70", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen70", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel70", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten70", "drawable", getPackageName());break;
            }break;
            case 75: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten75", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen75", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel75", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten75", "drawable", getPackageName());break;
            }break;
            case 80: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten80", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen80", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel80", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten80", "drawable", getPackageName());break;
            }break;
            case 85: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten85", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen85", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel85", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten85", "drawable", getPackageName());break;
            }break;
            case 90: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten90", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen90", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel90", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten90", "drawable", getPackageName());break;
            }break;
            case 95: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten95", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen95", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel95", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten95", "drawable", getPackageName());break;
            }break;
            case 100: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten100", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen100", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel100", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten100", "drawable", getPackageName());break;
            }break;
            // Any other rounded value uses the 0 % picture of the shape.
            default: switch (oblika)
            {
                case 0: ID = getResources().getIdentifier("pravokoten0", "drawable", getPackageName());break;
                case 1: ID = getResources().getIdentifier("ovalen0", "drawable", getPackageName());break;
                case 2: ID = getResources().getIdentifier("okrogel0", "drawable", getPackageName());break;
                default: ID = getResources().getIdentifier("pravokoten0", "drawable", getPackageName());break;
            }break;
        }


        return ID;
    }


    /**
     * Redraw loop: clears prvic so picture changes fade over 4 seconds, draws, then posts itself
     * again after 5000 ms on mHandler until StopRepeatingTask removes it.
     */
    Runnable vsakih5sekund = new Runnable()
    {
        @Override
        public void run() {
            prvic = false;
            PrikaziPodatke();

            // Each run posts exactly one successor, so one chain exists per StartRepeatingTask
            // call.
            mHandler.postDelayed(vsakih5sekund, 5000);
        }
    };
}
