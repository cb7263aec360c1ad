/*
 * Fragment for general settings: two linked checkboxes, each with two clickable labels, plus a
 * spinner selection. onStart attaches listeners that keep the BLEautoON and BLEautoOFF fields in
 * step with taps on the checkboxes and labels. onResume loads the stored values from shared
 * preferences into those fields and the widgets, and onPause writes the fields and the spinner
 * position back. The second checkbox and its labels are enabled only while the first is on.
 */
package com.melvarel.levelwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

public class GeneralFragment extends Fragment {
/**
 * Both flags start false and are overwritten from preferences in onResume; listeners update them
 * and onPause saves them.
 */
private boolean BLEautoON, BLEautoOFF=false;
/**
 * Used only to restore the spinner in onResume; onPause saves the spinner position directly rather
 * than this field.
 */
private byte lang;
/**
 * onResume and onPause must use this same name so the values saved on pause are read back on
 * resume.
 */
public static final String PREFS = "UporabniskeNastavitve";
    public GeneralFragment() {
        // Empty constructor required for fragment subclasses
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);
         
        return rootView;
    }
    
    @Override
public void onStart()
{
super.onStart();
// onStart runs before onResume, so these listeners are already attached when onResume calls
// setChecked, and they fire for any state change it makes.
final CheckBox BLEautoON_in = (CheckBox) getView().findViewById(R.id.checkBox1);
final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
final TextView BLEautoONlabel1 = (TextView) getView().findViewById(R.id.textView2);
final TextView BLEautoONlabel2 = (TextView) getView().findViewById(R.id.textView4);
final TextView BLEautoOFFlabel1 = (TextView) getView().findViewById(R.id.textView3);
final TextView BLEautoOFFlabel2 = (TextView) getView().findViewById(R.id.textView5);
BLEautoON_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
   final TextView BLEautoOFFlabel1 = (TextView) getView().findViewById(R.id.textView3);
   final TextView BLEautoOFFlabel2 = (TextView) getView().findViewById(R.id.textView5);
   final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
   if (isChecked) {
   BLEautoOFFlabel1.setEnabled(true);
   BLEautoOFFlabel2.setEnabled(true);
   BLEautoOFF_in.setEnabled(true);
   BLEautoON=true;
   }
   else {
   BLEautoOFFlabel1.setEnabled(false);
   BLEautoOFFlabel2.setEnabled(false);
   BLEautoOFF_in.setEnabled(false);
   // Unchecking here also fires the second checkbox's listener, so turning the first option off
   // always clears the second one too.
   BLEautoOFF_in.setChecked(false);
   BLEautoOFF=false;
   BLEautoON=false;
   }
}
});
// Keeps BLEautoOFF equal to the second checkbox's checked state.
BLEautoOFF_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
  if (isChecked)
  BLEautoOFF=true;
  else BLEautoOFF=false;
}});
// Toggles according to the field rather than the checkbox. setChecked then fires the first
// checkbox's listener, which repeats the enabling and, when switching off, clears BLEautoOFF and
// the second checkbox.
BLEautoONlabel1.setOnClickListener(new View.OnClickListener(){
public void onClick (View v)
{
   final TextView BLEautoOFFlabel1 = (TextView) getView().findViewById(R.id.textView3);
   final TextView BLEautoOFFlabel2 = (TextView) getView().findViewById(R.id.textView5);
final CheckBox BLEautoON_in = (CheckBox) getView().findViewById(R.id.checkBox1);
final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
   if (!BLEautoON) {
   BLEautoOFFlabel1.setEnabled(true);
   BLEautoOFFlabel2.setEnabled(true);
   BLEautoOFF_in.setEnabled(true);
   BLEautoON_in.setChecked(true);
   BLEautoON=true;
   }
   else {
   BLEautoOFFlabel1.setEnabled(false);
   BLEautoOFFlabel2.setEnabled(false);
   BLEautoOFF_in.setEnabled(false);
   BLEautoON_in.setChecked(false);
   BLEautoON=false;
   }
}});
// Same toggle as the first label, so either label acts like a tap on the first checkbox.
BLEautoONlabel2.setOnClickListener(new View.OnClickListener(){
public void onClick (View v)
{
   final TextView BLEautoOFFlabel1 = (TextView) getView().findViewById(R.id.textView3);
   final TextView BLEautoOFFlabel2 = (TextView) getView().findViewById(R.id.textView5);
   final CheckBox BLEautoON_in = (CheckBox) getView().findViewById(R.id.checkBox1);
final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
   if (!BLEautoON) {
   BLEautoOFFlabel1.setEnabled(true);
   BLEautoOFFlabel2.setEnabled(true);
   BLEautoOFF_in.setEnabled(true);
   BLEautoON_in.setChecked(true);
   BLEautoON=true;
   }
   else {
   BLEautoOFFlabel1.setEnabled(false);
   BLEautoOFFlabel2.setEnabled(false);
   BLEautoOFF_in.setEnabled(false);
   BLEautoON_in.setChecked(false);
   BLEautoON=false;
   }
}});
BLEautoOFF_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
  if (isChecked)
  BLEautoOFF=true;
  else BLEautoOFF=false;
}});
// Toggles the second option; setChecked also fires its listener, which sets BLEautoOFF to the same
// value.
BLEautoOFFlabel1.setOnClickListener(new View.OnClickListener(){
public void onClick (View v)
{
   final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
   if (!BLEautoOFF) {
   BLEautoOFF_in.setChecked(true);
   BLEautoOFF=true;
   }
   else {
   BLEautoOFF_in.setChecked(false);
   BLEautoOFF=false;
   }
}});
BLEautoOFFlabel2.setOnClickListener(new View.OnClickListener(){
public void onClick (View v)
{
final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
   if (!BLEautoOFF) {
   BLEautoOFF_in.setChecked(true);
   BLEautoOFF=true;
   }
   else {
   BLEautoOFF_in.setChecked(false);
   BLEautoOFF=false;
   }
}});
}
       
