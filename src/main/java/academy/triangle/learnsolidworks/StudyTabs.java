/*
 * Shows a lesson's content units one at a time and hands loading, paging, favourites and most view
 * updates to a Paginator, which this activity wires to its buttons, labels and layouts. The lesson
 * is named by keys in the default SharedPreferences. On a first start the Paginator fetches it,
 * premium or regular according to the "type" extra. On a recreation it is rebuilt from JSON saved
 * in the instance state. The current unit can be shared as a Firebase short dynamic link, and
 * opening such a link starts a new instance at that unit. Timed interstitial ads and a CoinsWorker
 * run alongside, switched with onStart/onStop and stopped in onDestroy.
 */
package academy.triangle.learnsolidworks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class StudyTabs extends AppCompatActivity {

    ImageButton next;
    Paginator paginator;
    TextView counterT;
    /**
     * The flag is static, so every instance of this activity shares it. The favourite views are
     * each instance's own.
     */
    LinearLayout favouriteL;
    TextView favouriteT;
    ImageButton starI;
    static Boolean favouritedB = false;
    ImageButton previous;
    TextView currentContentUnitT;
    LinearLayout contentUnitsL, contentUnitsL2;
    /**
     * Unit number copied from the Paginator in onSaveInstanceState and stored under the key "aoa";
     * onRestoreInstanceState reads it back.
     */
    int position = 1;
    /**
     * Unit the Paginator opens on. It is 1 unless the intent extra or the saved state gives
     * another value.
     */
    int currentContentUnit = 1;
    JSONObject jsonObject;
    String jsonObjectS;
    LinearLayout shareL;
    /**
     * Only the fresh-start premium branch sets type to "premium". The restore branch keeps a local
     * type instead, so this field stays empty there.
     */
    String course, subcourse, slug, sublesson, type = "";
    CoinsWorker coinsWorker;
    /**
     * Number of content units in the lesson. It is read from the "contentUnitsC" entry of the
     * lesson JSON, so it is filled only on the restore path.
     */
    int contentUnitsC;
    InterstitialAd mInterstitialAd;
    /**
     * True between onStart and onStop, mirroring the active flag passed to the CoinsWorker.
     */
    Boolean activity_active = true;
    DownloadLessons downloadLessons;
    // The interstitial attempts re-arm themselves on this Handler until the screen is destroyed.
    Handler adHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_tabs);

        next = findViewById(R.id.next);
        counterT = findViewById(R.id.counter);
        favouriteL = findViewById(R.id.favouriteL);
        favouriteT = findViewById(R.id.favouriteT);
        starI = findViewById(R.id.star);
        previous = findViewById(R.id.previous);
        currentContentUnitT = findViewById(R.id.currentContentUnit);
        contentUnitsL2 = findViewById(R.id.view_pager);
        contentUnitsL = findViewById(R.id.contentUnitsL);
        shareL = findViewById(R.id.share);

        // The lesson identity comes from these preference keys, not from the intent, so the caller
        // must write them before starting this screen. Missing keys become empty strings.
        SharedPreferences prefered = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        course = prefered.getString("course", "");
        subcourse = prefered.getString("subcourse", "");
        slug = prefered.getString("slug", "");
        sublesson = prefered.getString("sublesson", "");


        // The share layout and the share button both run the same link-building flow.
        shareL.setOnClickListener(v -> {
            shareContentUnit();
        });
        Button shareB = findViewById(R.id.shareB);
        shareB.setOnClickListener(v -> {
            shareContentUnit();
        });


        Log.v(Globals.domain + " log: ", course + "_" + subcourse + "_" + sublesson);
        downloadLessons = new DownloadLessons();

        FirebaseFirestore.getInstance();
        Intent intent = getIntent();

        // Recreated activity. The lesson is rebuilt from the JSON string saved in
        // onSaveInstanceState instead of being fetched again. A lesson that had not arrived is
        // fetched again.
        if (savedInstanceState != null && savedInstanceState.getString("jsonObjectS") != null) {
            jsonObject = null;
            if (jsonObject == null) {
                try {
                    jsonObject = new JSONObject(savedInstanceState.getString("jsonObjectS"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The unit number comes back under the same "aoa" key that onSaveInstanceState writes.
            currentContentUnit = savedInstanceState.getInt("aoa");
            try {
                // The unit count is kept in the lesson JSON as a string, so it is parsed to an int
                // here.
                contentUnitsC = Integer.parseInt(jsonObject.getString("contentUnitsC"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String type = "";
            try {
                // getStringExtra returns null when there is no "type" extra; the null check below
                // treats that as a regular lesson.
                type = intent.getStringExtra("type");
            } catch (Exception e) {
            }
            // The Paginator gets the already parsed lesson and the restored unit, so every step
            // below works from local JSON.
            paginator = new Paginator(jsonObject, contentUnitsC, StudyTabs.this, currentContentUnit);
            if (type != null && type.equals("premium")) {
                paginator.setType("premium");
            }
            paginator.setCurrentContentUnitT(currentContentUnitT);
            paginator.setNext(next);
            paginator.setPrevious(previous);
            paginator.setCounterT(counterT);
            paginator.setContentUnitsL(contentUnitsL);
            paginator.setContentUnitsL2(contentUnitsL2);
            paginator.setFavouriteL(favouriteL);
            paginator.setStarI(starI);
            paginator.setFavouriteT(favouriteT);
            paginator.setCourse(course);
            paginator.setSubcourse(subcourse);
            paginator.setSublesson(sublesson);

            try {
                // Rebuilds the row of unit buttons into contentUnitsL for the iteration that
                // getIterations reports for the restored unit.
                paginator.makeImageButtons(paginator.getIterations(currentContentUnit), contentUnitsL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paginator.setContentUnitsC(contentUnitsC);

            try {
                // These calls redraw the buttons, the unit's content, the counter and the title
                // straight from the JSON, in place of the download a fresh start would do.
                paginator.setDisplay(next, previous, jsonObject);
            } catch (JSONException e) {

            }

            try {
                paginator.setNewContent(currentContentUnit, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paginator.setCurrentContentUnit(counterT);
            try {
                paginator.setContentUnitMainTitle(currentContentUnitT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {


            // Deep links opened by getDynamicLink pass this extra; a normal launch falls back to
            // unit 1.
            currentContentUnit = intent.getIntExtra("currentContentUnit", 1);
            // jsonObject is still null here; the getCourse or getPremiumCourse call below supplies
            // the lesson to the Paginator.
            paginator = new Paginator(jsonObject, contentUnitsC, StudyTabs.this, currentContentUnit);
            paginator.setCurrentContentUnitT(currentContentUnitT);
            paginator.setNext(next);
            paginator.setPrevious(previous);
            paginator.setCounterT(counterT);
            paginator.setContentUnitsL(contentUnitsL);
            paginator.setContentUnitsL2(contentUnitsL2);
            paginator.setFavouriteL(favouriteL);
            paginator.setStarI(starI);
            paginator.setFavouriteT(favouriteT);

            paginator.setNext(next);
            paginator.setPrevious(previous);
            paginator.setCounterT(counterT);
            paginator.setContentUnitsL(contentUnitsL);
            paginator.setContentUnitsL2(contentUnitsL2);
            String type = "";
            try {
                type = intent.getStringExtra("type");
            } catch (Exception e) {
            }

            // For premium, the type is stored on both the Paginator and this activity, and the
            // star is read again from premium_favourites.
            if (type != null && type.equals("premium")) {
                // Premium lessons come from getPremiumCourse, and setfavouritedUI refreshes the
                // star for the premium store.
                paginator.getPremiumCourse(course, subcourse, sublesson);
                paginator.setType("premium");
                paginator.setfavouritedUI();
                this.type = "premium";
            } else {
                paginator.getCourse(course, subcourse, sublesson);
            }
            paginator.setContentUnitsC(contentUnitsC);
        }
        // Both branches reach this step, so next/previous are wired whether the lesson was
        // restored or is being fetched.
        paginator.setNextPreviousButtons(paginator);

        // All three favourite views run the same toggle: setFavouritedPremium when the Paginator's
        // type is "premium", setfavourited otherwise.
        favouriteL.setOnClickListener(v -> {
            paginator.getPosition();
            if (paginator.getType().equals("premium")) {
                paginator.setFavouritedPremium();
            } else {
                paginator.setfavourited();
            }
        });
        starI.setOnClickListener(v -> {
            if (paginator.getType().equals("premium")) {
                paginator.setFavouritedPremium();
            } else {
                paginator.setfavourited();
            }
        });
        favouriteT.setOnClickListener(v -> {
            if (paginator.getType().equals("premium")) {
                paginator.setFavouritedPremium();
            } else {
                paginator.setfavourited();
            }
        });

        //advert
        MobileAds.initialize(this, getResources().getString(R.string.app_id_ad));
        // The interstitial is requested once here. The timed runnables show it only when isLoaded
        // reports true at that moment.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The banner loads on its own; the listener callbacks are empty, so load results change
        // nothing.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        try {
            // Schedules the first interstitial attempt. The method declares InterruptedException,
            // so the call has to sit in this try.
            loadIntertitialAd();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Checks whether this launch came from a dynamic link and, if so, may start another
        // instance at the linked unit.
        getDynamicLink();

        TextView camel_coinsT = findViewById(R.id.camel_coins);
        // The coins label is given to the constructor and to the setter. Firestore is initialised
        // before the incrementor starts, and onStart/onStop later toggle the worker's active
        // state.
        coinsWorker = new CoinsWorker(this, camel_coinsT);
        coinsWorker.setCamel_coinsT(camel_coinsT);
        coinsWorker.initializeCoinsFirestore();
        coinsWorker.coinTimingIncrementor();

    }

    /**
     * Resolves the dynamic link carried by the launch intent. The listeners are bound to this
     * activity, so Play services drops them when the activity stops.
     */
    private void getDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // pendingDynamicLinkData is null when the intent carries no dynamic link,
                        // and then nothing happens.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Uri uri = Uri.parse(deepLink.toString());
                            String authority = uri.getAuthority();
                            String path = uri.getPath();
                            String scheme = uri.getScheme();
                            Set<String> queryParameters = uri.getQueryParameterNames();
                            String UTM = uri.getQueryParameter("utm");
                            Log.v("uri-path", path);
                            // Only utm_source and utm_content decide the outcome; the path is
                            // logged and the other parameters are read but not acted on.
                            String medium = deepLink.getQueryParameter("utm_medium");
                            String contentUnit = deepLink.getQueryParameter("utm_content");
                            String source = deepLink.getQueryParameter("utm_source");

                            // The new activity gets only "currentContentUnit" and no "type" extra,
                            // so it opens the lesson in regular mode. A link without the source tag
                            // or a whole unit number in utm_content opens nothing.
                            if ("studyTabs".equals(source) && contentUnit != null && contentUnit.matches("\\d{1,9}")) {
                                Intent intent = new Intent(getApplicationContext(), StudyTabs.class);
                                // The regex allows at most nine digits, so parseInt cannot
                                // overflow: 999999999 is below 2147483647. For example,
                                // utm_source=studyTabs&utm_content=7 starts StudyTabs at unit 7,
                                // while a ten-digit value opens nothing.
                                intent.putExtra("currentContentUnit", Integer.parseInt(contentUnit));
                                startActivity(intent);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(Globals.TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    private void shareContentUnit() {
        // The long link carries the signed-in user's id as utm_medium, "studyTabs" as utm_source
        // and the Paginator's current position as utm_content, which are the values getDynamicLink
        // checks on the receiving side.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://courses.example" + "?utm_medium=" + FirebaseAuth.getInstance().getUid() + "&utm_source=" + "studyTabs" + "&link=https://courses.example" + "&utm_content=" + paginator.getPosition()))
                .setDomainUriPrefix("https://share.courses.example")
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(getPackageName()).build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(getResources().getString(R.string.app_name))
                                .setDescription("This link works whether the app is installed or not!")
                                .build())
                .buildDynamicLink();
        Uri dynamicLinkUri = dynamicLink.getUri();

        // The long link from the first builder is turned into a short link asynchronously; the
        // share intent is built only when that task completes.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse(dynamicLinkUri.toString()))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // If shortening fails, nothing is shown and no share sheet opens.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri previewLink = task.getResult().getPreviewLink();

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The short link is appended straight after the fixed text and sent as
                            // a plain-text ACTION_SEND intent.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this app ❤️" + shortLink);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The position is read from the Paginator, because this activity's own fields are not
        // updated while paging.
        position = paginator.getPosition();
        savedInstanceState.putInt("aoa", position);
        // The JSON is saved only after the lesson has arrived. A recreation before that finds no
        // "jsonObjectS" key, so onCreate takes the fetching branch.
        if (paginator.getJsonObject() != null) {
            savedInstanceState.putString("jsonObjectS", paginator.getJsonObject().toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already rebuilt the screen, so it only copies the saved
        // values into fields.
        position = savedInstanceState.getInt("aoa", position);
        jsonObjectS = savedInstanceState.getString("jsonObjectS", String.valueOf(jsonObject));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Flips the shared flag, repaints the three favourite views to match and then persists the new
     * value. For example, with the flag false it becomes true, the star shows ic_starred, and
     * saveFavourite receives true.
     */
    public void setfavourite() throws JSONException {
        if (!favouritedB) {
            favouritedB = true;
            favouriteL.setBackgroundColor(getColor(R.color.color1));
            starI.setBackgroundColor(getColor(R.color.color1));
            starI.setBackgroundResource(R.drawable.ic_starred);
            favouriteT.setText(R.string.favourited);
        } else {
            favouritedB = false;
            favouriteL.setBackgroundColor(getColor(R.color.greyfa));
            starI.setBackgroundColor(getColor(R.color.greyfa));
            starI.setBackgroundResource(R.drawable.ic_star);
            favouriteT.setText(R.string.Favourite);
        }
        paginator.saveFavourite(course, subcourse, sublesson, favouritedB);
    }

    public void loadIntertitialAd() throws InterruptedException {

        // The first attempt runs 30 s after onCreate; each attempt then hands over to
        // loadAdWaitaMinute, giving attempts at 30 s, 170 s, 310 s and so on.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("Interstitial", "The interstitial wasn't loaded yet.");
                }
                // The chain continues whether or not an ad was shown, so a late-loading
                // interstitial gets another chance.
                loadAdWaitaMinute();
            }
        }, 30000);

    }

    /**
     * Each run posts the next run, so attempts repeat every 140 s (140000 ms) on adHandler until
     * onDestroy removes them.
     */
    public void loadAdWaitaMinute() {
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("Interstitial", "The interstitial wasn't loaded yet.");
                }
                loadAdWaitaMinute();
            }
        }, 140000);
    }

    /**
     * Fetches the launch intent's dynamic link and, on completion, converts the result into a
     * FirebaseAppInvite.
     */
    public void getInvitation() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                        task.isSuccessful();
                        FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(task.getResult());
                    }
                });
    }

    /**
     * Reads the referral deep link from the launch intent through AppInviteReferral.
     */
    public void getDeepLink() {
        Intent intent = getIntent();
        AppInviteReferral.getDeepLink(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the screen is not visible the CoinsWorker is marked inactive; onStart sets it
        // active again.
        activity_active = false;
        coinsWorker.setActive(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity_active = true;
        coinsWorker.setActive(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on adHandler, which ends the self-reposting
        // ad chain; coin timing is stopped after that.
        adHandler.removeCallbacksAndMessages(null);
        coinsWorker.stopCoinTiming();
    }
}
