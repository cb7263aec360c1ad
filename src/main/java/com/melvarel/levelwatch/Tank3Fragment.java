/*
 * Edits and stores the settings of one tank in a private SharedPreferences file, and shows a live
 * reading while the screen is visible. onCreate makes the Handler and onStart wires the alarm
 * switch. onResume starts a 100 ms polling loop, fills the form from the stored values and
 * attaches the address watcher and reset button. onPause reads the form back, saves it and stops
 * the loop. Capacity is stored in one form and shown in another: for tank types 1 and 2 it is
 * multiplied by a factor when loaded and divided by the same factor when saved.
 */
package com.melvarel.levelwatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class Tank3Fragment extends Fragment {

    /**
     * The same preferences file is read and written by onResume, onPause, the address watcher and
     * RestoreDefaults, and every key they use starts with "tank3_".
     */
    public static final String PREFS = "UporabniskeNastavitve";
    /**
     * Created in onCreate with no looper argument, so it is bound to the calling thread's looper.
     * posodobiCurrent posts through it to reschedule itself, and stopRepeatingTask removes those
     * posts.
     */
    private Handler mHandler;

    private String tank3_name;
    /**
     * Address 0 means no address. The polling runnable compares this against the global address,
     * and the watcher updates it on every keystroke, not just on pause.
     */
    private short tank3_address;
    /**
     * After onResume this holds the capacity as shown, converted by tank type. After onPause it
     * holds the stored, unconverted value.
     */
    private int tank3_capacity;
    private short tank3_min_level;
    private short tank3_max_level;
    private int tank3_low_alarm;
    private int tank3_high_alarm;
    /**
     * Spinner positions are kept as bytes and stored as ints; they must stay valid indexes for the
     * spinners' adapters when passed to setSelection.
     */
    private byte tank3_alarm_unit;
    private byte tank3_volume_unit;
    private byte tank3_type;
    /**
     * Only the switch listener and onResume change this; onPause saves it without reading the
     * switch itself.
     */
    private boolean tank3_alarmON;
    /**
     * Kept in a field so that each onResume can remove the previous watcher before adding a new
     * one; without that, every resume would stack another watcher on the field.
     */
    private TextWatcher adresa_watcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tank3, container, false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void onStart(){
        super.onStart();

        // setChecked in onResume fires this listener only when it actually changes the switch
        // state, which is why onResume also sets the enabled states itself.
        Switch tank3_alarmON_in = (Switch) getView().findViewById(R.id.switch1);

        tank3_alarmON_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                EditText tank3_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
                EditText tank3_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
                TextView alarm_units_label = (TextView) getView().findViewById(R.id.textView10);
                TextView low_label = (TextView) getView().findViewById(R.id.textView11);
                TextView high_label = (TextView) getView().findViewById(R.id.textView12);
                Spinner tank3_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

                // Both branches keep the alarm labels, unit spinner and both alarm fields in step
                // with the switch. They also record the state in tank3_alarmON, which is what
                // onPause saves.
                if (isChecked){
                    alarm_units_label.setEnabled(true);
                    low_label.setEnabled(true);
                    high_label.setEnabled(true);
                    tank3_alarm_unit_in.setEnabled(true);
                    tank3_low_alarm_in.setEnabled(true);
                    tank3_high_alarm_in.setEnabled(true);
                    tank3_alarmON = true;
                }
                else{
                    alarm_units_label.setEnabled(false);
                    low_label.setEnabled(false);
                    high_label.setEnabled(false);
                    tank3_alarm_unit_in.setEnabled(false);
                    tank3_low_alarm_in.setEnabled(false);
                    tank3_high_alarm_in.setEnabled(false);
                    tank3_alarmON = false;
                }
            }
        });
        ((TextView) getView().findViewById(R.id.tank3_current_data)).setText("-/-");
        Button button_min = (Button) getView().findViewById(R.id.button2);
        Button button_max = (Button) getView().findViewById(R.id.button3);
        button_min.setEnabled(false);
        button_max.setEnabled(false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The first tick runs synchronously here, before the address below is loaded; the next
        // one, 100 ms later, uses it.
        startRepeatingTask();

        EditText tank3_name_in = (EditText) getView().findViewById(R.id.editText7);
        EditText tank3_address_in = (EditText) getView().findViewById(R.id.editText1);
        EditText tank3_capacity_in = (EditText) getView().findViewById(R.id.editText2);
        EditText tank3_min_level_in = (EditText) getView().findViewById(R.id.tank3_min_level);
        EditText tank3_max_level_in = (EditText) getView().findViewById(R.id.tank3_max_level);
        EditText tank3_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
        EditText tank3_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
        Spinner tank3_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
        Spinner tank3_type_in = (Spinner) getView().findViewById(R.id.spinner2);
        Spinner tank3_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);
        Switch tank3_alarmON_in = (Switch) getView().findViewById(R.id.switch1);

        // Each value falls back to a default when its key is missing: the tank3 name string for
        // the name, 0 for the numbers and false for the alarm.
        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        tank3_name = USRnast.getString("tank3_name", getResources().getString(R.string.my_tank3));
        // Values are stored as int and narrowed back to short or byte. onPause writes them from
        // the same narrowed fields, so a saved value comes back unchanged.
        tank3_address = (short) USRnast.getInt("tank3_address", 0);
        tank3_capacity = USRnast.getInt("tank3_capacity", 0);
        tank3_min_level = (short) USRnast.getInt("tank3_min_level", 0);
        tank3_max_level = (short) USRnast.getInt("tank3_max_level", 0);
        tank3_low_alarm = USRnast.getInt("tank3_low_alarm", 0);
        tank3_high_alarm = USRnast.getInt("tank3_high_alarm", 0);
        tank3_volume_unit = (byte) USRnast.getInt("tank3_volume_unit", 0);
        tank3_type = (byte) USRnast.getInt("tank3_type", 0);
        tank3_alarm_unit = (byte) USRnast.getInt("tank3_alarm_unit", 0);
        tank3_alarmON = USRnast.getBoolean("tank3_alarmON", false);

        tank3_name_in.setText(tank3_name);
        tank3_address_in.setText(String.valueOf(tank3_address));

        // Converts the stored capacity into the shown one for tank types 1 and 2; any other type
        // shows it unchanged. For example, a stored 1000 shows as 893 for type 1 and 785 for type
        // 2. Math.round on the double product returns a long, which is then cast to int.
        switch (tank3_type)
        {
            case 1: tank3_capacity = (int) Math.round((float) tank3_capacity * 0.893); break;
            case 2: tank3_capacity = (int) Math.round((float) tank3_capacity * 0.785); break;
        }

        tank3_capacity_in.setText(String.valueOf(tank3_capacity));
        tank3_min_level_in.setText(String.valueOf(tank3_min_level));
        tank3_max_level_in.setText(String.valueOf(tank3_max_level));
        tank3_low_alarm_in.setText(String.valueOf(tank3_low_alarm));
        tank3_high_alarm_in.setText(String.valueOf(tank3_high_alarm));
        tank3_volume_unit_in.setSelection(tank3_volume_unit);
        tank3_type_in.setSelection(tank3_type);
        tank3_alarm_unit_in.setSelection(tank3_alarm_unit);

        TextView alarm_units_label = (TextView) getView().findViewById(R.id.textView10);
        TextView low_label = (TextView) getView().findViewById(R.id.textView11);
        TextView high_label = (TextView) getView().findViewById(R.id.textView12);
        // Applies the enabled states directly, because the setChecked call below fires the switch
        // listener only when the state changes.
        if (tank3_alarmON){
            alarm_units_label.setEnabled(true);
            low_label.setEnabled(true);
            high_label.setEnabled(true);
            tank3_alarm_unit_in.setEnabled(true);
            tank3_low_alarm_in.setEnabled(true);
            tank3_high_alarm_in.setEnabled(true);
        }
        else{
            alarm_units_label.setEnabled(false);
            low_label.setEnabled(false);
            high_label.setEnabled(false);
            tank3_alarm_unit_in.setEnabled(false);
            tank3_low_alarm_in.setEnabled(false);
            tank3_high_alarm_in.setEnabled(false);
        }

        if (tank3_alarmON){
            tank3_alarmON_in.setChecked(true);
        }else{
            tank3_alarmON_in.setChecked(false);
        }

        // The watcher is attached only after the address text was set above, so loading the field
        // does not write the preference back.
        tank3_address_in.removeTextChangedListener(adresa_watcher);
        tank3_address_in.addTextChangedListener(adresa_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                EditText tank3_address_in = (EditText) getView().findViewById(R.id.editText1);
                SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = USRnast.edit();
                if (isInteger(tank3_address_in.getText().toString())) {
                    tank3_address = (short) Integer.parseInt(tank3_address_in.getText().toString());
                }
                else{
                    tank3_address = 0;
                }
                editor.putInt("tank3_address", tank3_address);
                // commit writes synchronously, so the new value is in the file before this
                // callback returns.
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button reset_button = (Button) getView().findViewById(R.id.button4);
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestoreDefaults();
            }
        });
    }

    @Override
    public void onPause() {

        EditText tank3_name_in = (EditText) getView().findViewById(R.id.editText7);
        EditText tank3_address_in = (EditText) getView().findViewById(R.id.editText1);
        EditText tank3_capacity_in = (EditText) getView().findViewById(R.id.editText2);
        EditText tank3_min_level_in = (EditText) getView().findViewById(R.id.tank3_min_level);
        EditText tank3_max_level_in = (EditText) getView().findViewById(R.id.tank3_max_level);
        EditText tank3_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
        EditText tank3_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
        Spinner tank3_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
        Spinner tank3_type_in = (Spinner) getView().findViewById(R.id.spinner2);
        Spinner tank3_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = USRnast.edit();

        tank3_name = tank3_name_in.getText().toString();

        if (isInteger(tank3_address_in.getText().toString())) {
            tank3_address = (short) Integer.parseInt(tank3_address_in.getText().toString());
        }else{
            tank3_address = 0;
        }

        if (isInteger(tank3_min_level_in.getText().toString())) {
            tank3_min_level = (short) Integer.parseInt(tank3_min_level_in.getText().toString());
        }else{
            tank3_min_level = 0;
        }

        if (isInteger(tank3_max_level_in.getText().toString())) {
            tank3_max_level = (short) Integer.parseInt(tank3_max_level_in.getText().toString());
        }else{
            tank3_max_level = 0;
        }

        if (isInteger(tank3_low_alarm_in.getText().toString())) {
            tank3_low_alarm = Integer.parseInt(tank3_low_alarm_in.getText().toString());
        }else{
            tank3_low_alarm = 0;
        }

        if (isInteger(tank3_high_alarm_in.getText().toString())) {
            tank3_high_alarm = Integer.parseInt(tank3_high_alarm_in.getText().toString());
        }else{
            tank3_high_alarm = 0;
        }

        // Spinner positions are taken as shown; no range check is applied before they are stored.
        tank3_volume_unit = (byte) tank3_volume_unit_in.getSelectedItemPosition();
        tank3_type = (byte) tank3_type_in.getSelectedItemPosition();
        tank3_alarm_unit = (byte) tank3_alarm_unit_in.getSelectedItemPosition();

        // Reverses the load-time conversion using the type selected now, not the type at load
        // time. For example, 893 shown for type 1 is stored as 893 / 0.893 = 1000. A capacity that
        // does not parse stores 0 whatever the type.
        if (isInteger(tank3_capacity_in.getText().toString())) {
            tank3_capacity = Integer.parseInt(tank3_capacity_in.getText().toString());

            switch (tank3_type)
            {
                case 1: tank3_capacity = (int) Math.round((float) tank3_capacity / 0.893); break;
                case 2: tank3_capacity = (int) Math.round((float) tank3_capacity / 0.785); break;
            }
        }else{
            tank3_capacity = 0;
        }

        editor.putString("tank3_name", tank3_name);
        editor.putInt("tank3_address", tank3_address);
        editor.putInt("tank3_volume_unit", tank3_volume_unit);
        editor.putInt("tank3_capacity", tank3_capacity);
        editor.putInt("tank3_type", tank3_type);
        editor.putInt("tank3_min_level", tank3_min_level);
        editor.putInt("tank3_max_level", tank3_max_level);
        // The alarm state comes from the field kept by the switch listener, not from the switch.
        editor.putBoolean("tank3_alarmON", tank3_alarmON);
        editor.putInt("tank3_low_alarm", tank3_low_alarm);
        editor.putInt("tank3_alarm_unit", tank3_alarm_unit);
        editor.putInt("tank3_high_alarm", tank3_high_alarm);
        editor.commit();

        // Polling stops only after the values are saved. Removing the pending callback ends the
        // self-rescheduling loop, so no tick runs while the fragment is paused.
        stopRepeatingTask();

        super.onPause();
    }

    /**
     * True only when Integer.parseInt accepts the whole text. An empty string, a decimal, a value
     * outside the int range or a null argument all throw NumberFormatException, so they give
     * false. A leading sign such as "-5" or "+5" gives true.
     */
    public boolean isInteger(String text)
    {
        boolean result = false;
        try
        {
            Integer.parseInt(text);
            result = true;
        }
        catch (NumberFormatException ex)
        {}
        return result;
    }

    /**
     * Runs on the Handler's thread. Each tick reads the address and the measurement from the
     * application object, updates the display and buttons, then posts itself again 100 ms later.
     * The loop runs until stopRepeatingTask removes it.
     */
    Runnable posodobiCurrent = new Runnable() {
        @Override
        public void run() {

            TextView current_izpis = (TextView) getView().findViewById(R.id.tank3_current_data);
            Button button_min = (Button) getView().findViewById(R.id.button2);
            Button button_max = (Button) getView().findViewById(R.id.button3);

            Globalni globalne = (Globalni) getActivity().getApplicationContext();

            // The address must be non-zero, so a tank with no address never shows a reading, even
            // when the global address is also 0.
            if (tank3_address != 0 && tank3_address == globalne.getGlobalAdresa()) {
                current_izpis.setText(String.valueOf(globalne.getGlobalMeritev()));
                button_min.setEnabled(true);
                button_max.setEnabled(true);
            }
            else{
                current_izpis.setText("-/-");
                button_min.setEnabled(false);
                button_max.setEnabled(false);
            }
            mHandler.postDelayed(posodobiCurrent, 100);
        }
    };

    /**
     * The first tick runs at once on the calling thread and schedules every later tick itself.
     */
    void startRepeatingTask() {
        posodobiCurrent.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(posodobiCurrent);
    }

    /**
     * Shows a Yes/No dialog. Only the positive button resets anything; it writes every key's
     * default to preferences and then sets the same defaults in the form.
     */
    public void RestoreDefaults() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked

                        EditText tank3_name_in = (EditText) getView().findViewById(R.id.editText7);
                        EditText tank3_address_in = (EditText) getView().findViewById(R.id.editText1);
                        EditText tank3_capacity_in = (EditText) getView().findViewById(R.id.editText2);
                        EditText tank3_min_level_in = (EditText) getView().findViewById(R.id.tank3_min_level);
                        EditText tank3_max_level_in = (EditText) getView().findViewById(R.id.tank3_max_level);
                        EditText tank3_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
                        EditText tank3_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
                        Spinner tank3_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
                        Spinner tank3_type_in = (Spinner) getView().findViewById(R.id.spinner2);
                        Spinner tank3_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);
                        Switch tank3_alarmON_in = (Switch) getView().findViewById(R.id.switch1);

                        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = USRnast.edit();

                        // These defaults match the fallbacks used in onResume, so resetting gives
                        // the same result as never having saved.
                        editor.putString("tank3_name", getResources().getString(R.string.my_tank3));
                        editor.putInt("tank3_address", 0);
                        editor.putInt("tank3_volume_unit", 0);
                        editor.putInt("tank3_capacity", 0);
                        editor.putInt("tank3_type", 0);
                        editor.putInt("tank3_min_level", 0);
                        editor.putInt("tank3_max_level", 0);
                        editor.putBoolean("tank3_alarmON", false);
                        editor.putInt("tank3_low_alarm", 0);
                        editor.putInt("tank3_alarm_unit", 0);
                        editor.putInt("tank3_high_alarm", 0);
                        editor.commit();

                        tank3_name_in.setText(getResources().getString(R.string.my_tank3));
                        // Setting the address text fires the address watcher, which parses "0" and
                        // writes 0 again, matching the value just committed.
                        tank3_address_in.setText("0");
                        tank3_capacity_in.setText("0");
                        tank3_min_level_in.setText("0");
                        tank3_max_level_in.setText("0");
                        tank3_low_alarm_in.setText("0");
                        tank3_high_alarm_in.setText("0");
                        tank3_volume_unit_in.setSelection(0);
                        tank3_type_in.setSelection(0);
                        tank3_alarm_unit_in.setSelection(0);
                        // If the switch was on, this fires its listener, which disables the alarm
                        // inputs and clears tank3_alarmON. The other fields are not changed here;
                        // onPause reads them back from the reset views.
                        tank3_alarmON_in.setChecked(false);

                        break;

                    // Declining closes the dialog and leaves both the preferences and the form as
                    // they were.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // The dialog is tied to the hosting activity, and the same listener handles both buttons
        // by checking which one was pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.are_you_sure)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }
}
