/*
 * Plays the recitation of one surah while a list shows each ayah in Arabic, English and Urdu and
 * highlights the ayah being recited. onCreate reads four asset text files into static lists, one
 * entry per non-blank line, so index i in every list, and in highlightFlags, refers to the same
 * ayah. During playback highlightRunnable polls the player every 300 ms. It turns each timestamp
 * string into milliseconds, caches the values in timestampsMs and marks the row whose start lies
 * within 300 ms of the current position. Previous, next and row taps seek to those cached times,
 * and a phone call pauses playback. onDestroy clears the static lists, stops polling and releases
 * the player.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.app.Activity;
import android.content.Context;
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

public class MulkActivity extends Activity implements View.OnClickListener {
    InterstitialAd interstitialAd;

    /**
     * These lists are static, so they outlive the activity instance. onCreate only appends to
     * them, which is why onDestroy must clear them; otherwise a second visit would hold every line
     * twice.
     */
    public static ArrayList<String> arabicLines = new ArrayList<>();
    public static ArrayList<String> englishLines = new ArrayList<>();
    public static ArrayList<String> urduLines = new ArrayList<>();
    /**
     * highlightRunnable fills this list during playback, not the loaders. Previous, next and row
     * taps only seek while audio is playing, and by then the first run() has filled it.
     */
    public static ArrayList<Integer> timestampsMs = new ArrayList<>();
    public static ArrayList<String> timeStamps = new ArrayList<>();
    /**
     * Holds one entry per timestamp: 1 for the highlighted row and 0 for every other row. The
     * adapter receives this same list object.
     */
    public static ArrayList<Integer> highlightFlags = new ArrayList<>();

    Button settingButton;
    TextView nameView;
    TextView previousView;
    TextView nextView;
    TextView playPauseView;

    ListView ayatsListView;
    MulkAyatsAdapter ayatAdapter;

    String arabicLine;
    String englishLine;
    String urduLine;
    String timeLine;

    /**
     * Index of the ayah highlighted or tapped last; previous and next step from it.
     */
    int currentAyah;
    int ayahIndex;
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;

    private Handler handler = new Handler();

    /**
     * Starts or resumes the audio, switches the label to pause and runs the poller once at once;
     * the poller then reposts itself. The completion listener stops polling and resets the label
     * when the recording ends.
     */
    private void startPlayback() {
        playPauseView.setText(getResources().getString(R.string.btnpause));
        mediaPlayer.start();
        highlightRunnable.run();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(highlightRunnable);
                playPauseView.setText(getResources().getString(R.string.btnplay));
            }
        });
    }

    private Runnable highlightRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentTime = mediaPlayer.getCurrentPosition();
                // The poller reposts itself before the scan, so polling goes on even if a
                // timestamp fails to parse. Only the completion listener and onDestroy remove it.
                handler.postDelayed(this, 300);
                for (ayahIndex = 0; ayahIndex < timeStamps.size(); ayahIndex++) {
                    String time = timeStamps.get(ayahIndex);
                    // Each line is parsed as a time of day on the epoch date in UTC, which gives
                    // its offset in milliseconds. For example, "00:01:05.250" gives 65250.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date dateOfSecond = sdf.parse("1970-01-01 " + time);
                        int ayatTimeInMillis = (int) dateOfSecond.getTime();
                        // Keeps one entry per distinct time. When all timestamps differ, its order
                        // matches timeStamps, so timestampsMs.get(i) is the start of ayah i.
                        if (!timestampsMs.contains(ayatTimeInMillis)) {
                            timestampsMs.add(ayatTimeInMillis);
                        }
                        // For 65250 the window runs from 64950 to 65550, exclusive at both ends.
                        // That is 600 ms wide, twice the 300 ms polling delay, so a tick usually
                        // falls inside it.
                        int upperThreshold = ayatTimeInMillis + 300;
                        int lowerThreshold = ayatTimeInMillis - 300;
                        if (currentTime > lowerThreshold && currentTime < upperThreshold) {
                            currentAyah = ayahIndex;
                            // Rewrites every flag so only one row is marked, then refreshes the
                            // adapter and scrolls the list to that row.
                            for (int i = 0; i < timeStamps.size(); i++) {
                                if (currentAyah == i) {
                                    highlightFlags.set(i, 1);
                                } else {
                                    highlightFlags.set(i, 0);
                                }
                            }
                            ayatAdapter.notifyDataSetChanged();
                            ayatsListView.setSelection(currentAyah);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Closing the ad reloads it and then opens the settings dialog. The settings button opens the
     * same dialog directly when no ad is ready.
     */
    private void setupInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialunitid));
        requestAd();
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestAd();
                MulkSettingsDialog dialog = new MulkSettingsDialog(MulkActivity.this,ayatAdapter);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ayatAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Reads the asset line by line and skips lines that are blank or only whitespace, so line
     * order must match the other three files. If opening or reading fails, the exception is
     * printed and the list keeps whatever was read before the failure.
     */
    public void loadArabic() {
        try {
            InputStream inputStream = getAssets().open("Mulk_arabic.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            arabicLine = "";
            while ((arabicLine = reader.readLine()) != null) {
                if (!arabicLine.trim().isEmpty())
                    arabicLines.add(arabicLine);
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadEnglish() {
        try {
            InputStream inputStream = getAssets().open("Mulk_english.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            englishLine = "";
            while ((englishLine = reader.readLine()) != null) {
                if (!englishLine.trim().isEmpty())
                    englishLines.add(englishLine);
            }
            inputStream.close();
            reader.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void loadUrdu() {
        try {
            InputStream inputStream = getAssets().open("Mulk_urdu.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            urduLine = "";
            while ((urduLine = reader.readLine()) != null) {
                if (!urduLine.trim().isEmpty())
                    urduLines.add(urduLine);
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
     * Lines are stored as raw strings and converted to milliseconds later in highlightRunnable. A
     * malformed line therefore shows up only there, as a printed ParseException.
     */
    public void loadTimestamps() {
        try {
            InputStream inputStream = getAssets().open("Mulk_time.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            timeLine = "";
            while ((timeLine = reader.readLine()) != null) {
                if (!timeLine.trim().isEmpty()) {
                    timeStamps.add(timeLine);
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
        switch (v.getId()){
            case R.id.btnSetting:
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    MulkSettingsDialog dialog = new MulkSettingsDialog(this, ayatAdapter);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    ayatAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.txtPrevious:
                // Previous works only while audio is playing. From ayah 3 it seeks to
                // timestampsMs.get(2); at ayah 0 it restarts the recording from the beginning.
                if (mediaPlayer.isPlaying()) {
                    if (currentAyah > 0) {
                        currentAyah--;
                        mediaPlayer.seekTo(timestampsMs.get(currentAyah));
                        ayatsListView.setSelection(currentAyah);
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
                    startPlayback();
                }
                break;
            case R.id.txtNext:
                if (mediaPlayer.isPlaying()) {
                    // At the last ayah there is nothing to skip to, so playback is paused instead.
                    if (currentAyah < timestampsMs.size() - 1) {
                        currentAyah++;
                        mediaPlayer.seekTo(timestampsMs.get(currentAyah));
                        ayatsListView.setSelection(currentAyah);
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
        setContentView(R.layout.activity_mulk);

        setupInterstitialAd();

        loadArabic();
        loadEnglish();
        loadUrdu();
        loadTimestamps();

        // Adds one zero flag per timestamp, so no row is highlighted until playback reaches the
        // first start time.
        for (int i = 0; i < timeStamps.size(); i++) {
            highlightFlags.add(0);
        }

        Typeface textFont = Typeface.createFromAsset(getAssets(), "Gabriola.ttf");
        Typeface ayahFont = Typeface.createFromAsset(getAssets(), "buka_puasa_bersama.otf");

        mediaPlayer = MediaPlayer.create(this, R.raw.mulk_audio);

        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);

        nameView = findViewById(R.id.txtName);
        nameView.setTypeface(ayahFont);

        previousView = findViewById(R.id.txtPrevious);
        previousView.setOnClickListener(this);
        previousView.setText(getResources().getString(R.string.btnprevious));
        previousView.setTypeface(textFont);

        playPauseView = findViewById(R.id.txtPlayPause);
        playPauseView.setOnClickListener(this);
        playPauseView.setText(getResources().getString(R.string.btnplay));
        playPauseView.setTypeface(textFont);

        nextView = findViewById(R.id.txtNext);
        nextView.setText(getResources().getString(R.string.btnnext));
        nextView.setOnClickListener(this);
        nextView.setTypeface(textFont);

        ayatsListView = findViewById(R.id.ayatsListview);
        // The adapter receives the static lists themselves, so changes to highlightFlags appear
        // after notifyDataSetChanged.
        ayatAdapter = new MulkAyatsAdapter(this, arabicLines, englishLines, urduLines, highlightFlags);
        ayatsListView.setAdapter(ayatAdapter);
        ayatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // currentAyah is updated even when nothing is playing. After playback starts,
                // previous and next step from the tapped row until the poller highlights another
                // one.
                currentAyah = position;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(timestampsMs.get(position));
                        ayatsListView.setSelection(position);
                    } else {
                        Toast.makeText(MulkActivity.this, "Please Play the Surah First.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

//        pause on incoming call
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both pause the audio and reset the label. Idle does
                // nothing, so playback does not resume after the call.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseView.setText(getResources().getString(R.string.btnplay));
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: nothing to do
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
        // The listener is registered only if the telephony service exists; onDestroy unregisters
        // it with LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        arabicLines.clear();
        englishLines.clear();
        urduLines.clear();
        timeStamps.clear();
        timestampsMs.clear();
        highlightFlags.clear();

        // Polling is removed before the player is released. The field is then set to null, and
        // run() checks for null before using it.
        handler.removeCallbacks(highlightRunnable);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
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
        // Back pauses the audio if it is playing, and a second press then leaves the screen. With
        // no player, Back finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseView.setText(getResources().getString(R.string.btnplay));
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        return false;
    }
}
