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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SubLessons.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SubLessons#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubLessons extends Fragment  implements SubLessonsAdapter.ListItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    ArrayList<SubLessonNodes> myDataset = new ArrayList<>();

    JSONArray contentUnits;
    String lesson = "";
    String lessonL="";
    String sublesson = "";
    String lessonTitle = "";

    LessonsReaderDbHelper mDbHelper;
    JSONObject jsonObject;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    FirebaseFirestore db;
    View view;
    String course;
    String subcourse;
    String uid;
    String slug;

    public SubLessons() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubLessons.
     */
    public static SubLessons newInstance(String param1, String param2) {


        SubLessons fragment = new SubLessons();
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
        view = inflater.inflate(R.layout.fragment_sub_lessons, container, false);
        // The Firestore callbacks below read db and view, so both must be set before
        // getFirestoreDocument is called.
        db = FirebaseFirestore.getInstance();
        // onCreateView runs again when the view is recreated, and the query appends every document
        // to myDataset, so the old entries are cleared first.
        myDataset.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        course = prefs.getString("course", "");
        subcourse = prefs.getString("subcourse", "");
        slug = prefs.getString("slug", "");
        // The query is asynchronous. Its listener runs on the main thread after this method
        // returns, so uid is already assigned when getStatus reads it.
        getFirestoreDocument(course,subcourse,slug);

                uid = FirebaseAuth.getInstance().getUid();




        MobileAds.initialize(getContext());
                AdView mAdView;
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns to the app
                // after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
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
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(int position) {
        Intent toSubLesson = new Intent(getContext(), Tabbed.class);
        startActivity(toSubLesson);
        mDbHelper = new LessonsReaderDbHelper(getContext());
        new CrowWorker();
        new LessonsReaderDbHelper(getContext()).getReadableDatabase().close();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        SharedPreferences.Editor editor = prefs.edit();

        // This overwrites contentUnits with the clicked item's array, replacing whatever the last
        // Firestore document left there.
        contentUnits = this.myDataset.get(position).getContentUnits();
        this.myDataset.get(position).getLesson();
        this.myDataset.get(position).getLessonTitle();
        this.myDataset.get(position).getSubLesson();
        this.myDataset.get(position).getTitle();
        this.myDataset.get(position).getContentUnitsC();
        DownloadLessons downloadLessons = new DownloadLessons();

        // stored lesson files are numbered from 1
        int lessonFileNumber = position + 1;

        Log.v("slug"+ Globals.domain,course+"_"+subcourse+"_"+lessonFileNumber+".json");
        String readStr = downloadLessons.read(getContext(), course+"_"+subcourse+"_"+lessonFileNumber+".json");
        Log.v(Globals.domain+"try",course+"_"+subcourse+"_"+lessonFileNumber+".json");
        JSONObject lessonJson;
        try {
            Log.v(Globals.domain+"try",""+readStr);
            // A lesson file that cannot be read gives null, which is no JSON either.
            lessonJson = new JSONObject(readStr != null ? readStr : "");
        } catch (JSONException e) {
            e.printStackTrace();
            // lessonJson is empty when the stored text is absent or not valid JSON, so each read
            // below fails and nothing is stored.
            lessonJson = new JSONObject();
        }

        try {
            editor.putString("contentUnits",lessonJson.getString("contentUnits"));
            editor.putString("lesson",lessonJson.getString("lesson"));
            editor.putString("lessonTitle",lessonJson.getString("lessonTitle"));
            // The same value is written under both key spellings, so readers using either spelling
            // find it.
            editor.putString("subLesson",lessonJson.getString("sublesson"));
            editor.putString("sublesson",lessonJson.getString("sublesson"));
            editor.putString("title",lessonJson.getString("title"));
            Long contentUnitsC= Long.parseLong(lessonJson.getString("contentUnitsC"));
            editor.putLong("contentUnitsC",contentUnitsC);
            Log.v(Globals.domain+" contentUnitsC",""+contentUnitsC);
                } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copies keys contentUnits1..contentUnitsN, where N is the size of the clicked item's
        // contentUnitsA list from Firestore, not the file's own count. Example: size 2 copies
        // contentUnits1 and contentUnits2. A key missing from the file is logged and skipped.
        int iu = 0;

        while (iu < (this.myDataset.get(position).getContentUnitsA().size())){
            iu++;
            try {

                    editor.putString("contentUnits"+iu,lessonJson.getString("contentUnits"+iu));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
         // commit() writes synchronously. The values are therefore in place before Tabbed is
         // created, which happens only after this method returns.
         editor.commit();
    }



    /**
     * Documents come from courses/{course}/{subcourse}, sorted by "sublesson". That order fixes each
     * item's list position and therefore its lesson file number.
     */
    public void getFirestoreDocument(String course, String subcourse,String slug){
        db.collection("courses").document(course)
                .collection(subcourse)
                .orderBy("sublesson")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("TAJIN", document.getId() + " => " + document.getData());
                                // lesson, sublesson and lessonTitle are fields, as is contentUnits
                                // below. A document missing one of these keys keeps the previous
                                // document's value.
                                jsonObject = new JSONObject(document.getData());
                                try {
                                    contentUnits = jsonObject.getJSONArray("contentUnits");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String title = "";
                                // A missing or non-numeric contentUnitsC leaves this at 0, so no
                                // numbered arrays are collected.
                                Long contentUnitsC = 0L;
                                try {
                                    contentUnitsC = jsonObject.getLong("contentUnitsC");
                                } catch (Exception e){

                                }
                                ArrayList<JSONArray> contentUnitsA = new ArrayList<>();
                                int iu = 0;
                                // Collects contentUnits1..contentUnitsC and silently skips absent
                                // keys, so the list can be shorter than the count. Example: a
                                // count of 3 with contentUnits2 missing gives size 2.
                                while (iu < (contentUnitsC)){
                                    iu++;
                                    try {
                                        contentUnitsA.add(jsonObject.getJSONArray("contentUnits"+iu));
                                    } catch (Exception e){

                                    }
                                }
                                try {
                                    lesson       = jsonObject.getString("lesson");
                                    sublesson    = jsonObject.getString("sublesson");
                                    lessonTitle  = jsonObject.getString("lessonTitle");
                                    title        = jsonObject.getString("title");
                                    contentUnitsC = jsonObject.getLong("contentUnitsC");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                myDataset.add(new SubLessonNodes(contentUnits, lesson, lessonTitle, sublesson, title,false,contentUnitsC,contentUnitsA));
                                // Stored as the lesson file that onListItemClick reads for this row,
                                // through the view's context, which stays when the list was left.
                                new DownloadLessons().write(view.getContext(), course+"_"+subcourse+"_"+myDataset.size()+".json", jsonObject.toString());

                                // The adapter is rebuilt after every document. Only the last
                                // rebuild shows the full list. It shares myDataset, so getStatus
                                // edits the same node objects.
                                mRecyclerView = view.findViewById(R.id.sublessonRecycler);
                                mRecyclerView.setHasFixedSize(true);
                                mLayoutManager = new LinearLayoutManager(getContext());
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mAdapter = new SubLessonsAdapter(myDataset.size(), myDataset, SubLessons.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                            // This runs only after every document has been added, because it marks
                            // entries of myDataset by their sublesson.
                            getStatus();
                        } else {
                            Log.d("TAJIN", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void getStatus(){

        FirebaseFirestore.getInstance().collection("users").document(uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {

                                new JSONObject(document.getData());
                                Log.v("TAJ","existe el track");
                                List<String> sublessonsList;
                                try {
                                    // sublessons the user has completed in this lesson
                                    sublessonsList = (List<String>) document.get(course+">"+subcourse+">"+lesson);
                                for (int l = 0; l < myDataset.size();l++) {
                                    Boolean completed = false;
                                    // Entries are only ever set to studied here, never back to
                                    // false.
                                    for (int k = 0; k < sublessonsList.size();k++) {
                                        if (myDataset.get(l).getSubLesson().equals( sublessonsList.get(k))) {
                                            completed = true;
                                            myDataset.get(l).setStudied(completed);
                                            Log.v("TAJ", l + "completed ;)");
                                        }
                                    }

                                }

                                mRecyclerView = view.findViewById(R.id.sublessonRecycler);
                                mRecyclerView.setHasFixedSize(true);
                                mLayoutManager = new LinearLayoutManager(getContext());
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mAdapter = new SubLessonsAdapter(myDataset.size(), myDataset, SubLessons.this);
                                mRecyclerView.setAdapter(mAdapter);
                                } catch(Exception e){
                                    e.printStackTrace();
                                Log.v("TAJ Firestore","writing node");
                                }




                                Log.d("TAJ", "DocumentSnapshot data: " + document.getData());
                            } else {
                                // Runs only when the user document does not exist.
                                CrowWorker crowWorker = new CrowWorker();
                                    crowWorker.trackSublessonSetValue(course,subcourse,lesson,getContext());
                            }
                        } else {
                            Log.d("TAJ", "get failed with ", task.getException());
                        }

                    }
                });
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
}
