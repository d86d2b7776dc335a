/*
 * Binds each ayah row of a list: the row number, the Arabic text and the English and Urdu
 * translations, taken by position from parallel lists. Rows are striped, and flagged rows get a
 * highlight colour instead. Arabic and Urdu text pass through ArabicText.convertText and use fonts
 * loaded from assets. The English and Urdu views are shown or hidden from the "englishcheck" and
 * "urducheck" strings in the default shared preferences, which the language dialogs write. These
 * settings are read again on every bind and whenever onSharedPreferenceChanged runs.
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

public class AyatListAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener 
{
/**
 * The four lists are indexed in parallel by row position; getCount uses only arabicTexts, so the
 * other lists must hold at least as many entries or getView throws IndexOutOfBoundsException.
 */
public ArrayList<String> arabicTexts ;
public ArrayList<String> englishTexts;
public ArrayList<String> urduTexts;
/**
 * A value of 1 at a position marks that row for the highlight colour; any other value keeps the
 * striped colour.
 */
public ArrayList<Integer> highlightFlags;
private Context context;
/**
 * These hold the views of the row most recently bound in getView, so onSharedPreferenceChanged
 * only reaches that one row; other rows pick up a change when they are bound again.
 */
TextView ayatNumberView;
TextView arabicView;
TextView englishView;
TextView urduView;
SharedPreferences prefs;
@Override
public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
{
	// Only "1" and "0" change visibility; any other stored value leaves the view as it was.
	if(readSetting("englishcheck").equals("1"))
	{
		englishView.setVisibility(View.VISIBLE);
	}
	else if(readSetting("englishcheck").equals("0"))
	{
	englishView.setVisibility(View.GONE);
	}
	if(readSetting("urducheck").equals("1"))
	{
		urduView.setVisibility(View.VISIBLE);
	}
	else if(readSetting("urducheck").equals("0"))
	{
	urduView.setVisibility(View.GONE);
	}
	
}
public AyatListAdapter(Context context,ArrayList<String> arabictext,ArrayList<String> englishtext, ArrayList<String> urdutext, ArrayList<Integer> hflags){
	this.context=context;
	arabicTexts=arabictext;
	englishTexts=englishtext;
	urduTexts=urdutext;
	highlightFlags=hflags;

}
/**
 * A missing key reads as "1", so translations are shown until a dialog stores "0".
 */
private String readSetting(String key)
{
	 prefs = PreferenceManager.getDefaultSharedPreferences(context);
     return prefs.getString(key,"1");
	
}

@Override
public int getCount() {
return arabicTexts.size();
}
@Override
public Object getItem(int position) {
return arabicTexts.get(position);

}
@Override
public long getItemId(int position) {
return position;
}
@Override
public View getView(int pos, View convertView, ViewGroup parent) {

if(convertView == null) {

LayoutInflater mInflater = (LayoutInflater) 
context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
convertView = mInflater.inflate(R.layout.yasin_ayats_items,null);
}
LinearLayout lay=convertView.findViewById(R.id.layayats);

//changing background color of list items
if(pos%2==1){
lay.setBackgroundColor(Color.rgb(235, 228, 207));//light color
}
else
{
lay.setBackgroundColor(Color.WHITE);
}
// This check comes after the stripe so the highlight overrides it; for example, a flagged position
// 1 ends up with the highlight colour, not the light one.
if(highlightFlags.get(pos).intValue() == 1)//if flag is one then highlight that item
{
lay.setBackgroundColor(Color.rgb(239, 223, 183));//highlight color
}
ayatNumberView = convertView.findViewById(R.id.txtayatNo);
arabicView = convertView.findViewById(R.id.txtayatArabic);
englishView = convertView.findViewById(R.id.txtayatEnglish);
urduView = convertView.findViewById(R.id.txtayatUrdu);

ayatNumberView.setText(pos+1 + "");//as ayat no starts from 1 instead of 0 add 1
//converting the arabic texts to the arabic form coming from assets folder

Typeface arabicTypeface=Typeface.createFromAsset(context.getAssets(),"islamicFont.ttf");
arabicView.setTypeface(arabicTypeface);
arabicView.setText(ArabicText.convertText(arabicTexts.get(pos)));
englishView.setText(englishTexts.get(pos));

Typeface tfUrdu=Typeface.createFromAsset(context.getAssets(),"Arabic.ttf");
urduView.setTypeface(tfUrdu);
urduView.setText(ArabicText.convertText(urduTexts.get(pos)));

// Visibility is set on every bind because convertView may be a recycled row that an earlier
// setting left GONE or VISIBLE.
if(readSetting("englishcheck").equals("1"))
{
	englishView.setVisibility(View.VISIBLE);
}
else if(readSetting("englishcheck").equals("0"))
{
	englishView.setVisibility(View.GONE);
}
if(readSetting("urducheck").equals("1"))
	{
		urduView.setVisibility(View.VISIBLE);
	}
	else if(readSetting("urducheck").equals("0"))
	{
	urduView.setVisibility(View.GONE);
	}

return convertView;

}
}
