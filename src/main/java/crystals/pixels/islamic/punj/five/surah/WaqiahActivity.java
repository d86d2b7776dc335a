/*
 * Plays one surah recitation from a raw audio resource while listing its Arabic, English and Urdu
 * lines and highlighting the line being recited. onCreate fills six static lists from asset text
 * files, builds the list adapter over them, and wires the transport buttons, list taps, settings
 * button and call listener. Once play starts, a runnable reposts itself on the main-thread handler
 * every 300 ms, turns each timing string into milliseconds, and marks the line whose start lies
 * within 300 ms of the playback position. Next, previous and list taps seek to the millisecond
 * starts that runnable collects, so they act only while audio plays.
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

public class WaqiahActivity extends Activity implements View.OnClickListener {
    /**
     * The six lists are static, so they outlive the instance and are shared by every
     * WaqiahActivity; the loaders only append, so onDestroy must clear them or a second onCreate
     * would show every line twice.
     */
    public static ArrayList<String> arabicLines = new ArrayList<>();
    public static ArrayList<String> englishLines = new ArrayList<>();
    public static ArrayList<String> urduLines = new ArrayList<>();
    /**
     * Holds the start of each timing line in milliseconds, filled by the sync runnable rather than
     * at load, so it stays empty until play is first pressed; a repeated timestamp is stored only
     * once.
     */
    public static ArrayList<Integer> timesMs = new ArrayList<>();
    public static ArrayList<String> timeStrings = new ArrayList<>();
    /**
     * Holds one entry per timing line, 1 for the highlighted line and 0 for the rest; the adapter
     * reads it, and set() in the runnable relies on onCreate having added one 0 per timing line.
     */
    public static ArrayList<Integer> highlightFlags = new ArrayList<>();
    Button settingsButton;
    TextView name, previous, playpause, next;
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;
    ListView ayatsListView;
    AyatListAdapter ayatAdapter;
    /**
     * ayatIndex is only the runnable's loop counter; currentAyat is the line last matched by the
     * runnable or tapped in the list, and the previous and next buttons step from it.
     */
    int ayatIndex, currentAyat;
    String arabicLine, englishLine, urduLine, timeLine;
    InterstitialAd mInterstitialAd;

    // Synchronization handler
    private Handler handler = new Handler();
    /**
     * Reposts itself before scanning, so polling goes on every 300 ms until removeCallbacks runs
     * on completion or in onDestroy, or until mediaPlayer is null.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                handler.postDelayed(this, 300);
                // Every tick scans all lines instead of stopping at the first match, so where two
                // windows overlap the later line ends up highlighted.
                ayatIndex = 0;
                while (ayatIndex < timeStrings.size()) {
                    String timestamp = timeStrings.get(ayatIndex);

                    // Parse the string into milliseconds
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Set timezone to UTC

                    try {
                        Date parsedDate = dateFormat.parse("1970-01-01 " + timestamp); // Prepend the epoch date
                        // getTime() here is the offset within the day, e.g. "00:01:05.250" gives
                        // 65250 ms, which always fits an int because a day is under 86,400,000 ms;
                        // a string that fails to parse is printed and that line is skipped.
                        int result = (int) parsedDate.getTime();

                        // The contains check stops timesMs from growing on each tick; entries are
                        // added in timeStrings order on the first pass, so index i normally lines
                        // up with row i.
                        if (!timesMs.contains(result)) {
                            timesMs.add(result);
                        }

                        int upperBound = result + 300;
                        int lowerBound = result - 300;

                        // The strict bounds give a 599 ms window, e.g. a start of 65250 matches
                        // positions 64951 to 65549; that is wider than the 300 ms poll delay, so
                        // steady playback is polled inside it at least once.
                        if (currentPosition > lowerBound && currentPosition < upperBound) {
                            currentAyat = ayatIndex;
                            for (int k = 0; k < timeStrings.size(); k++) {
                                if (currentAyat == k) {
                                    highlightFlags.set(k, 1);
                                } else {
                                    highlightFlags.set(k, 0);
                                }
                            }
                            // notifyDataSetChanged redraws the rows with the new flags, and
                            // setSelection scrolls the matched row into view.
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
     * Starts playback and runs one sync pass at once, which also queues the next tick; the
     * completion listener stops the polling and restores the play label when the audio ends.
     */
    private void playAudio() {
        playpause.setText(getResources().getString(R.string.btnpause));
        mediaPlayer.start();
        syncRunnable.run();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(syncRunnable);
                playpause.setText(getResources().getString(R.string.btnplay));
            }
        });
    }

    /**
     * Creates the interstitial and starts loading it at once so it may be ready by the first
     * settings tap; after the ad closes, the listener loads another and then opens the language
     * dialog, so the dialog follows on both paths of the settings button.
     */
    private void setupAds() {
        // Initialize the InterstitialAd object with your ad unit ID
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitialunitid));
        requestAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd(); // Load a new ad when the user closes the current ad
                // The dialog is given the shared adapter, and touches outside it do not dismiss
                // it.
                WaqiahLanguageDialog dialog = new WaqiahLanguageDialog(WaqiahActivity.this,ayatAdapter);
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
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the Arabic asset line by line into arabicLines, skipping lines that are blank after
     * trimming, so row i shows the i-th non-blank line; the reader decodes with the platform
     * default charset, UTF-8 on Android, and an I/O error is printed, keeping the lines read so
     * far.
     */
    public void loadArabicText() {
        try {
            InputStream inputStream = getAssets().open("Waqiah_arabic.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            arabicLine = "";
            while ((arabicLine = reader.readLine()) != null) {
                if (!arabicLine.trim().isEmpty()) {
                    arabicLines.add(arabicLine);
                }
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills englishLines the same way, so row i pairs the i-th non-blank Arabic, English and Urdu
     * lines.
     */
    public void loadEnglishText() {
        try {
            InputStream inputStream = getAssets().open("Waqiah_english.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            englishLine = "";
            while ((englishLine = reader.readLine()) != null) {
                if (!englishLine.trim().isEmpty()) {
                    englishLines.add(englishLine);
                }
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadUrduText() {
        try {
            InputStream inputStream = getAssets().open("Waqiah_urdu.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            urduLine = "";
            while ((urduLine = reader.readLine()) != null) {
                if (!urduLine.trim().isEmpty()) {
                    urduLines.add(urduLine);
                }
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each non-blank timing line as raw text in timeStrings; it is parsed only later,
     * inside the sync runnable.
     */
    public void loadTimings() {
        try {
            InputStream inputStream = getAssets().open("Waqiah_time.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            timeLine = "";
            while ((timeLine = reader.readLine()) != null) {
                if (!timeLine.trim().isEmpty()) {
                    timeStrings.add(timeLine);
                }
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // All four controls share this listener, so the case is chosen by view id.
        switch (v.getId()) {
            case R.id.btnSetting:

                // Show the interstitial ad when the button is clicked
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    // If the ad is not loaded, just open the dialog
                    WaqiahLanguageDialog dialog = new WaqiahLanguageDialog(WaqiahActivity.this,ayatAdapter);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    ayatAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.txtPrevious:
                // Previous and next act only while playing, because timesMs is filled only after
                // play starts the runnable.
                if (mediaPlayer.isPlaying()) {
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
                    playpause.setText(getResources().getString(R.string.btnplay));
                } else {
                    // Resuming goes through playAudio so that polling starts again.
                    playAudio();

                }
                break;

            case R.id.txtNext:
                if (mediaPlayer.isPlaying()) {
                    // At the last line, next pauses and restores the play label instead of seeking
                    // past the end of timesMs.
                    if (currentAyat < (timesMs.size() - 1)) {
                        currentAyat = (currentAyat + 1);
                        mediaPlayer.seekTo(timesMs.get(currentAyat));

                        // Scroll to the current ayat
                        ayatsListView.setSelection(currentAyat);
                    } else {
                        mediaPlayer.pause();
                        playpause.setText(getResources().getString(R.string.btnplay));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waqiah);

        // setupAds runs before the adapter exists; the ad listener reads ayatAdapter only when an
        // ad closes, by which time onCreate has set it.
        setupAds();

        // The text and timings are loaded before the adapter is built, so it starts with complete
        // lists.
        loadArabicText();
        loadEnglishText();
        loadUrduText();
        loadTimings();

        // One 0 per timing line sizes highlightFlags before the adapter and the runnable use it.
        for (int i = 0; i < timeStrings.size(); i++) {
            highlightFlags.add(0);
        }

        Typeface gabriola = Typeface.createFromAsset(getAssets(), "Gabriola.ttf");
        Typeface bukaPuasaBersama = Typeface.createFromAsset(getAssets(), "buka_puasa_bersama.otf");

        // MediaPlayer.create returns an already prepared player, so start() can be called without
        // prepare().
        mediaPlayer = MediaPlayer.create(WaqiahActivity.this, R.raw.waqiah_audio);

        settingsButton = findViewById(R.id.btnSetting);
        settingsButton.setOnClickListener(WaqiahActivity.this);

        name = findViewById(R.id.txtName);
        name.setTypeface(bukaPuasaBersama);

        previous = findViewById(R.id.txtPrevious);
        previous.setOnClickListener(this);
        previous.setText(getResources().getString(R.string.btnprevious));
        previous.setTypeface(gabriola);

        playpause = findViewById(R.id.txtPlayPause);
        playpause.setOnClickListener(this);
        playpause.setText(getResources().getString(R.string.btnplay));
        playpause.setTypeface(gabriola);

        next = findViewById(R.id.txtNext);
        next.setText(getResources().getString(R.string.btnnext));
        next.setOnClickListener(this);
        next.setTypeface(gabriola);

        ayatsListView = findViewById(R.id.ayatsListview);
        // The adapter gets the static lists themselves, so the runnable's changes to
        // highlightFlags appear after notifyDataSetChanged.
        ayatAdapter = new AyatListAdapter(this, arabicLines, englishLines, urduLines, highlightFlags);
        ayatsListView.setAdapter(ayatAdapter);

        ayatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // currentAyat is updated even when paused, so next or previous after play steps
                // from the tapped row.
                currentAyat = position;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(timesMs.get(position));
                        ayatsListView.setSelection(position);
                    } else {
                        Toast.makeText(WaqiahActivity.this, "Please Play the Surah First.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Pauses on ringing or off-hook; the idle state is not handled, so playback stays paused
        // after the call until play is pressed.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playpause.setText(getResources().getString(R.string.btnplay));
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playpause.setText(getResources().getString(R.string.btnplay));
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // Registered here and unregistered with LISTEN_NONE in onDestroy.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the static lists lets the next instance reload them from the assets without
        // duplicates.
        arabicLines.clear();
        englishLines.clear();
        urduLines.clear();
        timeStrings.clear();
        timesMs.clear();
        highlightFlags.clear();
        // Polling stops before the player is released; setting mediaPlayer to null also makes any
        // remaining tick do nothing.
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
            // The first back press while playing only pauses; a back press while paused, or with
            // no player, finishes the activity, and both paths return false.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Pause the media and update the UI
                    mediaPlayer.pause();
                    playpause.setText(getResources().getString(R.string.btnplay));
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
