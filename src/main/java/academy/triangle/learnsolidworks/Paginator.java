/*
 * Loads one lesson from Firestore and renders its current content unit as views built in code. It
 * also draws a bar of dot buttons for jumping between units and keeps a per-user favourite flag
 * for each unit. getCourse or getPremiumCourse stores the lesson JSON, calls getIterations to
 * cache the unit count, then draws the dots and calls setDisplay. Every later move, whether a dot
 * tap or the next and previous buttons, runs setNewContent, removeViewsAndPaginate,
 * makeImageButtons and setDisplay in that order. The shared state is position, which picks the
 * unit array, the dots window, the title and the favourite key, together with jsonObject and the
 * cached contentUnitsC. Favourite flags are stored under keys of the form
 * course--subcourse--lesson--unitKey, with a count field and a title field beside each one.
 */
package academy.triangle.learnsolidworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the content units of one lesson. The lesson is a JSONObject: "contentUnitsC" holds
 * the unit count, and the arrays "contentUnits", "contentUnits1", "contentUnits2" and so on hold
 * the items of units 1, 2, 3. A bar of dot buttons shows at most five units at a time. A per-user
 * Firestore document records which units are favourited. Leaving the lesson casts the context to
 * Activity to finish it, so it must be one.
 */
public class Paginator {
    /**
     * Used to build every view, to read resources and colours, to start activities and, when
     * leaving the lesson, to finish the screen.
     */
    private Context context;
    private ImageButton next;
    private ImageButton previous;
    /**
     * Counter view that the navigation paths fill with "position/count" text.
     */
    private TextView counterT;
    /**
     * Title view that setContentUnitMainTitle fills with the first item's title of the current
     * unit.
     */
    private TextView currentContentUnitT;
    /**
     * Starts at 1. setNewContent copies position into it and removeViewsAndPaginate then adds one,
     * so after each move it ends one above position. setCurrentContentUnit(TextView) and
     * setContentUnits read it.
     */
    private int currentContentUnit = 1;
    /**
     * Text form of currentContentUnit, written by setCurrentContentUnit(TextView).
     */
    String contentUnitsCKey;
    /**
     * Cached unit count, 0 until getIterations or setContentUnitsC runs for the current lesson.
     * getNumberOfPages, the dots window and the favourite count field all depend on it.
     */
    private int contentUnitsC;
    /**
     * The lesson. It is null until the four-argument constructor passes one or a Firestore load
     * completes, and the next and previous listeners return early while it is null.
     */
    private JSONObject jsonObject;
    /**
     * Container for the rendered unit. setDisplay and setContentUnits only append to it, so it is
     * cleared before each render.
     */
    LinearLayout contentUnitsL2;
    /**
     * Bar that holds the dot buttons, cleared together with the content container.
     */
    LinearLayout contentUnitsL;
    /**
     * Favourite views that the Firestore callbacks repaint. They must be set through the setters
     * before any favourite read completes.
     */
    LinearLayout favouriteL;
    ImageButton starI;
    /**
     * Name of the Firestore collection that holds favourite documents, one document per user id.
     * setType switches it between the plain and premium collections.
     */
    String typeFavourites = "favourites";

    public String getTypeFavourites() {
        return typeFavourites;
    }

    public void setTypeFavourites(String typeFavourites) {
        this.typeFavourites = typeFavourites;
    }

    public String getType() {
        return type;
    }

    /**
     * Anything other than exactly "premium", including the empty default, selects "favourites",
     * and a null type throws NullPointerException at equals. Call it before setfavouritedUI,
     * setfavourited or getFavourites so they use the matching collection. setFavouritedPremium
     * does not read this choice.
     */
    public void setType(String type) {
        this.type = type;
        if(type.equals("premium")){
            this.setTypeFavourites("premium_favourites");
        }else {
            this.setTypeFavourites("favourites");
        }

    }
    /**
     * Empty until setType runs, which counts as the non-premium case.
     */
    private String type = "";
    /**
     * Course, subcourse and lesson names stored by getCourse and getPremiumCourse. They form the
     * prefix of every favourite key, so they must be set before a favourite read or write.
     */
    private String course;
    private String subcourse;
    private String sublesson;

    /**
     * Instance used by setfavourited and setFavouritedPremium. The other Firestore methods fetch
     * their own instance with getInstance.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();


    /**
     * Log tag copied from Globals.TAG in the four-argument constructor. It stays null when only
     * the Context constructor is used.
     */
    String TAG;
    /**
     * Leaves jsonObject null and position 0. Position must be set before the title or display code
     * runs, because with 0 the unit key becomes "contentUnits-1" and no such array is found.
     */
    public Paginator(Context context) {
        this.setContext(context);
    }

    /**
     * Stores count, lesson, context and position, then starts a favourite read so the star matches
     * the starting unit. That read uses the collection chosen at this moment, which is
     * "favourites" because setType cannot have run yet. Its callback reads the course names and
     * writes the star views when it completes, not now.
     */
    public Paginator(JSONObject jsonObject, int contentUnitsC, Context context, int position) {
        this.setContentUnitsC(contentUnitsC);
        this.setJsonObject(jsonObject);
        this.setContext(context);
        // Both branches store the given position unchanged, so a position of 1 and any other value
        // are handled the same way.
        if(position != 1){
            this.setPosition(position);
        }else{
            this.setPosition(1);

        }
        // Needs a signed-in user, since the user id names the favourite document.
        setfavouritedUI();

        // Assigned after the favourite read has started. The read's callback logs with TAG only
        // when it runs later.
        TAG = Globals.TAG;
    }

    public void setCourse(String course) {
         this.course = course;
    }
    public void setSubcourse(String subcourse) {
        this.subcourse = subcourse;
    }
    public void setSublesson(String sublesson) {
        this.sublesson = sublesson;
    }
    public String getCourse(){ return this.course;};
    public String getSubcourse(){ return this.subcourse;};
    public String getSublesson(){ return this.sublesson;};

    public LinearLayout getFavouriteL() {
        return favouriteL;
    }
    public ImageButton getStarI() {
        return starI;
    }

    public TextView getFavouriteT() {
        return favouriteT;
    }

    public void setFavouriteT(TextView favouriteT) {
        this.favouriteT = favouriteT;
    }

    /**
     * Label beside the star, switched between the favourited and plain strings by the callbacks.
     */
    TextView favouriteT;

    public void setStarI(ImageButton starI) {
        this.starI = starI;
    }

    public void setFavouriteL(LinearLayout favouriteL) {
        this.favouriteL = favouriteL;
    }

    public void setCurrentContentUnitT(TextView currentContentUnitT) {
        this.currentContentUnitT = currentContentUnitT;
    }

