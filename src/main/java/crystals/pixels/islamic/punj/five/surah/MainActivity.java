/*
 * Home screen that leads to one of five surah screens, sometimes through an interstitial ad. Each
 * button click stores its destination in targetIntent and then either shows a loaded interstitial
 * or starts the activity at once. When a shown ad is closed, its listener reloads the ad and
 * starts whatever targetIntent holds, so that field carries the choice from the click to the ad
 * callback. onCreate must run setupInterstitialAd before any click, because onClick reads
 * interstitialAd without a null check. Back opens a links dialog, and the action bar menu opens
 * privacy, rating and more-apps links taken from string resources.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.modernschool.Panj.Surtah.Five.Surahs.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Typeface arabicTypeface;
    Typeface englishTypeface;
    /**
     * Shared by onClick, the ad's onAdClosed callback and the options menu, and holds the
     * destination chosen last.
     */
    Intent targetIntent;
    TextView appNameView;
    Button rehmanButton;
    Button yasinButton;
    Button muzzammilButton;
    Button waqiahButton;
    Button mulkButton;

//    Ad Variable
    InterstitialAd interstitialAd;

    /**
     * Creates the interstitial, starts loading its first ad and registers the close listener.
     * Until isLoaded() turns true, clicks skip the ad and navigate directly.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialunitid));
        requestAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad before navigating, so a later button press can have an ad ready
                // to show.
                requestAd();
                // onClick set targetIntent just before calling show(), so this opens the screen
                // the user picked.
                startActivity(targetIntent);
            }
        });
    }

    /**
     * Each call builds a new default request. Loading runs in the background, so isLoaded() stays
     * false until it finishes.
     */
    private void requestAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        LinksDialog dialog = new LinksDialog(this,this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every case follows one pattern: it assigns targetIntent first, then shows the ad if one
        // is loaded or starts the activity straight away. The assignment must come before show(),
        // because the close callback reads the field. If the ad is shown, navigation continues in
        // onAdClosed.
        switch (v.getId()){
            case R.id.btnRehman:
                targetIntent = new Intent(this,RehmanActivity.class);
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    startActivity(targetIntent);
                }
                break;

            case R.id.btnYasin:
                targetIntent = new Intent(this,YaseenActivity.class);
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    startActivity(targetIntent);
                }
                break;

            case R.id.btnMuzzammil:
                targetIntent = new Intent(this,MuzzammilActivity.class);
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    startActivity(targetIntent);
                }
                break;

            case R.id.btnWaqiah:
                targetIntent = new Intent(this,WaqiahActivity.class);
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    startActivity(targetIntent);
                }
                break;

            case R.id.btnMulk:
                targetIntent = new Intent(this,MulkActivity.class);
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    startActivity(targetIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        make activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

//        Setup banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdViewBelow = findViewById(R.id.adView);
        mAdViewBelow.loadAd(adRequest);

//        set the interstitial ad
        setupInterstitialAd();

        // The action bar gets a drawable background and the app icon. getSupportActionBar() is
        // used without a null check, so the theme must supply an action bar.
        Drawable mDrawable = this.getResources().getDrawable(R.drawable.topbottomstrip_muzzammil);
        getSupportActionBar().setBackgroundDrawable(mDrawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.icon);

        // The first face is used for the title, and the second for all five buttons.
        arabicTypeface = Typeface.createFromAsset(getAssets(),"buka_puasa_bersama.otf");
        englishTypeface = Typeface.createFromAsset(getAssets(),"Gabriola.ttf");

        appNameView = findViewById(R.id.appName);
        appNameView.setTypeface(arabicTypeface);

        // Each button uses this activity as its listener, so every click goes through the view-id
        // switch in onClick.
        rehmanButton = findViewById(R.id.btnRehman);
        rehmanButton.setOnClickListener(this);
        rehmanButton.setTypeface(englishTypeface);

        yasinButton = findViewById(R.id.btnYasin);
        yasinButton.setOnClickListener(this);
        yasinButton.setTypeface(englishTypeface);

        muzzammilButton = findViewById(R.id.btnMuzzammil);
        muzzammilButton.setOnClickListener(this);
        muzzammilButton.setTypeface(englishTypeface);

        waqiahButton = findViewById(R.id.btnWaqiah);
        waqiahButton.setOnClickListener(this);
        waqiahButton.setTypeface(englishTypeface);

        mulkButton = findViewById(R.id.btnMulk);
        mulkButton.setOnClickListener(this);
        mulkButton.setTypeface(englishTypeface);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three handled menu ids return true to mark the event consumed. Any other id returns
        // whatever the superclass decides.
        boolean retValue;

        switch (item.getItemId()){
            case R.id.PrivacyPolicy:
                targetIntent = new Intent();
                targetIntent.setAction(Intent.ACTION_VIEW);
                // The privacy and more-apps intents add BROWSABLE. The rate-us intent below leaves
                // it out and relies on ACTION_VIEW and its URI alone.
                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                targetIntent.setData(Uri.parse(getResources().getString(R.string.privacypolicylink)));
                startActivity(targetIntent);
                retValue = true;
                break;

            case R.id.RateUs:
                targetIntent = new Intent();
                targetIntent.setAction(Intent.ACTION_VIEW);
                targetIntent.setData(Uri.parse(getResources().getString(R.string.rateuslink)));
                startActivity(targetIntent);
                retValue = true;
                break;

            case R.id.MoreApps:
                targetIntent = new Intent();
                targetIntent.setAction(Intent.ACTION_VIEW);
                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                targetIntent.setData(Uri.parse(getResources().getString(R.string.moreappslink)));
                startActivity(targetIntent);
                retValue = true;
                break;

            default:
                // Unrecognised items go to the default handling, which can also return false.
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }
}
