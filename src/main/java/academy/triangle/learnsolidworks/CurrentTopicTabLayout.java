/*
 * Builds a lesson screen as a swipeable set of pages with a tab strip, where both the page count
 * and each page's content come from default SharedPreferences. onCreateView reads the count under
 * "contentUnitsC", wires the pager, adapter and tabs, then starts an AdMob banner. Each page is a
 * ScreenSlidePageFragment that parses a JSON array from preferences and turns every item into
 * views by its "type" field. A radio item's check button records progress through CrowWorker and
 * swaps the screen for SubLessons. The tab layout and the lesson string are static fields, so they
 * are shared across instances and are overwritten by whichever fragment or page was created last.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosting activity must implement OnFragmentInteractionListener, since onAttach rejects any other
 * context; the pager fields are set only in onCreateView, so the adapter must not run before it.
 */
public class CurrentTopicTabLayout extends Fragment {
	public static final String ARG_PARAM2 = "param2";
	/**
	 * Static so the static nested page classes and the adapter can reach it; every onCreateView
	 * reassigns it, so it always points at the most recently inflated tab strip.
	 */
	public static TabLayout tabLayout;
	/**
	 * Written by every page's onCreateView from the "lesson" preference, defaulting to
	 * "no-lesson".
	 */
	public static String lessonS;
	private TextView progressOfQuestionsT;
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Must be set before the adapter is attached, because getCount returns it directly.
	 */
	private Integer NUM_PAGES;
	private String mParam1;
	private String mParam2;
	private OnFragmentInteractionListener mListener;
	private CustomViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;


	/**
	 * Puts both parameters in the arguments bundle so the platform can restore them when it
	 * recreates the fragment; onCreate reads them back.
	 */
	public static CurrentTopicTabLayout newInstance(String param1, String param2) {
		CurrentTopicTabLayout fragment = new CurrentTopicTabLayout();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built with the plain constructor instead of
		// newInstance, leaving both params null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.content_unit_tab, container, false);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
				getContext());
		// Defaults to 1, so a missing key still yields a single page.
		Long contentUnits = preferences.getLong("contentUnitsC", 1);
		CurrentTopicTabLayout.tabLayout = v.findViewById(R.id.tabLayout);
		// toIntExact throws ArithmeticException if the stored long is outside int range, rather
		// than silently truncating the page count.
		NUM_PAGES = Math.toIntExact(contentUnits);
		progressOfQuestionsT = v.findViewById(R.id.progressOfQuestions);
		mPager = v.findViewById(R.id.viewpager);
		// The child fragment manager makes each page a child of this fragment, which is what lets
		// a page call getParentFragment to reach it.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// setupWithViewPager creates one tab per adapter page, so the tabs indexed in the loop
		// below already exist once this returns.
		tabLayout.setupWithViewPager(mPager, true);
		mPager.setPagingEnabled(true);

		// Every tab gets a dot icon and the last one is replaced with the question icon; with
		// contentUnits = 3, tabs 0 and 1 show dots and tab 2 shows the question icon.
		for (int i = 0; i < contentUnits; i++) {
			tabLayout.getTabAt(i).setIcon(R.drawable.ic_dot);
			if (i == contentUnits - 1) {
				tabLayout.getTabAt(i).setIcon(R.drawable.ic_questiongreat);
			}
			String name = "line" + (i + 1);
			int resID = getResources().getIdentifier(name, "id", getContext().getPackageName());
		}

