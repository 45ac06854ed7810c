/*
 * Shows one lesson's content units one at a time, with favourite and share controls, banner and
 * interstitial ads, and a coin counter. onCreate reads the course keys from default
 * SharedPreferences and wires the views into a Paginator. It then either rebuilds the Paginator
 * from lesson JSON saved in the instance bundle or has it fetch the lesson through getCourse.
 * Sharing builds a Firebase dynamic link that carries the current unit, shortens it and hands it
 * to a send intent, and getDynamicLink reads such a link back and opens StudyTabs at that unit.
 * The lifecycle methods tell CoinsWorker whether the screen is visible, and onDestroy stops the ad
 * and coin timers.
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

public class StudyTabsPremium extends AppCompatActivity {
    /**
     * Static, so every instance of this screen shares one flag, and it outlives recreation while
     * the process lives; setfavourite flips it.
     */
    static Boolean favouritedB=false;
    TextView counterT, currentContentUnitT;
    ImageButton next, previous;
    LinearLayout favouriteL;
    LinearLayout shareL;
    ImageButton starI;
    LinearLayout contentUnitsL, contentUnitsL2;
     String subcourse, course, sublesson;
    TextView favouriteT;
    InterstitialAd mInterstitialAd;
    /**
     * True between onStart and onStop, and passed to CoinsWorker on each change.
     */
    Boolean activity_active=true;
    String jsonObjectS;
    /**
     * Set only on the restore path, where it is parsed from the lesson JSON; on a fresh start it
     * is still 0 when handed to the Paginator.
     */
    int contentUnitsC;
    String slug;
    /**
     * Last unit number, written to and read from the bundle under the "aoa" key.
     */
    int position = 1;
    /**
     * Unit to show first; on a fresh start it comes from the intent and defaults to 1 when the
     * extra is absent.
     */
    int currentContentUnit=1;
    CoinsWorker coinsWorker;
    DownloadLessons downloadLessons;
    Paginator paginator;
    JSONObject jsonObject;
    // The interstitial attempts re-arm themselves on this Handler until the screen is destroyed.
    Handler adHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_tabs);

        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        contentUnitsL = findViewById(R.id.contentUnitsL);
        contentUnitsL2 = findViewById(R.id.view_pager);
        counterT = findViewById(R.id.counter);
        favouriteT = findViewById(R.id.favouriteT);
        currentContentUnitT = findViewById(R.id.currentContentUnit);
        starI = findViewById(R.id.star);
        favouriteL = findViewById(R.id.favouriteL);
        shareL = findViewById(R.id.share);

       // A missing key yields an empty string, and that empty string is passed on to the Paginator
       // unchanged.
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        course =  prefs.getString("course", "");
        subcourse =  prefs.getString("subcourse", "");
        slug =  prefs.getString("slug", "");
        sublesson =  prefs.getString("sublesson", "");

        shareL.setOnClickListener(view -> shareContentUnit());
        Button shareB=findViewById(R.id.shareB);
        shareB.setOnClickListener(view -> shareContentUnit());
        Log.v(" global_domain: ",course+"_"+subcourse+"_"+sublesson);
        downloadLessons = new DownloadLessons();
        FirebaseFirestore.getInstance();
        Intent intent=getIntent();
        // After recreation, the lesson JSON comes from the bundle written in onSaveInstanceState,
        // and the paginator is rebuilt from it instead of through getCourse. A lesson that had
        // not arrived goes through getCourse again.
        if(savedInstanceState!=null && savedInstanceState.getString("jsonObjectS")!=null) {
            jsonObject = null;
            try {
                // If the saved text fails to parse, the error is only printed and jsonObject stays
                // null.
                jsonObject = new JSONObject(savedInstanceState.getString("jsonObjectS"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The saved "aoa" position decides which unit is shown.
            currentContentUnit=savedInstanceState.getInt("aoa");
            try {
                // The count is stored in the JSON as a string, so it is read with getString and
                // parsed; for example "12" gives 12.
                contentUnitsC=Integer.parseInt(jsonObject.getString("contentUnitsC"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paginator = new Paginator(jsonObject,contentUnitsC,StudyTabsPremium.this,currentContentUnit);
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
                paginator.makeImageButtons(paginator.getIterations(currentContentUnit),contentUnitsL);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            paginator.setContentUnitsC(contentUnitsC);

            // A JSONException from this step is swallowed without any logging, unlike the
            // neighbouring steps.
            try {
                paginator.setDisplay(next,previous,jsonObject);
            } catch (JSONException e) {
            }
            try {
                paginator.setNewContent(currentContentUnit,jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paginator.setCurrentContentUnit(counterT);
            try {
                paginator.setContentUnitMainTitle(currentContentUnitT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            // Here jsonObject is still null and contentUnitsC is 0 when the Paginator is built;
            // getCourse receives the three preference values.
            currentContentUnit=intent.getIntExtra("currentContentUnit",1);
            paginator = new Paginator(jsonObject,contentUnitsC,StudyTabsPremium.this,currentContentUnit);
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
            paginator.getCourse(course,subcourse,sublesson);
            paginator.setContentUnitsC(contentUnitsC);
        }
        // Runs on both paths, after the Paginator has its views, and passes the Paginator itself
        // as the argument.
        paginator.setNextPreviousButtons(paginator);
        // Favourite click listeners are attached on a fresh start and after recreation alike.
        favouriteL.setOnClickListener(view -> {
            // The returned position is discarded before the favourite is toggled.
            paginator.getPosition();
            paginator.setfavourited();
            });
        starI.setOnClickListener(view -> paginator.setfavourited());
        favouriteT.setOnClickListener(view -> paginator.setfavourited());

        // The SDK is initialised with the app id resource before the interstitial and the banner
        // are requested.
        MobileAds.initialize(this, getResources().getString(R.string.app_id_ad));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        // loadAd is called once, here; the timed runnables only check isLoaded and call show.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Every callback is empty, so banner events have no effect.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        try {
            // The call only posts a delayed task, and the catch just prints the exception.
            loadIntertitialAd();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reads the intent that launched this screen, so a shared link can forward straight to a
        // unit.
        getDynamicLink();

        TextView camel_coins = findViewById(R.id.camel_coins);
        // The coin TextView is given both to the constructor and to the setter; coin timing starts
        // here and is stopped in onDestroy.
        coinsWorker = new CoinsWorker(this, camel_coins);
        coinsWorker.setCamel_coinsT(camel_coins);
        coinsWorker.initializeCoinsFirestore();
        coinsWorker.coinTimingIncrementor();


    }
    private void getDynamicLink() {
        // The listeners are bound to this activity, so Play services removes them when the
        // activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // The link is parsed again, and the authority, scheme and parameter
                            // names read from it are not kept; only the path is logged.
                            Uri uriFromLink = Uri.parse(deepLink.toString());
                            uriFromLink.getAuthority();
                            String path= uriFromLink.getPath();
                            uriFromLink.getScheme();
                            uriFromLink.getQueryParameterNames();

                            uriFromLink.getQueryParameter("utm");

                            Log.v("uri-path",path);

                            deepLink.getQueryParameter("utm_medium");
                            String contentUnit=deepLink.getQueryParameter("utm_content");

                            // A link without utm_source, or without a whole unit number in
                            // utm_content, opens nothing.
                            String source=deepLink.getQueryParameter("utm_source");

                            // Shared content units open the study screen at the linked unit
                            if("studyTabs".equals(source) && contentUnit!=null && contentUnit.matches("\\d{1,9}")){
                                // For example, utm_source=studyTabs&utm_content=7 opens StudyTabs
                                // with currentContentUnit 7. The nine-digit limit keeps parseInt
                                // within int range, since 999999999 is below 2147483647.
                                Intent intent=new Intent(getApplicationContext(), StudyTabs.class);
                                intent.putExtra("currentContentUnit",Integer.parseInt(contentUnit));
                                startActivity(intent);
                            }

                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed lookup is only logged under Globals.TAG, and nothing is opened.
                Log.w(Globals.TAG, "getDynamicLink:onFailure", e);
            }
        });
    }

    /**
     * Works in two steps: the long link is built locally, then Firebase is asked asynchronously
     * for a short link. The send intent starts only if shortening succeeds; a failure does
     * nothing.
     */
    private void shareContentUnit() {
        // utm_content is the current unit from getPosition(), read back by getDynamicLink. If no user
        // is signed in, string concatenation puts the text "null" into utm_medium.
        Uri dynamicLinkUri= FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://courses.example?utm_medium="+ FirebaseAuth.getInstance().getUid()+"&utm_source=studyTabs&link=https://courses.example&utm_content="+paginator.getPosition()))
                .setDomainUriPrefix("https://links.courses.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(getPackageName())
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink. SocialMetaTagParameters.Builder()
                                .setTitle(getResources().getString(R.string.app_name))
                                .setDescription("This link works whether the app is installed or not!")
                                .build())
                .buildDynamicLink().getUri();
        // The long link's text is fed into a new builder so that only the short form is sent.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(dynamicLinkUri.toString()))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is read and not used.
                            task.getResult().getPreviewLink();

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // The short link is appended directly after the text, with no space
                            // between them.
                            intent.putExtra(Intent.EXTRA_TEXT, "Check this app ❤️" + shortLink);
                            intent.setType("text/plain");
                            startActivity(intent);
                        }
                    }
                });

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is always saved, but the JSON only when the Paginator holds one.
        position=paginator.getPosition();
        outState.putInt("aoa",position);
        if(paginator.getJsonObject()!=null){
            outState.putString("jsonObjectS",paginator.getJsonObject().toString());
        }
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState (Bundle outState){
        // Defaults keep the current values when a key is absent; when jsonObject is null,
        // String.valueOf gives the text "null" as the default for jsonObjectS.
        position=outState.getInt("aoa",position);
        jsonObjectS=outState.getString("jsonObjectS",String.valueOf(jsonObject));
        super.onRestoreInstanceState(outState);
    }
    /**
     * Toggles the static flag, restyles the row, star and label to match, then saves the new state
     * under the three lesson keys. The getPosition result is discarded.
     */
    public void setfavourite() throws JSONException {
        paginator.getPosition();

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
        // Receives the flag after the toggle, so it records the state now displayed.
        paginator.saveFavourite(course, subcourse, sublesson, favouritedB);


    }

    // Shows the interstitial after 30 seconds, then keeps repeating via loadAdWaitaMinute
    public void loadIntertitialAd() throws InterruptedException {
        // adHandler was created with the activity on the main thread, so show() runs there. 30000
        // ms is 30 s.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check stops show from being called before the ad arrives; whatever the
                // outcome, the next attempt is scheduled below.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("Interstitial", "The interstitial wasn't loaded yet.");
                }
                // Hands over to the longer cycle, so attempts fall at 30 s, 170 s, 310 s and so
                // on.
                loadAdWaitaMinute();
            }
        }, 30000);
    }

    /**
     * Each run reschedules itself until onDestroy removes it. 140000 ms is 2 min 20 s between
     * attempts. When no ad is loaded, the attempt is only logged.
     */
    public void loadAdWaitaMinute(){
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("Interstitial", "The interstitial wasn't loaded yet.");
                }
                // Reposts on the same handler, which is what onDestroy clears.
                loadAdWaitaMinute();
            }
        }, 140000);
    }

    /**
     * Asks Firebase for the dynamic link in the launching intent and passes the result to
     * FirebaseAppInvite; the invitation returned is not kept.
     */
    public void getInvitation(){


        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(Task<PendingDynamicLinkData> task) {
                        task.isSuccessful();
                        FirebaseAppInvite.getInvitation(task.getResult());
                    }
                });

    }

    /**
     * The deep link returned for the launching intent is not kept.
     */
    public void getDeepLink() {
        AppInviteReferral.getDeepLink(getIntent());
    }
    @Override
    public void onStop() {
        super.onStop();
        activity_active=false;
        // Tells CoinsWorker the screen is no longer visible.
        coinsWorker.setActive(activity_active);
    }
    @Override
    public void onStart() {
        super.onStart();
        activity_active=true;
        // Marks the screen visible again for CoinsWorker after each start.
        coinsWorker.setActive(activity_active);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on adHandler, ending the self-rescheduling
        // ad loop; without it, the posted tasks would keep referring to this destroyed activity.
        adHandler.removeCallbacksAndMessages(null);
        coinsWorker.stopCoinTiming();
    }

}
