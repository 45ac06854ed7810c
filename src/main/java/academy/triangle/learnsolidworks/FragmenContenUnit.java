/*
 * Renders one page of lesson content from JSON saved in default SharedPreferences, turning each
 * node into a view added to a container. onCreateView gets the page's position from its fragment
 * arguments through FragmentPagerItem, reads the matching "contentUnits" string and walks its
 * array in order. The stored JSON must therefore be written before the page's view is created.
 * Java code and HTML nodes go into WebViews, plain text into TextViews, and image addresses into
 * ImageViews loaded by Picasso. onAttach requires the host activity to implement
 * OnFragmentInteractionListener.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmenContenUnit.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmenContenUnit#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmenContenUnit extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Container that receives every generated view in array order; it is found under the id
     * viewpager in the inflated layout.
     */
    private LinearLayout lessonL;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    public FragmenContenUnit() {
        // Required empty public constructor
    }

    public static FragmenContenUnit newInstance(String param1, String param2) {
        FragmenContenUnit fragment = new FragmenContenUnit();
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
        View rootView = inflater.inflate(R.layout.fragment_fragmen_conten_unit, container, false);
        lessonL =  rootView.findViewById(R.id.viewpager);
        // Start getting data from the mobile device
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String lessonTitle = sharedPreferences.getString("title", "WTF");
        String lessonName = sharedPreferences.getString("lesson","no-lesson");
        String subLesson = sharedPreferences.getString("subLesson", "");
        // This is the amount of content units
        Long contentUnitsC = sharedPreferences.getLong("contentUnitsC", 1);
        try {
            // This JSON array has the data: page 0 reads "contentUnits", page p "contentUnits" + p
            int position = FragmentPagerItem.getPosition(getArguments());
            // Position 0 reads the bare key and page 3 reads "contentUnits3". A missing pref
            // yields "", which JSONArray rejects with a JSONException, so the page stays empty.
            JSONArray contentUnits = new JSONArray(sharedPreferences.getString("contentUnits" + (position > 0 ? position : ""), ""));
            Log.v("TAJCROWCONTENTUNITS", contentUnits.length()+" -> lenght");

            for (int i = 0; i < contentUnits.length(); i++) {
                TextView textView = new TextView(getContext());
                // Each element must carry string "type" and "text" fields. A node lacking either
                // throws JSONException, which ends the loop: views already added stay, and the
                // remaining nodes are dropped.
                JSONObject currentNode = new JSONObject(contentUnits.get(i).toString());
                String type = currentNode.getString("type");
                String text = currentNode.getString("text");

                // A WebView is created for every node but added to the layout only by the java and
                // html branches. JavaScript is enabled, which the code-prettify script in the
                // generated pages needs in order to run.
                WebView myWebView = new WebView(getContext());
                myWebView.getSettings().setJavaScriptEnabled(true);
                // Nodes are matched by exact type string; types other than java, html, text and
                // image add nothing to the page.
                if(type.equals("java")) {
                    text = "";
                    text += "<!DOCTYPE html>";
                    text += "<html>";

                    text += "<body>";
                    text += "<pre class=\"prettyprint\"><code class=\"language-java\">";
                    // The code is HTML-escaped so characters such as < and & show as text inside
                    // the pre block instead of being parsed as markup. The prettyprint class marks
                    // it for highlighting by the loader script.
                    text += TextUtils.htmlEncode(currentNode.getString("text"));
                    text += "</code></pre>";
                    text += "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                    text += "</body>";

                    text += "</html>";
                    myWebView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    // Append the view to the main linear layout
                    myWebView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(myWebView);
                }
                else if(type.equals("html")) {
                    text = "";
                    text += "<!DOCTYPE html>";
                    text += "<html>";

                    text += "<body>";
                    // Unlike the java branch, html text goes in unescaped so its markup renders.
                    text += currentNode.getString("text");
                    text += "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
                    text += "</body>";

                    text += "</html>";
                    myWebView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    // Append the view to the main linear layout
                    myWebView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(myWebView);
                }
                else if(type.equals("text")) {
                    // Plain text gets a fresh TextView with 20-pixel padding on each side; the one
                    // made at the top of the loop goes unused.
                    textView = new TextView(getContext());
                    textView.setText(text);
                    textView.setPadding(20, 20, 20, 20);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(textView);
                    Log.v("TAJCROWCONTENTUNITS", "type text"+i+ "-> " + text );
                }

                else if(type.equals("image")) {
                    ImageView imageView = new ImageView(getContext());
                    // For image nodes, text holds the image address. Picasso loads it
                    // asynchronously into the view, so the image appears only after it arrives.
                    Picasso.get().load(text).into(imageView);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lessonL.addView(imageView);
                }
                Log.v("TAJj", text);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            Log.d("TAJCROWContentUnit", "error" + e.toString());
        }
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnFragmentInteractionListener fails at attach with a
        // RuntimeException.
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
        // Cleared so onButtonPressed does nothing after detach.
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
}
