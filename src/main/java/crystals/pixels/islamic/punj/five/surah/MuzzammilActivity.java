/*
 * Plays a recitation audio track and shows its verses in a list, with Arabic, English and Urdu
 * lines side by side, moving a highlight to the verse that matches the current playback position.
 * onCreate reads four parallel text assets into static lists, builds the list adapter over them,
 * creates the MediaPlayer and registers for call-state changes. Starting playback runs a
 * self-reposting runnable that converts each time string into milliseconds, records it in
 * timestamps and flags the verse whose time lies near the player position. The previous, next and
 * list-tap handlers seek using those recorded timestamps, so they depend on that runnable having
 * run at least once. onDestroy empties the shared lists, stops the call listener and releases the
 * player.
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

public class MuzzammilActivity extends Activity implements View.OnClickListener
{
    Button settingButton ;
    MediaPlayer mediaPlayer ;
    PhoneStateListener phoneStateListener;
    ListView ayatsListView;
    /**
     * Static lists shared with the adapter and settings dialog; the four text lists are parallel,
     * so index i in each refers to the same verse as long as every asset has the same count of
     * non-blank lines.
     */
    public static ArrayList<String> arabicLines = new ArrayList<>();
    public static ArrayList<String> englishLines = new ArrayList<>();
    public static ArrayList<String> urduLines = new ArrayList<>();
    /**
     * Verse start times in milliseconds, filled only by highlightRunnable, not by onCreate; until
     * playback has started once this list is empty.
     */
    public static ArrayList<Integer> timestamps = new ArrayList<>();
    public static ArrayList<String> timeStrings = new ArrayList<>();
    /**
     * One 0/1 entry per time string; the entry set to 1 marks the verse to highlight, and this
     * same list object is handed to the adapter.
     */
    public static ArrayList<Integer> highlightFlags =new ArrayList<>();
    /**
     * selectedIndex is the verse last highlighted, tapped or stepped to; scanIndex is just the
     * loop counter of highlightRunnable kept as a field.
     */
    int selectedIndex,scanIndex;
    TextView nameView,previousView,playPauseView,nextView;
    String arabicLine,englishLine,urduLine,timeLine;
    MuzzammilAyatsAdapter adapter;
    InterstitialAd interstitialAd;

    /**
     * Created on the thread that builds the activity, so the runnable below runs on the UI thread
     * and may touch views directly.
     */
    private Handler handler = new Handler();

    /**
     * Polls the player every 300 ms and, whenever the position falls within 300 ms of a verse
     * start, moves the highlight and scrolls the list there.
     */
    private Runnable highlightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mediaPlayer != null)
            {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Reposting before the scan keeps the polling going even if a later step throws;
                // only removeCallbacks in the completion listener or onDestroy ends the chain.
                handler.postDelayed(this, 300);
                for (scanIndex = 0; scanIndex < timeStrings.size(); scanIndex++)
                {
                    String timeString = timeStrings.get(scanIndex);
                    // Prefixing the epoch date and using UTC makes the parsed Date's millisecond
                    // value equal to the time offset itself, for example "00:01:05.500" parses to
                    // 65500.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date date = dateFormat.parse("1970-01-01 " + timeString);
                        int timestamp = (int) date.getTime();
                        // The contains check lets every poll rerun this loop without appending a
                        // duplicate, so after the first full pass timestamps holds one entry per
                        // distinct time string in file order.
                        if (!MuzzammilActivity.timestamps.contains(timestamp))
                        {
                            MuzzammilActivity.timestamps.add(timestamp);
                        }
                        int maxTimestamp = timestamp + 300;
                        int minTimestamp = timestamp - 300;
                        // Strict bounds on both sides: for a verse at 65500 ms, positions 65201
                        // through 65799 select it, while 65200 and 65800 do not.
                        if (currentPosition > minTimestamp && currentPosition < maxTimestamp)
                        {
                            selectedIndex = scanIndex;
                            // Rewrites every flag so exactly one verse is marked before the
                            // adapter is told to redraw.
                            for (int i = 0; i < MuzzammilActivity.timeStrings.size(); i++)
                            {
                                if (selectedIndex == i)
                                {
                                    MuzzammilActivity.highlightFlags.set(i, 1);
                                }
                                else
                                {
                                    MuzzammilActivity.highlightFlags.set(i, 0);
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
     * Switches the label to pause, starts audio and begins polling; the completion listener stops
     * polling and restores the play label when the track ends.
     */
    private void startPlayback()
    {
        playPauseView.setText(getResources().getString(R.string.btnpause));
        mediaPlayer.start();
        // Calling run directly performs an immediate scan, which also fills timestamps, and that
        // run schedules the following polls itself.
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
     * Builds the interstitial and starts loading it at once, so a later settings tap can find it
     * ready.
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
                // Requests the next ad first, then opens the settings dialog, so the dialog
                // appears after the ad just as it does on the no-ad path in onClick.
                loadInterstitialAd();
                MuzzammilSettingsDialog dialog = new MuzzammilSettingsDialog(MuzzammilActivity.this,adapter);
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
     * Reads Muzzammil_arabic.txt line by line into arabicLines; I/O and null errors are only
     * printed, leaving whatever lines were read so far.
     */
    public void loadArabicLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Muzzammil_arabic.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            arabicLine = "";

            while ((arabicLine = reader.readLine()) != null)
            {
                // Whitespace-only lines are skipped, so list positions count non-blank lines only.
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
     * Same read-and-skip-blank pattern as loadArabicLines, for the English asset.
     */
    public void loadEnglishLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Muzzammil_english.txt");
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
     * Same read-and-skip-blank pattern, for the Urdu asset.
     */
    public void loadUrduLines()
    {
        try
        {
            InputStream inputStream = getAssets().open("Muzzammil_urdu.txt");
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
     * Loads one time string per verse; its count sets how many highlight flags onCreate creates.
     */
    public void loadTimeStrings()
    {
        try
        {
            InputStream inputStream = getAssets().open("Muzzammil_time.txt");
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
                // With an ad ready the dialog is opened later by onAdClosed; otherwise it opens
                // here straight away.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    MuzzammilSettingsDialog dialog = new MuzzammilSettingsDialog(MuzzammilActivity.this,adapter);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.txtPrevious:

                // Stepping back only works while playing; when paused the tap is ignored.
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
                        // At the first verse there is nothing earlier to step to, so playback
                        // restarts from the track start.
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
                    // The bound uses timestamps, not timeStrings, because only recorded times can
                    // be seeked to.
                    if (selectedIndex < timestamps.size()-1)
                    {
                        selectedIndex++;
                        mediaPlayer.seekTo(timestamps.get(selectedIndex));
                        ayatsListView.setSelection(selectedIndex);
                    }
                    else
                    {
                        // Past the last verse the track pauses instead of seeking.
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
        setContentView(R.layout.activity_muzzammil);
        setupAds();
        loadArabicLines();
        loadEnglishLines();
        loadUrduLines();
        loadTimeStrings();

        // Must follow loadTimeStrings, since the runnable calls set on these slots and set needs
        // the list already sized to one slot per time string.
        for(int i=0; i<timeStrings.size(); i++)
        {
            highlightFlags.add(0);
        }

        Typeface gabroilaFont = Typeface.createFromAsset(getAssets(),"Gabriola.ttf");
        Typeface bismillahFont = Typeface.createFromAsset(getAssets(),"buka_puasa_bersama.otf");
        // The player is created here, after the click listeners are attached but before any of
        // them can fire.
        mediaPlayer = MediaPlayer.create(this,R.raw.muzzammil_audio);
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
        adapter = new MuzzammilAyatsAdapter(this, arabicLines,englishLines,urduLines,highlightFlags);
        ayatsListView.setAdapter(adapter);
        ayatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The tapped index is stored even when not playing, so a later previous or next
                // steps from the tapped verse.
                selectedIndex = position;
                if (mediaPlayer != null)
                {

                    // Seeking is allowed only during playback, which also guarantees timestamps
                    // has been filled by at least one scan.
                    if (mediaPlayer.isPlaying())
                    {
                            mediaPlayer.seekTo(timestamps.get(position));
                            ayatsListView.setSelection(position);
                    }
                    else
                    {
                        Toast.makeText(MuzzammilActivity.this, "Please Play the Surah First." , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

       phoneStateListener = new PhoneStateListener()
       {
           @Override
           public void onCallStateChanged(int state, String incomingNumber)
           {
               // Ringing and answered calls pause audio and reset the label; the idle state does
               // nothing, so playback never resumes by itself after a call.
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
            // Call-state events reach the listener only after this registration; onDestroy undoes
            // it with LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the static lists lets the next onCreate start from empty lists instead of
        // appending to the old verses.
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
            // Setting the field to null also makes any leftover poll of highlightRunnable skip its
            // work.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first pauses running audio; only a press while paused, or with no player, closes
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
        // Returns false for every key, including back.
        return false;
    }
}
