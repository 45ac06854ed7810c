/*
 * Robolectric test of the launcher flow against Fixtures data. The package's launch intent must
 * name App. The two courses are listed, and tapping the first lists its subcourses. Tapping the
 * first subcourse stores its id and shows SubLessons.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // The course "cad" has two subcourses, basics and sketching; "drawings" has none.
        Fixtures.put("courses/cad", "title", "CAD basics", "image", "https://courses.example/cad.png",
                "subcourses", Fixtures.list(Fixtures.map("id", "basics", "name", "Basics"), Fixtures.map("id", "sketching", "name", "Sketching")));
        Fixtures.put("courses/drawings", "title", "Drawings", "image", "https://courses.example/dr.png", "subcourses", Fixtures.list());
        // Gives the subcourse tapped later a lesson to list.
        Fixtures.lesson("courses/cad/basics/one", "1", 2);
    }

    @Test
    public void launcherListsCoursesThenSubcoursesThenSubLessons() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(App.class.getName(), launch.getComponent().getClassName());
        App app = Robolectric.buildActivity(App.class, launch).setup().get();
        // Lets the Firestore callbacks finish before the list is inspected.
        Fixtures.idle();
        RecyclerView list = Fixtures.rows(app, R.id.coursesRecycler);
        // Both course documents are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Drawings", ((TextView) list.getChildAt(1).findViewById(R.id.course_title)).getText().toString());

        // Row 0 is the CAD course; the tap swaps the same list over to its subcourses.
        list.getChildAt(0).performClick();
        Fixtures.idle();
        // The list is fetched again after the callback, which replaced its adapter.
        list = Fixtures.rows(app, R.id.coursesRecycler);
        assertEquals("Sketching", ((TextView) list.getChildAt(1).findViewById(R.id.course_title)).getText().toString());

        list.getChildAt(0).performClick();
        Fixtures.idle();
        // The stored value is the subcourse id, not its shown name "Basics".
        assertEquals("basics", PreferenceManager.getDefaultSharedPreferences(app).getString("subcourse", ""));
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof SubLessons);
    }
}
