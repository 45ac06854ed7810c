/*
 * Shows the premium content units a signed-in user has favourited for one purchased course.
 * onCreateView reads a JSON sitemap of purchased courses from the default SharedPreferences, takes
 * the entry at index current_buyed from the arguments, and calls getFirestoreDocument. Its async
 * callback reads the user's premium_favourites document, fills myDataset and only then installs a
 * FavouritedTopicsAdapter1 over that same list. A row tap stores the course context in
 * SharedPreferences and opens StudyTabs with the row's content-unit number. A banner ad is also
 * loaded, and the host must implement OnFragmentInteractionListener or onAttach throws.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritedTopicsPremium extends Fragment implements FavouritedTopicsAdapter1.ListItemClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View view;
    String uid;
    JSONArray contentUnits;
    JSONObject jsonObject;
    /**
     * Set from the sitemap's "topic" value, then overwritten with "1" when the Firestore read
     * succeeds; that value is used in the keys and saved on click.
     */
    String sublesson = "";

    int currentBuyed;
    /**
     * Handed by reference to the adapter, so index i in onListItemClick is the row at position i.
     */
    ArrayList<FavouritesNodes> myDataset = new ArrayList<FavouritesNodes>();
    String course;
    String subcourse;
    String slug;
    String lesson = "";
    String lessonTitle = "";
    String lessonL = "";

    String TAG = Globals.TAG;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    FirebaseFirestore db;

    public FavouritedTopicsPremium() {
        // Required empty public constructor
    }

    LessonsReaderDbHelper mDbHelper;

    /**
     * Only param1 and param2 go into the arguments, so a fragment made here reads current_buyed as
     * 0.
     */
    public static FavouritedTopicsPremium newInstance(String param1, String param2) {
        FavouritedTopicsPremium fragment = new FavouritedTopicsPremium();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_favourited_topics, container, false);

        db = FirebaseFirestore.getInstance();

        // Cleared so that recreating the view does not append a second copy of the rows to the
        // list the callback fills.
        myDataset.clear();
        SharedPreferences sharedPreferences;
        Bundle dados = getArguments();
         if (dados != null) {
             // Defaults to 0 when the key is absent; without arguments the field keeps its value,
             // 0 on a new fragment.
             currentBuyed = dados.getInt("current_buyed", 0);
          }
        mRecyclerView = view.findViewById(R.id.sublessonRecycler);
        mRecyclerView.setHasFixedSize(true);


        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        String premium_sitemap = "";
        FirebaseFirestore.getInstance();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        premium_sitemap = sharedPreferences.getString("buyed_courses_sitemap", "");

        try {
            // The default "" makes new JSONArray throw, and an index past the array's end makes
            // get throw. Either way the catch skips the Firestore read and no adapter is set, so
            // the list stays empty.
            JSONArray courses_json = new JSONArray(premium_sitemap);
            JSONObject course_json = new JSONObject(courses_json.get(currentBuyed).toString());
            course = course_json.getString("lesson");
            subcourse = course_json.getString("sublesson");
            sublesson = course_json.getString("topic");
            // slug is passed as "1". The Firestore result arrives later, so nothing after this
            // line can rely on myDataset being filled.
            getFirestoreDocument(course, subcourse, "1");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        uid = FirebaseAuth.getInstance().getUid();


        MobileAds.initialize(getContext());
        AdView mAdView = view.findViewById(R.id.adView);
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
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time, so mListener is non-null from attach until onDetach clears it.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        Log.d(TAG,  "index: " + clickedItemIndex);
        Intent i = new Intent(getContext(), StudyTabs.class);
        i.putExtra("type", "premium");
        // The course, subcourse, sublesson and slug fields are saved for the next screen; commit
        // writes them synchronously before startActivity runs.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString("course", course);
        editor.putString("subcourse", subcourse);
        editor.putString("sublesson", sublesson);
        editor.putString("slug", slug);
        editor.commit();
        // This is the 1-based content-unit number stored on the tapped node, not the row index;
        // e.g. if unit 1 is not favourited, row 0 carries 2.
        i.putExtra("currentContentUnit", myDataset.get(clickedItemIndex).getContentUnitsI());
        Log.d(TAG, "index ao: " + myDataset.get(clickedItemIndex).getContentUnitsI());
        startActivity(i);

    }


    public void getStatus() {}

    public void getFirestoreDocument(String course, String subcourse, String slug) {
        // Keyed by the current user's uid, read again here rather than from the uid field, which
        // onCreateView sets only after this call.
        DocumentReference docRef = db.collection("premium_favourites").document(FirebaseAuth.getInstance().getUid());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // Every key below uses this "1" instead of the sitemap topic.
                    sublesson = "1";
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        // Local copy of the document's fields, shadowing the jsonObject field.
                        JSONObject jsonObject = new JSONObject(document.getData());
                        int contentUnitsC = 0;
                        try {
                            Log.d(TAG, course + "--" + subcourse + "--" + sublesson + "--" + "contentUnitsC");
                            // Any failure to read the count, such as a missing key, leaves it 0
                            // and the loop adds nothing. Example: course a and subcourse b give
                            // the key "a--b--1--contentUnitsC".
                            contentUnitsC = jsonObject.getInt(course + "--" + subcourse + "--" + sublesson + "--" + "contentUnitsC");
                        } catch (Exception e2) {}

                        int currentContentUnit;
                        for (currentContentUnit = 1; currentContentUnit <= contentUnitsC; ++currentContentUnit) {
                            Log.d(TAG, "contentUnitsC" + contentUnitsC);
                            Boolean isDone = false;
                            String contentUnitsId = "contentUnits";
                            // Unit 1 uses plain "contentUnits"; unit n above 1 appends n - 1, e.g.
                            // unit 3 gives "contentUnits2".
                            if (currentContentUnit != 1) {
                                contentUnitsId += currentContentUnit - 1;
                            }
                            String contentUnitsTit = null;
                            try {
                                contentUnitsTit = jsonObject.getString(course + "--" + subcourse + "--" + sublesson + "--" + contentUnitsId +  "--tit");
                            } catch(Exception e) {}
                            try {
                                isDone = jsonObject.getBoolean(course + "--" + subcourse + "--" + sublesson + "--" + contentUnitsId);
                            } catch (Exception e) {}
                            // A unit becomes a row only when its flag key is true and its "--tit"
                            // title key exists; e.g. unit 2 of a/b needs "a--b--1--contentUnits1"
                            // true and "a--b--1--contentUnits1--tit" present.
                            if (isDone && contentUnitsTit != null) {
                                myDataset.add(new FavouritesNodes(contentUnitsTit, currentContentUnit, course, subcourse, slug, "premium"));
                            }
                        }
                        // Built only after the loop, on the main thread where Task listeners run
                        // by default, passing myDataset itself so clicks and rows share one list.
                        mAdapter = new FavouritedTopicsAdapter1(myDataset.size(), myDataset, FavouritedTopicsPremium.this::onListItemClick);
                        mRecyclerView.setAdapter(mAdapter);
                    }

                    else {
                    // A missing document only logs, leaving the RecyclerView without an adapter.
                    Log.d(TAG, "No such document"); }
                }

                else {
                    Log.d(TAG, "get failed with ", task.getException());
                }

            }

        });

    }
}
