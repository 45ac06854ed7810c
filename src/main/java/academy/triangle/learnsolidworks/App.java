/*
 * Launcher activity that lists the courses from Firestore, then, in the same list, the subcourses
 * of the tapped course. Tapping a subcourse stores the course and subcourse ids in the default
 * preferences and pushes SubLessons into R.id.activity_app. The options menu pushes other screens
 * the same way or starts CurrentTopicActivity. Every pushed screen goes on the back stack, and a
 * listener hides the list while that stack is non-empty.
 */
package academy.triangle.learnsolidworks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher: lists the courses, then the chosen course's subcourses, and hosts the screens
 * that replace each other in R.id.activity_app, starting with the subcourse's SubLessons.
 */
public class App extends AppCompatActivity implements SubLessons.OnFragmentInteractionListener,
        Certification.OnFragmentInteractionListener, CurrentTopicTabLayout.OnFragmentInteractionListener,
        CurrentTopic.OnFragmentInteractionListener, FragmenContenUnit.OnFragmentInteractionListener,
        FavouritedTopicsPremium.OnFragmentInteractionListener {
    // The screens of the options menu, in menu order; an item's id is its index.
    private static final String[] SCREENS = {"Certification", "Premium favourites", "Topic tabs", "Lesson tabs", "Sections"};
    /**
     * One list serves both levels: getSubcourses swaps in a new adapter, replacing the courses.
     */
    RecyclerView coursesRecycler;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        coursesRecycler = findViewById(R.id.coursesRecycler);
        coursesRecycler.setLayoutManager(new LinearLayoutManager(this));
        db = FirebaseFirestore.getInstance();
        // The list shows only while no screen is open in R.id.activity_app.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> coursesRecycler.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        // The courses load even when SubLessons is pushed straight away, so they are ready when
        // Back empties the stack.
        getCourses();
        // A finished lesson comes back here and shows the sublessons of the stored course again.
        if (savedInstanceState == null && "Tabbed".equals(getIntent().getStringExtra("origin"))) {
            show(new SubLessons());
        }
    }

    /**
     * Lists one course per document of "courses"; a tap lists that course's subcourses.
     */
    private void getCourses() {
        // A failed query leaves the list as it was, with no message.
        db.collection("courses").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ArrayList<CoursesNodes> courses = new ArrayList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {
                    // The document id is the course key later used to fetch its subcourses; a
                    // missing title or image field is stored as null.
                    courses.add(new CoursesNodes((String) document.get("title"), (String) document.get("image"), document.getId()));
                }
                TasksAdapter adapter = new TasksAdapter(this, courses);
                adapter.setClickListener((view, position) -> getSubcourses(adapter.getItem(position)));
                coursesRecycler.setAdapter(adapter);
            }
        });
    }

    /**
     * Lists the entries of the course's "subcourses" ({id, name}); a tap stores the course and
     * subcourse and shows its SubLessons.
     */
    private void getSubcourses(String course) {
        db.collection("courses").document(course).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                ArrayList<SubCoursesNodes> subcourses = new ArrayList<>();
                // "subcourses" is read as a list of maps with "name" and "id", and the list order
                // is the display order.
                for (Object entry : (List<?>) document.get("subcourses")) {
                    subcourses.add(new SubCoursesNodes((String) ((Map<?, ?>) entry).get("name"), (String) ((Map<?, ?>) entry).get("id")));
                }
                SubCoursesAdapter adapter = new SubCoursesAdapter(this, subcourses);
                adapter.setClickListener((view, position) -> {
                    // commit writes synchronously, so both ids are stored before SubLessons is
                    // pushed.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("course", course)
                            .putString("subcourse", adapter.getItem(position))
                            .commit();
                    show(new SubLessons());
                });
                coursesRecycler.setAdapter(adapter);
            }
        });
    }

    private void show(Fragment fragment) {
        // addToBackStack lets Back return to the list; when the count drops to 0 the listener
        // shows it again.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_app, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and order equal its SCREENS index, which the switch in
        // onOptionsItemSelected depends on.
        for (int i = 0; i < SCREENS.length; i++) {
            menu.add(Menu.NONE, i, i, SCREENS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                show(new Certification());
                return true;
            case 1:
                show(new FavouritedTopicsPremium());
                return true;
            case 2:
                show(new CurrentTopic());
                return true;
            case 3:
                show(new CurrentTopicTabLayout());
                return true;
            case 4:
                // This starts an activity instead of pushing a fragment, so the list stays visible
                // underneath.
                startActivity(new Intent(this, CurrentTopicActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by the fragments' listener interfaces; no interaction is handled.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
