/*
 * Edits and saves the settings of a second tank and shows its live reading. onResume loads the
 * tank2_ keys from the PREFS preferences into fields and widgets. onPause reads the widgets back,
 * checks numbers with isInteger and commits them, so while resumed the widgets hold the working
 * copy. Capacity is stored unscaled and shown multiplied by a factor that depends on the tank
 * type. While resumed, a Runnable on mHandler polls the application object every 100 ms and shows
 * its measurement only when its address matches this tank's nonzero address.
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

public class Tank2Fragment extends Fragment
{
	/**
	 * Name of the preferences file that every read and write in this fragment uses; all keys carry
	 * the tank2_ prefix.
	 */
	public static final String PREFS					 = "UporabniskeNastavitve";
	
	private String       tank2_name;
	/**
	 * The TextWatcher updates this on every keystroke, so the 100 ms poll compares against the
	 * typed address, not just the one saved at the last pause; 0 means no address.
	 */
	private short        tank2_address;
	private int          tank2_capacity;
	/**
	 * This and the other byte fields hold spinner positions, stored in preferences as ints.
	 */
	private byte         tank2_volume_unit;
	private byte         tank2_type;
	private short        tank2_min_level;
	private short        tank2_max_level;
	/**
	 * Set by onResume and by the switch listener; onPause saves this field and does not read the
	 * switch itself.
	 */
	private boolean      tank2_alarmON;
	private int          tank2_low_alarm;
	private byte         tank2_alarm_unit;
	private int          tank2_high_alarm;
	/**
	 * Kept so onResume can remove the watcher it added on the previous resume before adding a new
	 * one.
	 */
	private TextWatcher  adresa_watcher;
	
    /**
     * Created in onCreate, so it is bound to the main thread's looper, where the polling Runnable
     * may touch views; it must exist before onResume starts polling.
     */
    private Handler mHandler;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_tank2, container, false);
		return rootView;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Switch tank2_alarmON_in  = (Switch) getView().findViewById(R.id.switch1);
		
		// Attached in onStart, before onResume calls setChecked, so a state change there also
		// enables or disables the alarm widgets and updates tank2_alarmON.
		tank2_alarmON_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		        EditText tank2_low_alarm_in  = (EditText) getView().findViewById(R.id.editText5);
				EditText tank2_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
				
				TextView tank2_alarm_unit_label = (TextView) getView().findViewById(R.id.textView10);
				TextView tank2_low_alarm_label  = (TextView) getView().findViewById(R.id.textView11);
				TextView tank2_high_alarm_label = (TextView) getView().findViewById(R.id.textView12);
				
				Spinner tank2_alarm_unit_in  = (Spinner) getView().findViewById(R.id.spinner3);

		        if(isChecked){
		    		tank2_alarm_unit_label.setEnabled(true);
		    		tank2_low_alarm_label.setEnabled(true);
		    		tank2_high_alarm_label.setEnabled(true);
		    		tank2_alarm_unit_in.setEnabled(true);
					tank2_low_alarm_in.setEnabled(true);
					tank2_high_alarm_in.setEnabled(true);
		            tank2_alarmON = true;
		        }else{
		    		tank2_alarm_unit_label.setEnabled(false);
		    		tank2_low_alarm_label.setEnabled(false);
		    		tank2_high_alarm_label.setEnabled(false);
		    		tank2_alarm_unit_in.setEnabled(false);
					tank2_low_alarm_in.setEnabled(false);
					tank2_high_alarm_in.setEnabled(false);
		            tank2_alarmON = false;
		        }
			}
		});	

		TextView tank2_current_in = (TextView) getView().findViewById(R.id.tank2_current_data);
		// Placeholder until the first poll, which onResume starts right after this, overwrites it.
		tank2_current_in.setText("-/-");
		Button button_min = (Button) getView().findViewById(R.id.button2);
		Button button_max = (Button) getView().findViewById(R.id.button3);
		button_min.setEnabled(false);
		button_max.setEnabled(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Runs one refresh at once and queues the next, 100 ms later.
		startRepeatingTask();

		EditText tank2_name_in = (EditText) getView().findViewById(R.id.editText7);
		EditText tank2_address_in  = (EditText) getView().findViewById(R.id.editText1);
		EditText tank2_capacity_in = (EditText) getView().findViewById(R.id.editText2);
		EditText tank2_min_level_in = (EditText) getView().findViewById(R.id.tank2_min_level);
		EditText tank2_max_level_in = (EditText) getView().findViewById(R.id.tank2_max_level);
		EditText tank2_low_alarm_in  = (EditText) getView().findViewById(R.id.editText5);
		EditText tank2_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
		Spinner tank2_volume_unit_in  = (Spinner) getView().findViewById(R.id.spinner1);
		Spinner tank2_type_in         = (Spinner) getView().findViewById(R.id.spinner2);
		Spinner tank2_alarm_unit_in  = (Spinner) getView().findViewById(R.id.spinner3);
		Switch tank2_alarmON_in  = (Switch) getView().findViewById(R.id.switch1);

	
		// Missing keys fall back to 0, false or the default name.
		SharedPreferences USRnast = this.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Every value is stored as an int and narrowed here to its field type; missing keys give 0
		// or the name from the string resource.
		tank2_name        = USRnast.getString("tank2_name", getResources().getString(R.string.my_tank2));
		tank2_address 	  = (short) USRnast.getInt("tank2_address", 0);
		tank2_capacity    = USRnast.getInt("tank2_capacity", 0);
		tank2_min_level   = (short) USRnast.getInt("tank2_min_level", 0);
		tank2_max_level   = (short) USRnast.getInt("tank2_max_level", 0);
		tank2_low_alarm   = USRnast.getInt("tank2_low_alarm", 0);
		tank2_high_alarm  = USRnast.getInt("tank2_high_alarm", 0);
		tank2_volume_unit = (byte) USRnast.getInt("tank2_volume_unit", 0);
		tank2_type        = (byte) USRnast.getInt("tank2_type", 0);
		tank2_alarm_unit  = (byte) USRnast.getInt("tank2_alarm_unit", 0);
		tank2_alarmON     = USRnast.getBoolean("tank2_alarmON", false);
		
		tank2_name_in.setText(tank2_name);
		tank2_address_in.setText(String.valueOf(tank2_address));
			
        // Scale the stored capacity by the factor of the tank type
        switch (tank2_type){
        case 1:
        	tank2_capacity = (int) Math.round( (float)tank2_capacity * 0.893 );
        	break;
        case 2:
        	tank2_capacity = (int) Math.round( (float)tank2_capacity * 0.785 );
        	break;
        default:
        }
        tank2_capacity_in.setText(String.valueOf(tank2_capacity));
		tank2_min_level_in.setText(String.valueOf(tank2_min_level));
		tank2_max_level_in.setText(String.valueOf(tank2_max_level));
		tank2_low_alarm_in.setText(String.valueOf(tank2_low_alarm));
		tank2_high_alarm_in.setText(String.valueOf(tank2_high_alarm));
		tank2_volume_unit_in.setSelection(tank2_volume_unit);
		tank2_type_in.setSelection(tank2_type);
		tank2_alarm_unit_in.setSelection(tank2_alarm_unit);
		
		TextView tank2_alarm_unit_label = (TextView) getView().findViewById(R.id.textView10);
	    TextView tank2_low_alarm_label  = (TextView) getView().findViewById(R.id.textView11);
		TextView tank2_high_alarm_label = (TextView) getView().findViewById(R.id.textView12);
		
		// Done directly because setChecked below only notifies the listener when the state
		// actually changes, e.g. a loaded false on an already unchecked switch fires nothing.
		if( tank2_alarmON ){
			tank2_alarm_unit_label.setEnabled(true);
			tank2_low_alarm_label.setEnabled(true);
			tank2_high_alarm_label.setEnabled(true);
			tank2_alarm_unit_in.setEnabled(true);
			tank2_low_alarm_in.setEnabled(true);
			tank2_high_alarm_in.setEnabled(true);
		}
		else{
			tank2_alarm_unit_label.setEnabled(false);
			tank2_low_alarm_label.setEnabled(false);
			tank2_high_alarm_label.setEnabled(false);
			tank2_alarm_unit_in.setEnabled(false);
			tank2_low_alarm_in.setEnabled(false);
			tank2_high_alarm_in.setEnabled(false);
		}
		
		if( tank2_alarmON ){
			tank2_alarmON_in.setChecked(true);
		}
		else{
			tank2_alarmON_in.setChecked(false);
		}

		// Removing the old watcher first keeps repeated resumes from stacking watchers. The
		// previous watcher was still attached during the setText on the address field above, so
		// that call wrote the just-loaded address back unchanged.
		tank2_address_in.removeTextChangedListener(adresa_watcher);
		tank2_address_in.addTextChangedListener(adresa_watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			
		 
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Commits on each change instead of waiting for onPause; text that is not an
				// integer, such as an empty field or a lone minus sign, stores 0.
				EditText tank2_address_in  = (EditText) getView().findViewById(R.id.editText1);
				SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = USRnast.edit();
				if( isInteger(tank2_address_in.getText().toString()) )
					tank2_address  = (short) Integer.parseInt(tank2_address_in.getText().toString());
				else
					tank2_address = 0;
				editor.putInt("tank2_address", tank2_address);
				editor.commit();
			}
		});

		Button reset_button = (Button) getView().findViewById(R.id.button4);
		// The button only opens the confirmation dialog; nothing changes until the user answers.
		reset_button.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				RestoreDefaults();
			}
		});
	}
	
	@Override
	public void onPause()
	{
		EditText tank2_name_in = (EditText) getView().findViewById(R.id.editText7);
		EditText tank2_address_in  = (EditText) getView().findViewById(R.id.editText1);
		EditText tank2_capacity_in = (EditText) getView().findViewById(R.id.editText2);
		EditText tank2_min_level_in = (EditText) getView().findViewById(R.id.tank2_min_level);
		EditText tank2_max_level_in = (EditText) getView().findViewById(R.id.tank2_max_level);
		EditText tank2_low_alarm_in  = (EditText) getView().findViewById(R.id.editText5);
		EditText tank2_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
		Spinner tank2_volume_unit_in  = (Spinner) getView().findViewById(R.id.spinner1);
		Spinner tank2_type_in         = (Spinner) getView().findViewById(R.id.spinner2);
		Spinner tank2_alarm_unit_in  = (Spinner) getView().findViewById(R.id.spinner3);

		SharedPreferences USRnast = this.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = USRnast.edit();
		
		tank2_name        = tank2_name_in.getText().toString();
		// Each numeric field falls back to 0 when it does not parse. The short casts keep only the
		// low 16 bits, so 70000 becomes 4464.
		if( isInteger(tank2_address_in.getText().toString()) )
			tank2_address  = (short) Integer.parseInt(tank2_address_in.getText().toString());
		else
			tank2_address = 0;
		if( isInteger(tank2_min_level_in.getText().toString()) )
			tank2_min_level  = (short) Integer.parseInt(tank2_min_level_in.getText().toString());
		else
			tank2_min_level = 0;
		if( isInteger(tank2_max_level_in.getText().toString()) )
			tank2_max_level  = (short) Integer.parseInt(tank2_max_level_in.getText().toString());
		else
			tank2_max_level = 0;
		if( isInteger(tank2_low_alarm_in.getText().toString()) )
			tank2_low_alarm  = Integer.parseInt(tank2_low_alarm_in.getText().toString());
		else
			tank2_low_alarm = 0;
		if( isInteger(tank2_high_alarm_in.getText().toString()) )
			tank2_high_alarm = Integer.parseInt(tank2_high_alarm_in.getText().toString());
		else
			tank2_high_alarm = 0;
		// Spinner positions are saved as they are, so their order must match the indexes onResume
		// passes to setSelection.
		tank2_volume_unit = (byte) tank2_volume_unit_in.getSelectedItemPosition();
		tank2_type        = (byte) tank2_type_in.getSelectedItemPosition();
		tank2_alarm_unit  = (byte) tank2_alarm_unit_in.getSelectedItemPosition();
	
		// Undoes the display scaling with the type selected now: a shown 893 with type 1 gives
		// round(893 / 0.893) = 1000, the value onResume started from. A capacity that does not
		// parse is saved as 0 whatever the type.
		if( isInteger(tank2_capacity_in.getText().toString()) ){
			tank2_capacity = Integer.parseInt(tank2_capacity_in.getText().toString());
	        switch (tank2_type){
	        case 1:
	        	tank2_capacity = (int)Math.round( (float)tank2_capacity/0.893 );
	        	break;
	        case 2:
	        	tank2_capacity = (int)Math.round( (float)tank2_capacity/0.785 );
	        	break;
	        default:
	        }
		}
		else
			tank2_capacity = 0;
	
		editor.putString("tank2_name", tank2_name);
		editor.putInt("tank2_address", tank2_address);
		editor.putInt("tank2_volume_unit", tank2_volume_unit);
		editor.putInt("tank2_capacity", tank2_capacity);
		editor.putInt("tank2_type", tank2_type);
		editor.putInt("tank2_min_level", tank2_min_level);
		editor.putInt("tank2_max_level", tank2_max_level);
		editor.putBoolean("tank2_alarmON", tank2_alarmON);
		editor.putInt("tank2_low_alarm", tank2_low_alarm);
		editor.putInt("tank2_alarm_unit", tank2_alarm_unit);
		editor.putInt("tank2_high_alarm", tank2_high_alarm);
		// commit writes synchronously, so the values are in the file before polling stops and the
		// fragment pauses.
		editor.commit();
		
		stopRepeatingTask();
		
		super.onPause();
	}
	
	/**
	 * Tries Integer.parseInt and reports whether it threw NumberFormatException: "-5" gives true,
	 * while "", "12a" and values beyond the int range give false.
	 */
	public boolean isInteger(String s) {
		boolean isValidInteger = false;
		try
		{
		 Integer.parseInt(s);
		 isValidInteger = true;
		}
		catch (NumberFormatException ex)
		{}

		return isValidInteger;
	}	
	
    /**
     * Refreshes the current reading and the min and max buttons, then schedules itself again, so
     * it runs in a loop until stopRepeatingTask removes it.
     */
    Runnable posodobiCurrent = new Runnable() {
        @Override 
        public void run() {

        	TextView current_izpis = (TextView) getView().findViewById(R.id.tank2_current_data);
			Button button_min = (Button) getView().findViewById(R.id.button2);
			Button button_max = (Button) getView().findViewById(R.id.button3);
	        // The application object is cast to Globalni to read the address and measurement it
	        // holds.
	        Globalni globalne = (Globalni) getActivity().getApplicationContext();
			
			// Address 0 never matches, so an unset tank always shows "-/-" with both buttons
			// disabled, even if the global address is also 0.
			if( (tank2_address != 0 ) && (tank2_address == globalne.getGlobalAdresa() )){
				current_izpis.setText(String.valueOf(globalne.getGlobalMeritev()));
				button_min.setEnabled(true);
				button_max.setEnabled(true);
			}else{
				current_izpis.setText("-/-");
				button_min.setEnabled(false);
				button_max.setEnabled(false);
			}			 

            // The only repost point; removeCallbacks in stopRepeatingTask drops this pending post
            // and ends the loop.
            mHandler.postDelayed(posodobiCurrent, 100);
        }
    };

    void startRepeatingTask() {
        // Runs the first refresh synchronously on the calling thread instead of posting it, so the
        // display updates without the 100 ms wait.
        posodobiCurrent.run(); 
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(posodobiCurrent);
    }
    
	/**
	 * Opens a yes/no dialog; one listener handles both buttons by checking which.
	 */
	public void RestoreDefaults()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        // Writes the defaults to preferences first, then to the widgets, so both agree
		        // even if the fragment pauses right away.
		        case DialogInterface.BUTTON_POSITIVE:
		    		EditText tank2_name_in = (EditText) getView().findViewById(R.id.editText7);
		    		EditText tank2_address_in  = (EditText) getView().findViewById(R.id.editText1);
		    		EditText tank2_capacity_in = (EditText) getView().findViewById(R.id.editText2);
		    		EditText tank2_min_level_in = (EditText) getView().findViewById(R.id.tank2_min_level);
		    		EditText tank2_max_level_in = (EditText) getView().findViewById(R.id.tank2_max_level);
		    		EditText tank2_low_alarm_in  = (EditText) getView().findViewById(R.id.editText5);
		    		EditText tank2_high_alarm_in = (EditText) getView().findViewById(R.id.editText6);
		    		Spinner tank2_volume_unit_in  = (Spinner) getView().findViewById(R.id.spinner1);
		    		Spinner tank2_type_in         = (Spinner) getView().findViewById(R.id.spinner2);
		    		Spinner tank2_alarm_unit_in  = (Spinner) getView().findViewById(R.id.spinner3);
		    		Switch tank2_alarmON_in  = (Switch) getView().findViewById(R.id.switch1);
		        	
		    		SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = USRnast.edit();
		    		
		    		editor.putString("tank2_name", getResources().getString(R.string.my_tank2));
		    		editor.putInt("tank2_address", 0);
		    		editor.putInt("tank2_volume_unit", 0);
		    		editor.putInt("tank2_capacity", 0);
		    		editor.putInt("tank2_type", 0);
		    		editor.putInt("tank2_min_level", 0);
		    		editor.putInt("tank2_max_level", 0);
		    		editor.putBoolean("tank2_alarmON", false);
		    		editor.putInt("tank2_low_alarm", 0);
		    		editor.putInt("tank2_alarm_unit", 0);
		    		editor.putInt("tank2_high_alarm", 0);
		    		editor.commit(); 
		    		
		            tank2_name_in.setText(getResources().getString(R.string.my_tank2));
		            // This setText fires the address watcher, which sets tank2_address to 0 and
		            // commits again, so the next poll shows "-/-".
		            tank2_address_in.setText("0");
		            tank2_capacity_in.setText("0");
		            tank2_min_level_in.setText("0");
		            tank2_max_level_in.setText("0");
		            tank2_low_alarm_in.setText("0");
		            tank2_high_alarm_in.setText("0");
		        	tank2_volume_unit_in.setSelection(0);
		        	tank2_type_in.setSelection(0);
		        	tank2_alarm_unit_in.setSelection(0);
		        	// When the switch was on, this fires the switch listener, which disables the
		        	// alarm widgets and clears tank2_alarmON before onPause saves it.
		        	tank2_alarmON_in.setChecked(false);
		            break;

		        // Negative answer: nothing is written and the widgets keep their current values.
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
