/*
 * Shows one lesson as a series of pages built from a JSON object. A Firestore query supplies that
 * object, keyed by the course, subcourse and sublesson held in default preferences. setDisplay
 * turns its contentUnits array into views by type and wires next, previous and up to five page
 * buttons. Every page move goes through setNewContent, which leaves for App past the last page and
 * otherwise hands the redraw to a Paginator. The button handlers, the Paginator subclass and the
 * state callbacks share contentUnitsCurrentI and currentPage as the page index, while jsonObject
 * is kept as a string across recreation. A banner ad loads on create, and the rewarded-video
 * callbacks show a video once it has loaded.
 */
package academy.triangle.learnsolidworks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tabbed extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Content area, the layout with id view_pager, into which setDisplay appends one group of
     * views per content unit.
     */
    LinearLayout contentUnitsL2;
    /**
     * Strip that holds the page buttons; setDisplay adds at most five, each with layout weight 1.
     */
    LinearLayout contentUnitsL;
    Integer contentUnitCurrent;
    DownloadLessons downloadLessons;
    int requestedPage;
    ImageButton next;
    TextView counterT;
    ImageButton previous;

    String contentUnitsCS;
    String contentUnitsCurrent = "";
    /**
     * Zero-based index of the page being shown. Next and previous step it by one before calling
     * setNewContent, page buttons set it directly, and setNewContent pulls it back to 0 or to the
     * last page when a request falls outside the range.
     */
    int contentUnitsCurrentI = 0;
    /**
     * Page index stored under "aoa" on save and reopened by onCreate after recreation;
     * setNewContent and the Paginator's dot handler both write it.
     */
    int currentPage = 0;

    /**
     * The lesson: a "contentUnitsC" page count parsed as an integer, and a "contentUnits" array of
     * objects with "type", "text" and, for some types, "title" or "posibilities". It stays null
     * until the Firestore callback or the restore in onCreate sets it.
     */
    JSONObject jsonObject;
    String jsonObjectS = "";


    String course;
    String subcourse;
    String slug;
    String sublesson;

    int pagination = 0;

    /**
     * Rewarded video instance; this activity is its listener, so load and playback events arrive
     * in the onRewardedVideo callbacks below.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);

        next = findViewById(R.id.next);
        counterT = findViewById(R.id.counter);
        previous = findViewById(R.id.previous);
        contentUnitsL2 = findViewById(R.id.view_pager);
        contentUnitsL = findViewById(R.id.contentUnitsL);

        // The lesson keys come from the app's default preferences, with an empty string for a
        // missing key; course, subcourse and sublesson select the Firestore documents in
        // getCourse.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        course = sharedPref.getString("course", "");
        subcourse = sharedPref.getString("subcourse", "");
        slug = sharedPref.getString("slug", "");
        sublesson = sharedPref.getString("sublesson", "");

        Log.v(Globals.domain + " log: ", course + "_" + subcourse + "_" + sublesson);

        downloadLessons = new DownloadLessons();
        FirebaseFirestore.getInstance();

        // Recreation rebuilds from the JSON string saved in onSaveInstanceState instead of
        // querying Firestore again, then reopens currentPage. A lesson that had not arrived is
        // queried again.
        if (savedInstanceState != null && savedInstanceState.getString("jsonObjectS") != null) {
            jsonObject = null;
            try {
                jsonObject = new JSONObject((savedInstanceState.getString("jsonObjectS")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both index fields start from the saved page, so after recreation on page index 3 the
            // next button asks for page 4.
            currentPage = savedInstanceState.getInt("aoa");
            contentUnitsCurrentI = currentPage;

            // setDisplay runs first to fill the content area and wire the buttons from jsonObject;
            // setNewContent then redraws the saved page through the Paginator.
            setDisplay();
            try {
                setNewContent(currentPage, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getCourse();

        }

        // Initialises the ads SDK with the app id from resources before the rewarded instance is
        // fetched and the banner request is made.
        MobileAds.initialize(this, getResources().getString(R.string.app_id_ad));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        Random random = new Random();
        int n = random.nextInt(50) + 1;

        if (n > 50) {
            loadRewardedVideoAd();
        }
        //bannar
        mAdView = findViewById(R.id.adView);
        // The banner in the layout's adView is requested on every creation, including recreation.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the rewarded video once a load requested by loadRewardedVideoAd has finished and
        // the instance reports it ready.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Shown when the rewarded video opens, asking the user to watch it.
        Toast.makeText(this, "Help us see the video for mantain the app", Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Moves to the given page of contentUnitsC pages. If page >= contentUnitsC, it leaves for App
     * with origin "Tabbed" and finishes. If page < 0, it only resets the index to 0. Otherwise it
     * rebuilds the page. With contentUnitsC 5, page 4 shows the last page and page 5 leaves.
     */
    public void setNewContent(int page, JSONObject jsonObject) throws JSONException {
        Paginator paginator;

        // Set before the bounds check, so onSaveInstanceState stores page even when it is out of
        // range.
        currentPage = page;

        Log.v("contentUnitCurrent", page + ", " + contentUnitsCurrentI);

        // The count is read as text and parsed, so it must read as a whole number; otherwise
        // parseInt throws NumberFormatException rather than JSONException.
        int contentUnitsC = Integer.parseInt(jsonObject.getString("contentUnitsC"));
        if (page >= contentUnitsC) {
            // The next button has already raised the index to contentUnitsC, so this puts it back on
            // the last valid page, contentUnitsC - 1.
            contentUnitsCurrentI--;

            // Past the last page, App is started with origin "Tabbed" and this activity is
            // finished, so Back does not return to the lesson.
            Intent intent = new Intent(getApplicationContext(), App.class);
            intent.putExtra("origin", "Tabbed");
            startActivity(intent);
            finish();

        } else if (page < 0) {
            // With contentUnitsCurrentI at 0, previous asks for -1. Resetting here means the next
            // press of next asks for page 1, not page 0.
            contentUnitsCurrentI = 0;
        } else {

            // A bare Paginator, since Tabbed has no title or favourite views for it to paint. Its
            // page dots pass their 1-based unit to setNewContent, which here only moves to that
            // page; the dot's own handler then redraws it.
            paginator = new Paginator(this) {
                @Override
                public void setNewContent(int position, JSONObject jsonObject) {
                    setPosition(position);
                    contentUnitsCurrentI = position - 1;
                    currentPage = position - 1;
                }
            };
            // The Paginator gets the field rather than the parameter. Every call in this class
            // passes the field, so the two are the same object.
            paginator.setJsonObject(this.jsonObject);
            paginator.setContentUnitsC(contentUnitsC);
            // Paginator positions are 1-based, so page index 0 becomes position 1, and the dot
            // handler above subtracts 1 to get back to an index.
            paginator.setPosition(page + 1);
            paginator.setCounterT(counterT);
            paginator.setContentUnitsL2(contentUnitsL2);
            paginator.setContentUnitsL(contentUnitsL);

            // Old views and page buttons are cleared before makeImageButtons adds the new ones, so
            // buttons do not pile up across pages. Clearing moves currentContentUnit one ahead,
            // from index page to unit page + 1, which the counter and setContentUnits then show.
            paginator.setCurrentContentUnit(page);
            paginator.removeViewsAndPaginate(contentUnitsL2, contentUnitsL);
            paginator.setCurrentContentUnit(counterT);
            paginator.makeImageButtons(paginator.getIterations(page), contentUnitsL);

            paginator.setContentUnits();

        }
    }

    private void loadRewardedVideoAd() {
        // The ad id comes from resources. The load finishes later, and onRewardedVideoAdLoaded
        // shows the video then; the check below only shows an ad that is already loaded when this
        // line returns.
        mRewardedVideoAd.loadAd(getResources().getString(R.string.mRewardedVideoAd),
                new AdRequest.Builder().build());
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The page is saved under "aoa", which onCreate and onRestoreInstanceState read back.
        savedInstanceState.putInt("aoa", currentPage);
        // Saved once jsonObject is set, either by the Firestore callback in getCourse or by the
        // restore in onCreate.
        if (jsonObject != null) {
            savedInstanceState.putString("jsonObjectS", jsonObject.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The system calls this after onCreate and onStart, so the page has already been rebuilt by
     * the time currentPage is read again from the same key.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Falls back to the current page when the key is absent. The JSON is kept as a string here
        // and parsed in onCreate.
        currentPage = savedInstanceState.getInt("aoa", currentPage);
        jsonObjectS = savedInstanceState.getString("jsonObjectS", String.valueOf(jsonObject));
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Builds the whole lesson from jsonObject in one pass: sets the counter, wires next, previous
     * and the page buttons, then appends every content unit to contentUnitsL2 in array order. It
     * only appends views and buttons, so a second call leaves both sets on screen, and jsonObject
     * must be set before it runs.
     */
    public void setDisplay() {

        int count = 0;
        // Starts as an empty array, so the unit loop below runs zero times when "contentUnits" is
        // missing.
        JSONArray array = new JSONArray();

        try {
            // If the count is missing, count stays 0, the counter text is left unchanged and no
            // page buttons are made.
            count = Integer.parseInt(jsonObject.getString("contentUnitsC"));
            // The counter starts on page 1 of count, for example "1/5" for five pages.
            counterT.setText("1/" + count);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        next.setOnClickListener(v -> {
            try {
                // From index 2 this asks for page 3. On the last page, index contentUnitsC - 1, it
                // asks for contentUnitsC, and setNewContent leaves the lesson.
                int page = contentUnitsCurrentI + 1;

                contentUnitsCurrentI = page;
                requestedPage = page;
                setNewContent(page, jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        previous.setOnClickListener(v -> {
            try {
                // The index is stored before the call, so on page 0 it becomes -1 until
                // setNewContent resets it. Any exception in this handler, including a bad page
                // count, is ignored.
                int page = contentUnitsCurrentI - 1;

                contentUnitsCurrentI = page;
                requestedPage = page;
                setNewContent(page, jsonObject);

            } catch (Exception e) {
            }
        });

        // At most five page buttons are shown
        for (int i = 0; i < count; i++) {
            if (i <= 4) {

                ImageButton imageButton = new ImageButton(getApplicationContext());

                // Equal weight 1 shares the strip equally among the buttons.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                imageButton.setLayoutParams(params);

                contentUnitsL.addView(imageButton);

                // Copied into an effectively final local so that the lambda captures this button's
                // index rather than the loop variable.
                int finalI = i;

                imageButton.setOnClickListener(v -> {
                    requestedPage = finalI;

                    try {
                        contentUnitsCurrentI = finalI;
                        setNewContent(finalI, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                // The first button, page 0, is marked as current with the check icon and a dark
                // background; the others show a dot.
                if (i == 0) {
                    imageButton.setImageResource(R.drawable.ic_check);
                    imageButton.setBackgroundColor(getResources().getColor(R.color.black21));
                } else {
                    imageButton.setImageResource(R.drawable.ic_dot);
                }
            }
        }

        try {

            array = jsonObject.getJSONArray("contentUnits");
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Each unit is drawn by whichever type block matches its "type"; a type that matches none
        // of them adds only the divider at the end of the iteration.
        for (int i = 0; i < array.length(); i++) {

            TextView divider = new TextView(getApplicationContext());
            JSONObject contentUnitObject = null;
            try {
                // Each element is turned back into text and parsed into a new JSONObject before
                // its fields are read.
                contentUnitObject = new JSONObject(array.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String type = null;
            try {
                type = contentUnitObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String text = null;
            try {
                text = contentUnitObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WebView webView = new WebView(getApplicationContext());

            // JavaScript is enabled so that the prettify loader script in the java and html pages
            // can run.
            webView.getSettings().setJavaScriptEnabled(true);

            // Code units: the text is shown in a WebView as Java source, and the prettify script
            // loaded at the end of the page styles it.
            if (type.equals("java")) {
                String mimeType = "text/html";
                String encoding = "UTF-8";

                // The unit text goes between the code tags without escaping, so it must already be
                // HTML-escaped, for example < written as &lt;.
                String html2 = "";
                String htmlCoding = "<!DOCTYPE html><html><body><pre class=\"prettyprint\"><code class=\"language-java\">";

                html2 += htmlCoding;

                try {
                    html2 += contentUnitObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String htmlCoding2 = "</code></pre><script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                html2 += htmlCoding2 + "</body></html>";
                // text is replaced by the full page, so the log at the end of the iteration prints
                // the built HTML rather than the raw unit text.
                text = html2;

                webView.loadDataWithBaseURL("", html2, mimeType, encoding, "");

                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                contentUnitsL2.addView(webView);
            }
            // Quiz units: text is the question, and the "posibilities" array gives one radio
            // option per entry, in array order.
            if (type.equals("radio")) {

                TextView questionT = new TextView(getApplicationContext());
                questionT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                questionT.setText(text);
                questionT.setPadding(18, 18, 18, 18);
                questionT.setTextSize(22);

                JSONArray possibilities = null;
                try {
                    possibilities = contentUnitObject.getJSONArray("posibilities");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RadioGroup radioGroup = new RadioGroup(getApplicationContext());
                radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                radioGroup.setBackgroundColor(getResources().getColor(R.color.card_detailing));
                layoutParams.setMargins(45, 10, 45, 15);

                ArrayList<RadioButton> radioButtons = new ArrayList<>();


                for (int j = 0; j < possibilities.length(); j++) {
                    RadioButton radioButton = new RadioButton(getApplicationContext());

                    radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    radioButton.setTextSize(23);

                    radioButton.setBackgroundColor(getResources().getColor(R.color.card_background));
                    // The tag holds the option's 0-based index.
                    radioButton.setTag(j);

                    // Ids count up from 3592, so options 0, 1 and 2 get 3592, 3593 and 3594,
                    // giving each option in the group a distinct id, which RadioGroup uses to
                    // track the checked button.
                    radioButton.setId(3591 + j + 1);

                    radioButton.setGravity(Gravity.LEFT);

                    try {
                        radioButton.setText(possibilities.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }

                // The question goes above the group, and the group is added with layoutParams, so
                // its 45-pixel side margins apply.
                contentUnitsL2.addView(questionT);
                contentUnitsL2.addView(radioGroup, layoutParams);

                Button check = new Button(getApplicationContext());

                check.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                check.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                check.setText(getResources().getString(R.string.check));
                check.setBackgroundColor(getResources().getColor(R.color.color3));
                check.setTextColor(getResources().getColor(R.color.black21));

                check.setOnClickListener(v -> {
                });
            }
            // Video units: text holds a YouTube link or a bare id. A thumbnail is shown with a
            // play icon over it, and tapping the thumbnail opens the player.
            if (type.equals("video")) {
                ImageView imageView = new ImageView(getApplicationContext());
                ConstraintLayout constraintLayout = new ConstraintLayout(getApplicationContext());
                // Caps the thumbnail frame at 400 pixels high.
                constraintLayout.setMaxHeight(400);

                constraintLayout.setBackgroundColor(getResources().getColor(R.color.black21));

                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                Pattern compiledPattern;
                Matcher matcher;

                // Falls back to the raw text when no YouTube id is found in it
                String videoId = text;

                String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

                compiledPattern = Pattern.compile(pattern);
                matcher = compiledPattern.matcher(videoId);

                // Without a match, the whole text is used as the id, which lets a unit hold a bare
                // id.
                if (matcher.find()) {
                    videoId = matcher.group();
                }
                // The thumbnail is YouTube's 0.jpg image for the id, which Picasso loads into the
                // view.
                Picasso.get().load("https://img.youtube.com/vi/" + videoId + "/0.jpg").into(imageView);

                String finalVideoid = videoId;

                // The player activity receives the id under the extra "youtube_id".
                imageView.setOnClickListener(v -> {
                    Intent intent = new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class);
                    intent.putExtra("youtube_id", finalVideoid);
                    startActivity(intent);
                });

                constraintLayout.addView(imageView);

                ImageView playIcon = new ImageView(getApplicationContext());
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.playmin));
                playIcon.setPadding(60, 50, 60, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(8, 8, 8, 8);
                playIcon.setLayoutParams(layoutParams);


                ProgressBar progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                progressBar.setPadding(8, 8, 8, 8);
                progressBar.setProgress(1);


                constraintLayout.addView(playIcon);

                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setBackgroundColor(getResources().getColor(R.color.grey_300));

                linearLayout.addView(constraintLayout);
                linearLayout.addView(progressBar);
                contentUnitsL2.addView(linearLayout);

            }

            // Info units: a coloured title bar from "title", followed by a yellow box that holds
            // the information icon and the text.
            if (type.equals("info")) {
                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setPadding(4, 4, 4, 4);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                linearLayout.setBackgroundColor(getResources().getColor(R.color.yellow_light));

                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_information));

                TextView textInfo = new TextView(getApplicationContext());
                textInfo.setGravity(Gravity.TOP | Gravity.LEFT);
                // Html.fromHtml lets the text carry simple markup such as bold tags.
                textInfo.setText(Html.fromHtml(text));
                textInfo.setTextSize(20);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(6, 0, 6, 0);

                imageView.setBackgroundColor(getResources().getColor(R.color.yellow_light2));
                imageView.setPadding(6, 6, 6, 6);

                TextView title = new TextView(getApplicationContext());

                String titleS = null;
                try {
                    titleS = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                title.setText(Html.fromHtml(titleS));
                title.setPadding(4, 0, 4, 0);
                title.setTextSize(26);
                title.setGravity(Gravity.CENTER);

                linearLayout.addView(imageView);
                linearLayout.addView(textInfo);

                title.setBackgroundColor(getResources().getColor(R.color.color2));
                title.setTextColor(getResources().getColor(R.color.whiteFa));

                // Both views are added with the same LayoutParams, so the title and the box share
                // the 6-pixel side margins.
                contentUnitsL2.addView(title, layoutParams);
                contentUnitsL2.addView(linearLayout, layoutParams);
            }

            String html = "";
            // HTML units: text is a body fragment placed in a full page whose head carries the CSS
            // string resource. The prettify script is appended so that code blocks marked for it
            // are highlighted.
            if (type.equals("html")) {
                String mimeType = "text/html";
                String encoding = "UTF-8";


                String htmlCoding = "<!DOCTYPE html><html><head><style>" + this.getResources().getString(R.string.css) + "</style></head><body>";

                html += htmlCoding;

                try {
                    html += contentUnitObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String htmlCoding2 = "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                html += htmlCoding2 + "</body></html>";
                text = html;

                webView.loadDataWithBaseURL("", html, mimeType, encoding, "");

                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                contentUnitsL2.addView(webView);
            }


            // Text units: a title row with an icon, then the body parsed with Html.fromHtml.
            if (type.equals("text")) {

                TextView bodyT = new TextView(getApplicationContext());
                bodyT.setTextSize(23);

                TextView titleT = new TextView((getApplicationContext()));
                String titleS = null;
                try {
                    titleS = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The size 31 set here is replaced in both branches below, by 33 or by 26.
                titleT.setText(titleS);
                titleT.setTextSize(31);
                titleT.setPadding(20, 20, 20, 20);

                bodyT.setText(Html.fromHtml(text));
                bodyT.setPadding(20, 20, 20, 20);

                bodyT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                titleT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                // The unit at index 0 gets the larger title and the ic_rec icon; text units
                // further down use size 26 and ic_two_circles.
                if (i == 0) {
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    titleT.setTextColor(getResources().getColor(R.color.primary_text));
                    titleT.setTextSize(33);
                    titleT.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    ImageView imageView = new ImageView(getApplicationContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_rec));
                    imageView.setPadding(6, 0, 0, 0);
                    linearLayout.setPadding(4, 4, 4, 4);

                    linearLayout.setGravity(Gravity.CENTER);


                    linearLayout.addView(imageView);
                    linearLayout.addView(titleT);

                    contentUnitsL2.addView(linearLayout);
                } else {
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    titleT.setTextColor(getResources().getColor(R.color.primary_text));
                    titleT.setTextSize(26);
                    titleT.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    ImageView imageView = new ImageView(getApplicationContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
                    imageView.setPadding(6, 0, 0, 0);

                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_two_circles));
                    linearLayout.setPadding(4, 4, 4, 4);

                    linearLayout.setGravity(Gravity.CENTER);


                    linearLayout.addView(imageView);
                    linearLayout.addView(titleT);

                    contentUnitsL2.addView(linearLayout);
                }

                contentUnitsL2.addView(bodyT);
            }
            // Image units: text is the image URL, and "title" is the caption shown under the
            // image.
            if (type.equals("image")) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                imageView.setPadding(0, 0, 0, 1);
                // adjustViewBounds with a wrap-content height lets the view take the image's
                // aspect ratio once Picasso has loaded it.
                imageView.setAdjustViewBounds(true);

                contentUnitsL2.addView(imageView);
                Picasso.get().load(text).into(imageView);

                TextView captionT = new TextView((getApplicationContext()));
                captionT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                String captionS = null;
                try {
                    captionS = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                captionT.setPadding(0, 0, 0, 0);
                captionT.setText(Html.fromHtml(captionS));
                captionT.setTextSize(16);
                captionT.setGravity(Gravity.CENTER);

                contentUnitsL2.addView(captionT);
            }

            Log.v("TAJj", text);

            divider.setId(0);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty TextView is added after every unit, whatever its type, to space consecutive
            // units apart.
            contentUnitsL2.addView(divider);
        }

    }

    /**
     * Fetches the lesson from the documents in courses/{course}/{subcourse} whose "sublesson"
     * field equals the saved sublesson. The query is asynchronous, so the content area stays empty
     * until it completes.
     */
    public void getCourse() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("courses")
                .document(course).collection(subcourse)
                .whereEqualTo("sublesson", sublesson)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Task listeners added without an executor run on the main thread, which
                        // setDisplay needs because it creates and adds views.
                        if (task.isSuccessful()) {
                            // With zero matches nothing is drawn and jsonObject stays null. With
                            // several matches, each one replaces jsonObject and appends its views,
                            // so the buttons end up acting on the last document.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("TAGI", document.getId() + " => " + document.getData());

                                // The document's field map becomes the JSON object, so the
                                // document must use the keys that setDisplay reads, such as
                                // contentUnitsC and contentUnits.
                                jsonObject = new JSONObject(document.getData());

                                setDisplay();
                            }
                        } else {
                            // A failed query is only logged, and the lesson area stays empty.
                            Log.d("TAGI", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

}
