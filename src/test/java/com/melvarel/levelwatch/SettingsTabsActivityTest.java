/*
 * Drives SettingsTabsActivity opened from MainActivity's menu. It reaches the two pager pages
 * through the fragment tags FragmentPagerAdapter gives them, and checks how the General and Tank 1
 * pages load from and save to the preferences file. It also checks how they react to simulated
 * sensor broadcasts and the find-sensor and restore-defaults dialogs. Broadcasts reach the one
 * scan callback left after the main screen stops, and the looper clock is advanced to hit the
 * page's five-second refresh and the 15-second search.
 */
package com.melvarel.levelwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabsActivityTest {

    private Context context;
    private BluetoothAdapter adapter;
    private ActivityController<SettingsTabsActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Shares MainActivityTest's setup: Bluetooth on and LE reported.
        adapter = MainActivityTest.bluetoothOn(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SettingsTabsActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Opens Settings as the main screen's menu does. */
    private SettingsTabsActivity open() throws Exception {
        // Uses the exact intent the menu started. The main screen is paused and stopped first so
        // its scan ends and the settings scan is the only callback broadcast() reaches; idle(0)
        // then runs work the pages post while starting.
        ActivityController<MainActivity> main = MainActivityTest.launch(context);
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        main.pause().stop();
        controller = Robolectric.buildActivity(SettingsTabsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        idle(0);
        return controller.get();
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is General and 1 is Tank 1.
        return controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private <T extends View> T tank1(int id) {
        return page(1).findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) tank1(id)).setText(text);
    }

    private String field(int id) {
        return ((TextView) tank1(id)).getText().toString();
    }

    private void broadcast(int address, int reading) {
        // Only address and reading vary; battery flag, history type and history are all 0.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, MainActivityTest.record(address, 0, reading, 0, 0));
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void generalPageLoadsAndSavesAutoBluetoothAndLanguage() throws Exception {
        prefs().edit().putBoolean("BLEauto_ON", true).putInt("lang", 1).commit();
        SettingsTabsActivity a = open();
        // Two tabs, one per pager page.
        assertEquals(2, a.getActionBar().getTabCount());
        CheckBox on = page(0).findViewById(R.id.checkBox1);
        CheckBox off = page(0).findViewById(R.id.checkBox2);
        Spinner lang = page(0).findViewById(R.id.spinner1);
        assertTrue(on.isChecked());
        assertTrue(off.isEnabled());
        assertEquals(1, lang.getSelectedItemPosition());

        off.setChecked(true);
        // Clicking the label textView2 toggles auto-on. Turning it off also unchecks and disables
        // auto-off and its label textView5.
        page(0).findViewById(R.id.textView2).performClick();
        assertFalse(on.isChecked());
        assertFalse(off.isChecked());
        assertFalse(off.isEnabled());
        assertFalse(page(0).findViewById(R.id.textView5).isEnabled());
        lang.setSelection(0);
        // Choices reach the preferences on pause.
        controller.pause();
        assertFalse(prefs().getBoolean("BLEauto_ON", true));
        assertEquals(0, prefs().getInt("lang", -1));

        controller.resume();
        // With auto-on checked again, auto-off is enabled and its checked state is saved on the
        // next pause.
        on.setChecked(true);
        off.setChecked(true);
        controller.pause();
        assertTrue(prefs().getBoolean("BLEauto_OFF", false));
    }

    @Test
    public void tabsAndSwipesStayInStep() throws Exception {
        SettingsTabsActivity a = open();
        // Choosing a tab moves the pager, and moving the pager selects the matching tab.
        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals(0, a.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void tank1PageLoadsScaledCapacityAndSavesOnPause() throws Exception {
        prefs().edit().putString("tank1_name", "Cistern").putInt("tank1_address", 10)
                .putInt("tank1_capacity", 1000).putInt("tank1_type", 2).putInt("tank1_volume_unit", 1)
                .putInt("tank1_min_level", 100).putInt("tank1_max_level", 900).putBoolean("tank1_alarmON", true)
                .putInt("tank1_low_alarm", 20).putInt("tank1_high_alarm", 80).putInt("tank1_alarm_unit", 1).commit();
        open();
        assertEquals("Cistern", field(R.id.editText7));
        assertEquals("10", field(R.id.editText1));
        // The capacity field shows the stored 1000 scaled for type 2 as 785; saving divides back,
        // so 893 typed for type 1 is stored as 1000.
        assertEquals("785", field(R.id.editText2));
        assertEquals(1, ((Spinner) tank1(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) tank1(R.id.spinner2)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) tank1(R.id.spinner3)).getSelectedItemPosition());
        assertEquals("100", field(R.id.tank1_min_level));
        assertEquals("80", field(R.id.editText6));
        // The alarm switch is on, so the low-alarm field starts enabled.
        assertTrue(((Switch) tank1(R.id.switch1)).isChecked());
        assertTrue(tank1(R.id.editText5).isEnabled());

        type(R.id.editText7, "Barrel");
        type(R.id.editText2, "893");
        ((Spinner) tank1(R.id.spinner2)).setSelection(1);
        // 1.5 is not an integer and is stored as 0, as is the emptied low-alarm field.
        type(R.id.tank1_max_level, "1.5");
        type(R.id.editText5, "");
        ((Switch) tank1(R.id.switch1)).setChecked(false);
        // Switching alarms off disables the low-alarm field, the alarm-unit spinner and the label
        // textView12.
        assertFalse(tank1(R.id.editText5).isEnabled());
        assertFalse(tank1(R.id.spinner3).isEnabled());
        assertFalse(tank1(R.id.textView12).isEnabled());
        controller.pause();
        assertEquals("Barrel", prefs().getString("tank1_name", ""));
        assertEquals(1000, prefs().getInt("tank1_capacity", 0));
        assertEquals(1, prefs().getInt("tank1_type", 0));
        assertEquals(0, prefs().getInt("tank1_max_level", -1));
        assertEquals(0, prefs().getInt("tank1_low_alarm", -1));
        assertFalse(prefs().getBoolean("tank1_alarmON", true));
    }

    @Test
    public void addressIsSavedAsItIsTyped() throws Exception {
        open();
        // The address is written on every text change. Non-numeric text stores 0 and blanks the
        // live-reading field.
        type(R.id.editText1, "42");
        assertEquals(42, prefs().getInt("tank1_address", 0));
        type(R.id.editText1, "x");
        assertEquals(0, prefs().getInt("tank1_address", -1));
        assertEquals(" -/-", field(R.id.tank1_current_data));
    }

    @Test
    public void liveReadingShowsFlashesAndBlanksAfterFourEmptyPolls() throws Exception {
        prefs().edit().putInt("tank1_address", 10).commit();
        open();
        broadcast(10, 321);
        // The broadcast lands in the application object, Globalni, which holds the last heard
        // address and reading.
        Globalni globalni = (Globalni) context;
        assertEquals(10, globalni.getGlobalAdresa());
        assertEquals(321, globalni.getGlobalMeritev());
        // The refresh at 5 s shows 321 and enables button2, the set-min button.
        idle(5);
        assertEquals("321", field(R.id.tank1_current_data));
        assertTrue(tank1(R.id.button2).isEnabled());
        idle(1);
        // One second later the value is drawn in #5db4f7.
        assertEquals(Color.parseColor("#5db4f7"), ((TextView) tank1(R.id.tank1_current_data)).getCurrentTextColor());
        // Refreshes at 10, 15 and 20 s hear nothing new but still show 321. The fourth empty one
        // at 25 s blanks the field and disables both set buttons.
        idle(14);
        assertEquals("321", field(R.id.tank1_current_data));
        idle(5);
        assertEquals(" -/-", field(R.id.tank1_current_data));
        assertFalse(tank1(R.id.button2).isEnabled());
        assertFalse(tank1(R.id.button3).isEnabled());

        // A sensor at another address does not bring the field back.
        broadcast(11, 500);
        idle(5);
        assertEquals(" -/-", field(R.id.tank1_current_data));

        // After pause and resume a new reading shows again. Stop removes the scan callback, and
        // restart plus resume registers one again.
        controller.pause().resume();
        broadcast(10, 400);
        idle(5);
        assertEquals("400", field(R.id.tank1_current_data));
        controller.pause().stop();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        controller.restart().resume();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void setMinAndMaxCopyTank1sLiveReadingOnly() throws Exception {
        prefs().edit().putInt("tank1_address", 10).commit();
        SettingsTabsActivity a = open();
        broadcast(10, 150);
        idle(5);
        // Set min copies the live value 150, and set max the later 870.
        tank1(R.id.button2).performClick();
        assertEquals("150", field(R.id.tank1_min_level));
        broadcast(10, 870);
        tank1(R.id.button3).performClick();
        assertEquals("870", field(R.id.tank1_max_level));

        // A reading from address 11 is not tank 1's, so direct calls leave both fields as they
        // were.
        broadcast(11, 999);
        a.tank1_SetMin(null);
        a.tank1_SetMax(null);
        assertEquals("150", field(R.id.tank1_min_level));
        assertEquals("870", field(R.id.tank1_max_level));
    }

    @Test
    public void findNearbyListsDistinctAddressesSortedAndOkFillsTheAddress() throws Exception {
        SettingsTabsActivity a = open();
        // Address 7 is heard before the search starts and is not listed; only sensors heard during
        // the search count.
        broadcast(7, 100);
        MainActivityTest.findByText(page(1), context.getString(R.string.find_sensor)).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // 12 is heard twice and 5 once; after 15 s the list holds each address once, in ascending
        // order.
        broadcast(12, 100);
        broadcast(5, 100);
        broadcast(12, 200);
        idle(15);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sensor: 5", list.getListView().getAdapter().getItem(0));
        assertEquals("Sensor: 12", list.getListView().getAdapter().getItem(1));
        assertEquals(2, list.getListView().getAdapter().getCount());
        // Picking row 1 and pressing OK writes 12 to the field and, through the text listener, to
        // the preferences.
        shadowOf(list).clickOnItem(1);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("12", field(R.id.editText1));
        assertEquals(12, prefs().getInt("tank1_address", 0));
    }

    @Test
    public void findNearbyWithNothingHeardSaysNoSensorFound() throws Exception {
        SettingsTabsActivity a = open();
        // With nothing heard for 15 s the dialog shows no_sensor_found, and OK leaves the address
        // at 0.
        a.FindNearbySensors(null);
        idle(15);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_sensor_found), shadowOf(list).getMessage().toString());
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("0", field(R.id.editText1));

        // Destroying the activity mid-search dismisses the wait dialog, and no result dialog
        // follows when the 15 s pass.
        a.FindNearbySensors(null);
        Dialog wait = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        idle(15);
        assertFalse(wait.isShowing());
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreDefaultsAsksThenResetsEverything() throws Exception {
        prefs().edit().putString("tank1_name", "Cistern").putInt("tank1_address", 10)
                .putInt("tank1_capacity", 1000).putInt("tank1_type", 2).putBoolean("tank1_alarmON", true)
                .putInt("tank1_low_alarm", 20).commit();
        open();
        tank1(R.id.button4).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves fields and preferences alone.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Cistern", field(R.id.editText7));
        assertEquals(10, prefs().getInt("tank1_address", 0));

        tank1(R.id.button4).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.are_you_sure), shadowOf(ask).getMessage().toString());
        // Confirming resets the page at once and writes address, capacity and the alarm switch
        // straight away. Name, type and low alarm reach the preferences only on the next pause.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("My tank 1", field(R.id.editText7));
        assertEquals("0", field(R.id.editText2));
        assertEquals(0, ((Spinner) tank1(R.id.spinner2)).getSelectedItemPosition());
        assertFalse(((Switch) tank1(R.id.switch1)).isChecked());
        assertFalse(tank1(R.id.editText5).isEnabled());
        assertEquals(0, prefs().getInt("tank1_address", -1));
        assertEquals(0, prefs().getInt("tank1_capacity", -1));
        assertFalse(prefs().getBoolean("tank1_alarmON", true));
        controller.pause();
        assertEquals("My tank 1", prefs().getString("tank1_name", ""));
        assertEquals(0, prefs().getInt("tank1_type", -1));
        assertEquals(0, prefs().getInt("tank1_low_alarm", -1));
    }
}
