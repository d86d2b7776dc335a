/*
 * Settings dialog with two checkboxes that switch the English and Urdu translations of
 * MulkAyatsAdapter rows on and off. Each checkbox starts from its stored preference and writes "1"
 * or "0" to the default SharedPreferences the moment it is toggled. The OK button calls
 * notifyDataSetChanged on the adapter so that its rows are rebuilt with the new preferences, and
 * then closes the dialog.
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

public class MulkSettingsDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity activity;
	public SharedPreferences editPrefs;
	SharedPreferences prefs;

	/**
	 * A missing key reads as "1", which matches the adapter's own default.
	 */
	private String getPreference(String key) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		return prefs.getString(key, "1");
	}

	private void setPreference(String key, String value) {
		editPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		SharedPreferences.Editor editor = editPrefs.edit();
		editor.putString(key, value);
		// commit writes the value synchronously, so it is stored before OK triggers the adapter
		// refresh; its boolean result is ignored.
		editor.commit();
	}

	public MulkSettingsDialog(Activity surahActivity,
			MulkAyatsAdapter mulkAyatsAdapter) {
		super(surahActivity);
		activity = surahActivity;
		adapter = mulkAyatsAdapter;
	}

	/**
	 * The adapter whose rows are rebuilt when OK is pressed.
	 */
	MulkAyatsAdapter adapter;
	Button okButton;
	CheckBox englishBox, urduBox;

	@Override
	public void onClick(View v) {

		adapter.notifyDataSetChanged();
		dismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android refuses window features once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mulk_rehman_alert_dialog);

		okButton = findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);

		englishBox = findViewById(R.id.checkbox_english);
		urduBox = findViewById(R.id.checkbox_urdu);

		// Only "1" checks the box; otherwise it keeps the state given by the layout. This runs
		// before the listener is attached, so the initial setChecked writes nothing back.
		if (getPreference("englishcheck").equals("1")) {
			englishBox.setChecked(true);
		}
		englishBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							setPreference("englishcheck", "1");

						} else {
							setPreference("englishcheck", "0");

						}

					}
				});

		if (getPreference("urducheck").equals("1")) {
			urduBox.setChecked(true);
		}
		// Same scheme as the English box, under the key "urducheck".
		urduBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					setPreference("urducheck", "1");

				} else {
					setPreference("urducheck", "0");

				}

			}
		});

	}
}
