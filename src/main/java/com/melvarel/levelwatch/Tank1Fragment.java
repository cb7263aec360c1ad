/*
 * Shows and edits the settings of one tank, keeps them in a SharedPreferences store, and polls a
 * live reading for that tank. onResume loads the stored values into the form widgets, adds the
 * address and reset listeners and starts polling. onPause reads the widgets back, saves them and
 * stops polling. The polling runnable reruns every 5000 ms on mHandler and compares the tank
 * address and a counter with values held by the application object (Globalni) to decide whether a
 * new reading arrived. Field values are shared between the lifecycle methods, the listeners and
 * the runnable, and all of them run on the main thread's handler.
 */
package com.melvarel.levelwatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class Tank1Fragment extends Fragment {

    /**
     * Name of the preferences file that every read and write in this class uses, so loading,
     * saving, resetting and the address watcher all touch the same keys.
     */
    public final static String PREFS = "UporabniskeNastavitve";

    private String tank1_name;
    /**
     * Stored as an int in preferences and narrowed to short here; a value of 0 or below turns off
     * the reading display in the polling runnable.
     */
    private short tank1_address;
    private int tank1_capacity;
    private byte tank1_volume_unit;
    private byte tank1_type;
    /**
     * Both level fields are saved and shown as plain numbers with no conversion, unlike the
     * capacity.
     */
    private short tank1_max_level;
    private short tank1_min_level;
    /**
     * Kept in step with the switch by its listener and written to preferences in onPause.
     */
    private boolean tank1_alarmON;
    private int tank1_low_alarm;
    private byte tank1_alarm_unit;
    private int tank1_high_alarm;

    private Handler mHandler;
    /**
     * Last global counter value that was shown. It starts at -1, so on the first poll a global
     * counter with any other value counts as a fresh reading.
     */
    int stevec = -1;
    /**
     * Number of polls in a row that saw an unchanged counter; it resets to 0 whenever a fresh
     * reading is shown.
     */
    int stevec_brez_podatka = 0;
    /**
     * Kept as a field so onResume can remove the watcher from the previous resume before adding a
     * new one; without that, each resume would stack another watcher on the address field.
     */
    private TextWatcher adresa_watcher;


    /**
     * Runs once when started, then reschedules itself on mHandler every 5000 ms until
     * stopRepeatingTask removes it. It updates the display only when the configured address is
     * positive and equals the global address.
     */
    Runnable posodobiCurrent = new Runnable() {
        @Override
        public void run() {
            TextView current_izpis = (TextView) getView().findViewById(R.id.tank1_current_data);

            Button button_min = (Button) getView().findViewById(R.id.button2);
            Button button_max = (Button) getView().findViewById(R.id.button3);

            Globalni globalne = ((Globalni)getActivity().getApplicationContext());

            if (tank1_address > 0)
            {
                // The global reading belongs to one address at a time; readings for other
                // addresses are ignored and leave the display unchanged.
                if (tank1_address == globalne.getGlobalAdresa())
                {
                    // A changed global counter means a new measurement arrived since the last
                    // poll.
                    if (globalne.getGlobalStevec() != stevec)
                    {
                        current_izpis.setText(String.valueOf(globalne.getGlobalMeritev()));
                        button_min.setEnabled(true);
                        button_max.setEnabled(true);
                        stevec_brez_podatka=0;
                        stevec = globalne.getGlobalStevec();
                        // Uses a separate handler, so stopRepeatingTask does not cancel this
                        // pending color change.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Looked up when this runnable is built, not when it runs 250 ms
                            // later.
                            TextView current_izpis = (TextView) getView().findViewById(R.id.tank1_current_data);

                            public void run() {
                                current_izpis.setTextColor(Color.parseColor("#5db4f7"));
                            }
                        }, 250);

                        // Sets one color right away, and the delayed runnable above swaps in the
                        // other color after 250 ms, so each new reading flashes briefly.
                        current_izpis.setTextColor(Color.parseColor("#027cdb"));
                    }
                    else
                    {
                        stevec_brez_podatka++;
                        // Example: with the counter stuck at 7 after being shown, polls 1 to 3
                        // only count up, and poll 4 (about 20 s later) clears the display and
                        // disables both buttons. Every later unchanged poll repeats this until a
                        // new reading arrives.
                        if (stevec_brez_podatka>=4)
                        {
                            button_min.setEnabled(false);
                            button_max.setEnabled(false);
                            current_izpis.setText(" -/-");
                        }

                    }
                }
            }
            // Reschedules on every run, including when the address is 0 or does not match, so
            // polling goes on until onPause.
            mHandler.postDelayed(posodobiCurrent, 5000);
        }
    };

    public Tank1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tank1, container, false);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onResume's first poll uses it to reschedule.
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();

        Switch tank1_alarmON_in = (Switch) getView().findViewById(R.id.switch1);
        // Added in onStart, before onResume, so the setChecked call in onResume and a reset can
        // both reach this listener.
        tank1_alarmON_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                EditText tank1_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
                EditText tank1_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
                TextView alarm_units_label = (TextView) getView().findViewById(R.id.textView10);
                TextView low_label = (TextView) getView().findViewById(R.id.textView11);
                TextView high_label = (TextView) getView().findViewById(R.id.textView12);

                Spinner tank1_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

                if(isChecked){
                    alarm_units_label.setEnabled(true);
                    low_label.setEnabled(true);
                    high_label.setEnabled(true);
                    tank1_alarm_unit_in.setEnabled(true);
                    tank1_low_alarm_in.setEnabled(true);
                    tank1_high_alarm_in.setEnabled(true);
                    tank1_alarmON = true;

                } else{
                    alarm_units_label.setEnabled(false);
                    low_label.setEnabled(false);
                    high_label.setEnabled(false);
                    tank1_alarm_unit_in.setEnabled(false);
                    tank1_low_alarm_in.setEnabled(false);
                    tank1_high_alarm_in.setEnabled(false);
                    tank1_alarmON = false;

                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The first poll runs right away, and the code below then resets the display to "-/-" with
        // the buttons disabled until a later poll finds a fresh reading.
        startRepeatingTask();

        TextView current_izpis = (TextView) getView().findViewById(R.id.tank1_current_data);

        Button button_min = (Button) getView().findViewById(R.id.button2);
        Button button_max = (Button) getView().findViewById(R.id.button3);

        current_izpis.setText("-/-");
        button_min.setEnabled(false);
        button_max.setEnabled(false);



        EditText tank1_name_in = (EditText) getView().findViewById(R.id.editText7);
        EditText tank1_address_in = (EditText) getView().findViewById(R.id.editText1);
        EditText tank1_capacity_in = (EditText) getView().findViewById(R.id.editText2);
        EditText tank1_min_level_in = (EditText) getView().findViewById(R.id.tank1_min_level);
        EditText tank1_max_level_in = (EditText) getView().findViewById(R.id.tank1_max_level);
        EditText tank1_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
        EditText tank1_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
        Spinner tank1_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
        Spinner tank1_type_in = (Spinner) getView().findViewById(R.id.spinner2);
        Spinner tank1_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

        Switch tank1_alarmON_in = (Switch) getView().findViewById(R.id.switch1);


        // Preberi iz shared preferences
        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Keys that are missing fall back to the resource default name and to 0 or false, which
        // are the same values RestoreDefaults writes.
        tank1_name = USRnast.getString("tank1_name", getResources().getString(R.string.my_tank1));
        tank1_address = (short) USRnast.getInt("tank1_address",0);
        tank1_capacity = USRnast.getInt("tank1_capacity", 0);
        tank1_min_level = (short) USRnast.getInt("tank1_min_level",0);
        tank1_max_level = (short) USRnast.getInt("tank1_max_level",0);
        tank1_low_alarm = USRnast.getInt("tank1_low_alarm",0);
        tank1_high_alarm = USRnast.getInt("tank1_high_alarm",0);
        tank1_volume_unit = (byte) USRnast.getInt("tank1_volume_unit",0);
        tank1_type = (byte) USRnast.getInt("tank1_type",0);
        tank1_alarm_unit = (byte) USRnast.getInt("tank1_alarm_unit",0);
        tank1_alarmON = USRnast.getBoolean("tank1_alarmON", false);


        tank1_name_in.setText( tank1_name);
        tank1_address_in.setText( String.valueOf(tank1_address));


        // Capacity is stored in one form and shown in another, depending on the tank type.
        // Example: stored 1000 with type 1 is shown as round(1000 * 0.893) = 893. Type 0 and any
        // other index are shown unchanged. onPause applies the matching division.
        switch (tank1_type)
        {
            case 1:
                tank1_capacity = (int)Math.round((float)tank1_capacity*0.893);
                break;
            case 2:
                tank1_capacity = (int)Math.round((float)tank1_capacity*0.785);
                break;
            default:
                break;
        }


        tank1_capacity_in.setText( String.valueOf(tank1_capacity) );
        tank1_min_level_in.setText( String.valueOf(tank1_min_level) );
        tank1_max_level_in.setText( String.valueOf(tank1_max_level) );
        tank1_low_alarm_in.setText( String.valueOf(tank1_low_alarm) );
        tank1_high_alarm_in.setText( String.valueOf(tank1_high_alarm) );
        // The stored bytes are used directly as spinner positions, so they must stay valid indexes
        // into each spinner's item list.
        tank1_volume_unit_in.setSelection(tank1_volume_unit);
        tank1_type_in.setSelection(tank1_type);
        tank1_alarm_unit_in.setSelection(tank1_alarm_unit);

        TextView alarm_units_label = (TextView) getView().findViewById(R.id.textView10);
        TextView low_label = (TextView) getView().findViewById(R.id.textView11);
        TextView high_label = (TextView) getView().findViewById(R.id.textView12);

        // Widget enabling is done here as well as in the switch listener, because setChecked
        // notifies the listener only when the checked state actually changes.
        if(tank1_alarmON)
        {
            alarm_units_label.setEnabled(true);
            low_label.setEnabled(true);
            high_label.setEnabled(true);
            tank1_alarm_unit_in.setEnabled(true);
            tank1_low_alarm_in.setEnabled(true);
            tank1_high_alarm_in.setEnabled(true);
        }
        else
        {
            alarm_units_label.setEnabled(false);
            low_label.setEnabled(false);
            high_label.setEnabled(false);
            tank1_alarm_unit_in.setEnabled(false);
            tank1_low_alarm_in.setEnabled(false);
            tank1_high_alarm_in.setEnabled(false);
        }

        if(tank1_alarmON)
            tank1_alarmON_in.setChecked(true);
        else
            tank1_alarmON_in.setChecked(false);


        // Removing the watcher is harmless on the first resume, when adresa_watcher is still null
        // and was never added.
        tank1_address_in.removeTextChangedListener(adresa_watcher);
        tank1_address_in.addTextChangedListener(adresa_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit of the address is parsed and saved at once, so the polling runnable
                // sees the new address on its next run without waiting for onPause.
                EditText tank1_address_in = (EditText) getView().findViewById(R.id.editText1);
                SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = USRnast.edit();

                // Empty or non-numeric text, or text outside the int range, saves address 0, which
                // stops the reading display.
                if (isInteger(tank1_address_in.getText().toString()))
                    tank1_address = (short)Integer.parseInt(tank1_address_in.getText().toString());
                else
                    tank1_address = 0;

                editor.putInt("tank1_address", tank1_address);
                editor.commit();

                TextView current_izpis = (TextView) getView().findViewById(R.id.tank1_current_data);
                // Clears the old reading because it belonged to the previous address.
                current_izpis.setText(" -/-");

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        Button reset_button = (Button) getView().findViewById(R.id.button4);
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows a confirmation dialog; nothing is reset until the user picks the positive
                // button.
                RestoreDefaults();

            }
        });






    }

    @Override
    public void onPause() {

        // Reads every widget back into the fields and saves them all with one commit, then stops
        // polling.
        EditText tank1_name_in = (EditText) getView().findViewById(R.id.editText7);
        EditText tank1_address_in = (EditText) getView().findViewById(R.id.editText1);
        EditText tank1_capacity_in = (EditText) getView().findViewById(R.id.editText2);
        EditText tank1_min_level_in = (EditText) getView().findViewById(R.id.tank1_min_level);
        EditText tank1_max_level_in = (EditText) getView().findViewById(R.id.tank1_max_level);
        EditText tank1_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
        EditText tank1_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
        Spinner tank1_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
        Spinner tank1_type_in = (Spinner) getView().findViewById(R.id.spinner2);
        Spinner tank1_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = USRnast.edit();

        tank1_name = tank1_name_in.getText().toString();

        // Each numeric field goes through isInteger first, so blank or invalid text saves 0
        // instead of throwing.
        if (isInteger(tank1_address_in.getText().toString()))
            tank1_address = (short)Integer.parseInt(tank1_address_in.getText().toString());
        else
            tank1_address = 0;

        if (isInteger(tank1_min_level_in.getText().toString()))
            tank1_min_level = (short)Integer.parseInt(tank1_min_level_in.getText().toString());
        else
            tank1_min_level = 0;

        if (isInteger(tank1_max_level_in.getText().toString()))
            tank1_max_level = (short)Integer.parseInt(tank1_max_level_in.getText().toString());
        else
            tank1_max_level = 0;

        if (isInteger(tank1_low_alarm_in.getText().toString()))
            tank1_low_alarm = Integer.parseInt(tank1_low_alarm_in.getText().toString());
        else
            tank1_low_alarm = 0;

        if (isInteger(tank1_high_alarm_in.getText().toString()))
            tank1_high_alarm = Integer.parseInt(tank1_high_alarm_in.getText().toString());
        else
            tank1_high_alarm = 0;

        // Spinner positions are saved as their indexes; onResume uses them again as positions.
        tank1_volume_unit = (byte)tank1_volume_unit_in.getSelectedItemPosition();
        tank1_type = (byte)tank1_type_in.getSelectedItemPosition();
        tank1_alarm_unit = (byte)tank1_alarm_unit_in.getSelectedItemPosition();

        // Reverses the display conversion done in onResume for the type chosen now. Example: shown
        // 893 with type 1 is stored as round(893 / 0.893) = 1000. If the type changed while
        // editing, the new type's factor is used.
        if (isInteger(tank1_capacity_in.getText().toString()))
        {
            tank1_capacity = Integer.parseInt(tank1_capacity_in.getText().toString());
            switch (tank1_type)
            {
                case 1:
                    tank1_capacity = (int)Math.round((float)tank1_capacity/0.893);
                    break;
                case 2:
                    tank1_capacity = (int)Math.round((float)tank1_capacity/0.785);
                    break;
                default:
                    break;
            }
        }
        else
            tank1_capacity = 0;

        editor.putString("tank1_name", tank1_name);
        editor.putInt("tank1_address", tank1_address);
        editor.putInt( "tank1_volume_unit", tank1_volume_unit);
        editor.putInt( "tank1_capacity", tank1_capacity);
        editor.putInt( "tank1_type", tank1_type);
        editor.putInt( "tank1_min_level", tank1_min_level);
        editor.putInt( "tank1_max_level", tank1_max_level);
        // Not read from the switch here; the field already follows the switch through its
        // listener.
        editor.putBoolean( "tank1_alarmON", tank1_alarmON);
        editor.putInt( "tank1_low_alarm", tank1_low_alarm);
        editor.putInt( "tank1_alarm_unit", tank1_alarm_unit);
        editor.putInt( "tank1_high_alarm", tank1_high_alarm);

        // commit writes synchronously, so the values are stored before the fragment moves on.
        editor.commit();

        // Stops polling; onResume starts it again.
        stopRepeatingTask();


        super.onPause();
    }


    /**
     * Returns true only when Integer.parseInt accepts the whole string: an optional sign followed
     * by digits that fit in an int. Empty text, null, spaces, decimals and numbers that are too
     * large all give false.
     */
    public boolean isInteger( String input )
    {
        try
        {
            Integer.parseInt( input );
            return true;
        }
        catch( NumberFormatException e )
        {
            return false;
        }
    }


    /**
     * Runs the runnable directly, on the calling thread, and it then schedules itself on mHandler.
     * Calling this twice without a stop in between would leave two polling chains running.
     */
    void startRepeatingTask() {
        posodobiCurrent.run();
    }

    void stopRepeatingTask() {
        // Removes only the pending runs of posodobiCurrent on mHandler; a color flash already
        // posted on its own handler still runs.
        mHandler.removeCallbacks(posodobiCurrent);
    }

    /**
     * Asks for confirmation and, on yes, writes the default values to preferences and puts them in
     * the widgets.
     */
    public void RestoreDefaults() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // The class fields are not changed here directly; onPause later reads them
                    // back from the reset widgets, and the listeners update some of them sooner.
                    case DialogInterface.BUTTON_POSITIVE:

                        EditText tank1_name_in = (EditText) getView().findViewById(R.id.editText7);
                        EditText tank1_address_in = (EditText) getView().findViewById(R.id.editText1);
                        EditText tank1_capacity_in = (EditText) getView().findViewById(R.id.editText2);
                        EditText tank1_min_level_in = (EditText) getView().findViewById(R.id.tank1_min_level);
                        EditText tank1_max_level_in = (EditText) getView().findViewById(R.id.tank1_max_level);
                        EditText tank1_low_alarm_in = (EditText) getView().findViewById(R.id.editText5);
                        EditText tank1_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
                        Spinner tank1_volume_unit_in = (Spinner) getView().findViewById(R.id.spinner1);
                        Spinner tank1_type_in = (Spinner) getView().findViewById(R.id.spinner2);
                        Spinner tank1_alarm_unit_in = (Spinner) getView().findViewById(R.id.spinner3);

                        Switch tank1_alarmON_in = (Switch) getView().findViewById(R.id.switch1);


                        //Yes button clicked
                        SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = USRnast.edit();

                        // These are the same defaults that onResume falls back to when a key is
                        // missing.
                        editor.putString("tank1_name", getResources().getString(R.string.my_tank1));
                        editor.putInt("tank1_address", 0);
                        editor.putInt( "tank1_volume_unit", 0);
                        editor.putInt( "tank1_capacity", 0);
                        editor.putInt( "tank1_type", 0);
                        editor.putInt( "tank1_min_level", 0);
                        editor.putInt( "tank1_max_level", 0);
                        editor.putBoolean( "tank1_alarmON", false);
                        editor.putInt( "tank1_low_alarm", 0);
                        editor.putInt( "tank1_alarm_unit", 0);
                        editor.putInt( "tank1_high_alarm", 0);


                        editor.commit();

                        tank1_name_in.setText( getResources().getString(R.string.my_tank1) );
                        // Changing the address text fires the address watcher, which saves 0 again
                        // and clears the reading display.
                        tank1_address_in.setText( "0" );
                        tank1_capacity_in.setText( "0" );
                        tank1_min_level_in.setText( "0" );
                        tank1_max_level_in.setText( "0" );
                        tank1_low_alarm_in.setText( "0" );
                        tank1_high_alarm_in.setText( "0" );
                        tank1_volume_unit_in.setSelection(0);
                        tank1_type_in.setSelection(0);
                        tank1_alarm_unit_in.setSelection(0);
                        // If the switch was on, this fires its listener, which sets tank1_alarmON
                        // to false and disables the alarm widgets.
                        tank1_alarmON_in.setChecked(false);

                        break;

                    // Closing the dialog without confirming leaves preferences and widgets
                    // unchanged.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.are_you_sure)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

    }
}
