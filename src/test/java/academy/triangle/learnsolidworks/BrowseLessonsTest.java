/*
 * Tests the sublesson list and the Tabbed lesson pager. Each test runs with preferences course
 * "sw" and subcourse "basics" and three fixture lessons. Most tests open App the way a finished
 * lesson returns to it, so SubLessons shows at once. The tests cover listing order and studied
 * marks, the status document, and the preferences written when a sublesson opens. They also cover
 * missing or broken lesson files, paging, and keeping the page across recreation.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseLessonsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // The lessons are added out of order, as "2", "1" and "code", with 2, 3 and 1 units. The
        // list is expected as 1, 2, code.
        Fixtures.lesson("courses/sw/basics/b", "2", 2);
        Fixtures.lesson("courses/sw/basics/a", "1", 3);
        Fixtures.lesson("courses/sw/basics/c", "code", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit makes the values readable before any activity starts.
        prefs.edit().putString("course", "sw").putString("subcourse", "basics").commit();
    }

    /** App started as a finished lesson starts it: SubLessons of the stored course at once. */
    private RecyclerView openSubLessons() {
        // The "origin" extra makes App push SubLessons itself, skipping the course and subcourse
        // lists.
        App app = Robolectric.buildActivity(App.class, new Intent().putExtra("origin", "Tabbed")).setup().get();
        Fixtures.idle();
        return Fixtures.rows(app, R.id.sublessonRecycler);
    }

    @Test
    public void sublessonsAreListedInOrderWithStudiedMarks() {
        // The key follows course>subcourse>lesson, and only sublesson "2" is marked studied.
        Fixtures.put("users/local-user", "sw>basics>basics", Fixtures.list("2"));
        RecyclerView rows = openSubLessons();
        assertEquals(3, rows.getAdapter().getItemCount());
        // Texts are read row by row: number, then title. The "code" sublesson shows "</>" in place
        // of a number.
        assertEquals(Fixtures.list("1", "Lesson 1", "2", "Lesson 2", "</>", "Lesson code"), Fixtures.texts(rows));
        assertNull(((ImageView) rows.getChildAt(0).findViewById(R.id.status)).getDrawable());
        // Only row 1, sublesson "2", carries the check; row 0 has no image at all.
        assertEquals(R.drawable.ic_check, Fixtures.drawable(rows.getChildAt(1).findViewById(R.id.status)));
    }

    /**
     * Reaches SubLessons through the lists, then presses Back before its data arrives. The late
     * result must leave the container empty without failing.
     */
    @Test
    public void leavingTheSublessonsBeforeTheyArriveIsSafe() {
        Fixtures.put("courses/sw", "title", "Course", "subcourses", Fixtures.list(Fixtures.map("id", "basics", "name", "Basics")));
        App app = Robolectric.buildActivity(App.class).setup().get();
        Fixtures.rows(app, R.id.coursesRecycler).getChildAt(0).performClick();
        Fixtures.idle();
        Fixtures.rows(app, R.id.coursesRecycler).getChildAt(0).performClick();
        // Attaches SubLessons now, so Back removes a live fragment whose query is still pending.
        app.getSupportFragmentManager().executePendingTransactions();
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));
    }

    @Test
    public void firstVisitCreatesTheStatusDocument() {
        openSubLessons();
        // A first visit writes the status document with an empty list under the lesson key.
        assertEquals(Fixtures.map("sw>basics>basics", Fixtures.list()), Fixtures.get("users/local-user"));
    }

    @Test
    public void openingASublessonFillsThePreferencesAndStartsTabbed() throws Exception {
        RecyclerView rows = openSubLessons();
        // Tapping sublesson "1" must start Tabbed and fill the preferences it reads. That means
        // the id under both key spellings, the title, the unit count as a long, and the units as
        // JSON text.
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Tabbed.class.getName(), started.getComponent().getClassName());
        assertEquals("1", prefs.getString("sublesson", ""));
        assertEquals("1", prefs.getString("subLesson", ""));
        assertEquals("Lesson 1", prefs.getString("title", ""));
        assertEquals(3, prefs.getLong("contentUnitsC", 0));
        assertEquals("Unit 1", new JSONArray(prefs.getString("contentUnits", "")).getJSONObject(0).getString("title"));
        assertEquals("Unit 3", new JSONArray(prefs.getString("contentUnits2", "")).getJSONObject(0).getString("title"));
    }

    @Test
    public void aSublessonWhoseLessonFileIsLostOrBrokenStillOpensTabbed() {
        RecyclerView rows = openSubLessons();
        // Lesson files are named course_subcourse_number.json. Lesson 1's file is removed and
        // lesson 2's is made invalid JSON.
        RuntimeEnvironment.getApplication().deleteFile("sw_basics_1.json");
        new DownloadLessons().write(RuntimeEnvironment.getApplication(), "sw_basics_2.json", "{broken");
        for (int row = 0; row < 2; row++) {
            rows.getChildAt(row).performClick();
            // getNextStartedActivity consumes the intent, so each pass checks its own click.
            assertEquals(Tabbed.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tabbedPagesThroughTheUnitsAndReturnsToApp() {
        // Tabbed reads the lesson id from preferences; lesson "1" has three units.
        prefs.edit().putString("sublesson", "1").commit();
        Tabbed tabbed = Robolectric.buildActivity(Tabbed.class).setup().get();
        Fixtures.idle();
        TextView counter = tabbed.findViewById(R.id.counter);
        View content = tabbed.findViewById(R.id.view_pager);
        LinearLayout dots = tabbed.findViewById(R.id.contentUnitsL);
        // The counter shows the current unit over the unit count.
        assertEquals("1/3", counter.getText().toString());
        assertTrue(Fixtures.texts(content).contains("Unit 1"));

        tabbed.findViewById(R.id.next).performClick();
        assertEquals("2/3", counter.getText().toString());
        List<String> shown = Fixtures.texts(content);
        assertTrue(shown.contains("Unit 2"));
        // Only the current unit is shown; moving on hides the previous one.
        assertFalse(shown.contains("Unit 1"));
        assertEquals(3, dots.getChildCount());
        // One dot per unit, and the dot of the unit now shown carries the check.
        assertEquals(R.drawable.ic_check, Fixtures.drawable((ImageView) dots.getChildAt(1)));

        tabbed.findViewById(R.id.previous).performClick();
        // The second Previous, on the first page, changes nothing: the counter stays 1/3.
        tabbed.findViewById(R.id.previous).performClick();
        assertEquals("1/3", counter.getText().toString());
        assertTrue(Fixtures.texts(content).contains("Unit 1"));

        // Tapping a dot jumps straight to that unit.
        dots.getChildAt(2).performClick();
        assertEquals("3/3", counter.getText().toString());
        assertTrue(Fixtures.texts(content).contains("Unit 3"));
        tabbed.findViewById(R.id.previous).performClick();
        assertEquals("2/3", counter.getText().toString());

        tabbed.findViewById(R.id.next).performClick();
        // The first Next reaches 3/3; the second, past the last unit, starts App with origin
        // "Tabbed" and finishes Tabbed.
        tabbed.findViewById(R.id.next).performClick();
        Intent started = shadowOf(tabbed).getNextStartedActivity();
        assertEquals(App.class.getName(), started.getComponent().getClassName());
        assertEquals("Tabbed", started.getStringExtra("origin"));
        assertTrue(tabbed.isFinishing());
    }

    @Test
    public void tabbedKeepsItsUnitWhenRecreated() {
        prefs.edit().putString("sublesson", "1").commit();
        ActivityController<Tabbed> controller = Robolectric.buildActivity(Tabbed.class).setup();
        Fixtures.idle();
        controller.get().findViewById(R.id.next).performClick();
        // After recreation the pager must keep unit 2, and Next must carry on from there.
        controller.recreate();
        Tabbed tabbed = controller.get();
        TextView counter = tabbed.findViewById(R.id.counter);
        assertEquals("2/3", counter.getText().toString());
        tabbed.findViewById(R.id.next).performClick();
        assertEquals("3/3", counter.getText().toString());
        assertTrue(Fixtures.texts(tabbed.findViewById(R.id.view_pager)).contains("Unit 3"));
    }

    @Test
    public void tabbedTurnedOnItsFirstPageOrWithoutALessonStaysPut() {
        prefs.edit().putString("sublesson", "1").commit();
        ActivityController<Tabbed> controller = Robolectric.buildActivity(Tabbed.class).setup();
        Fixtures.idle();
        // Recreating on the first page must not move it.
        controller.recreate();
        assertEquals("1/3", ((TextView) controller.get().findViewById(R.id.counter)).getText().toString());

        // Lesson "9" has no file, and after recreation the pager must stay empty.
        prefs.edit().putString("sublesson", "9").commit();
        controller = Robolectric.buildActivity(Tabbed.class).setup();
        Fixtures.idle();
        controller.recreate();
        Fixtures.idle();
        assertEquals(0, ((LinearLayout) controller.get().findViewById(R.id.view_pager)).getChildCount());
    }
}
