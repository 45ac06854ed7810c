package academy.triangle.learnsolidworks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a fixed three-page pager of PlaceholderFragment sections.
 */
public class CurrentTopicActivity extends AppCompatActivity {

    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_topic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_current_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework recreates fragments through this constructor, so the section number must
         * travel in the arguments Bundle.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_current_topic, container, false);
            TextView titleT = new TextView(getContext());
            LinearLayout lessonL = rootView.findViewById(R.id.lessonL);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String title = sharedPref.getString("title","WTF");
            String lesson = sharedPref.getString("lesson","no-lesson");
            String sublesson = sharedPref.getString("subLesson","");


            // Values are 1 to 3, because the adapter passes position + 1. If the fragment was
            // built without newInstance, getArguments() is null and this throws.
            int currentPosition = getArguments().getInt(ARG_SECTION_NUMBER);
            Log.v("currentPosit",currentPosition+"");
            Long contentUnitC = sharedPref.getLong("contentUnitsC",1);
            Toast.makeText(getContext(),currentPosition+"",Toast.LENGTH_LONG ).show();
            JSONArray arr = null;
            // This first line shows the position label. Later the variable is reused as the spacer
            // added after each unit.
            TextView viewLine = new TextView(getContext());
            viewLine.setText(currentPosition + " position");
            lessonL.addView(viewLine);
            // The section label is set whether or not its units can be read.
            TextView textView = rootView.findViewById(R.id.textView);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));


            try {
                // Section 1 reads "contentUnits" and section n reads "contentUnits" + (n - 1).
                if(currentPosition > 1){

                    // An empty or missing value throws JSONException, and the section shows no
                    // units.
                    arr = new JSONArray(sharedPref.getString("contentUnits" + (currentPosition - 1),""));


                }
                else{
                    arr = new JSONArray(sharedPref.getString("contentUnits",""));

                }

                for (int j = 0; j < arr.length(); j++) {
                    viewLine = new TextView(getContext());
                    JSONObject unitObj = new JSONObject(arr.get(j).toString());
                    String unitT = unitObj.getString("type");
                    String unitD = unitObj.getString("text");


                    WebView mWebview = new WebView(getContext());
                    mWebview.getSettings().setJavaScriptEnabled(true);
                    // Only java, html, text and image are handled here. Any other type, including
                    // video, adds only the spacer.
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
                    else if (unitT.equals("image")) {
                        ImageView text = new ImageView(getContext());

                        // The "text" field is used as the image URL and loads asynchronously.
                        Picasso.get().load(unitD).into(text);


                        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        lessonL.addView(text);
                    }
                    Log.v("TAJj",unitD);
                    viewLine.setId(0);
                    ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                    viewLine.setLayoutParams(lp);


                    lessonL.addView(viewLine);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Log.v("crowposition",position+"");
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }
}
