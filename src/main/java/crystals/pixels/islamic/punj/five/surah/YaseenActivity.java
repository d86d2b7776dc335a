/*
 * Shows the Yasin text in Arabic, English and Urdu rows and highlights the row matching the
 * current audio position. onCreate loads four asset files into static lists, sizes the highlight
 * flags, creates a prepared MediaPlayer and binds the list adapter and click listeners. Pressing
 * play starts the audio and a 300 ms polling runnable that converts timing strings to millisecond
 * starts, collects them in timesMs, and flags the row whose start is within 300 ms of the
 * position. Previous, next and list taps depend on those collected starts, and onDestroy clears
 * the shared lists, stops polling and releases the player.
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

public class YaseenActivity extends Activity implements View.OnClickListener {
    /**
     * Static lists persist across instances and are shared by every YaseenActivity; onDestroy
     * empties them since each load only appends.
     */
    public static ArrayList<String> arabicLines = new ArrayList<>();
    public static ArrayList<String> englishLines = new ArrayList<>();
    public static ArrayList<String> urduLines = new ArrayList<>();
    /**
     * Holds millisecond starts built by syncRunnable on its first pass; until play has run it is
     * empty, and a timestamp that repeats is added just once.
     */
    public static ArrayList<Integer> timesMs = new ArrayList<>();
    public static ArrayList<String> timeStrings = new ArrayList<>();
    /**
     * Holds one flag per timing line, 1 for the highlighted row and 0 for the rest, which the
     * adapter reads; set() needs the list already sized in onCreate.
     */
    public static ArrayList<Integer> highlightFlags = new ArrayList<>();
    String arabicLine, englishLine, urduLine, timeLine;
    /**
     * ayatIndex serves only as the runnable's counter; currentAyat records the row last matched or
     * tapped, and the previous and next buttons move from it.
     */
    int ayatIndex, currentAyat;
    TextView nameView, previousView, playPauseView, nextView;
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;
    ListView ayatsListView;
    AyatListAdapter ayatAdapter;
    Button settingsButton;
    InterstitialAd interstitialAd;

    // Synchronization handler
    private Handler handler = new Handler();

    /**
     * Queues its own next run before scanning, so it keeps firing every 300 ms until completion or
     * onDestroy removes it, or mediaPlayer becomes null.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                handler.postDelayed(this, 300);
                // All timing lines are checked on each tick; with overlapping windows the last
                // matching row is the one left highlighted.
                ayatIndex = 0;
                while (ayatIndex < timeStrings.size()) {
                    String timestamp = timeStrings.get(ayatIndex);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Set time zone to UTC

                    try {
                        Date parsedDate = dateFormat.parse("1970-01-01 " + timestamp); // Prepend the epoch date
                        // Parsing in UTC against the epoch date makes getTime() the time into the
                        // recitation, e.g. "00:00:12.400" gives 12400 ms, under one day and so
                        // safe as an int; a string that fails to parse is printed and its row
                        // skipped.
                        int result = (int) parsedDate.getTime();

                        // Without this check timesMs would gain entries on every tick; the first
                        // pass adds them in timeStrings order, so entry i normally belongs to row
                        // i.
                        if (!timesMs.contains(result)) {
                            timesMs.add(result);
                        }

                        int upperBound = result + 300;
                        int lowerBound = result - 300;

                        // Matches positions strictly between start - 300 and start + 300, e.g. a
                        // start of 12400 matches 12101 to 12699; this 599 ms span is wider than
                        // the poll delay, so continuous playback is polled in it at least once.
                        if (currentPosition > lowerBound && currentPosition < upperBound) {
                            currentAyat = ayatIndex;

                            for (int k = 0; k < timeStrings.size(); k++) {
                                if (currentAyat == k) {
                                    highlightFlags.set(k, 1);
                                } else {
                                    highlightFlags.set(k, 0);
                                }
                            }

                            // Redraws rows with the updated flags before scrolling the matched row
                            // into view.
                            ayatAdapter.notifyDataSetChanged();

                            ayatsListView.setSelection(currentAyat);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ayatIndex++;
                }
            }
        }
    };

    /**
     * Starts the player and calls the runnable directly for an immediate highlight, which also
     * schedules later ticks; on completion polling is removed and the label goes back to play.
     */
    private void playAudio() {
        playPauseView.setText(getResources().getString(R.string.btnpause));
        mediaPlayer.start();
        syncRunnable.run();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(syncRunnable);
                playPauseView.setText(getResources().getString(R.string.btnplay));
            }
        });
    }

    /**
     * Creates the interstitial and begins loading it at once; when an ad closes, another load
     * starts and the language dialog opens, so the settings button shows the dialog whether or not
     * an ad was ready.
     */
    private void setupAds() {
        // Initialize the InterstitialAd object with your ad unit ID
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialunitid));
        requestAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd(); // Load a new ad when the user closes the current ad

                // The dialog receives the shared adapter and cannot be dismissed by an outside
                // touch.
                YasinLanguageDialog dialog = new YasinLanguageDialog(YaseenActivity.this,ayatAdapter);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ayatAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestAd() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the ad
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Copies each non-blank line of the Arabic asset into arabicLines, so row i shows the i-th
     * non-blank line; decoding uses the default charset, UTF-8 on Android, and on an I/O error the
     * trace is printed and earlier lines stay.
     */
    public void loadArabicText() {
        try {
            InputStream inputStream = getAssets().open("Yasin_arabic.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            arabicLine = "";

            while ((arabicLine = reader.readLine()) != null) {
                if (!arabicLine.trim().isEmpty()) {
                    arabicLines.add(arabicLine);
                }
            }

            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills englishLines by the same rule, pairing its i-th non-blank line with the Arabic one.
     */
    public void loadEnglishText() {
        try {
            InputStream inputStream = getAssets().open("Yasin_english.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            englishLine = "";

            while ((englishLine = reader.readLine()) != null) {
                if (!englishLine.trim().isEmpty()) {
                    englishLines.add(englishLine);
                }
            }

            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadUrduText() {
        try {
            InputStream inputStream = getAssets().open("Yasin_urdu.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            urduLine = "";

            while ((urduLine = reader.readLine()) != null) {
                if (!urduLine.trim().isEmpty()) {
                    urduLines.add(urduLine);
                }
            }

            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps timing lines as raw strings in timeStrings; conversion to milliseconds happens in
     * syncRunnable.
     */
    public void loadTimings() {
        try {
            InputStream inputStream = getAssets().open("Yasin_time.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            timeLine = "";

            while ((timeLine = reader.readLine()) != null) {
                if (!timeLine.trim().isEmpty()) {
                    timeStrings.add(timeLine);
                }
            }

            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the settings, previous, play/pause and next views, told apart
        // by id.
        switch (v.getId()) {
            case R.id.btnSetting:
                // Show the interstitial ad when the button is clicked
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // If the ad is not loaded, just open the dialog
                    YasinLanguageDialog dialog = new YasinLanguageDialog(YaseenActivity.this,ayatAdapter);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    ayatAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.txtPrevious:
                // These seeks need playback running, since only then has syncRunnable filled
                // timesMs.
                if (mediaPlayer.isPlaying()) {
                    // From row 0, previous seeks to the start of the audio rather than reading
                    // index -1.
                    if (currentAyat > 0) {
                        currentAyat = (currentAyat - 1);
                        mediaPlayer.seekTo(timesMs.get(currentAyat));

                        // Scroll to the current ayat
                        ayatsListView.setSelection(currentAyat);
                    } else {
                        mediaPlayer.seekTo(0);
                        ayatsListView.setSelection(0);
                    }
                }
                break;

            case R.id.txtPlayPause:

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseView.setText(getResources().getString(R.string.btnplay));
                } else {
                    // Going through playAudio restarts polling along with playback.
                    playAudio();

                }
                break;

            case R.id.txtNext:
                if (mediaPlayer.isPlaying()) {
                    // On the final row, next pauses and resets the label instead of reading past
                    // the end of timesMs.
                    if (currentAyat < (timesMs.size() - 1)) {
                        currentAyat = (currentAyat + 1);
                        mediaPlayer.seekTo(timesMs.get(currentAyat));

                        // Scroll to the current ayat
                        ayatsListView.setSelection(currentAyat);
                    } else {
                        mediaPlayer.pause();
                        playPauseView.setText(getResources().getString(R.string.btnplay));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaseen);

        // The ad listener touches ayatAdapter only after an ad closes, so setting up ads before
        // the adapter is assigned still works.
        setupAds();

        loadArabicText();
        loadEnglishText();
        loadUrduText();
        loadTimings();

        // Adds one 0 per timing line so highlightFlags has the size the runnable's set() calls
        // need.
        for (int i = 0; i < timeStrings.size(); i++) {
            highlightFlags.add(0);
        }

        Typeface gabriola = Typeface.createFromAsset(getAssets(), "Gabriola.ttf");
        Typeface bukaPuasaBersama = Typeface.createFromAsset(getAssets(), "buka_puasa_bersama.otf");

        // create() returns a prepared player, so a later start() needs no prepare().
        mediaPlayer = MediaPlayer.create(YaseenActivity.this, R.raw.yasin_audio);

        settingsButton = findViewById(R.id.btnSetting);
        settingsButton.setOnClickListener(YaseenActivity.this);

        nameView = findViewById(R.id.txtName);
        nameView.setTypeface(bukaPuasaBersama);

        previousView = findViewById(R.id.txtPrevious);
        previousView.setOnClickListener(this);
        previousView.setText(getResources().getString(R.string.btnprevious));
        previousView.setTypeface(gabriola);

        playPauseView = findViewById(R.id.txtPlayPause);
        playPauseView.setOnClickListener(this);
        playPauseView.setText(getResources().getString(R.string.btnplay));
        playPauseView.setTypeface(gabriola);

        nextView = findViewById(R.id.txtNext);
        nextView.setText(getResources().getString(R.string.btnnext));
        nextView.setOnClickListener(this);
        nextView.setTypeface(gabriola);

        ayatsListView = findViewById(R.id.ayatsListview);
        // Passing the static lists directly means flag changes from syncRunnable show as soon as
        // the adapter is notified.
        ayatAdapter = new AyatListAdapter(this, arabicLines, englishLines, urduLines, highlightFlags);
        ayatsListView.setAdapter(ayatAdapter);

        ayatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored even when paused, so the buttons step from the tapped row once playback
                // runs.
                currentAyat = position;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(timesMs.get(position));
                        ayatsListView.setSelection(position);
                    } else {
                        Toast.makeText(YaseenActivity.this, "Please Play the Surah First.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Pauses playback when a call rings or goes off-hook; nothing resumes it when the call
        // ends.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseView.setText(getResources().getString(R.string.btnplay));
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseView.setText(getResources().getString(R.string.btnplay));
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // Paired with the LISTEN_NONE call in onDestroy that detaches this listener.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here prevents the next instance from appending a second copy of every line.
        arabicLines.clear();
        englishLines.clear();
        urduLines.clear();
        timeStrings.clear();
        timesMs.clear();
        highlightFlags.clear();
        // Removes pending ticks before release; a null mediaPlayer also turns any stray tick into
        // a no-op.
        handler.removeCallbacks(syncRunnable);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle back button press
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while playing only pauses; back while paused or with no player closes the
            // activity, and false is returned in both cases.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Pause the media and update the UI
                    mediaPlayer.pause();
                    playPauseView.setText(getResources().getString(R.string.btnplay));
                } else {
                    // If not playing, exit the activity
                    finish();
                }
            } else {
                // If the media player is null, exit the activity
                finish();
            }
            return false;
        }
        return false;
    }
}
