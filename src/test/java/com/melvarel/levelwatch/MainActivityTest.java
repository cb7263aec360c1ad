/*
 * Drives MainActivity under Robolectric with a simulated adapter that is on and reports Bluetooth
 * LE. Hand-built advertisement records go in through the adapter's registered LE scan callback,
 * and the tests check the decoded tank 1 fields, the five-second redraw, when the scan starts and
 * stops, and the dialogs and activities the screen starts. Settings are seeded straight into the
 * SharedPreferences file MainActivity reads, before or between calls. SettingsTabsActivityTest
 * reuses the static helpers bluetoothOn, launch, record and findByText.
 */
package com.melvarel.levelwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts with Bluetooth on and LE support reported; tests that need otherwise
        // change the shadow state before building the activity.
        adapter = bluetoothOn(context);
    }

    /** A phone with Bluetooth LE whose adapter is on. */
    static BluetoothAdapter bluetoothOn(Context context) {
        // The shadow's default adapter. Enabling it and declaring FEATURE_BLUETOOTH_LE lets
        // MainActivity get past its support checks and start scanning.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return adapter;
    }

    private SharedPreferences prefs() {
        // MainActivity.PREFS is the same file SettingsTabsActivity.PREFS_NAME names in the
        // settings tests, so values written here are what the activity reads.
        return context.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
    }

    /** Tank 1 at address 10: range 100..900, capacity 1000, rectangular. */
    private void configureTank1() {
        // Type, units and alarm keys stay unset and read as 0, so this is a rectangular tank shown
        // in l with alarms off, as the dashes test's "500 l" shows.
        prefs().edit().putInt("tank1_address", 10).putInt("tank1_min_level", 100)
                .putInt("tank1_max_level", 900).putInt("tank1_capacity", 1000).commit();
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Context context) throws Exception {
        // Resolves the launcher intent from the manifest instead of naming the class, so the test
        // follows the real entry point; the caller's type argument must match it or get() throws
        // ClassCastException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** An advertisement with the marker and the 32-bit word at bytes 25..28. */
    static byte[] record(int address, int lowBatt, int reading, int historyType, int history) {
        // 31 bytes is the legacy advertisement payload size; every byte outside the marker and the
        // word stays 0.
        byte[] r = new byte[31];
        byte[] marker = new java.math.BigInteger("1D136AFBCD7A4A4EBAE0D0BFC7FBCE01", 16).toByteArray();
        // BigInteger.toByteArray may prepend a sign byte, so the last 16 bytes are taken; they
        // land at offsets 9 to 24, right before the word.
        System.arraycopy(marker, marker.length - 16, r, 9, 16);
        // From high to low bits: address in 31..24, low-battery flag in 23, reading in 22..12,
        // history type in 11, history in 10..0. For example record(10, 1, 500, 0, 700) gives
        // 0x0A9F42BC. Nothing masks the arguments, so a reading or history above 2047 would run
        // into the next field.
        int word = address << 24 | lowBatt << 23 | reading << 12 | historyType << 11 | history;
        for (int i = 0; i < 4; i++) {
            // Big-endian: byte 25 takes bits 31..24, so the example above writes 0A 9F 42 BC.
            r[25 + i] = (byte) (word >>> (24 - 8 * i));
        }
        return r;
    }

    private void broadcast(byte[] scanRecord) {
        // Calls the single scan callback the adapter holds with no device and an RSSI of -60, as
        // if the radio had heard the record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, scanRecord);
    }

    private static void idle(long seconds) {
        // Moves the main looper's clock forward and runs the handlers that fall due, such as the
        // five-second redraw; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string, or null
     * when none does.
     */
    static View findByText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Gives the class name for an explicit intent and "action data" for an implicit one such
        // as the shop link.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    @Test
    public void startShowsNoSensorScreenUntilTank1HasAnAddress() throws Exception {
        MainActivity a = MainActivityTest.<MainActivity>launch(context).get();
        View root = a.findViewById(android.R.id.content);
        // With no tank 1 address stored, the screen has no tank views, only the find-sensor and
        // buy buttons.
        assertNull(a.findViewById(R.id.main1_tank1_name));
        findByText(root, context.getString(R.string.find_sensor)).performClick();
        assertEquals(SettingsTabsActivity.class.getName(), nextStarted(a));
        findByText(root, context.getString(R.string.buy)).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor-shop.example", nextStarted(a));

        // Once an address is stored, a new launch shows the tank layout with the default name,
        // because no name was saved.
        configureTank1();
        MainActivity b = MainActivityTest.<MainActivity>launch(context).get();
        assertEquals("My tank 1", text(b, R.id.main1_tank1_name));
    }

    @Test
    public void scanRunsFromResumeToStop() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs through onResume, so one LE scan is registered; after pause and stop none is
        // left.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        c.pause().stop();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void adapterOffAsksOnceToSwitchItOn() {
        shadowOf(adapter).setEnabled(false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The extra pause and resume must not raise a second enable request, and with the adapter
        // off no scan starts.
        c.pause().resume();
        MainActivity a = c.get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void deviceWithoutBleSaysSoAndCloses() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        // Without LE support the activity shows the toast and finishes at startup.
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoBluetoothOnSwitchesAdapterOnAndScans() {
        shadowOf(adapter).setEnabled(false);
        // BLEauto_ON switches the adapter on during startup, so scanning starts; BLEauto_OFF
        // switches it off again once the activity is destroyed.
        prefs().edit().putBoolean("BLEauto_ON", true).putBoolean("BLEauto_OFF", true).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(adapter.isEnabled());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        c.pause().stop().destroy();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void broadcastForTank1UpdatesReadingAndOthersAreIgnored() {
        configureTank1();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Address 10 matches tank 1, the battery bit is set and reading 500 is stored; history
        // type 0 stores 700 as the daily value and records the update time in d.m.yyyy hh:mm:ss
        // form.
        broadcast(record(10, 1, 500, 0, 700));
        assertEquals(500, a.tank1_num_mea);
        assertTrue(a.tank1_low_batt);
        assertEquals(700, a.tank1_daily_numeric);
        assertTrue(a.tank1_last_update.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // History type 1 fills the weekly value and leaves the daily 700 in place; a cleared
        // battery bit clears the flag.
        broadcast(record(10, 0, 510, 1, 800));
        assertEquals(510, a.tank1_num_mea);
        assertFalse(a.tank1_low_batt);
        assertEquals(700, a.tank1_daily_numeric);
        assertEquals(800, a.tank1_weekly_numeric);

        // Neither another address nor a record whose first marker byte is zeroed changes any
        // stored value.
        broadcast(record(11, 0, 900, 0, 1));
        byte[] noMarker = record(10, 0, 900, 0, 1);
        noMarker[9] = 0;
        broadcast(noMarker);
        assertEquals(510, a.tank1_num_mea);
        assertEquals(700, a.tank1_daily_numeric);
    }

    @Test
    public void payloadWithTopBitSetDecodesAllFields() {
        prefs().edit().putInt("tank1_address", 200).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Address 200 sets the word's top bit, so byte 25 is negative as a signed byte, yet the
        // decoded address must still be 200. 2047 fills both 11-bit fields to their top value, and
        // history type 1 leaves the daily value at 0.
        broadcast(record(200, 1, 2047, 1, 2047));
        assertEquals(200, a.tank1_address);
        assertTrue(a.tank1_low_batt);
        assertEquals(2047, a.tank1_num_mea);
        assertEquals(2047, a.tank1_weekly_numeric);
        assertEquals(0, a.tank1_daily_numeric);
    }

    @Test
    public void redrawShowsTank1EveryFiveSeconds() {
        configureTank1();
        // Volume unit 2 shows m3; a low alarm of 60 with alarms on is above the 50 % this reading
        // gives.
        prefs().edit().putInt("tank1_volume_unit", 2).putBoolean("tank1_alarmON", true)
                .putInt("tank1_low_alarm", 60).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        broadcast(record(10, 1, 500, 0, 700));
        broadcast(record(10, 1, 500, 1, 900));
        // Broadcasts update fields at once, but views change only on the periodic redraw, so the
        // percentage still shows dashes until five seconds pass.
        assertEquals("-/-", text(a, R.id.main1_tank1_procent_level));
        idle(5);
        // Worked: (500 - 100) / (900 - 100) = 50 %, which is 500 of capacity 1000. Daily history
        // 700 is 75 %, or 750, less the current 500 = 250. Weekly 900 is 1000 - 500 = 500.
        assertEquals("50 %", text(a, R.id.main1_tank1_procent_level));
        assertEquals("500 m3", text(a, R.id.main1_tank1_volume_level));
        assertEquals("250 m3", text(a, R.id.main1_tank1_daily));
        assertEquals("500 m3", text(a, R.id.main1_tank1_weekly));
        assertEquals(a.tank1_last_update, text(a, R.id.main1_tank1_last_update));
        // 50 % is below the low alarm of 60, so the bell shows the zvonec_dol image.
        ImageView bell = a.findViewById(R.id.main1_tank1_zvonec);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals(R.drawable.zvonec_dol, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main1_tank1_lowbatt).getVisibility());
        // A rectangular tank at 50 % picks pravokoten50 for both the main and the second picture.
        ImageView picture = a.findViewById(R.id.main1_tank1_grafika1);
        assertEquals(R.drawable.pravokoten50, shadowOf(picture.getDrawable()).getCreatedFromResId());
        ImageView faded = a.findViewById(R.id.main1_tank1_grafika2);
        assertEquals(R.drawable.pravokoten50, shadowOf(faded.getDrawable()).getCreatedFromResId());

        // A fresh broadcast followed by a direct redraw shows signal1 and hides signal0; 250 ms
        // later the two swap.
        broadcast(record(10, 1, 500, 0, 700));
        a.PrikaziPodatke();
        assertEquals(View.VISIBLE, a.findViewById(R.id.signal1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.signal0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, a.findViewById(R.id.signal0).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.signal1).getVisibility());
    }

    @Test
    public void dashesStandForMissingHistoryAndLowReadings() {
        configureTank1();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only weekly history has arrived, so daily shows dashes; weekly 900 is the full 1000 l
        // less the current 500.
        broadcast(record(10, 0, 500, 1, 900));
        idle(5);
        assertEquals("-/-", text(a, R.id.main1_tank1_daily));
        assertEquals("500 l", text(a, R.id.main1_tank1_weekly));
        // A reading of 49 lies below the 100 minimum, and both percentage and volume show dashes.
        broadcast(record(10, 0, 49, 0, 700));
        idle(5);
        assertEquals("-/-", text(a, R.id.main1_tank1_procent_level));
        assertEquals("-/-", text(a, R.id.main1_tank1_volume_level));
    }

    @Test
    public void readingsSurvivePauseAndClearWhenTank1AddressChanges() {
        configureTank1();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        broadcast(record(10, 1, 500, 0, 700));
        // The activity is destroyed while holding a reading, yet the next instance shows 50 % and
        // the battery mark right after setup, so the last reading outlives the activity.
        c.pause().stop().destroy();

        ActivityController<MainActivity> d = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("50 %", text(d.get(), R.id.main1_tank1_procent_level));
        assertEquals(View.VISIBLE, d.get().findViewById(R.id.main1_tank1_lowbatt).getVisibility());
        d.pause();
        // Changing tank 1's address while paused makes resume drop the held reading, clear the
        // update time and hide the battery mark.
        prefs().edit().putInt("tank1_address", 12).commit();
        d.resume();
        assertEquals(0, d.get().tank1_num_mea);
        assertEquals("", text(d.get(), R.id.main1_tank1_last_update));
        assertEquals(View.INVISIBLE, d.get().findViewById(R.id.main1_tank1_lowbatt).getVisibility());
    }

    @Test
    public void menuOpensSettingsShopHelpAndAbout() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.settings);
        assertEquals(SettingsTabsActivity.class.getName(), nextStarted(a));
        shadowOf(a).clickMenuItem(R.id.buy);
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor-shop.example", nextStarted(a));
        shadowOf(a).clickMenuItem(R.id.help);
        assertEquals(HelpActivity.class.getName(), nextStarted(a));
        shadowOf(a).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void android6WithoutLocationLeadsToLocationSettings() {
        // Release 6.0 with no location provider allowed: startup shows a dialog whose positive
        // button opens the system location settings with no data.
        ShadowBuild.setVersionRelease("6.0");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " null", nextStarted(a));

        // Release 6.0.1 also gets its own new dialog.
        ShadowBuild.setVersionRelease("6.0.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void helpAndAboutShowTheirText() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertNotNull(findByText(help.findViewById(android.R.id.content), context.getString(R.string.help2)));
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View root = about.findViewById(android.R.id.content);
        assertNotNull(findByText(root, "LevelWatch"));
        assertNotNull(findByText(root, context.getString(R.string.about_version)));
    }

    // Rules the redraw rests on
    @Test
    public void shapeCorrectionScalesHeightAboveMinByBand() {
        // Type 0 leaves the height as it is (500 gives 500). Type 1 maps 500 to 458, while 80 and
        // 950, outside 100..900, pass through unchanged. Type 2 maps 160 to 125.
        configureTank1();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(500, a.IzracunPraveMeritve((byte) 0, (short) 500));
        prefs().edit().putInt("tank1_type", 1).commit();
        assertEquals(458, a.IzracunPraveMeritve((byte) 0, (short) 500));
        assertEquals(80, a.IzracunPraveMeritve((byte) 0, (short) 80));
        assertEquals(950, a.IzracunPraveMeritve((byte) 0, (short) 950));
        prefs().edit().putInt("tank1_type", 2).commit();
        assertEquals(125, a.IzracunPraveMeritve((byte) 0, (short) 160));
    }

    @Test
    public void fillFiguresFollowCapacityTypeAndClamp() {
        configureTank1();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading 500 is 50 % of capacity 1000 = 500 l; daily history 700 gives 750, so the daily
        // volume is 750 - 500 = 250.
        a.tank1_daily_numeric = 700;
        a.IzracunPolnosti((byte) 0, (short) 500);
        assertEquals(500, a.tank1_polnost_litri);
        assertEquals(50, a.tank1_polnost_procenti);
        assertEquals(250, a.tank1_daily_volume);
        // 1000 lies above the 900 maximum and is clamped to 100 % and the full capacity.
        a.IzracunPolnosti((byte) 0, (short) 1000);
        assertEquals(100, a.tank1_polnost_procenti);
        assertEquals(1000, a.tank1_polnost_litri);
        prefs().edit().putInt("tank1_type", 1).commit();
        // With type 1, a daily history equal to the current reading gives a daily volume of 0. A
        // full type 1 tank comes to 893 of capacity 1000.
        a.tank1_daily_numeric = 500;
        a.IzracunPolnosti((byte) 0, a.IzracunPraveMeritve((byte) 0, (short) 500));
        assertEquals(0, a.tank1_daily_volume);
        a.IzracunPolnosti((byte) 0, (short) 1000);
        assertEquals(893, a.tank1_polnost_litri);
        // With capacity 0 the litres value keeps its earlier 893.
        prefs().edit().putInt("tank1_capacity", 0).commit();
        a.IzracunPolnosti((byte) 0, (short) 500);
        assertEquals(893, a.tank1_polnost_litri);
    }

    @Test
    public void alarmThresholdsFollowTheAlarmUnit() {
        configureTank1();
        prefs().edit().putInt("tank1_capacity", 2000).putInt("tank1_low_alarm", 20)
                .putInt("tank1_high_alarm", 80).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Alarms are off by default, so even a low reading gives 0.
        a.PreveriAlarm((byte) 0, (short) 200);
        assertEquals(0, a.tank1_alarm);
        prefs().edit().putBoolean("tank1_alarmON", true).commit();
        // Percent thresholds: 260 is (260 - 100) / 800 = 20 %, equal to the low limit, so 1; 261
        // is just above 20 %, so 0; 740 is exactly 80 %, the high limit, so 2.
        a.PreveriAlarm((byte) 0, (short) 260);
        assertEquals(1, a.tank1_alarm);
        a.PreveriAlarm((byte) 0, (short) 261);
        assertEquals(0, a.tank1_alarm);
        a.PreveriAlarm((byte) 0, (short) 740);
        assertEquals(2, a.tank1_alarm);

        // Litre thresholds on capacity 2000: 300 is 25 %, or 500 l, equal to the low limit, so 1.
        // A high limit of 0 gives no high alarm even at full.
        prefs().edit().putInt("tank1_alarm_unit", 1).putInt("tank1_low_alarm", 500)
                .putInt("tank1_high_alarm", 0).commit();
        a.PreveriAlarm((byte) 0, (short) 300);
        assertEquals(1, a.tank1_alarm);
        a.PreveriAlarm((byte) 0, (short) 2000);
        assertEquals(0, a.tank1_alarm);

        // Unit 2 with a low limit of 100: reading 100 gives 1, while 49 gives 0.
        prefs().edit().putInt("tank1_alarm_unit", 2).putInt("tank1_low_alarm", 100).commit();
        a.PreveriAlarm((byte) 0, (short) 100);
        assertEquals(1, a.tank1_alarm);
        a.PreveriAlarm((byte) 0, (short) 49);
        assertEquals(0, a.tank1_alarm);
    }

    @Test
    public void pictureFollowsShapeAndFillRoundedToFive() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fill is rounded to the nearest 5 (42 gives 40, 43 gives 45), type 1 picks the ovalen set
        // and type 2 the okrogel set. Type 7 falls back to pravokoten like type 0, and -5 maps to
        // the 0 picture.
        assertEquals(R.drawable.ovalen40, a.getIDzaPrikaz((byte) 1, (byte) 42));
        assertEquals(R.drawable.okrogel45, a.getIDzaPrikaz((byte) 2, (byte) 43));
        assertEquals(R.drawable.pravokoten100, a.getIDzaPrikaz((byte) 7, (byte) 100));
        assertEquals(R.drawable.pravokoten0, a.getIDzaPrikaz((byte) 0, (byte) -5));
    }
}