public void onResume()
{
super.onResume();
// Missing keys fall back to false and position 0, so a first run shows both options off and the
// first spinner item.
final CheckBox BLEautoON_in = (CheckBox) getView().findViewById(R.id.checkBox1);
final CheckBox BLEautoOFF_in = (CheckBox) getView().findViewById(R.id.checkBox2);
final Spinner lang_in = (Spinner) getView().findViewById(R.id.spinner1);
final TextView BLEautoOFFlabel1 = (TextView) getView().findViewById(R.id.textView3);
final TextView BLEautoOFFlabel2 = (TextView) getView().findViewById(R.id.textView5);
SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
BLEautoON = USRnast.getBoolean("BLEauto_ON", false);
BLEautoOFF = USRnast.getBoolean("BLEauto_OFF", false);
// The stored int is narrowed to a byte, which keeps positions 0 to 127 unchanged.
lang = (byte)USRnast.getInt("lang",0);
if (BLEautoON==true)
{
BLEautoON_in.setChecked(true);
BLEautoOFFlabel1.setEnabled(true);
BLEautoOFFlabel2.setEnabled(true);
BLEautoOFF_in.setEnabled(true);
}
else 
{
BLEautoON_in.setChecked(false);
BLEautoOFFlabel1.setEnabled(false);
BLEautoOFFlabel2.setEnabled(false);
BLEautoOFF_in.setEnabled(false);
}
// Done after the first block because unchecking the first checkbox there can clear BLEautoOFF
// through its listener. The second checkbox then shows that cleared value.
if (BLEautoOFF==true)
BLEautoOFF_in.setChecked(true);
else BLEautoOFF_in.setChecked(false);
lang_in.setSelection(lang);
}

public void onPause()
{
// Saves before calling super.onPause. The spinner position is cast to byte and widened back to
// int, matching the narrowing done in onResume.
final Spinner lang_in = (Spinner) getView().findViewById(R.id.spinner1);
SharedPreferences USRnast = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
SharedPreferences.Editor editor = USRnast.edit();
editor.putBoolean("BLEauto_ON", BLEautoON);
editor.putBoolean("BLEauto_OFF", BLEautoOFF);
editor.putInt("lang", (byte)lang_in.getSelectedItemPosition());
// commit writes synchronously, so the next onResume reads these values back.
editor.commit();
super.onPause();
}      
}
