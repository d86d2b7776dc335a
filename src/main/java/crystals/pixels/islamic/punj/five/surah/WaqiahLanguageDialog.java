/*
 * Shows a dialog with no title and two checkboxes that choose whether English and Urdu
 * translations are shown. The choices are stored as "englishcheck" and "urducheck" in the default
 * shared preferences, which AyatListAdapter reads. Each toggle writes "1" or "0" at once. The OK
 * button then asks the given adapter to rebind its rows so the new visibility takes effect, and
 * closes the dialog.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.modernschool.Panj.Surtah.Five.Surahs.R;

public class WaqiahLanguageDialog extends Dialog implements android.view.View.OnClickListener 
{

public Activity activity;
Button okButton;
CheckBox englishCheckBox,urduCheckBox;
public SharedPreferences writePrefs;
SharedPreferences readPrefs;
AyatListAdapter adapter;


public WaqiahLanguageDialog(Activity activity,AyatListAdapter adapter) 
{
	super(activity);
	this.activity = activity;
	this.adapter= adapter;
}
/**
 * A missing key reads as "1", the same default as the adapter, so both boxes start checked on
 * first use.
 */
private String readSetting(String key)
{
	 readPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
     return readPrefs.getString(key,"1");
	
}
private void saveSetting(String key,String value)
{
	 writePrefs   = PreferenceManager.getDefaultSharedPreferences(getContext());
     SharedPreferences.Editor edit = writePrefs.edit();
     edit.putString(key,value);
     // commit writes synchronously, so the value is stored before OK triggers the adapter's
     // rebind.
     edit.commit();
}
@Override
public void onClick(View v)
{
	// Rebinding makes getView read both settings again for every visible row.
	adapter.notifyDataSetChanged();
	dismiss();
	
}
@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.waqiah_alert_dialog);
	okButton = findViewById(R.id.button_ok);
	okButton.setOnClickListener(this);

	englishCheckBox=findViewById(R.id.checkbox_english);
	urduCheckBox=findViewById(R.id.checkbox_urdu);

	// The box is checked before its listener is attached, so restoring the stored state does not
	// write the setting back.
	if(readSetting("englishcheck").equals("1"))
	{
	englishCheckBox.setChecked(true);
	}
	
	englishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
		if(isChecked)
		{
		saveSetting("englishcheck","1");	
		}
		else
		{
		saveSetting("englishcheck","0");			
		}
			
		}
				         
	});
	
	// The same order holds here: the stored state is restored before the listener exists.
	if(readSetting("urducheck").equals("1"))
	{
	urduCheckBox.setChecked(true);
	}
	
	urduCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
		if(isChecked)
		{
		saveSetting("urducheck","1");	
		}
		else
		{
		saveSetting("urducheck","0");			
		}
			
		}
				         
	});

	
	
	

}
}