    public TextView getCurrentContentUnitT() {
        return currentContentUnitT;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public int getContentUnitsC() {
        return contentUnitsC;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }


    public Context getContext() {
        return context;
    }
    
    public void setNext(ImageButton next) {
        this.next = next;
    }

    public void setPrevious(ImageButton previous) {
        this.previous = previous;
    }

    public void setCounterT(TextView counterT) {
        this.counterT = counterT;
    }

    public void setContentUnitsCKey(String contentUnitsCKey) {
        this.contentUnitsCKey = contentUnitsCKey;
    }

    public void setContentUnitsL2(LinearLayout contentUnitsL2) {
        this.contentUnitsL2 = contentUnitsL2;
    }

    public void setContentUnitsL(LinearLayout contentUnitsL) {
        this.contentUnitsL = contentUnitsL;
    }


    public ImageButton getNext() {
        return next;
    }

    public ImageButton getPrevious() {
        return previous;
    }

    public TextView getCounterT() {
        return counterT;
    }

    public String getContentUnitsCKey() {
        return contentUnitsCKey;
    }

    public LinearLayout getContentUnitsL2() {
        return contentUnitsL2;
    }

    public LinearLayout getContentUnitsL() {
        return contentUnitsL;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setContentUnitsC(int contentUnitsC) {
        this.contentUnitsC = contentUnitsC;
    }

    /**
     * Overload of the TextView variant below. This one only stores the number and touches no view.
     */
    public void setCurrentContentUnit(int currentContentUnit) {
        this.currentContentUnit = currentContentUnit;
    }

    public int getCurrentContentUnit() {
        return currentContentUnit;
    }

    /**
     * Writes "current/count" into counter, for example "3/12". It keeps contentUnitsCKey as the
     * unit number in text, or empty for unit 0. The count comes from the field getIterations or
     * setContentUnitsC sets.
     */
    public void setCurrentContentUnit(TextView counter) {
        if (currentContentUnit == 0) {
            this.contentUnitsCKey = "";

        } else {
            this.contentUnitsCKey = "" + currentContentUnit;

        }
        counter.setText(currentContentUnit + "/" + contentUnitsC);

    }

    /**
     * Clears both containers so that makeImageButtons and setDisplay, which only append, start
     * from empty. It also advances currentContentUnit by one. getPosition() and setDisplay do not
     * read that field, but setContentUnits does.
     */
    public void removeViewsAndPaginate(LinearLayout contentUnitsL2, LinearLayout contentUnitsL) {
        ++currentContentUnit;
        // Both views must be non-null. The dot listeners and the next and previous listeners pass
        // the fields themselves.
        contentUnitsL2.removeAllViews();
        contentUnitsL.removeAllViews();
    }

    /**
     * Ceiling of the count divided by five, done in integers. 12 units give 12 / 5 = 2 plus one
     * for the remainder 2, so 3 pages. 10 units give exactly 2 and 0 units give 0. It reads the
     * cached field, so getIterations must have run for the current lesson.
     */
    public int getNumberOfPages() {
        int contentUnits = contentUnitsC;
        int contentUnitsCInt = contentUnits / 5;
        if (contentUnits % 5 != 0) {
            ++contentUnitsCInt;
        }
        return contentUnitsCInt;
    }

    /**
     * Reads the unit count from "contentUnitsC" into the contentUnitsC field and returns how many
     * dots page 1 needs: the count capped at five, so 3 units give 3 and 12 give 5. This and
     * setContentUnitsC are the only places the field is assigned, so getNumberOfPages,
     * getContentUnitsC and the counter text depend on one of them having run for the current JSON.
     * A count that is not an integer throws NumberFormatException, not JSONException.
     */
    public int getIterations(int position) throws JSONException {
        // Overwrites the cache on every call, so each rebuild of the dots re-reads the count from
        // the JSON and follows any change to it.
        contentUnitsC = Integer.parseInt(jsonObject.getString("contentUnitsC"));
        // Five or more units fill the first window. Fewer units give one dot per unit, for example
        // 3 dots for 3 units.
        if (contentUnitsC >= 5) {
            Log.d("crow-crow", "" + getContentUnitsC());
            return 5;

        }
        return contentUnitsC;
    }

    /**
     * Appends the dots for the window around getPosition() to contentUnitsL and marks the current
     * unit with a check icon on a dark background. Page 1 draws iterations dots for units 1
     * upward, while later pages always draw five whatever iterations says. Each dot's listener
     * jumps straight to its unit and rebuilds content and bar. Callers clear the bar first, as
     * removeViewsAndPaginate does, because this method only adds.
     */
    public void makeImageButtons(int iterations, LinearLayout contentUnitsL) {

        // Pages after the first share one windowing formula, while the first page simply counts
        // from unit 1.
        if (getCurrentPage(getPosition()) > 1) {
            int diff;
            // On the last page the window is pulled back by diff, so it still shows five real
            // units ending at the last one. With 12 units the last page is 3, 12 % 5 = 2 and diff
            // = 5 - 2 = 3. With 10 units the remainder is 0 and diff stays 0.
            if(getCurrentPage(getPosition()) == getNumberOfPages()){
                if(getContentUnitsC() % 5 != 0){
                    diff = 5 - (getContentUnitsC() % 5);
                }else{
                    diff = 0;
                }
                Log.d("ao.ao","true" + diff);

            }else diff = 0;
            for (int i = 0; i < 5; i++) {
                // Unit number just before the first dot, (page - 1) * 5 - diff. With 12 units at
                // position 11 it is 2 * 5 - 3 = 7, so the dots are units 8 to 12. At position 7 it
                // is 5, giving units 6 to 10. With 7 units at position 6 it is 5 - 3 = 2, giving
                // units 3 to 7.
                int previousContentUnit = ((getCurrentPage(getPosition()) - 1) * 5)-diff;
                ImageButton imageButton = new ImageButton(getContext());
                // Weight 1 with MATCH_PARENT gives every dot an equal share of the bar along its
                // orientation, so five dots split it into fifths.
                imageButton.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F));
                // Effectively final copy of i, which the click lambda needs in order to capture
                // it.
                int finalI = i;
                imageButton.setOnClickListener(v1 -> {
                    try {
                        // The count is re-read from the JSON at click time instead of taken from
                        // the cache, so the counter shows the lesson as it is now.
                        int contentUnitsC = Integer
                                .parseInt(this.jsonObject.getString("contentUnitsC"));

                        counterT.setText((previousContentUnit + finalI + 1) + "/" + contentUnitsC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dot i stands for unit previousContentUnit + i + 1, the same number the
                    // highlight test below uses.
                    int position = previousContentUnit + finalI + 1;
                    try {
                        // The order matters: setNewContent moves position first, so the cleared
                        // bar is rebuilt around the new unit and setDisplay reads the new unit's
                        // array.
                        this.setNewContent(position, this.jsonObject);
                        removeViewsAndPaginate(contentUnitsL2, contentUnitsL);
                        makeImageButtons(getIterations(getPosition()), contentUnitsL);
                        setDisplay(this.next, this.previous, this.jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                int index = (previousContentUnit + i + 1);
                try {
                    // Only the dot whose unit equals position is highlighted. If position lies
                    // outside the window, no dot is.
                    if (index == this.getPosition()) {
                        Log.d("ao.ao", "" + getPosition());

                        imageButton.setImageResource(R.drawable.ic_check);
                        imageButton.setBackgroundColor(this.context.getResources().getColor(R.color.black21));
                    } else {
                        imageButton.setImageResource(R.drawable.ic_dot);
                    }
                    // Any exception while styling or adding this dot is caught and ignored, and
                    // the dot is then absent from the bar.
                    contentUnitsL.addView(imageButton);
                } catch (Exception e) {
                }
            }
        } else {
            // First page: units 1 to iterations, so 3 units give three dots and 12 units give the
            // first five.
            for (int i = 0; i < iterations; i++) {
                ImageButton imageButton = new ImageButton(getContext());
                imageButton.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F));

                int finalI = i;
                imageButton.setOnClickListener(v1 -> {
                    try {
                        int contentUnitsC = Integer
                                .parseInt(this.jsonObject.getString("contentUnitsC"));

                        // The counter shows the tapped unit, for example "2/12" for the second dot
                        // of a 12-unit lesson.
                        counterT.setText((1 + finalI) + "/" + contentUnitsC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On the first page dot i is unit i + 1, with no offset.
                    int position = finalI + 1;
                    try {
                        this.setNewContent(position, this.jsonObject);
                        removeViewsAndPaginate(contentUnitsL2, contentUnitsL);
                        makeImageButtons(getIterations(getPosition()), contentUnitsL);
                        setDisplay(this.next, this.previous, this.jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                int index = (1 + i);
                try {
                    if (index == this.getPosition()) {
                        Log.d("ao.ao", "" + getPosition());

                        imageButton.setImageResource(R.drawable.ic_check);
                        imageButton.setBackgroundColor(this.context.getResources().getColor(R.color.black21));
                    } else {
                        imageButton.setImageResource(R.drawable.ic_dot);
                    }
                    contentUnitsL.addView(imageButton);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows the title of the first item of the current unit, using the same key mapping as
     * setDisplay: position 1 reads "contentUnits" and position 4 reads "contentUnits3". A missing
     * array, an empty array or a first item without "title" throws JSONException to the caller,
     * and the title view must be set.
     */
    public void setContentUnitMainTitle(TextView currentContentUnit) throws JSONException {
        String currentContentUnitKey = "";
        if (this.getPosition() != 1) {
            // Reads the field directly, which holds the same value as getPosition.
            currentContentUnitKey = "contentUnits" + (this.position - 1);
        } else {
            currentContentUnitKey = "contentUnits";
        }
        JSONArray currentContentArray = jsonObject.getJSONArray(currentContentUnitKey);
        JSONObject currentContentObject = currentContentArray.getJSONObject(0);
        String currentContentTitle = currentContentObject.getString("title");
        currentContentUnit.setText(currentContentTitle);
    }

    /**
     * Moves to a unit: it stores position, leaves the lesson when position is out of range, and
     * otherwise updates currentContentUnit, the title and the star. Out of range means above the
     * count read fresh from the JSON, or below 1, so for a 12-unit lesson both 13 and 0 leave. A
     * non-integer count throws NumberFormatException.
     */
    public void setNewContent(int position, JSONObject jsonObject) throws JSONException {
        // Position is stored before the range checks, so a move that leaves the lesson still keeps
        // the out-of-range value.
        this.setPosition(position);
        if (position > Integer.parseInt(jsonObject.getString("contentUnitsC"))) {
            // Past the last unit, App starts with the extra "origin" set to "Tabbed" and the
            // current screen finishes. The return skips the title lookup, which would find no
            // array for that unit.
            Intent intent = new Intent(this.getContext(), App.class);
            intent.putExtra("origin", "Tabbed");
            this.context.startActivity(intent);
            ((Activity) this.getContext()).finish();
            return;
        }
        // Moving below the first unit takes the same exit as moving past the last one.
        if (position < 1) {
            Intent intent = new Intent(this.getContext(), App.class);
            intent.putExtra("origin", "Tabbed");
            this.context.startActivity(intent);
            ((Activity) this.getContext()).finish();
            return;
        }
        // Calls the int overload, which only stores the number. The callers set the counter text.
        this.setCurrentContentUnit(position);
        setContentUnitMainTitle(getCurrentContentUnitT());
        Log.d("ao.ao", position + "t");
        // Starts a new favourite read so the star follows the unit just shown. The result arrives
        // later, after the content is drawn.
        setfavouritedUI();
    }

    /**
     * The 1-based page of five that holds the current position from getPosition(). Positions 1 to
     * 5 give page 1, 6 gives page 2 and 11 gives page 3; position 0 would give page 0.
     */
    public int getCurrentPage(int position) {
        // Dividing by 5.0 keeps the fraction for ceil, so 6 / 5.0 = 1.2 rounds up to page 2 while
        // 5 / 5.0 = 1.0 stays on page 1.
        double currentPageDouble = getPosition() / 5.0;

        int currentPageInt = (int) Math.ceil(currentPageDouble);
        return currentPageInt;
    }

    /**
     * Renders the current unit into contentUnitsL2 by type, choosing the array from
     * currentContentUnit rather than getPosition(). setDisplay is the variant the navigation and
     * load paths call.
     */
    public void setContentUnits() throws JSONException {
        // An empty array is the fallback, so a missing unit key leaves the loop with nothing to
        // render.
        JSONArray contentUnitsA = new JSONArray();
        String contentUnitKey = "";
        // Units above the first use a numeric suffix one below their number, so currentContentUnit
        // 3 gives "contentUnits2", while 1 or less gives the bare key.
        if (this.currentContentUnit > 1) contentUnitKey += this.currentContentUnit - 1;
        try {
            contentUnitsA = this.jsonObject.getJSONArray("contentUnits" + contentUnitKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < contentUnitsA.length(); i++) {
            // One spacer per item, appended after that item's views at the end of the loop body.
            TextView spaceText = new TextView(this.getContext());
            JSONObject contentUnitObject = null;
            try {
                // Each element is reparsed from its text into a fresh object, so every element
                // must be a JSON object.
                contentUnitObject = new JSONObject(contentUnitsA.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contentUnitType = null;
            try {
                contentUnitType = contentUnitObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // For every type "text" carries the main payload: body text, radio question, HTML
            // fragment, image URL or video link.
            String contentUnitText = null;
            try {
                contentUnitText = contentUnitObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A WebView is created for every item, but here only html items attach it. JavaScript
            // is enabled so the script added to the page can run.
            WebView wv = new WebView(this.getContext());
            wv.getSettings().setJavaScriptEnabled(true);

            TextView radioTitle;
            JSONArray radioPossibilities = null;
            if (contentUnitType.equals("code")) {

            }
            // A radio item shows "text" as its question above a RadioGroup with one button per
            // entry of "posibilities", the key as spelled here. That array is required, because
            // the loop reads its length.
            if (contentUnitType.equals("radio")) {
                radioTitle = new TextView(this.getContext());
                radioTitle.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                radioTitle.setText(contentUnitText);

                radioTitle.setPadding(18, 18, 18, 18);
                radioTitle.setTextSize(22);

                try {
                    radioPossibilities = contentUnitObject.getJSONArray("posibilities");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RadioGroup radioGroup = new RadioGroup(getContext());
                radioGroup.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Margins of 45 pixels at the sides and 10 and 15 at top and bottom, applied when
                // the group is added.
                RadioGroup.LayoutParams radioGroupParm = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.setBackgroundColor(getContext().getResources().getColor( R.color.card_detailing));

                radioGroupParm.setMargins(45, 10, 45, 15);
                ArrayList<RadioButton> radioButtons = new ArrayList<>();
                for (int j = 0; j < radioPossibilities.length(); j++) {
                    RadioButton radioButton = new RadioButton(this.getContext());
                    radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioButton.setTextSize(23);
                    radioButton.setBackgroundColor(getContext().getResources().getColor(R.color.card_background));

                    // Each button carries its option index as its tag and gets id j + 3592, so the
                    // group's checked id minus 3592 gives the option index. Option 0 has id 3592
                    // and option 2 has id 3594.
                    radioButton.setTag(j);
                    radioButton.setId(j + 3591 + 1);
                    radioButton.setGravity(Gravity.LEFT);
                    try {
                        radioButton.setText(radioPossibilities.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }
                // The question goes first, then the group with the margins from radioGroupParm.
                this.contentUnitsL2.addView(radioTitle);
                this.contentUnitsL2.addView(radioGroup, radioGroupParm);
                Button checkRadioB = new Button(this.getContext());
                checkRadioB.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                checkRadioB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                checkRadioB.setText(getContext().getResources().getString(R.string.check));
                checkRadioB.setBackgroundColor(getContext().getResources().getColor(R.color.color3));
                checkRadioB.setTextColor(getContext().getResources().getColor(R.color.black21));

                checkRadioB.setOnClickListener(view -> {

                });


            } else if (contentUnitType.equals("video")) {

                // A video item takes its link from "text". The thumbnail sits in a
                // ConstraintLayout capped at 400 pixels high with the play image over it, framed
                // above a horizontal progress bar, and the "title" caption goes below.
                ImageView youTubeImageView = new ImageView(getContext());
                ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
                constraintLayout.setMaxHeight(400);
                constraintLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black21));
                youTubeImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                String id = "";
                // The lookbehind matches right after a known link form, such as watch?v=, embed/,
                // youtu.be/, /v/ or their percent-encoded versions, and takes characters up to #,
                // &, ? or a newline. For a link ending in watch?v=abc123&t=10 the ID is abc123.
                Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                Matcher matcher = compiledPattern.matcher(contentUnitText);
                if (matcher.find()) {
                    id = matcher.group();
                } else {
                    // When nothing matches, the whole text is used as the video ID.
                    id = contentUnitText;
                }
                // Picasso loads the default thumbnail image for that ID from YouTube's image host
                // into the view, without blocking the render.
                Picasso.get().load("https://img.youtube.com/vi/" + id + "/0.jpg").into(youTubeImageView);
                String finalId = id;
                // Tapping the thumbnail opens YoutubeVideoPlayerActivity with the ID in the
                // "youtube_id" extra.
                youTubeImageView.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), YoutubeVideoPlayerActivity.class);
                    intent.putExtra("youtube_id", finalId);
                    getContext().startActivity(intent);



                });
                constraintLayout.addView(youTubeImageView);
                ImageView playButton = new ImageView(getContext());

                playButton.setImageDrawable(getContext().getResources().getDrawable( R.drawable.playmin));

                // The padding insets the play image within the thumbnail frame.
                playButton.setPadding(60, 50, 60, 0);

                LinearLayout.LayoutParams playButtonLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                playButtonLayout.setMargins(8, 8, 8, 8);
                playButton.setLayoutParams(playButtonLayout);
                ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                LinearLayout.LayoutParams progressBarLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                progressBar.setPadding(8, 8, 8, 8);
                progressBar.setProgress(1);

                constraintLayout.addView(playButton);
                LinearLayout framedImageL = new LinearLayout(this.getContext());
                framedImageL.setOrientation(LinearLayout.VERTICAL);
                framedImageL.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                framedImageL.setBackgroundColor(getContext().getResources().getColor(R.color.grey_300));
                framedImageL.addView(constraintLayout);
                framedImageL.addView(progressBar);
                contentUnitsL2.addView(framedImageL);

                TextView imageCaption = new TextView(getContext());
                imageCaption.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageCaption.setPadding(0, 10, 0, 10);
                // In this renderer a missing caption becomes empty text, so the caption line is
                // still added.
                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                    tit = "";
                }

                imageCaption.setText(Html.fromHtml(tit));
                imageCaption.setTextSize(16);
                contentUnitsL2.addView(imageCaption);


            }


            // An info item is a coloured title bar followed by a row with the information icon at
            // 53 by 53 pixels and the "text" body rendered from HTML.
            if (contentUnitType.equals("info")) {


                LinearLayout infoL = new LinearLayout(this.getContext());

                infoL.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                infoL.setPadding(4, 4, 4, 4);
                infoL.setOrientation(LinearLayout.HORIZONTAL);

                infoL.setGravity(Gravity.CENTER_VERTICAL);

                infoL.setBackgroundColor(getContext().getResources().getColor( R.color.yellow_light));

                ImageView infoI = new ImageView(this.getContext());
                infoI.setLayoutParams(new ViewGroup.LayoutParams(
                        53,
                        53));
                infoI.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_information));
                TextView infoT = new TextView(this.getContext());
                infoT.setGravity(Gravity.TOP | Gravity.LEFT);
                infoT.setText(Html.fromHtml(contentUnitText));
                infoT.setTextSize(20);
                LinearLayout.LayoutParams infoTParm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                infoTParm.setMargins(6, 0, 6, 0);
                infoI.setBackgroundColor(getContext().getResources().getColor( R.color.yellow_light2));

                infoI.setPadding(6, 6, 6, 6);
                TextView infoTit = new TextView(this.getContext());

                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                infoTit.setText(Html.fromHtml(tit));
                infoTit.setPadding(4, 0, 4, 0);
                infoTit.setTextSize(26);
                infoTit.setGravity(Gravity.CENTER);

                // Icon first, then body, side by side in the horizontal row.
                infoL.addView(infoI);
                infoL.addView(infoT);

                infoTit.setBackgroundColor(getContext().getResources().getColor( R.color.color2));

                infoTit.setTextColor(getContext().getResources().getColor( R.color.whiteFa));


                // infoTParm, with 6-pixel side margins, is used for both the title bar and the
                // row, so the two line up.
                this.contentUnitsL2.addView(infoTit, infoTParm);
                this.contentUnitsL2.addView(infoL, infoTParm);


            }
            // An html item becomes a full page: the app's R.string.css in a style block, the raw
            // "text" as the body, then the code-prettify loader script. It is loaded with an empty
            // base URL.
            if (contentUnitType.equals("html")) {
                String head = "<!DOCTYPE html><html><head><style>"+getContext().getResources().getString( R.string.css)+"</style></head><body>";

                try {
                    head += contentUnitObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                head += "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";


                head += "</body></html>";
                contentUnitText = head;
                wv.loadDataWithBaseURL("", contentUnitText, "text/html", "UTF-8", "");

                wv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                contentUnitsL2.addView(wv);
            }
            // A text item is a header row, an icon beside the "title", followed by the "text" body
            // rendered from HTML at size 23.
            if (contentUnitType.equals("text")) {
                TextView text = new TextView(this.getContext());
                text.setTextSize(23);
                TextView textTitle = new TextView(this.getContext());
                String currentTextTitle = null;
                try {
                    currentTextTitle = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                textTitle.setText(currentTextTitle);
                textTitle.setTextSize(31);
                textTitle.setPadding(20, 20, 20, 20);
                text.setText(Html.fromHtml(contentUnitText));
                text.setPadding(20, 20, 20, 20);
                text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textTitle.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The first item of the unit gets the larger header, size 33 with ic_rec, and
                // later items get size 26 with ic_two_circles. Both branches replace the size 31
                // set above.
                if (i == 0) {

                    LinearLayout headerL = new LinearLayout(this.getContext());
                    headerL.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerL.setOrientation(LinearLayout.HORIZONTAL);
                    textTitle.setTextColor(getContext().getResources().getColor( R.color.primary_text));
                    textTitle.setTextSize(33);
                    textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    ImageView headerI = new ImageView(this.getContext());
                    headerI.setLayoutParams(new ViewGroup.LayoutParams(
                            53,
                            53));
                    headerI.setImageDrawable(getContext().getResources().getDrawable( R.drawable.ic_rec));
                    headerI.setPadding(6, 0, 0, 0);
                    headerL.setPadding(4, 4, 4, 4);
                    headerL.setGravity(Gravity.CENTER);
                    headerL.addView(headerI);
                    headerL.addView(textTitle);
                    contentUnitsL2.addView(headerL);

                } else {
                    LinearLayout headerL = new LinearLayout(this.getContext());
                    headerL.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerL.setOrientation(LinearLayout.HORIZONTAL);
                    textTitle.setTextColor(getContext().getResources().getColor( R.color.primary_text));
                    textTitle.setTextSize(26);
                    textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    ImageView headerI = new ImageView(this.getContext());
                    headerI.setLayoutParams(new ViewGroup.LayoutParams(
                            53,
                            53));
                    headerI.setPadding(6, 0, 0, 0);
                    headerI.setImageDrawable(getContext().getResources().getDrawable( R.drawable.ic_two_circles));
                    headerL.setPadding(4, 4, 4, 4);
                    headerL.setGravity(Gravity.CENTER);
                    headerL.addView(headerI);
                    headerL.addView(textTitle);
                    contentUnitsL2.addView(headerL);
                }
                contentUnitsL2.addView(text);
            }
            // An image item loads the URL in "text" with Picasso. adjustViewBounds with a
            // wrap_content height lets the height follow the picture's aspect ratio, and "title"
            // becomes a centred caption.
            if (contentUnitType.equals("image")) {
                ImageView contentUnitImageView = new ImageView(getContext());


                Picasso.get().load(contentUnitText).into(contentUnitImageView);
                contentUnitImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                contentUnitImageView.setPadding(0, 0, 0, 1);
                contentUnitImageView.setAdjustViewBounds(true);
                contentUnitsL2.addView(contentUnitImageView);
                TextView imageCaption = new TextView(getContext());
                imageCaption.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageCaption.setPadding(6, 2, 6, 4);
                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                imageCaption.setText(Html.fromHtml(tit));
                imageCaption.setTextSize(16);
                imageCaption.setGravity(Gravity.CENTER);
                contentUnitsL2.addView(imageCaption);


            }


            // For html items this logs the whole wrapped page, since contentUnitText was replaced
            // above.
            Log.v("TAJj", contentUnitText);
            // The spacer is an empty TextView whose only job is to add vertical space between
            // items.
            spaceText.setId(0);
            spaceText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentUnitsL2.addView(spaceText);


        }

    }

    /**
     * Renders the unit at getPosition() into contentUnitsL2, one block per item in array order,
     * with an empty TextView after each as a spacer. Every item needs "type", since the branches call
     * equals on it. "text" holds the body, image URL or video link, and "title" the heading or
     * caption. A missing unit array is logged and renders nothing. Items of an unknown type get
     * only the spacer.
     */
    public void setDisplay(ImageButton next, ImageButton previous, JSONObject jsonObject) throws JSONException {
        // Starts empty so that a missing key leaves nothing to render.
        JSONArray contentUnitsA = new JSONArray();
        // Position 1 reads the bare key and position n reads "contentUnits" + (n - 1), so position
        // 3 reads "contentUnits2".
        if (this.getPosition() == 1) {

            try {
                contentUnitsA = jsonObject.getJSONArray("contentUnits");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                contentUnitsA = jsonObject.getJSONArray("contentUnits" + (getPosition() - 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < contentUnitsA.length(); i++) {
            TextView spaceText = new TextView(this.getContext());
            JSONObject contentUnitObject = null;
            try {
                contentUnitObject = new JSONObject(contentUnitsA.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contentUnitType = null;
            try {
                contentUnitType = contentUnitObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String contentUnitText = null;
            try {
                contentUnitText = contentUnitObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WebView wv = new WebView(this.getContext());
            wv.getSettings().setJavaScriptEnabled(true);

            TextView radioTitle;
            JSONArray radioPossibilities = null;
            // A code item, rendered only by this method, puts "text" inside a pre with the
            // prettyprint and linenums classes and a code element marked as Java. The page carries
            // its own prettify style sheet, and the loader script is added after the code. The
            // text is inserted as-is, so characters such as < must already be written as HTML
            // entities.
            if (contentUnitType.equals("code")) {
                String head = "";
                head += "<!DOCTYPE html><html><head><style>@media screen {\n" +
                        "  .str { color: #080 }  /* string content */\n" +
                        "  .kwd { color: #008 }  /* a keyword */\n" +
                        "  .com { color: #800 }  /* a comment */\n" +
                        "  .typ { color: #606 }  /* a type name */\n" +
                        "  .lit { color: #066 }  /* a literal value */\n" +
                        "  /* punctuation, lisp open bracket, lisp close bracket */\n" +
                        "  .pun, .opn, .clo { color: #660 }\n" +
                        "  .tag { color: #008 }  /* a markup tag name */\n" +
                        "  .atn { color: #606 }  /* a markup attribute name */\n" +
                        "  .atv { color: #080 }  /* a markup attribute value */\n" +
                        "  .dec, .var { color: #606 }  /* a declaration; a variable name */\n" +
                        "  .fun { color: red }  /* a function name */\n" +
                        "}\n" +
                        "\n" +
                        "/* Use higher contrast and text-weight for printable form. */\n" +
                        "@media print, projection {\n" +
                        "  .str { color: #060 }\n" +
                        "  .kwd { color: #006; font-weight: bold }\n" +
                        "  .com { color: #600; font-style: italic }\n" +
                        "  .typ { color: #404; font-weight: bold }\n" +
                        "  .lit { color: #044 }\n" +
                        "  .pun, .opn, .clo { color: #440 }\n" +
                        "  .tag { color: #006; font-weight: bold }\n" +
                        "  .atn { color: #404 }\n" +
                        "  .atv { color: #060 }\n" +
                        "}\n" +
                        "\n" +
                        "/* Put a border around prettyprinted code snippets. */\n" +
                        "pre.prettyprint { padding: 5px; border: 0px solid #FFFFFF }\n" +
                        "pre.prettyprint {\n" +
                        "    border: none !important;\n" +
                        "}\n" +
                        "/* Specify class=linenums on a pre to get line numbering */\n" +
                        "ol.linenums { margin-top: 0; margin-bottom: 0 } /* IE indents via margin-left */\n" +
                        "li.L0,\n" +
                        "li.L1,\n" +
                        "li.L2,\n" +
                        "li.L3,\n" +
                        "li.L5,\n" +
                        "li.L6,\n" +
                        "li.L7,\n" +
                        "li.L8 { list-style-type: decimal !important; }\n" +
                        "/* Alternate shading for lines */\n" +
                        "li.L1,\n" +
                        "li.L3,\n" +
                        "li.L5,\n" +
                        "li.L7,\n" +
                        "li.L9 { background: #eee }</style></head><body><pre class=\"prettyprint linenums\"><code class=\"language-java\">";

                // A missing "text" is logged and the page keeps an empty code block.
                try {
                    head += contentUnitObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loader script is added after the code so that it can style the pre block
                // already on the page.
                head += "<script src=\"https://cdn.jsdelivr.net/gh/google/code-prettify@master/loader/run_prettify.js\"></script>\n";


                head += "</body></html>";
                contentUnitText = head;
                // Empty base URL. The script is fetched by its absolute address.
                wv.loadDataWithBaseURL("", contentUnitText, "text/html", "UTF-8", "");

                // Unlike the html item, this WebView asks for MATCH_PARENT height.
                wv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


                contentUnitsL2.addView(wv);

                // Caption under the code, centred, with 30 pixels of bottom padding to separate it
                // from the next item.
                TextView imageCaption2 = new TextView(getContext());
                imageCaption2.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageCaption2.setPadding(0, 0, 0, 30);
                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                imageCaption2.setText(Html.fromHtml(tit));
                imageCaption2.setTextSize(16);
                imageCaption2.setGravity(Gravity.CENTER);
                contentUnitsL2.addView(imageCaption2);

            }
            // Built the same way as in setContentUnits, with the question from "text" and options
            // from "posibilities".
            if (contentUnitType.equals("radio")) {
                radioTitle = new TextView(this.getContext());
                radioTitle.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                radioTitle.setText(contentUnitText);

                radioTitle.setPadding(18, 18, 18, 18);
                radioTitle.setTextSize(22);

                try {
                    radioPossibilities = contentUnitObject.getJSONArray("posibilities");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RadioGroup radioGroup = new RadioGroup(getContext());
                radioGroup.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                RadioGroup.LayoutParams radioGroupParm = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.setBackgroundColor(getContext().getResources().getColor( R.color.card_detailing));

                radioGroupParm.setMargins(45, 10, 45, 15);
                ArrayList<RadioButton> radioButtons = new ArrayList<>();
                for (int j = 0; j < radioPossibilities.length(); j++) {
                    RadioButton radioButton = new RadioButton(this.getContext());
                    radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioButton.setTextSize(23);
                    radioButton.setBackgroundColor(getContext().getResources().getColor( R.color.card_background));

                    radioButton.setTag(j);
                    // Option ids start at 3592 for index 0, the same as in setContentUnits, so
                    // mapping an id back to its option works for both renderers.
                    radioButton.setId(j + 3591 + 1);
                    radioButton.setGravity(Gravity.LEFT);
                    try {
                        radioButton.setText(radioPossibilities.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }
                this.contentUnitsL2.addView(radioTitle);
                this.contentUnitsL2.addView(radioGroup, radioGroupParm);
                Button checkRadioB = new Button(this.getContext());
                checkRadioB.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                checkRadioB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                checkRadioB.setText(this.getContext().getResources().getString(R.string.check));
                checkRadioB.setBackgroundColor(this.getContext().getResources().getColor(R.color.color3));
                checkRadioB.setTextColor(this.getContext().getResources().getColor(R.color.black21));

                checkRadioB.setOnClickListener(view -> {


                });


            } else if (contentUnitType.equals("video")) {

                // The same thumbnail, play image and progress bar layout as in setContentUnits.
                // Here the caption is centred with no padding.
                ImageView youTubeImageView = new ImageView(getContext());
                ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
                constraintLayout.setMaxHeight(400);
                constraintLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black21));
                youTubeImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                String id = "";
                Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                Matcher matcher = compiledPattern.matcher(contentUnitText);
                if (matcher.find()) {
                    id = matcher.group();
                } else {
                    id = contentUnitText;
                }
                // The ID is taken from the link by the same pattern as in setContentUnits, falling
                // back to the whole text when nothing matches.
                Picasso.get().load("https://img.youtube.com/vi/" + id + "/0.jpg").into(youTubeImageView);
                String finalId = id;
                youTubeImageView.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), YoutubeVideoPlayerActivity.class);
                    intent.putExtra("youtube_id", finalId);
                    getContext().startActivity(intent);
                });
                constraintLayout.addView(youTubeImageView);
                ImageView playButton = new ImageView(getContext());

                playButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.playmin));

                playButton.setPadding(60, 50, 60, 0);

                LinearLayout.LayoutParams playButtonLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                playButtonLayout.setMargins(8, 8, 8, 8);
                playButton.setLayoutParams(playButtonLayout);
                ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                LinearLayout.LayoutParams progressBarLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                progressBar.setPadding(8, 8, 8, 8);
                progressBar.setProgress(1);

                constraintLayout.addView(playButton);
                LinearLayout framedImageL = new LinearLayout(this.getContext());
                framedImageL.setOrientation(LinearLayout.VERTICAL);
                framedImageL.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                framedImageL.setBackgroundColor(getContext().getResources().getColor(R.color.grey_300));
                framedImageL.addView(constraintLayout);
                framedImageL.addView(progressBar);
                contentUnitsL2.addView(framedImageL);

                TextView imageCaption = new TextView(getContext());
                imageCaption.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageCaption.setPadding(0, 0, 0, 0);
                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                imageCaption.setText(Html.fromHtml(tit));
                imageCaption.setTextSize(16);
                imageCaption.setGravity(Gravity.CENTER);
                contentUnitsL2.addView(imageCaption);


            }


            // The same title bar and icon row as in setContentUnits, both added with 6-pixel side
            // margins.
            if (contentUnitType.equals("info")) {


                LinearLayout infoL = new LinearLayout(this.getContext());

                infoL.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                infoL.setPadding(4, 4, 4, 4);
                infoL.setOrientation(LinearLayout.HORIZONTAL);

                infoL.setGravity(Gravity.CENTER_VERTICAL);

                infoL.setBackgroundColor(getContext().getResources().getColor( R.color.yellow_light));

                ImageView infoI = new ImageView(this.getContext());
                infoI.setLayoutParams(new ViewGroup.LayoutParams(
                        53,
                        53));
                infoI.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_information));
                TextView infoT = new TextView(this.getContext());
                infoT.setGravity(Gravity.TOP | Gravity.LEFT);
                infoT.setText(Html.fromHtml(contentUnitText));
                infoT.setTextSize(20);
                LinearLayout.LayoutParams infoTParm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                infoTParm.setMargins(6, 0, 6, 0);
                infoI.setBackgroundColor(getContext().getResources().getColor( R.color.yellow_light2));

                infoI.setPadding(6, 6, 6, 6);
                TextView infoTit = new TextView(this.getContext());

                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                infoTit.setText(Html.fromHtml(tit));
                infoTit.setPadding(4, 0, 4, 0);
                infoTit.setTextSize(26);
                infoTit.setGravity(Gravity.CENTER);

                infoL.addView(infoI);
                infoL.addView(infoT);

                infoTit.setBackgroundColor(getContext().getResources().getColor( R.color.color2));

                infoTit.setTextColor(getContext().getResources().getColor( R.color.whiteFa));


                this.contentUnitsL2.addView(infoTit, infoTParm);
                this.contentUnitsL2.addView(infoL, infoTParm);


            }

            // Same page wrapping as in setContentUnits: the app's CSS, the raw fragment and the
            // loader script.
            if (contentUnitType.equals("html")) {
                String head = "<!DOCTYPE html><html><head><style>"+getContext().getResources().getString( R.string.css)+"</style></head><body>";

                try {
                    head += contentUnitObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                head += "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";


                head += "</body></html>";
                contentUnitText = head;
                wv.loadDataWithBaseURL("", contentUnitText, "text/html", "UTF-8", "");

                wv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                contentUnitsL2.addView(wv);
            }
            if (contentUnitType.equals("text")) {
                TextView text = new TextView(this.getContext());
                text.setTextSize(23);
                TextView textTitle = new TextView(this.getContext());
                String currentTextTitle = null;
                try {
                    currentTextTitle = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                textTitle.setText(currentTextTitle);
                textTitle.setTextSize(31);
                textTitle.setPadding(20, 20, 20, 20);
                text.setText(Html.fromHtml(contentUnitText));
                text.setPadding(20, 20, 20, 20);
                text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textTitle.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The choice depends on the item's index in the unit, not on its position among
                // text items. If item 0 is an image, no text item gets the ic_rec header.
                if (i == 0) {

                    LinearLayout headerL = new LinearLayout(this.getContext());
                    headerL.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerL.setOrientation(LinearLayout.HORIZONTAL);
                    textTitle.setTextColor(getContext().getResources().getColor( R.color.primary_text));
                    textTitle.setTextSize(33);
                    textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    ImageView headerI = new ImageView(this.getContext());
                    headerI.setLayoutParams(new ViewGroup.LayoutParams(
                            53,
                            53));
                    headerI.setImageDrawable(getContext().getResources().getDrawable( R.drawable.ic_rec));
                    headerI.setPadding(6, 0, 0, 0);
                    headerL.setPadding(4, 4, 4, 4);
                    headerL.setGravity(Gravity.CENTER);
                    headerL.addView(headerI);
                    headerL.addView(textTitle);
                    contentUnitsL2.addView(headerL);

                } else {
                    LinearLayout headerL = new LinearLayout(this.getContext());
                    headerL.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerL.setOrientation(LinearLayout.HORIZONTAL);
                    textTitle.setTextColor(getContext().getResources().getColor( R.color.primary_text));
                    textTitle.setTextSize(26);
                    textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    ImageView headerI = new ImageView(this.getContext());
                    headerI.setLayoutParams(new ViewGroup.LayoutParams(
                            53,
                            53));
                    headerI.setPadding(6, 0, 0, 0);
                    headerI.setImageDrawable(getContext().getResources().getDrawable( R.drawable.ic_two_circles));
                    headerL.setPadding(4, 4, 4, 4);
                    headerL.setGravity(Gravity.CENTER);
                    headerL.addView(headerI);
                    headerL.addView(textTitle);
                    contentUnitsL2.addView(headerL);
                }
                contentUnitsL2.addView(text);
            }
            // Here the view is attached before Picasso is asked to fill it, and its params are
            // plain ViewGroup ones without a weight.
            if (contentUnitType.equals("image")) {
                ImageView contentUnitImageView = new ImageView(getContext());

                contentUnitImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                contentUnitImageView.setPadding(0, 0, 0, 1);
                contentUnitImageView.setAdjustViewBounds(true);
                contentUnitsL2.addView(contentUnitImageView);
                Picasso.get().load(contentUnitText).into(contentUnitImageView);
                TextView imageCaption = new TextView(getContext());
                imageCaption.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageCaption.setPadding(0, 0, 0, 0);
                String tit = null;
                try {
                    tit = contentUnitObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                imageCaption.setText(Html.fromHtml(tit));
                imageCaption.setTextSize(16);
                imageCaption.setGravity(Gravity.CENTER);
                contentUnitsL2.addView(imageCaption);


            }


            // Logs each item's text before the spacer is added. For html and code items this is
            // the wrapped page.
            Log.v("TAJj", contentUnitText);
            spaceText.setId(0);
            spaceText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentUnitsL2.addView(spaceText);


        }
    }

    /**
     * Loads a free lesson. It stores the names for the favourite keys, then queries
     * courses/<course>/<subcourse> for documents whose "sublesson" equals lesson. The query is
     * asynchronous, so nothing is shown until it completes, and a failed query is only logged.
     * Views, position and context must be set before the result arrives.
     */
    public void getCourse(String course, String subcourse, String lesson){
        this.setCourse(course);
        this.setSubcourse(subcourse);
        this.setSublesson(lesson);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("courses").document(course).collection(subcourse)
                .whereEqualTo("sublesson", lesson)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each matching document is rendered in turn, and the last one stays
                            // in jsonObject. An empty result leaves the screen unchanged.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("TAGI", document.getId() + " => " + document.getData());
                                // Firestore's field map becomes the JSONObject, so the lesson keys
                                // must be top-level fields of the document.
                                jsonObject = new JSONObject(document.getData());
                                setJsonObject(jsonObject);


                                try {
                                    // getIterations must run before the counter line, because it
                                    // fills the contentUnitsC that line prints. The dots are drawn
                                    // around the position the caller set earlier.
                                    makeImageButtons(getIterations(1), contentUnitsL);

                                    // For a 12-unit lesson opened at position 1 this shows "1/12".
                                    counterT.setText(getPosition() + "/" + contentUnitsC);
                                    try {
                                        setContentUnitMainTitle(currentContentUnitT);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Runs in its own try, so the content can still appear when
                                    // the dots or title step threw.
                                    setDisplay(next, previous, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.d("TAGI", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * The same load as getCourse, read from premium-courses. It does not change typeFavourites, so
     * setType("premium") is needed separately to use the premium favourite collection.
     */
    public void getPremiumCourse(String course, String subcourse, String lesson){
        this.setCourse(course);
        this.setSubcourse(subcourse);
        this.setSublesson(lesson);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("premium-courses").document(course).collection(subcourse)
                .whereEqualTo("sublesson", lesson)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("TAGI", document.getId() + " => " + document.getData());
                                jsonObject = new JSONObject(document.getData());
                                setJsonObject(jsonObject);
                                try {
                                    makeImageButtons(getIterations(1), contentUnitsL);

                                    counterT.setText(getPosition() + "/" + contentUnitsC);
                                    try {
                                        setContentUnitMainTitle(currentContentUnitT);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setDisplay(next, previous, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.d("TAGI", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Reads the user's favourite document from the collection chosen by setType and only logs what
     * it finds. Nothing is stored or shown.
     */
    public void getFavourites() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // getUid returns null without a signed-in user, and the document lookup needs a non-null
        // id, so a signed-in user is required.
        String uid = FirebaseAuth.getInstance().getUid();
        DocumentReference docRef = db.collection(getTypeFavourites()).document(uid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                    } else {
                        Log.d(TAG, "No such document");
                    }
                } else {
                    Log.d(TAG, "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Writes the flag for the current unit into the user's existing favourite document.
     * Firestore's update changes only the three named fields and keeps every other lesson's keys,
     * but it fails when the document does not exist. setfavourited avoids that by calling
     * addFavourite instead, and a failure here is only logged.
     */
    public void saveFavourite(String c, String sc, String sl, Boolean b) throws JSONException {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String uid = FirebaseAuth.getInstance().getUid();

        String unitKey = "";

        // The same unit-key mapping as setDisplay, so position 1 stores under "contentUnits" and
        // position 3 under "contentUnits2".
        if(getPosition()!=1) {
            unitKey = "contentUnits" + (getPosition() - 1);
        }else{
             unitKey = "contentUnits";
        }
        // For course "cad", subcourse "intro", lesson "2" at position 3 the fields are
        // cad--intro--2--contentUnitsC, cad--intro--2--contentUnits2 and
        // cad--intro--2--contentUnits2--tit.
        String keyPrefix = c + "--" + sc + "--" + sl + "--";
        Map<String, Object> fields = new HashMap<>();

        JSONObject status = new JSONObject();
        status.put("status",b);

        // The count is the cached contentUnitsC, so getIterations must have run for this lesson or
        // 0 is stored.
        fields.put(keyPrefix+ "contentUnitsC", getContentUnitsC());
        fields.put(keyPrefix+ unitKey, b);
        // The saved title is the first item's "title". A unit with no items or an untitled first
        // item throws JSONException before anything is written.
        JSONObject firstItem = new JSONObject(this.jsonObject.getJSONArray(unitKey).get(0).toString());
        String title = firstItem.getString("title");
        fields.put(keyPrefix+ unitKey + "--" + "tit", title);

        db.collection(getTypeFavourites()).document(uid).update(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }

    /**
     * Creates the favourite document with set. Set writes exactly these three fields and replaces
     * anything already stored under that user id. setfavourited calls it when the user has no
     * document yet, and on success the star is repainted from the stored state.
     */
    public void addFavourite(String c, String sc, String sl, Boolean b) throws JSONException {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String uid = FirebaseAuth.getInstance().getUid();
        String unitKey = "";
        // Same unit-key mapping as the other favourite writers.
        if(getPosition()!=1) {
            unitKey = "contentUnits" + (getPosition() - 1);
        }else{
            unitKey = "contentUnits";
        }
        String keyPrefix = c + "--" + sc + "--" + sl + "--";
        Map<String, Object> fields = new HashMap<>();

        JSONObject status = new JSONObject();
        status.put("status",b);
        fields.put(keyPrefix + unitKey, b);
        fields.put(keyPrefix + "contentUnitsC", getContentUnitsC());
        JSONObject firstItem = new JSONObject(this.jsonObject.getJSONArray(unitKey).get(0).toString());
        String title = firstItem.getString("title");
        fields.put(keyPrefix + unitKey + "--" + "tit", title);




        // The target collection is the one setType chose, so plain and premium favourites are kept
        // in separate documents.
        db.collection(getTypeFavourites()).document(uid).set(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        // Repaints only after the write succeeds, so the star then shows what is
                        // actually stored.
                        setfavouritedUI();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Backs getPosition and setPosition and is separate from currentContentUnit. setDisplay, the
     * title, the dots and the favourite keys all follow this value.
     */
    private int position;

    /**
     * Wires next and previous to move position by one and rebuild through p. Position, counter and
     * currentContentUnit change on this object, while content, dots and display go through p. When
     * p is this same object, every step acts on one shared state. next, previous, counterT and
     * both containers must be set before this call.
     */
    public void setNextPreviousButtons(Paginator p){

        next.setOnClickListener(v -> {
            // Until the lesson has arrived there is no unit to move to.
            if (this.jsonObject == null) {
                return;
            }
            // Moving past the last unit is allowed here, and setNewContent then leaves the lesson.
            this.setPosition(this.getPosition() + 1);
            this.setCurrentContentUnit(this.getPosition());
            try {
                int contentUnitsC = Integer
                        .parseInt(this.jsonObject.getString("contentUnitsC"));
                // The counter is written before the range check, from the count read fresh from
                // the JSON.
                counterT.setText(getPosition() + "/" + contentUnitsC);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // setNewContent stores the same position on p and applies the range exit. Only
                // after that are the bar and content rebuilt.
                p.setNewContent(this.getPosition(), this.jsonObject);
                p.removeViewsAndPaginate(contentUnitsL2, contentUnitsL);
                p.makeImageButtons(p.getIterations(p.getPosition()), contentUnitsL);
                p.setDisplay(next, previous, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        previous.setOnClickListener(v -> {
            if (this.jsonObject == null) {
                return;
            }
            // Moving back from unit 1 gives 0, which setNewContent treats as leaving the lesson.
            this.setPosition(this.getPosition() - 1);

            // Here the int overload runs on p instead of this, unlike the next listener.
            p.setCurrentContentUnit(this.getPosition());
            try {
                int contentUnitsC = Integer
                        .parseInt(this.jsonObject.getString("contentUnitsC"));
                counterT.setText(getPosition() + "/" + contentUnitsC);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                p.setNewContent(this.getPosition(), this.jsonObject);
                p.removeViewsAndPaginate(contentUnitsL2, contentUnitsL);
                p.makeImageButtons(p.getIterations(p.getPosition()), contentUnitsL);
                p.setDisplay(next, previous, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows the stored favourite state of the current unit on the star views. A missing key or a
     * non-boolean value counts as not favourited. When the user has no document, or the read
     * fails, the views are left unchanged. favouriteL, starI and favouriteT must be set before
     * the read completes. Course, subcourse, lesson and position are read when the callback runs,
     * not when this method is called.
     */
    public void setfavouritedUI(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String uid = FirebaseAuth.getInstance().getUid();
        // The collection is fixed when the read starts, so a later setType does not change a read
        // already in progress.
        DocumentReference docRef = db.collection(getTypeFavourites()).document(uid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        JSONObject favourites = new JSONObject(document.getData());
                        Boolean b = false;
                        try {
                            // The key follows the unit mapping, so for position 1 it ends in
                            // "contentUnits" and for position 4 in "contentUnits3".
                            if (getPosition() != 1){
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits" + (getPosition()-1));
                            }else{
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits");

                            }
                        } catch (Exception e) {

                        }
                        // Favourited shows the starred icon on color1 with the "favourited" text,
                        // and anything else shows the plain star on greyfa.
                        if(b){
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundResource(R.drawable.ic_starred);
                            favouriteT.setText(R.string.favourited);
                        }else{
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundResource(R.drawable.ic_star);
                            favouriteT.setText(R.string.Favourite);                        }
                    }
                } else {
                    Log.d(TAG, "No such document");
                }
            }
        });
    }

    /**
     * Toggles the favourite for the current unit. It reads the user's document: if the unit is not
     * marked true, it paints the starred look and saves true, otherwise it paints the plain look
     * and saves false. The views change before the write is confirmed, and a failed write is only
     * logged. With no document at all, addFavourite creates one marked true.
     */
    public void setfavourited(){

        String uid = FirebaseAuth.getInstance().getUid();

        // Uses the shared db field and the collection chosen by setType.
        DocumentReference docRef = db.collection(getTypeFavourites()).document(uid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        JSONObject favourites = new JSONObject(document.getData());
                        Boolean b = false;
                        Boolean nb = false;
                        try {
                            if (getPosition() != 1){
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits" + (getPosition()-1));
                            }else{
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits");

                            }
                        } catch (Exception e) {

                        }
                        // nb is the new state, always the opposite of the stored flag, and a
                        // missing key counts as not favourited.
                        if(!b){
                            nb = true;
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundResource(R.drawable.ic_starred);
                            favouriteT.setText(R.string.favourited);
                        }else{
                            nb = false;
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundResource(R.drawable.ic_star);
                            favouriteT.setText(R.string.Favourite);                        }
                        // The course names come from the fields, the same ones used to build the
                        // key that was just read.
                        try {
                            //Modify
                            saveFavourite(course, subcourse, sublesson, nb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No document yet, so the first favourite creates it.
                        try {
                            //New
                            addFavourite(course, subcourse, sublesson, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only logged, and the star is left as it was.
                    Log.d(TAG, "No such document");
                }
            }
        });
    }

    /**
     * The same toggle as setfavourited, but always against "premium_favourites" whatever setType
     * chose, and through the private premium writers.
     */
    public void setFavouritedPremium(){
        String uid = FirebaseAuth.getInstance().getUid();

        DocumentReference docRef = db.collection("premium_favourites").document(uid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        JSONObject favourites = new JSONObject(document.getData());
                        Boolean b = false;
                        Boolean nb = false;
                        try {
                            if (getPosition() != 1){
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits" + (getPosition()-1));
                            }else{
                                b = favourites.getBoolean(getCourse() + "--" + getSubcourse() + "--" + getSublesson() + "--" + "contentUnits");

                            }
                        } catch (Exception e) {

                        }
                        // As in setfavourited, the views are repainted to the new state before the
                        // write is sent.
                        if(!b){
                            nb = true;
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundColor(getContext().getColor(R.color.color1));
                            starI.setBackgroundResource(R.drawable.ic_starred);
                            favouriteT.setText(R.string.favourited);
                        }else{
                            nb = false;
                            favouriteL.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundColor(getContext().getColor(R.color.greyfa));
                            starI.setBackgroundResource(R.drawable.ic_star);
                            favouriteT.setText(R.string.Favourite);                        }
                        try {
                            //Modify
                            saveFavouritePremium(course, subcourse, sublesson, nb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            //New
                            addFavouritePremium(course, subcourse, sublesson, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d(TAG, "No such document");
                }
            }
        });
    }

    /**
     * Premium counterpart of addFavourite: set replaces the whole premium document with the three
     * fields. On success it repaints through setfavouritedUI, which reads from getTypeFavourites,
     * so that repaint shows premium state only after setType("premium").
     */
    private void addFavouritePremium(String c, String sc, String sl, boolean b) throws JSONException {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String uid = FirebaseAuth.getInstance().getUid();
        String unitKey = "";
        if(getPosition()!=1) {
            unitKey = "contentUnits" + (getPosition() - 1);
        }else{
            unitKey = "contentUnits";
        }
        String keyPrefix = c + "--" + sc + "--" + sl + "--";
        Map<String, Object> fields = new HashMap<>();

        JSONObject status = new JSONObject();
        status.put("status",b);
        fields.put(keyPrefix + unitKey, b);
        fields.put(keyPrefix + "contentUnitsC", getContentUnitsC());
        // The first item's title is stored beside the flag, and the call throws JSONException when
        // the unit has no items or no title.
        JSONObject firstItem = new JSONObject(this.jsonObject.getJSONArray(unitKey).get(0).toString());
        String title = firstItem.getString("title");
        fields.put(keyPrefix + unitKey + "--" + "tit", title);




        db.collection("premium_favourites").document(uid).set(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        setfavouritedUI();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }

    /**
     * Premium counterpart of saveFavourite. It updates the three fields of an existing premium
     * document and leaves its other keys in place.
     */
    private void saveFavouritePremium(String c, String sc, String sl, Boolean b) throws JSONException {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String uid = FirebaseAuth.getInstance().getUid();

        String unitKey = "";

        if(getPosition()!=1) {
            unitKey = "contentUnits" + (getPosition() - 1);
        }else{
            unitKey = "contentUnits";
        }
        String keyPrefix = c + "--" + sc + "--" + sl + "--";
        Map<String, Object> fields = new HashMap<>();

        JSONObject status = new JSONObject();
        status.put("status",b);

        // The count comes from the cache, so it is 0 unless getIterations has run for this lesson.
        fields.put(keyPrefix+ "contentUnitsC", getContentUnitsC());
        fields.put(keyPrefix+ unitKey, b);
        JSONObject firstItem = new JSONObject(this.jsonObject.getJSONArray(unitKey).get(0).toString());
        String title = firstItem.getString("title");
        fields.put(keyPrefix+ unitKey + "--" + "tit", title);

        // Unlike addFavouritePremium, a successful update does not repaint the star.
        // setFavouritedPremium has already painted it before this write.
        db.collection("premium_favourites").document(uid).update(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }
}