		// Only left swipes are handled, and only by logging; paging itself is governed by
		// setPagingEnabled above.
		mPager.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			public void onSwipeLeft() {
				Log.v("TAJSwipeCrow", "lefty");

			}
		});


		MobileAds.initialize(getContext(),
				"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		// Инициализация рекламы
		AdView adView = v.findViewById(R.id.adView);
		// A default request with no extra targeting; it is loaded before the listener is attached.
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		// Every callback has an empty body, so load success, failure, open and close all have no
		// effect on this screen.
		AdListener listener = new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int error) {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		};
		adView.setAdListener(listener);


		return v;
	}

	/**
	 * Forwards the uri to the host; does nothing once onDetach has cleared the listener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast with a RuntimeException naming the context when the host does not implement
		// the interface.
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
		// Dropping the host reference stops onButtonPressed from calling into a detached activity.
		mListener = null;
	}

	/**
	 * Callback contract the hosting activity must implement to receive uris from onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(Uri uri);
	}


	/**
	 * One pager page: reads the JSON content for its position from preferences and appends a view
	 * group per item to the lessonL container in the inflated layout.
	 */
	public static class ScreenSlidePageFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The position is stored in the arguments, and onCreateView reads it with getInt, so pages
		 * must be created through this method.
		 */
		public static ScreenSlidePageFragment newInstance(int sectionNumber) {
			ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);
			TextView txt = new TextView(getContext());
			LinearLayout lessonL = rootView.findViewById(R.id.lessonL);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
					getContext());
			String title = preferences.getString("title", "WTF");
			lessonS = preferences.getString("lesson", "no-lesson");
			String sublesson = preferences.getString("subLesson", "");
			// getArguments is dereferenced without a check, so a page created without newInstance
			// throws a NullPointerException here.
			int currentPosition = getArguments().getInt(ARG_SECTION_NUMBER);

			Log.v("currentPosit", currentPosition + "");
			Long contentUnits = preferences.getLong("contentUnitsC", 1);
			getFragmentManager().beginTransaction();

			JSONArray jsonTags = null;

			// Page 0 reads the key "contentUnits" and page n reads "contentUnits" + n, so page 2
			// reads "contentUnits2". A missing key yields "", which fails to parse, and the page
			// is returned empty.
			if (currentPosition > 0) {
				try {
					jsonTags = new JSONArray(preferences.getString("contentUnits" + currentPosition, ""));
				} catch (JSONException e) {
					e.printStackTrace();
					return rootView;
				}
			} else {
				try {
					jsonTags = new JSONArray(preferences.getString("contentUnits", ""));
				} catch (JSONException e) {
					e.printStackTrace();
					return rootView;
				}
			}


			// A single try wraps the whole loop, so a JSONException on any item, such as a missing
			// "type" or "text", stops the remaining items while keeping the views already added.
			try {
				for (int i = 0; i < jsonTags.length(); i++) {
					TextView tv = new TextView(getContext());
					// Each element is re-parsed from its string form, so an element that is not a
					// JSON object throws and ends the loop.
					JSONObject jsonObject = new JSONObject(jsonTags.get(i).toString());
					String type = jsonObject.getString("type");
					String text = jsonObject.getString("text");
					// JavaScript is enabled so the prettify loader script in the java and html
					// pages can run; only those two branches attach this WebView.
					WebView webView = new WebView(getContext());
					webView.getSettings().setJavaScriptEnabled(true);

					// Wraps the item text in a pre/code block marked for Java, followed by the
					// prettify loader script, and loads it as inline HTML with an empty base URL.
					if (type.equals("java")) {
						String head = "";
						head = head + "<!DOCTYPE html>" +
								"<html>" +
								"<body>" +
								"<pre class=\"prettyprint\">" +
								"<code class=\"language-java\">";
						head = head + jsonObject.getString("text");
						head = head + "</code></pre><script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
						head = head + "</body>" +
								"</html>";
						text = head;
						webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
						webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						lessonL.addView(webView);
					}
					// Type strings are compared for equality, so at most one branch below fires
					// per item; an unknown type adds nothing but the trailing spacer.
					if (type.equals("radio")) {

						TextView question = new TextView(getContext());
						question.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						question.setText(text);
						question.setPadding(18, 18, 18, 18);
						question.setTextSize(22);
						// The key is spelled "posibilities" and must match the JSON exactly, or
						// getJSONArray throws.
						JSONArray posibilitiesJSON = jsonObject.getJSONArray("posibilities");
						final RadioGroup radiogroup = new RadioGroup(getContext());
						radiogroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

						radiogroup.setBackgroundColor(getResources().getColor(R.color.card_detailing));
						params.setMargins(45, 10, 45, 15);

						ArrayList<RadioButton> radioButtons = new ArrayList<>();

						for (int j = 0; j < posibilitiesJSON.length(); j++) {
							RadioButton myRadioButton = new RadioButton(getContext());
							myRadioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							myRadioButton.setTextSize(23);
							myRadioButton.setBackgroundColor(getResources().getColor(R.color.card_background));
							myRadioButton.setTag(j);
							// Button ids follow 3591 + j + 1, so option 0 gets 3592 and option 2
							// gets 3594; the check below rebuilds the expected id with the same
							// formula.
							myRadioButton.setId(3591 + j + 1);
							myRadioButton.setGravity(Gravity.LEFT);
							myRadioButton.setText(posibilitiesJSON.getString(j));
							radiogroup.addView(myRadioButton);
							radioButtons.add(myRadioButton);
						}

						lessonL.addView(question);
						lessonL.addView(radiogroup, params);
						Button btn = new Button(getContext());
						btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						btn.setText(getResources().getString(R.string.check));
						btn.setBackgroundColor(getResources().getColor(R.color.color3));
						btn.setTextColor(getResources().getColor(R.color.black21));
						// correctPosition stays 101 when no option text equals "correct". The
						// expected id then becomes 3591 + 101 + 1 = 3693, which belongs to option
						// 101, so with fewer than 102 options no choice is accepted. With
						// duplicate option texts, the last match wins.
						btn.setOnClickListener(v -> {
							int correctPosition = 101;
							for (int j = 0; j < posibilitiesJSON.length(); j++) {
								try {
									if (posibilitiesJSON.get(j).equals(jsonObject.getString("correct"))) {
										correctPosition = j;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// getCheckedRadioButtonId returns -1 when nothing is selected, so an
							// empty or wrong choice leaves the screen unchanged without any
							// feedback.
							if (radiogroup.getCheckedRadioButtonId() == 3591 + correctPosition + 1) {
								//It means the correct answer
								FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
								String uId = FirebaseAuth.getInstance().getUid();
								CrowWorker crowWorker = new CrowWorker();
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

								// The tracked path joins course, subcourse and lesson with ">" and
								// uses each key's own name as its default; the sublesson value
								// defaults to "0".
								crowWorker.trackSublesson(prefs.getString("course",
										"course") + ">" + prefs.getString("subcourse",
										"subcourse") + ">" + prefs.getString("lesson",
										"lesson"), prefs.getString("sublesson", "0"));
								// Once the answer is recorded, the manager that holds the lesson tabs
								// replaces them with SubLessons, as a back-stack entry.
								getParentFragment().getFragmentManager().beginTransaction().replace(R.id.activity_app, new SubLessons()).addToBackStack(null).commit();
							}
						});
						lessonL.addView(btn);

					} else if (type.equals("video")) {
						// Video items show a thumbnail with a play icon above a thin horizontal
						// progress bar; tapping the thumbnail opens the player activity with the
						// extracted video id.
						ImageView imgView = new ImageView(getContext());
						ConstraintLayout frameLayout = new ConstraintLayout(getContext());
						frameLayout.setMaxHeight(400);
						frameLayout.setBackgroundColor(getResources().getColor(R.color.black21));
						imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
						Pattern compiledPattern = Pattern.compile(pattern);
						Matcher matcher = compiledPattern.matcher(text);
						String youtubeId;
						if (matcher.find()) {
							youtubeId = matcher.group();
						} else {
							// When nothing matches, the whole text is treated as the id, so an
							// item may hold a bare video id instead of a URL.
							youtubeId = text;
						}

						// Thumbnail URL built from the id on the img.youtube.com host.
						String url = "https://img.youtube.com/vi/" + youtubeId + "/0.jpg";

						// load image
						Picasso.get().load(url).into(imgView);
						imgView.setOnClickListener(v -> {
							Intent intent = new Intent(getContext(), YoutubeVideoPlayerActivity.class);
							// The player activity receives the id under the extra key
							// "youtube_id".
							intent.putExtra("youtube_id", youtubeId);
							startActivity(intent);
						});
						frameLayout.addView(imgView);

						ImageView playIcon = new ImageView(getContext());
						playIcon.setImageDrawable(getResources().getDrawable(R.drawable.playmin));
						playIcon.setPadding(60, 50, 60, 0);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						int px = 8;
						lp.setMargins(px, px, px, px);

						playIcon.setLayoutParams(lp);

						ProgressBar videoDuration = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						videoDuration.setPadding(8, 8, 8, 8);
						// The progress is fixed at 1 and never updated here.
						videoDuration.setProgress(1);

						frameLayout.addView(playIcon);
						LinearLayout outSideLayout = new LinearLayout(getContext());
						outSideLayout.setOrientation(LinearLayout.VERTICAL);
						outSideLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						outSideLayout.setBackgroundColor(getResources().getColor(R.color.grey_300));
						outSideLayout.addView(frameLayout);
						outSideLayout.addView(videoDuration);

						lessonL.addView(outSideLayout);
					}
					// Info items render a colored title bar, then a yellow row holding an info
					// icon next to the HTML-rendered text; both are added with 6-pixel side
					// margins.
					if (type.equals("info")) {
						LinearLayout linearLayout = new LinearLayout(getContext());
						linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						linearLayout.setPadding(4, 4, 4, 4);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.setGravity(Gravity.CENTER_VERTICAL);
						linearLayout.setBackgroundColor(getResources().getColor(R.color.yellow_light));
						ImageView iconImg = new ImageView(getContext());
						iconImg.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
						iconImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_information));
						TextView textView = new TextView(getContext());
						textView.setGravity(Gravity.TOP | Gravity.LEFT);
						textView.setText(Html.fromHtml(text));
						textView.setTextSize(20);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(6, 0, 6, 0);
						iconImg.setBackgroundColor(getResources().getColor(R.color.yellow_light2));
						iconImg.setPadding(6, 6, 6, 6);
						TextView titleT = new TextView(getContext());
						titleT.setText(Html.fromHtml(jsonObject.getString("title")));
						titleT.setPadding(4, 0, 4, 0);
						titleT.setTextSize(26);
						titleT.setGravity(Gravity.CENTER);
						linearLayout.addView(iconImg);
						linearLayout.addView(textView);
						titleT.setBackgroundColor(getResources().getColor(R.color.color2));
						titleT.setTextColor(getResources().getColor(R.color.whiteFa));
						lessonL.addView(titleT, lp);
						lessonL.addView(linearLayout, lp);
					} else if (type.equals("html")) {
						// Html items embed the css string resource in a style block in the head
						// before the item's HTML, then append the prettify loader script.
						String head = "";
						head = head + "<!DOCTYPE html>" +
								"<html>" +
								"<head><style>" +
								"+" + getResources().getString(R.string.css) + "+" +
								"</style></head>" +
								"<body>";
						head = head + jsonObject.getString("text");
						head = head + "<script src=\"https://cdn.rawgit.com/google/code-prettify/master/loader/run_prettify.js\"></script>";
						head = head + "</body>" +
								"</html>";
						text = head;
						webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
						webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						lessonL.addView(webView);
					} else if (type.equals("text")) {
						// Text items show a title row and an HTML-rendered body. The branch at i
						// == 0 tests the item's index in the array, not the count of text items,
						// so only a text item that comes first in the array gets the larger title
						// and the other icon.
						TextView textView = new TextView(getContext());
						textView.setTextSize(23);
						TextView titleT = new TextView(getContext());
						titleT.setText(jsonObject.getString("title"));
						titleT.setTextSize(31);
						titleT.setPadding(20, 20, 20, 20);
						textView.setText(Html.fromHtml(text));
						textView.setPadding(20, 20, 20, 20);
						textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						titleT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						if (i == 0) {
							LinearLayout linearLayout = new LinearLayout(getContext());
							linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							titleT.setTextColor(getResources().getColor(R.color.primary_text));
							titleT.setTextSize(33);
							titleT.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							ImageView iconImg = new ImageView(getContext());
							iconImg.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
							iconImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_rec));
							iconImg.setPadding(6, 0, 0, 0);
							linearLayout.setPadding(4, 4, 4, 4);
							linearLayout.setGravity(Gravity.CENTER | Gravity.CENTER);
							linearLayout.addView(iconImg);
							linearLayout.addView(titleT);
							lessonL.addView(linearLayout);
						} else {
							LinearLayout linearLayout = new LinearLayout(getContext());
							linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							titleT.setTextColor(getResources().getColor(R.color.primary_text));
							titleT.setTextSize(26);
							titleT.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							ImageView iconImg = new ImageView(getContext());
							iconImg.setLayoutParams(new ViewGroup.LayoutParams(53, 53));
							iconImg.setPadding(6, 0, 0, 0);
							iconImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_two_circles));
							linearLayout.setPadding(4, 4, 4, 4);
							linearLayout.setGravity(Gravity.CENTER | Gravity.CENTER);
							linearLayout.addView(iconImg);
							linearLayout.addView(titleT);
							lessonL.addView(linearLayout);
						}
						lessonL.addView(textView);

					} else if (type.equals("image")) {
						ImageView imgView = new ImageView(getContext());
						Picasso.get().load(text).into(imgView);
						imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						imgView.setPadding(4, 4, 4, 1);

						lessonL.addView(imgView);
						TextView titleT = new TextView(getContext());
						titleT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						titleT.setPadding(6, 2, 6, 4);
						titleT.setText(Html.fromHtml(jsonObject.getString("title")));
						titleT.setTextSize(16);
						titleT.setGravity(Gravity.CENTER);
						lessonL.addView(titleT);
					}
					Log.v("TAJj", text);

					// An empty full-width TextView is appended after every item, whatever its
					// type, and serves only as trailing spacing.
					tv.setId(0);
					tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					lessonL.addView(tv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rootView;
		}
	}

	/**
	 * Inflates the same page layout as ScreenSlidePageFragment but adds no content; the stored
	 * section number is never read.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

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
			View rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
			return rootView;
		}
	}

	/**
	 * Creates one ScreenSlidePageFragment per position, up to NUM_PAGES. Being an inner class, it
	 * reads the outer fragment's NUM_PAGES and counter view.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("TAJCROWFRAGMENTPOSITION", position + "");
			// Marks every tab before this position as done; for position 2, tabs 0 and 1 get the
			// check icon.
			for (int i = 0; i < position; i++) {
				tabLayout.getTabAt(i).setIcon(R.drawable.ic_check);
			}
			// Positions are zero-based, so with 5 pages the first created page sets the counter to
			// "0/5".
			progressOfQuestionsT.setText(position + "/" + String.valueOf(NUM_PAGES));
			for (int i = position; i < NUM_PAGES; i++) {
			}
			return ScreenSlidePageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Must match the number of tabs whose icons onCreateView sets, since both come from
			// the same preference value.
			return NUM_PAGES;
		}
	}
}
