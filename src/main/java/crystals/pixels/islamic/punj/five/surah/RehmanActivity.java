/*
 * Drives a surah screen that plays a bundled recitation and scrolls a three-language verse list in
 * step with it, highlighting the verse nearest the playback position. onCreate loads the Arabic,
 * English, Urdu and time assets into static parallel lists, hands them to a MulkAyatsAdapter,
 * creates the player and subscribes to telephony call state. Playback starts a 300 ms polling
 * runnable that turns each time string into milliseconds, stores it in timestamps and flags the
 * matching verse. The previous, next and item-tap handlers seek with those stored times, so they
 * need playback to have started once. onDestroy clears the shared lists, unsubscribes from call
 * state and releases the player.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.modernschool.Panj.Surtah.Five.Surahs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RehmanActivity extends Activity implements View.OnClickListener
{
    Button settingButton ;
    MediaPlayer mediaPlayer ;
    PhoneStateListener phoneStateListener;
    ListView ayatsListView;
    /**
     * Shared static lists read by the adapter and dialog; the text lists line up by index only
     * when the assets have equal counts of non-blank lines.
     */
    public static ArrayList<String> arabicLines = new ArrayList<>();
    public static ArrayList<String> englishLines = new ArrayList<>();
    public static ArrayList<String> urduLines = new ArrayList<>();
    /**
     * Millisecond start times, appended lazily by highlightRunnable; empty before the first
     * playback.
     */
    public static ArrayList<Integer> timestamps = new ArrayList<>();
    public static ArrayList<String> timeStrings = new ArrayList<>();
    /**
     * A 0 or 1 per verse, 1 marking the highlighted one; the adapter receives this very list.
     */
    public static ArrayList<Integer> highlightFlags =new ArrayList<>();
    /**
     * selectedIndex tracks the current verse for stepping; scanIndex serves only as the runnable's
     * loop variable.
     */
    int selectedIndex,scanIndex;
    TextView nameView,previousView,playPauseView,nextView;
    String arabicLine,englishLine,urduLine,timeLine;
    MulkAyatsAdapter adapter;
    InterstitialAd interstitialAd;

    private Handler handler = new Handler();

    /**
     * Each run reschedules itself 300 ms later, then scans all time strings against the current
     * position.
     */
    private Runnable highlightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mediaPlayer != null)
            {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Scheduling first means the poll chain continues regardless of what the scan
                // does; it stops only through removeCallbacks.
                handler.postDelayed(this, 300);
                for (scanIndex = 0; scanIndex < timeStrings.size(); scanIndex++)
                {
                    String timeString = timeStrings.get(scanIndex);
                    // The fixed 1970-01-01 date in UTC turns a time such as "00:00:12.250" into
                    // exactly 12250 ms.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date date = dateFormat.parse("1970-01-01 " + timeString);
                        int timestamp = (int) date.getTime();
                        // Skipping times already present means timestamps is complete after one
                        // pass and stays free of repeats on later polls.
                        if (!RehmanActivity.timestamps.contains(timestamp))
                        {
                            RehmanActivity.timestamps.add(timestamp);
                        }
                        int maxTimestamp = timestamp + 300;
                        int minTimestamp = timestamp - 300;
                        // A verse at 12250 ms is matched for positions 11951 up to 12549; the edge
                        // values 11950 and 12550 fall outside.
                        if (currentPosition > minTimestamp && currentPosition < maxTimestamp)
                        {
                            selectedIndex = scanIndex;
                            // Resets all flags and sets only the matched index before the redraw.
                            for (int i = 0; i < RehmanActivity.timeStrings.size(); i++)
                            {
                                if (selectedIndex == i)
                                {
                                    RehmanActivity.highlightFlags.set(i, 1);
                                }
                                else
                                {
                                    RehmanActivity.highlightFlags.set(i, 0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            ayatsListView.setSelection(selectedIndex);
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Shows the pause label, starts the audio and kicks off polling; on completion polling stops
     * and the play label returns.
     */
    private void startPlayback()
    {
        playPauseView.setText(getResources().getString(R.string.btnpause));
        mediaPlayer.start();
        // This direct call scans once immediately, populating timestamps, and queues the next
        // poll.
        highlightRunnable.run();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                handler.removeCallbacks(highlightRunnable);
                playPauseView.setText(getResources().getString(R.string.btnplay));
            }
        });
    }

    /**
     * Creates the interstitial and begins loading so one may be ready when settings is tapped.
     */
    private void setupAds()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialunitid));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Loads a fresh ad, then shows the MulkSettingsDialog, matching what onClick does
                // when no ad is ready.
                loadInterstitialAd();
                MulkSettingsDialog dialog = new MulkSettingsDialog(RehmanActivity.this,adapter);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads Rehman_arabic.txt into arabicLines; exceptions are printed and the lines read before
     * the failure are kept.
     */
    public void loadArabicLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Rehman_arabic.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            arabicLine = "";

            while ((arabicLine = reader.readLine()) != null)
            {
                // Blank and whitespace-only lines are dropped, so indices count only non-blank
                // lines.
                if (!arabicLine.trim().isEmpty())
                {
                    arabicLines.add(arabicLine);
                }
            }
            inputStream.close();
            reader.close();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for Rehman_english.txt.
     */
    public void loadEnglishLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Rehman_english.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            englishLine = "";

            while ((englishLine = reader.readLine()) != null)
            {
                if (!englishLine.trim().isEmpty())
                {
                    englishLines.add(englishLine);
                }
            }
            inputStream.close();
            reader.close();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for Rehman_urdu.txt.
     */
    public void loadUrduLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Rehman_urdu.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            urduLine = "";

            while ((urduLine = reader.readLine()) != null)
            {
                if (!urduLine.trim().isEmpty())
                {
                    urduLines.add(urduLine);
                }
            }
            inputStream.close();
            reader.close();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Time strings for each verse; their count fixes the number of highlight flags.
     */
    public void loadTimeStrings()
    {
        try
        {
            InputStream inputStream = getAssets().open("Rehman_time.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            timeLine = "";

            while ((timeLine = reader.readLine()) != null)
            {
                if (!timeLine.trim().isEmpty())
                {
                    timeStrings.add(timeLine);
                }
            }
            inputStream.close();
            reader.close();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSetting:
                // An ad, when loaded, is shown first and the dialog follows in onAdClosed; without
                // one the dialog opens now.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    MulkSettingsDialog dialog = new MulkSettingsDialog(RehmanActivity.this,adapter);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.txtPrevious:

                // Ignored unless audio is playing.
                if (mediaPlayer.isPlaying())
                {
                    if (selectedIndex > 0)
                    {
                        selectedIndex--;
                        mediaPlayer.seekTo(timestamps.get(selectedIndex));
                        ayatsListView.setSelection(selectedIndex);

                    }
                    else
                    {
                        // From the first verse the step back restarts at position 0.
                        mediaPlayer.seekTo(0);
                        ayatsListView.setSelection(0);
                    }
                }
                break;

            case R.id.txtPlayPause:

                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    playPauseView.setText(getResources().getString(R.string.btnplay));
                }
                else
                {
                    startPlayback();
                }
                break;

            case R.id.txtNext:
                if (mediaPlayer.isPlaying())
                {
                    // Bounded by the recorded timestamps, since only those can be seeked to.
                    if (selectedIndex < timestamps.size()-1)
                    {
                        selectedIndex++;
                        mediaPlayer.seekTo(timestamps.get(selectedIndex));
                        ayatsListView.setSelection(selectedIndex);

                    }
                    else
                    {
                        // Stepping beyond the final verse pauses playback.
                        mediaPlayer.pause();
                        playPauseView.setText(getResources().getString(R.string.btnplay));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehman);
        setupAds();
        loadArabicLines();
        loadEnglishLines();
        loadUrduLines();
        loadTimeStrings();

        // Sizes highlightFlags to one slot per time string, which the runnable's set calls depend
        // on, so it must come after loadTimeStrings.
        for(int i=0; i<timeStrings.size(); i++)
        {
            highlightFlags.add(0);
        }

        Typeface gabroilaFont = Typeface.createFromAsset(getAssets(),"Gabriola.ttf");
        Typeface bismillahFont = Typeface.createFromAsset(getAssets(),"buka_puasa_bersama.otf");
        // Creates the player from the raw audio resource before any control can be tapped.
        mediaPlayer = MediaPlayer.create(this,R.raw.rehman_audio);
        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);
        nameView = findViewById(R.id.txtName);
        nameView.setTypeface(bismillahFont);

        previousView = findViewById(R.id.txtPrevious);
        previousView.setOnClickListener(this);
        previousView.setText(getResources().getString(R.string.btnprevious));
        previousView.setTypeface(gabroilaFont);

        playPauseView = findViewById(R.id.txtPlayPause);
        playPauseView.setOnClickListener(this);
        playPauseView.setText(getResources().getString(R.string.btnplay));
        playPauseView.setTypeface(gabroilaFont);

        nextView = findViewById(R.id.txtNext);
        nextView.setText(getResources().getString(R.string.btnnext));
        nextView.setOnClickListener(this);
        nextView.setTypeface(gabroilaFont);

        ayatsListView = findViewById(R.id.ayatsListview);
        adapter = new MulkAyatsAdapter(this, arabicLines,englishLines,urduLines,highlightFlags);
        ayatsListView.setAdapter(adapter);
        ayatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Stored before the playing check, so stepping continues from the tapped row even
                // when the seek is refused.
                selectedIndex = position;
                if (mediaPlayer != null)
                {

                    // Requiring playback means timestamps has already been filled by the first
                    // scan.
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.seekTo(timestamps.get(position));
                        ayatsListView.setSelection(position);
                    }
                    else
                    {
                        Toast.makeText(RehmanActivity.this, "Please Play the Surah First." , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

       phoneStateListener = new PhoneStateListener()
       {
           @Override
           public void onCallStateChanged(int state, String incomingNumber)
           {
               // Both ringing and off-hook pause audio and reset the label; idle leaves it paused,
               // with no automatic resume.
               if (state == TelephonyManager.CALL_STATE_RINGING)
               {
                   if(mediaPlayer != null && mediaPlayer.isPlaying())
                   {
                       mediaPlayer.pause();
                       playPauseView.setText(getResources().getString(R.string.btnplay));

                   }
               }
               else if (state == TelephonyManager.CALL_STATE_IDLE)
               {

               }
               else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
               {
                   if(mediaPlayer != null && mediaPlayer.isPlaying())
                   {
                       mediaPlayer.pause();
                       playPauseView.setText(getResources().getString(R.string.btnplay));
                   }

               }
               super.onCallStateChanged(state, incomingNumber);
           }
       };

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (telephonyManager != null)
        {
            // Registers for call-state events, undone in onDestroy.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Empties the static lists so a new onCreate does not add a second copy of each verse.
        arabicLines.clear();
        englishLines.clear();
        urduLines.clear();
        timeStrings.clear();
        timestamps.clear();
        highlightFlags.clear();
        handler.removeCallbacks(highlightRunnable);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (mediaPlayer != null)
        {
            // Nulling the player makes any remaining poll of highlightRunnable do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // First back press pauses running audio; a press while paused or without a player finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    playPauseView.setText(getResources().getString(R.string.btnplay));
                }
                else
                {
                    finish();
                }
            }
            else
            {
                finish();
            }
        }
        // False is returned for every key.
        return false;
    }
}
