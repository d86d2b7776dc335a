/*
 * Drives the home screen, MainActivity, under Robolectric and checks what it shows and where each
 * control leads. A fresh activity is built before each test. The checks cover the fullscreen
 * window, an action bar with its logo, the app name, and the five surah buttons with their labels.
 * Each button must start its surah screen, each menu item and each image in the back dialog must
 * fire a view intent for its link, and the dialog's exit must finish the activity. Every launched
 * intent is read back from the shadow's queue of started activities, in the order it was started.
 */
package crystals.pixels.islamic.punj.five.surah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.modernschool.Panj.Surtah.Five.Surahs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private MainActivity activity;

    @Before
    public void openHome() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views and options menu exist before any test looks at them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsNameButtonsAndActionBar() {
        int flags = activity.getWindow().getAttributes().flags;
        // Only the fullscreen bit is tested; other window flags may be set or not.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(actionBar.isShowing());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // The appcompat action_bar id finds the Toolbar behind the support action bar, and a
        // non-null logo there shows the home icon is drawn.
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(bar.getLogo());

        assertEquals("Panj Surah", ((TextView) activity.findViewById(R.id.appName)).getText().toString());
        String[] names = {"Surah Rehman", "Surah Yasin", "Surah Muzzammil", "Surah Waqiah", "Surah Mulk"};
        int[] buttons = {R.id.btnRehman, R.id.btnYasin, R.id.btnMuzzammil, R.id.btnWaqiah, R.id.btnMulk};
        // names and buttons are paired by index, so the two arrays must keep the same order.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(names[i], ((Button) activity.findViewById(buttons[i])).getText().toString());
        }
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void eachButtonOpensItsSurahWithOrWithoutAnAd() {
        int[] buttons = {R.id.btnRehman, R.id.btnYasin, R.id.btnMuzzammil, R.id.btnWaqiah, R.id.btnMulk};
        Class<?>[] screens = {RehmanActivity.class, YaseenActivity.class, MuzzammilActivity.class,
                WaqiahActivity.class, MulkActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The stand-in's ad is loaded, so the screen opens as the ad closes.
            assertTrue(activity.interstitialAd.isLoaded());
            // show() on the InterstitialAd class shown closes the ad at once and leaves it
            // unloaded, so the next round's isLoaded check holds only if the activity loads a new
            // ad after the close.
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), startedIntent().getComponent().getClassName());
        }

        // A new InterstitialAd has never had loadAd called, so isLoaded is false and the click
        // must open the screen without an ad.
        activity.interstitialAd = new InterstitialAd(activity);
        activity.findViewById(R.id.btnMulk).performClick();
        assertEquals(MulkActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void menuItemsViewTheirLinks() {
        int[] items = {R.id.PrivacyPolicy, R.id.RateUs, R.id.MoreApps};
        int[] links = {R.string.privacypolicylink, R.string.rateuslink, R.string.moreappslink};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem fires the activity's option-item handling for that id, as a tap on the
            // menu entry would.
            shadowOf(activity).clickMenuItem(items[i]);
            assertViews(links[i], startedIntent());
        }
    }

    @Test
    public void backShowsLinksDialogWhoseExitFinishes() {
        // Back does not finish the home screen; it must only show the links dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LinksDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());

        int[] images = {R.id.imgAurat, R.id.imgDeen, R.id.imgRamadan, R.id.imgItikaf, R.id.imgRabbanas,
                R.id.imgHaram, R.id.imgAisha, R.id.imgShadi, R.id.imgKhwahishat, R.id.imgKahf};
        int[] links = {R.string.auratlink, R.string.deenlink, R.string.ramadanlink, R.string.itikaflink,
                R.string.rabbanaslink, R.string.haramlink, R.string.aishalink, R.string.shadilink,
                R.string.khwahishatlink, R.string.kahflink};
        for (int i = 0; i < images.length; i++) {
            // Each image must already carry an animation while the dialog shows.
            assertNotNull(dialog.findViewById(images[i]).getAnimation());
            dialog.findViewById(images[i]).performClick();
            assertViews(links[i], startedIntent());
        }

        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes the oldest started intent off the queue, or null when nothing was started, which makes
     * the caller fail on the null.
     */
    private Intent startedIntent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A link counts as opened when the intent is ACTION_VIEW with the string resource as its data.
     */
    private void assertViews(int link, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(link), intent.getDataString());
    }
}
