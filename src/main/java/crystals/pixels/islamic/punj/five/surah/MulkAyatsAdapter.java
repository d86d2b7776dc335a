/*
 * List adapter that shows one row per ayat, built from four parallel lists: Arabic text, English
 * text, Urdu text and highlight flags, all indexed by position. getView fills a row with its
 * number, the Arabic and Urdu text run through ArabicText.convertText, and the English text. It
 * colours alternate rows and gives highlighted rows their own colour. Whether the English and Urdu
 * views show comes from the "englishcheck" and "urducheck" default preferences, which
 * MulkSettingsDialog writes and then calls notifyDataSetChanged so that the rows are rebuilt.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.modernschool.Panj.Surtah.Five.Surahs.R;

import java.util.ArrayList;

public class MulkAyatsAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private Context context;

	public ArrayList<String> arabicTexts;

	public ArrayList<String> englishTexts;

	public ArrayList<String> urduTexts;

	/**
	 * These hold the views of the row most recently built by getView, not of every row.
	 */
	TextView arabicView, englishView, urduView, ayatNoView;

	/**
	 * A value of 1 at a position marks that row as highlighted; any other value leaves it plain.
	 */
	public ArrayList<Integer> highlights;

	SharedPreferences prefs;

	public MulkAyatsAdapter(Context context, ArrayList<String> arabicTexts,
			ArrayList<String> englishTexts, ArrayList<String> urduTexts,
			ArrayList<Integer> highlights


	) {

		this.context = context;
		this.arabicTexts = arabicTexts;
		this.englishTexts = englishTexts;
		this.urduTexts = urduTexts;
		this.highlights = highlights;


	}

	private String getPreference(String key){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to "1" when the key is unset, so translations show until the user turns them
		// off.
		return prefs.getString(key, "1");
	}

	public int getCount() {
		// The count comes from arabicTexts alone, so englishTexts, urduTexts and highlights need
		// at least this many entries, or get throws IndexOutOfBoundsException.
		return arabicTexts.size();
	}

	public Object getItem(int position) {
		return arabicTexts.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View Container, ViewGroup parent) {

		View v = Container;

		// A recycled row is reused as it is; only a null one is inflated, and it is inflated with
		// no parent.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.mulk_rehman_ayats_items, null);

		}


		LinearLayout mylayout = v.findViewById(R.id.layayats);

		// Odd positions get the tinted colour and even ones white. Both are set on every call, so
		// a recycled row never keeps the colour of its old position.
		if (position % 2 == 1) {
			mylayout.setBackgroundColor(Color.rgb(235, 228, 207));
		}

		else {
			mylayout.setBackgroundColor(Color.WHITE);
		}

		// Runs after the alternating colour and replaces it, so a highlighted row shows the
		// highlight colour whatever its parity.
		if (highlights.get(position) == 1) {
			mylayout.setBackgroundColor(Color.rgb(239, 223, 183));

		}

		ayatNoView = v.findViewById(R.id.txtayatNo);
		arabicView = v.findViewById(R.id.txtayatArabic);
		englishView = v.findViewById(R.id.txtayatEnglish);
		urduView = v.findViewById(R.id.txtayatUrdu);

		// Rows are numbered from 1: position 0 shows "1".
		ayatNoView.setText(position + 1 + "");

		// The font is loaded from assets again for every row built.
		Typeface arabicTF = Typeface.createFromAsset(context.getAssets(),
				"islamicFont.ttf");

		arabicView.setTypeface(arabicTF);
		arabicView.setText(ArabicText.convertText(arabicTexts.get(position)));

		englishView.setText(englishTexts.get(position));
		
		Typeface urduTypeface = Typeface.createFromAsset(context.getAssets(),
				"Arabic.ttf");
		urduView.setTypeface(urduTypeface);
		urduView
				.setText(ArabicText.convertText(urduTexts.get(position)));
		
		// A value that is neither "1" nor "0" changes nothing, so a recycled row keeps the
		// visibility it had before.
		if (getPreference("englishcheck").equals("1")) {
			englishView.setVisibility(View.VISIBLE);
		} else if (getPreference("englishcheck").equals("0")) {
			englishView.setVisibility(View.GONE);
		}

		if (getPreference("urducheck").equals("1")) {
			urduView.setVisibility(View.VISIBLE);
		} else if (getPreference("urducheck").equals("0")) {
			urduView.setVisibility(View.GONE);
		}


		return (v);

	}



	/**
	 * Applies the current preferences only to the views saved by the last getView call; other rows
	 * change when they are next bound.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {


		if (getPreference("englishcheck").equals("1")) {
			englishView.setVisibility(View.VISIBLE);
		} else if (getPreference("englishcheck").equals("0")) {
			englishView.setVisibility(View.GONE);
		}

		if (getPreference("urducheck").equals("1")) {
			urduView.setVisibility(View.VISIBLE);
		} else if (getPreference("urducheck").equals("0")) {
			urduView.setVisibility(View.GONE);
		}

	}


}
