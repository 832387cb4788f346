/*
 * Runs the main settings screen. On creation it reads the saved background and theme from
 * DatabaseHandler and the two toggle flags from TblSaveToggle, copies background and theme into
 * the AvatarBG preferences, and starts CallDetectService unless it is already running. Tapping a
 * toggle flips its flag, swaps its image and writes both flags back to toggle row 1. Background
 * and theme picks run in Cms_BackgroundImg and Cms_ThemeImg under request codes 10 and 20, and
 * onActivityResult stores the returned index in the database and the preferences. Permission
 * answers for GrantPermission's request are handled here as well.
 */
package mcp.lovecallerid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import mcp.lovecallerid.extra.StartingActivity;

@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity {
    /**
     * Text twins of clickIn and clickOut, "true" or "false", which are the values TblSaveToggle
     * stores; every toggle handler changes a flag and its string together.
     */
    private String clickInStatus;
    private String clickOutStatus;
    private TblSaveToggle tblSaveToggle;
    GrantPermission per;
    ImageView ivBack;
    ImageView intoggle;
    ImageView outtoggle;

    private ImageView inT;
    private ImageView outT;
    private Boolean clickIn = false;
    private Boolean clickOut = false;
    /**
     * Selected background and theme numbers: 0 when the bgtheme table was empty at start,
     * otherwise read from row 1 or set by a pick in onActivityResult.
     */
    private int bg;
    private int theme;
    private String[] BgTheme;

    private DatabaseHandler db;

    Contact con;
    LinearLayout thems;
    LinearLayout background;
    private TextView bgTxt;

    /**
     * Set to true once a theme or background result is accepted in onActivityResult.
     */
    private Boolean ThOn = false;
    private Boolean bgOn = false;

    InterstitialAd mInterstitialAdMob;

    /**
     * Builds the interstitial with the ad unit from resources; closing it starts a new load, so a
     * later ShowGoogleInterstitial call can find an ad ready.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitial;
    }

    private void loadAdmobAd() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest1);

    }

    /**
     * Shows the ad only when one has finished loading; otherwise the tap goes ahead with no ad.
     */
    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInterstitialAdMob = createAdmobFullAd();
        // Loading starts here so an ad can be ready before the first background or theme tap.
        loadAdmobAd();

        ivBack = (ImageView) findViewById(R.id.ivBack);

        inT = (ImageView) findViewById(R.id.inToggle);
        outT = (ImageView) findViewById(R.id.outToggle);
        thems = (LinearLayout) findViewById(R.id.themes);
        background = (LinearLayout) findViewById(R.id.background);
        intoggle = (ImageView) findViewById(R.id.inToggle);
        outtoggle = (ImageView) findViewById(R.id.outToggle);
        background.setOnClickListener(new BackgroundClickListener());
        thems.setOnClickListener(new ThemesClickListener());

        intoggle.setOnClickListener(new InToggleClickListener());

        outtoggle.setOnClickListener(new OutToggleClickListener());

        // On API 23 and up this constructor requests any missing permissions, and the answer
        // arrives in onRequestPermissionsResult.
        per = new GrantPermission(this);
        db = new DatabaseHandler(this);
        tblSaveToggle = new TblSaveToggle();
        // Row 1 is read before the count check; with no row getBGTheme returns two empty strings,
        // which is why they are parsed only in the else branch.
        BgTheme = db.getBGTheme("1", db.getWritableDatabase());

        if (db.getCustomizeRowCount(db.getWritableDatabase()) == 0) {
            bg = 0;
            theme = 0;
        } else {
            // Requires row 1 to hold numeric text, because parseInt throws on anything else.
            bg = Integer.parseInt(BgTheme[0]);
            theme = Integer.parseInt(BgTheme[1]);
        }

        savePrefs(String.valueOf(bg), String.valueOf(theme));

        // Starts CallDetectService only when isMyServiceRunning finds no running instance.
        setDetectEnabled(true);

        String[] getValueTog = tblSaveToggle.getValuesToggle("1", db.getWritableDatabase());

        if (tblSaveToggle.getCustomizeRowCount(db.getWritableDatabase()) == 0) {
            clickIn = false;
            clickOut = false;
            clickInStatus = "false";
            clickOutStatus = "false";
            // First run: the false/false defaults are inserted through TblSaveToggle, and the
            // toggle handlers later update id 1.
            tblSaveToggle.addValuesCustomize(new Getter(clickInStatus, clickOutStatus), db.getWritableDatabase());

        } else {
            // Boolean.valueOf gives true only for "true" in any letter case; any other stored
            // text, or null, reads as false.
            clickIn = Boolean.valueOf(getValueTog[0]);
            clickOut = Boolean.valueOf(getValueTog[1]);
            clickInStatus = getValueTog[0];
            clickOutStatus = getValueTog[1];
        }

        Customize(new Boolean[]{clickIn, clickOut}, new ImageView[]{inT, outT});

        // A bgtheme row with the current values is added on every creation, while the reads and
        // updates in this class use id 1 only.
        db.addContacts(new Contact("" + bg + "", "" + theme + ""));

        // Row 1 exists at this point: if the table was empty, the insert just above received id 1.
        con = db.getContact(1);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent startingIntent = new Intent(MainActivity.this, StartingActivity.class);
                // NEW_TASK with CLEAR_TASK removes the task's existing activities before
                // StartingActivity opens; onBackPressed does the same.
                startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startingIntent);
            }
        });
    }

    /**
     * Pairs each flag with the view at the same index, so v must be at least as long as b. A true
     * flag shows offimg and a false one shows onimg, the same mapping the click handlers use.
     */
    private void Customize(Boolean[] b, ImageView[] v) {
        for (int i = 0; i < b.length; i++) {
            if (b[i]) {

                v[i].setImageDrawable(getResources().getDrawable(R.drawable.offimg));

            } else {
                v[i].setImageDrawable(getResources().getDrawable(R.drawable.onimg));
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void NavigateSettings() {
        // Reads the secure setting that lists enabled notification listeners, and opens the
        // listener settings screen when this package's name is not in it.
        String enableMessageServices = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

        if (!enableMessageServices.contains(getApplicationContext().getPackageName())) {

            Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by full class name; Integer.MAX_VALUE lets the list include
        // every running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    class BackgroundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 10 routes the result to the background branch of onActivityResult; the
            // ad is shown after the picker starts, if one is loaded.
            startActivityForResult(new Intent(MainActivity.this, Cms_BackgroundImg.class), 10);
            ShowGoogleInterstitial();
        }
    }

    /**
     * Writes background, and theme under the key avatar, to AvatarBG; commit saves synchronously
     * before returning.
     */
    private void savePrefs(String value, String avatar) {
        SharedPreferences spref = getSharedPreferences("AvatarBG", MODE_PRIVATE);
        SharedPreferences.Editor e = spref.edit();
        e.putString("background", value);
        e.putString("avatar", avatar);
        e.commit();
    }

    /**
     * Stores both toggle strings in the ToggleStatus preferences; getToggleStatus reads the same
     * keys back, giving null for a key never written.
     */
    private void savePrefsStatus(String Incom, String Out) {
        SharedPreferences spref = getSharedPreferences("ToggleStatus", MODE_PRIVATE);
        SharedPreferences.Editor e = spref.edit();
        e.putString("ClickIncom", Incom);
        e.putString("ClickOutcome", Out);
        e.commit();
    }

    /**
     * Click handler that branches on the view id. The toggle cases repeat the listener logic, and
     * the background and themes cases set Glob.is_theme before starting the picker with code 10 or
     * 20.
     */
    public void Clicked(View v) {

        switch (v.getId()) {
            case R.id.inToggle:
                if (clickIn) {

                    inT.setImageDrawable(getResources().getDrawable(R.drawable.onimg));
                    clickIn = false;

                    clickInStatus = "false";
                } else {

                    inT.setImageDrawable(getResources().getDrawable(R.drawable.offimg));
                    clickIn = true;
                    clickInStatus = "true";
                }
                // Both statuses are written each time, so the untouched toggle's current string is
                // stored again unchanged.
                tblSaveToggle.updateCustomize(new Getter(clickInStatus, clickOutStatus), 1, db.getWritableDatabase());

                break;
            case R.id.outToggle:
                if (clickOut) {

                    outT.setImageDrawable(getResources().getDrawable(R.drawable.onimg));
                    clickOut = false;
                    clickOutStatus = "false";
                } else {

                    outT.setImageDrawable(getResources().getDrawable(R.drawable.offimg));
                    clickOut = true;
                    clickOutStatus = "true";
                }
                tblSaveToggle.updateCustomize(new Getter(clickInStatus, clickOutStatus), 1, db.getWritableDatabase());

                break;
            case R.id.background:

                Glob.is_theme = false;
                startActivityForResult(new Intent(MainActivity.this, Cms_BackgroundImg.class), 10);
                break;

            case R.id.themes:

                Glob.is_theme = true;
                startActivityForResult(new Intent(MainActivity.this, Cms_ThemeImg.class), 20);

                break;
        }
    }

    private String[] getToggleStatus() {
        SharedPreferences spref = getSharedPreferences("ToggleStatus", MODE_PRIVATE);
        String inco = spref.getString("ClickIncom", null);
        String outg = spref.getString("ClickOutcome", null);
        String[] Status = {inco, outg};
        return Status;
    }

    class ThemesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 20 routes the result to the theme branch of onActivityResult.
            startActivityForResult(new Intent(MainActivity.this, Cms_ThemeImg.class), 20);

            ShowGoogleInterstitial();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    bgOn = true;
                    // The picker returns an index as text, which is stored plus one: "0" becomes
                    // bg 1, leaving 0 as the value onCreate uses when no bgtheme row existed.
                    bg = Integer.parseInt(data.getStringExtra("Background")) + 1;
                    // Row 1 and the AvatarBG preferences both get the new background together with
                    // the current theme.
                    db.updateContact(new Contact(String.valueOf(bg), String.valueOf(theme)), 1);
                    savePrefs(String.valueOf(bg), String.valueOf(theme));
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    ThOn = true;
                    // Same offset as for background, so "2" becomes theme 3; here the preferences
                    // are saved before the database row.
                    theme = Integer.parseInt(data.getStringExtra("Theme")) + 1;
                    savePrefs(String.valueOf(bg), String.valueOf(theme));
                    db.updateContact(new Contact(String.valueOf(bg), String.valueOf(theme)), 1);
                }
                break;
        }
    }

    /**
     * Passing true starts CallDetectService unless it is already running, and passing false stops
     * it.
     */
    private void setDetectEnabled(boolean enable) {
        Intent intent = new Intent(this, CallDetectService.class);
        if (enable) {
            if (!isMyServiceRunning(CallDetectService.class)) {
                startService(intent);
            }
        } else {
            stopService(intent);
        }
    }

    class InToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (clickIn) {

                inT.setImageDrawable(getResources().getDrawable(R.drawable.onimg));
                clickIn = false;

                clickInStatus = "false";
            } else {

                inT.setImageDrawable(getResources().getDrawable(R.drawable.offimg));
                clickIn = true;
                clickInStatus = "true";
            }
            // Writes both current strings to toggle row 1, leaving the outgoing value as it was.
            tblSaveToggle.updateCustomize(new Getter(clickInStatus, clickOutStatus), 1, db.getWritableDatabase());
        }
    }

    class OutToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (clickOut) {

                outT.setImageDrawable(getResources().getDrawable(R.drawable.onimg));
                clickOut = false;
                clickOutStatus = "false";
            } else {

                outT.setImageDrawable(getResources().getDrawable(R.drawable.offimg));
                clickOut = true;
                clickOutStatus = "true";
            }
            // Writes both current strings to toggle row 1, leaving the incoming value as it was.
            tblSaveToggle.updateCustomize(new Getter(clickInStatus, clickOutStatus), 1, db.getWritableDatabase());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GrantPermission.REQUEST_MULTIPLE_PERMISSIONS_ID: {
                Map<String, Integer> perms = new HashMap<>();

                // Both checked permissions start as granted, so one absent from the result arrays
                // does not count as denied; entries from the results overwrite them. For example,
                // permissions [READ_CONTACTS] with grantResults [DENIED] leads to the else branch.
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Empty results, which Android delivers when the request is cancelled, are
                // ignored.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        // If the system would show a rationale for either permission,
                        // GrantPermission's dialog explains and re-requests when its button is
                        // pressed; otherwise only a toast appears.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            per.explain("Service Permissions are required for this app");

                        } else {
                            Toast.makeText(this, "Service Permissions are required for this app .. Ooh Yeah", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens StartingActivity in a cleared task instead of just
        // finishing this activity.
        Intent startingIntent = new Intent(MainActivity.this, StartingActivity.class);
        startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startingIntent);
    }

}
