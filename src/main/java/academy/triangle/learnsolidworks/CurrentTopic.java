/*
 * Builds a lesson screen from values stored in default shared preferences: a title, lesson and
 * sublesson names, a unit count and a JSON array of content units. onCreateView turns each unit
 * into a view appended to lessonL, sets the title, reports the lesson and sublesson to CrowWorker,
 * then fills a tabbed ViewPager with one FragmenContenUnit page per counted unit. createTabView
 * builds a tab with a dot icon for positions 0 to 2. onAttach requires the host to implement
 * OnFragmentInteractionListener, and onButtonPressed forwards to it until onDetach clears it.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CurrentTopic.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CurrentTopic#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CurrentTopic extends Fragment implements SmartTabLayout.TabProvider{
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private LinearLayout lessonL;
    private Random random;
    FragmentPagerItemAdapter adapter;
    private static final String KEY_DEMO = "demo";
    private FragmentPagerItems.Creator mPages;
    private FragmentStatePagerItemAdapter mAdapter;
    TextView titleT;
    public CurrentTopic() {
        // Required empty public constructor

        random = new Random(System.currentTimeMillis());
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CurrentTopic.
     */
    public static CurrentTopic newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields, so the framework can restore
        // them when it recreates the fragment.
        CurrentTopic fragment = new CurrentTopic();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the bare constructor, and mParam1 and
        // mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_demo_tab_with_notification_mark, container, false);
        // The title view is added before any unit, so it sits at the top of lessonL even though
        // its text is set only after the loop.
        titleT = new TextView(getContext());
        lessonL = view.findViewById(R.id.lessonL);
        lessonL.addView(titleT);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Each read falls back to its default when the key is absent; a missing count gives 1, and
        // so one page below.
        String lessonTitle = sharedPref.getString("title","WTF");
        String lesson = sharedPref.getString("lesson","no-lesson");
        String  subLesson = sharedPref.getString("subLesson","");
        Long contentUnitC = sharedPref.getLong("contentUnitsC",1);
        String contentArray= sharedPref.getString("contentUnits","");
        // A missing or malformed array throws JSONException, caught below, so no units are shown
        // but the title, tracking and pager still run. A unit lacking "type" or "text" also
        // throws, which stops the loop; units already added stay.
        try {
            JSONArray arr = new JSONArray(contentArray);
            for (int j = 0; j < arr.length(); j++) {
                TextView viewLine = new TextView(getContext());
                // Each element is turned back into text and parsed again, so an element may be a
                // JSON object or a string holding one.
                JSONObject unitObj = new JSONObject(arr.get(j).toString());
                String unitT = unitObj.getString("type");
                String unitD = unitObj.getString("text");


                // A WebView is made for every unit but is attached only for the java and html
                // types.
                WebView mWebview = new WebView(getContext());
                mWebview.getSettings().setJavaScriptEnabled(true);
                // Java source is HTML-escaped so it shows literally inside pre/code, for example
                // "a<b" becomes "a&lt;b"; the prettify script loaded into the page then colours
                // it.
                if (unitT.equals("java")) {
                    unitD = "";
                    unitD += "<!DOCTYPE html><html><body><pre class=\"prettyprint\"><code class=\"language-java\">";
                    unitD += TextUtils.htmlEncode(unitObj.getString("text"));
                    unitD += "</code></pre><script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                    unitD +="</body></html>";

                    mWebview.loadDataWithBaseURL("", unitD, "text/html", "UTF-8", "");
                    mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(mWebview);
                } else if (unitT.equals("html")) {
                    unitD = "<!DOCTYPE html><html><body>";
                    unitD += unitObj.getString("text");
                    unitD += "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                    unitD +="</body></html>";
                    mWebview.loadDataWithBaseURL("", unitD, "text/html", "UTF-8", "");


                    mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(mWebview);
                }
                else if (unitT.equals("text")) {
                    TextView text = new TextView(getContext());
                    text.setText(unitD);
                    text.setPadding(20,20,20,20);
                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(text);
                }



                else if (unitT.equals("video")) {
                    Button play = new Button(getContext());
                    play.setText("Play Video");
                    play.setOnClickListener(v -> startActivity(new Intent()));

                    lessonL.addView(play);
                }
                else if (unitT.equals("image")) {
                    ImageView text = new ImageView(getContext());

                    Picasso.get().load(unitD).into(text);


                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(text);
                }
                Log.v("TAJj",unitD);
                // A blank TextView follows every unit, of any type or none, so n units add n
                // spacer views.
                viewLine.setId(0);
                ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                viewLine.setLayoutParams(lp);


                lessonL.addView(viewLine);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The title is set whether or not the units parsed.
        titleT.setText(lessonTitle);


        // crow analytics
        CrowWorker crow = new CrowWorker();
        Log.d("TAJ Firestore Crow","sublesson ->"+ subLesson+ ", lesson ->"+lesson);
        // Tracking happens on every view creation, after the units, using the lesson and sublesson
        // names read above.
        crow.trackSublesson(lesson,subLesson);




        new FragmentPagerItems(getContext());
        mPages = FragmentPagerItems.with(getContext());
        // The count is compared as a long; a count of 3 gives three pages, each labelled with
        // R.string.lesson and each the same FragmenContenUnit class with no arguments, while 0 or
        // less gives none.
        for(int j = 0; j < contentUnitC; j++){
            mPages.add(R.string.lesson,FragmenContenUnit.class);


        }


        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), mPages.create());

        // The pages sit below lessonL, which holds the title and the units added above.
        ViewPager viewPager = view.findViewById(R.id.viewpager);

        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = view.findViewById(R.id.viewpagertab);
        // The tab strip is bound after the adapter is set, so it reads the page count and titles
        // from it.
        viewPagerTab.setViewPager(viewPager);

        return view;
    }

    /**
     * Does nothing while no listener is attached, before onAttach or after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        // Each tab is inflated from a custom layout, attached later by the caller rather than
        // here.
        View tab = LayoutInflater.from(container.getContext())
                .inflate(R.layout.custom_tab_icon_and_notification_mark, container, false);
        View mark = tab.findViewById(R.id.custom_tab_notification_mark);
        Resources res = container.getContext().getResources();
        // The notification mark is always hidden.
        mark.setVisibility(View.GONE);

        ImageView icon = tab.findViewById(R.id.custom_tab_icon);
        // Positions 0, 1 and 2 all get the same dot; any other position throws, so a pager with
        // more than three tabs cannot use this provider.
        switch (position) {
            case 0:
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_dot));

                break;
            case 1:
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_dot));
                break;
            case 2:
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_dot));
                break;

            default:
                throw new IllegalStateException("Invalid position: " + position);
        }

        return tab;
    }
    public void onPageSelected(int position) {
        adapter.getPage(position);
    }

}
