/*
 * Runs the same checks on each of the five surah screens, one run per parameter row. Each row
 * pairs an activity class with the name that prefixes its asset files. Each run builds the screen
 * fresh with a simulated player of AUDIO_MS length. It reads the screen's mediaPlayer field and
 * its static highlightFlags list by reflection. Time advances only when a test idles the main
 * looper, so playback progress, the highlight and completion all follow those idle calls.
 */
package crystals.pixels.islamic.punj.five.surah;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.modernschool.Panj.Surtah.Five.Surahs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list, playback, settings, back and calls on each of the five surah screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SurahScreenTest {
    /**
     * Length given to every clip; the completion test idles this long after already passing the
     * second ayah's start, so playback is past the end by then.
     */
    private static final int AUDIO_MS = 30000;

    /**
     * "{1}" labels each run with its surah name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // The second value of each row must match the asset file prefix, for example "Yasin" for
        // Yasin_time.txt.
        return Arrays.asList(new Object[][] {
                {RehmanActivity.class, "Rehman"}, {YaseenActivity.class, "Yasin"},
                {MuzzammilActivity.class, "Muzzammil"}, {WaqiahActivity.class, "Waqiah"},
                {MulkActivity.class, "Mulk"}});
    }

    private final Class<? extends Activity> screen;
    private final String surah;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private ListView list;
    private TextView playPause;

    public SurahScreenTest(Class<? extends Activity> screen, String surah) {
        this.screen = screen;
        this.surah = surah;
    }

    @Before
    public void open() {
        // The simulated player learns the clip's length from here; without it create() gives null.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.ayatsListview);
        playPause = activity.findViewById(R.id.txtPlayPause);
        // Runs work posted during start-up so the list rows exist before a test reads them.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void close() {
        // Skips teardown when a test has already destroyed the screen, as
        // closingStopsListeningForCalls does.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsEachAyahWithShapedArabicEnglishAndUrdu() throws IOException {
        List<String> arabic = assetLines("arabic");
        // One list row per line of the Arabic asset.
        assertEquals(arabic.size(), list.getAdapter().getCount());

        View row = list.getChildAt(0);
        assertEquals("1", text(row, R.id.txtayatNo));
        assertEquals(ArabicText.convertText(arabic.get(0)), text(row, R.id.txtayatArabic));
        // Shaping must change the line, so the previous check cannot pass by showing raw letters.
        assertNotEquals(arabic.get(0), text(row, R.id.txtayatArabic));
        assertEquals(assetLines("english").get(0), text(row, R.id.txtayatEnglish));
        assertEquals(ArabicText.convertText(assetLines("urdu").get(0)), text(row, R.id.txtayatUrdu));
        // Neighbouring rows must differ in background colour.
        assertNotEquals(background(list.getChildAt(0)), background(list.getChildAt(1)));
    }

    @Test
    public void playHighlightsTheAyahReachedAndCompletionBringsPlayBack() throws Exception {
        // Start of the second ayah, in milliseconds from the time asset.
        int second = millis(assetLines("time").get(1));
        playPause.performClick();
        assertEquals("Pause", playPause.getText().toString());
        assertEquals(0, highlighted());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(second));
        // highlighted() returns 1 once the clock reaches the second ayah's start, and the list
        // selection moves along with it.
        assertEquals(1, highlighted());
        assertEquals(1, list.getSelectedItemPosition());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(AUDIO_MS));
        assertEquals("Play", playPause.getText().toString());
    }

    @Test
    public void nextAndPreviousStepWhilePlayingAndRowTapWantsPlay() throws Exception {
        List<String> times = assetLines("time");
        playPause.performClick();
        // Two Nexts from the start land on the third line's time; one Previous then goes back to
        // the second.
        click(R.id.txtNext);
        click(R.id.txtNext);
        assertEquals(millis(times.get(2)), player().getCurrentPosition());
        click(R.id.txtPrevious);
        assertEquals(millis(times.get(1)), player().getCurrentPosition());
        // While playing, tapping a row seeks to that row's start time.
        tapRow(3);
        assertEquals(millis(times.get(3)), player().getCurrentPosition());

        playPause.performClick();
        assertFalse(player().isPlaying());
        // Once paused, a row tap only shows the toast and leaves the position where it was.
        tapRow(1);
        assertEquals("Please Play the Surah First.", ShadowToast.getTextOfLatestToast());
        assertEquals(millis(times.get(3)), player().getCurrentPosition());
    }

    @Test
    public void settingsHideEnglishOnOk() {
        activity.findViewById(R.id.btnSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox english = dialog.findViewById(R.id.checkbox_english);
        assertTrue(english.isChecked());
        english.setChecked(false);
        // Unchecking the box alone changes nothing in the list until OK is pressed.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtayatEnglish).getVisibility());

        dialog.findViewById(R.id.button_ok).performClick();
        // Lets the list redraw after OK before its rows are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The choice is stored as the string "0" under englishcheck; Urdu stays shown.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("englishcheck", null));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txtayatEnglish).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtayatUrdu).getVisibility());
    }

    @Test
    public void backPausesWhilePlayingThenCloses() throws Exception {
        playPause.performClick();
        // The first back while playing only pauses; the second closes the screen.
        pressBack();
        assertFalse(player().isPlaying());
        assertEquals("Play", playPause.getText().toString());
        assertFalse(activity.isFinishing());

        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingCallPauses() throws Exception {
        playPause.performClick();
        // The shadow passes the new call state to every registered phone listener.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(player().isPlaying());
        assertEquals("Play", playPause.getText().toString());
    }

    @Test
    public void callBeforePlayLeavesPlayWorking() throws Exception {
        // EMULATE makes a call made in a wrong player state act as it would on a device instead of
        // being ignored. If the call's handling left the player in a bad state, the later play
        // would not start.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        playPause.performClick();
        assertTrue(player().isPlaying());
    }

    @Test
    public void closingStopsListeningForCalls() {
        controller.pause().stop().destroy();
        // After destroy, the screen must have re-registered with LISTEN_NONE.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony()).getEventFlags());
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Idles after the click so any work it posts has run before the checks.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void tapRow(int position) {
        // No row view is passed; the position also serves as the row id.
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sends a full press, down then up, because back handling may act on the up event.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private MediaPlayer player() throws Exception {
        // Only a field declared on the screen class itself is found, and with no setAccessible
        // call it must not be private.
        return (MediaPlayer) screen.getDeclaredField("mediaPlayer").get(activity);
    }

    @SuppressWarnings("unchecked")
    private int highlighted() throws Exception {
        // getField finds only public fields, and get(null) reads the static list; indexOf gives
        // the first flagged row, or -1 when none is.
        return ((List<Integer>) screen.getField("highlightFlags").get(null)).indexOf(1);
    }

    private List<String> assetLines(String kind) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getAssets().open(surah + "_" + kind + ".txt")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Splits on colon or dot into hours, minutes, seconds and milliseconds. For example,
     * "0:01:05.250" gives ((0*60+1)*60+5)*1000+250 = 65250. The last part is read as a whole
     * number, so ".25" counts as 25 ms.
     */
    private static int millis(String time) {
        String[] parts = time.split("[:.]");
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                + Integer.parseInt(parts[2])) * 1000 + Integer.parseInt(parts[3]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row's layayats view must have a plain colour background, or the cast fails.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layayats).getBackground()).getColor();
    }
}
