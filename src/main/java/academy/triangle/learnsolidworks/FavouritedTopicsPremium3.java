/*
 * Shows the signed-in user's favourited premium content units for one bought course as a tappable
 * list. onCreateView picks a course entry from the JSON sitemap saved in default
 * SharedPreferences, using the "current_buyed" argument as the index. getFirestoreDocument then
 * reads the user's "premium_favourites" Firestore document asynchronously and fills myDataset from
 * its flat "--"-joined keys. Rows can be tapped only after that callback sets the adapter;
 * onListItemClick then saves the selection to SharedPreferences and opens StudyTabs with the
 * chosen unit number. The fields course, subcourse and sublesson carry state between these steps,
 * and the callback overwrites sublesson.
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritedTopicsPremium3 extends Fragment implements FavouritedTopicsAdapter3.ListItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LessonsReaderDbHelper mDbHelper;

    private String mParam1;
    private String mParam2;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    /**
     * Rows for the adapter, in ascending unit order; cleared in onCreateView, appended to by the
     * Firestore callback and indexed by onListItemClick.
     */
    ArrayList<FavouritesNodes> myDataset = new ArrayList<>();
    String course, subcourse, slug, sublesson = "", uid, lessonTitle = "", lesson = "", lessonL = "";
    View view;
    /**
     * Index into the bought-courses sitemap array; 0 when the arguments lack "current_buyed".
     */
    int currentBuyed;
    JSONArray contentUnits;
    JSONObject jsonObject;
    FirebaseFirestore db;
    String TAG = Globals.TAG;


    public FavouritedTopicsPremium3() {
    }

    /**
     * Only param1 and param2 go into the bundle, so onCreateView finds no "current_buyed" and uses
     * index 0 unless the caller adds that key to the same arguments.
     */
    public static FavouritedTopicsPremium3 newInstance(String param1, String param2) {
        FavouritedTopicsPremium3 fragment = new FavouritedTopicsPremium3();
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
        // db must be set before getFirestoreDocument is called below, because that method starts
        // its query through it.
        db = FirebaseFirestore.getInstance();
        // Cleared so a recreated view does not keep rows from an earlier load, because the
        // callback only appends.
        myDataset.clear();
        Bundle extra = getArguments();
        if (extra != null) {
            currentBuyed = extra.getInt("current_buyed", 0);
        }
        mRecyclerView = view.findViewById(R.id.sublessonRecycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        FirebaseFirestore.getInstance();
        String buyedCoursesSitemap = sharedPreferences.getString("buyed_courses_sitemap", "");
        try {
            // An empty or malformed saved string, or a currentBuyed past the end of the array,
            // throws JSONException here. No query then runs and the list never gets an adapter.
            JSONArray buyedCoursesSitemapJSONA = new JSONArray(buyedCoursesSitemap);
            JSONObject buyedCoursesSitemapJSONO = new JSONObject(buyedCoursesSitemapJSONA.get(currentBuyed).toString());
            // Each sitemap entry is a JSON object whose "lesson", "sublesson" and "topic" values
            // become course, subcourse and sublesson. A missing one also throws and skips the
            // query.
            this.course = buyedCoursesSitemapJSONO.getString("lesson");
            this.subcourse = buyedCoursesSitemapJSONO.getString("sublesson");
            this.sublesson = buyedCoursesSitemapJSONO.getString("topic");
            // The slug passed to every row is the fixed "1".
            getFirestoreDocument(course,subcourse, "1") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query above already took the user id on its own, so it does not depend on this
        // assignment.
        uid = FirebaseAuth.getInstance().getUid();
        MobileAds.initialize(this.getContext());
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
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so onButtonPressed does nothing after detach and the activity is no longer
        // referenced.
        mListener = null;
    }

    @Override
    public void onListItemClick(int index) {
        // Reached through the lambda handed to FavouritedTopicsAdapter3, so index is the tapped
        // row's position in myDataset.
        Log.d(TAG, "index: " + index);

        Intent intent = new Intent(getContext(), StudyTabs.class);
        intent.putExtra("type","premium");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // commit writes synchronously, so the selection is saved before StudyTabs starts.
        // sublesson is "1" at this point because the load callback set it before any row existed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("course", course);
        editor.putString("subcourse", subcourse);
        editor.putString("sublesson", sublesson);
        editor.putString("slug", slug);
        editor.commit();

        // index is the adapter position in myDataset. contentUnit is the 1-based unit number stored
        // when the list was built.
        int contentUnit = myDataset.get(index).getContentUnitsI();
        intent.putExtra("currentContentUnit", contentUnit);
        Log.d(TAG, "index ao: " + contentUnit);
        startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    public void getStatus() {

    }
    /**
     * Loads the document keyed by the current user's id and builds one row per favourited unit.
     * The lesson and sublesson parameters hide the fields of the same names, so the field is
     * reached through FavouritedTopicsPremium3.this. slug1 is only copied into each row.
     */
    public void getFirestoreDocument(String lesson, String sublesson,  String slug1) {
        db.collection("premium_favourites").document(FirebaseAuth.getInstance().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // Every key below is built as lesson--sublesson--1--..., because the
                            // topic read from the sitemap is replaced with "1" before any key is
                            // formed.
                            FavouritedTopicsPremium3.this.sublesson = "1";
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                JSONObject jo = new JSONObject(document.getData());
                                int contentUnitsC = 0;
                                try {
                                    Log.d(TAG, lesson + "--" + sublesson + "--" + FavouritedTopicsPremium3.this.sublesson + "--contentUnitsC");
                                    // If the count key is missing or not a number, the exception
                                    // is swallowed and the count stays 0. The loop then adds
                                    // nothing, and an empty adapter is still set.
                                    contentUnitsC = jo.getInt(lesson + "--" + sublesson + "--" + FavouritedTopicsPremium3.this.sublesson + "--contentUnitsC");
                                } catch (Exception e) {

                                }

                                for (int i = 1; i <= contentUnitsC; i++) {
                                    Log.d(TAG, "contentUnitsC" + contentUnitsC);
                                    String title = null;
                                    Boolean buyStatus = false;
                                    // The first unit has no numeric suffix, later ones are numbered from 1
                                    String currentContentUnit = "contentUnits";
                                    if (i != 1) {
                                        currentContentUnit += (i - 1);
                                    }
                                    try {
                                        // For lesson "a", sublesson "b" and i = 3, the title key
                                        // is "a--b--1--contentUnits2--tit", and the flag key below
                                        // is the same without "--tit". This is the same
                                        // "contentUnits"/"contentUnitsN" naming that
                                        // FragmenContenUnit uses for its pages.
                                        title = jo.getString(lesson + "--" + sublesson + "--" + FavouritedTopicsPremium3.this.sublesson + "--" + currentContentUnit + "--tit");
                                    } catch (Exception e) {

                                    }

                                    try {
                                        buyStatus = jo.getBoolean(lesson + "--" + sublesson + "--" + FavouritedTopicsPremium3.this.sublesson + "--" + currentContentUnit);
                                    } catch (Exception e) {

                                    }
                                    // A unit becomes a row only when its flag is true and it has a
                                    // title, and a missing flag reads as false. Skipped units
                                    // leave gaps, e.g. rows for units 1 and 3 only, which is why
                                    // list position and unit number differ.
                                    if (buyStatus && title!=null) {
                                        myDataset.add(new FavouritesNodes(title, i, lesson, sublesson, slug1, "premium"));
                                    }

                                }

                                // The adapter is created only after the loop, so no row can be
                                // tapped before myDataset is complete.
                                mAdapter = new FavouritedTopicsAdapter3(myDataset.size(), myDataset, index->onListItemClick(index));
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                // With no document, or when the read below fails, the list is left
                                // without an adapter and only a log line is written.
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                });

    }

}
