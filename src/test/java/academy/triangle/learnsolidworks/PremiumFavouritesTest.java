/*
 * Tests the premium favourites list that App shows from its second menu item. setUp stores
 * favourites for one sublesson under keys of course, subcourse and sublesson joined by "--", then
 * the unit key. Units 1 and 4 are starred with titles, unit 2 is unstarred, and unit 3 is starred
 * without a title. The list shows rows only when the default shared preferences hold a purchase
 * sitemap. Clicking a row starts StudyTabs and writes the chosen course to those preferences.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PremiumFavouritesTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        String key = "sw--basics--1--";
        // contentUnitsC is 4. Unit 3 is true but has no "--tit" key, unit 2 is false.
        Fixtures.put("premium_favourites/local-user", key + "contentUnitsC", 4,
                key + "contentUnits", true, key + "contentUnits--tit", "Intro",
                key + "contentUnits1", false, key + "contentUnits1--tit", "Second",
                key + "contentUnits2", true,
                key + "contentUnits3", true, key + "contentUnits3--tit", "Fourth");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the list from App's menu, as a learner does. */
    private RecyclerView openFromMenu() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        // Idle delivers the store read; rows() then measures and lays out the list so its children
        // exist.
        shadowOf(app).clickMenuItem(1);
        Fixtures.idle();
        return Fixtures.rows(app, R.id.sublessonRecycler);
    }

    @Test
    public void listsTheStarredUnitsOfTheBoughtCourseAndOpensOne() {
        // Purchase state, which only a test sets: nothing in the app grants it.
        prefs.edit().putString("buyed_courses_sitemap", "[{\"lesson\":\"sw\",\"sublesson\":\"basics\",\"topic\":\"t\"}]").commit();
        RecyclerView rows = openFromMenu();
        // Each row shows the unit number and its title. Units 2 (unstarred) and 3 (untitled) are
        // absent.
        assertEquals(Fixtures.list("1", "Intro", "4", "Fourth"), Fixtures.texts(rows));

        // Child 1 is the row for unit 4, so the started intent carries currentContentUnit 4.
        rows.getChildAt(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StudyTabs.class.getName(), started.getComponent().getClassName());
        assertEquals("premium", started.getStringExtra("type"));
        assertEquals(4, started.getIntExtra("currentContentUnit", 0));
        // course and subcourse come from the sitemap entry's lesson and sublesson, and sublesson
        // from the key's third part.
        assertEquals("sw", prefs.getString("course", ""));
        assertEquals("basics", prefs.getString("subcourse", ""));
        assertEquals("1", prefs.getString("sublesson", ""));
    }

    @Test
    public void nothingBoughtLeavesTheListEmpty() {
        // Without a purchase sitemap, no adapter is set at all.
        assertNull(openFromMenu().getAdapter());
    }

    @Test
    public void aTurnedScrolledListKeepsEachRowsUnit() {
        prefs.edit().putString("buyed_courses_sitemap", "[{\"lesson\":\"sw\",\"sublesson\":\"basics\",\"topic\":\"t\"}]").commit();
        // Twelve starred, titled units, more than one screen of rows, so scrolling matters.
        Map<String, Object> starred = Fixtures.map("sw--basics--1--contentUnitsC", 12);
        for (int n = 1; n <= 12; n++) {
            String unit = "sw--basics--1--contentUnits" + (n == 1 ? "" : n - 1);
            starred.put(unit, true);
            starred.put(unit + "--tit", "Unit " + n);
        }
        Fixtures.ref("premium_favourites/local-user").set(starred);
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
        shadowOf(controller.get()).clickMenuItem(1);
        Fixtures.idle();
        ((RecyclerView) controller.get().findViewById(R.id.sublessonRecycler)).scrollToPosition(11);
        Fixtures.idle();
        // recreate() destroys and rebuilds the activity as on a configuration change. Afterwards
        // the first visible row is still adapter position 6, and every visible row shows unit
        // position + 1 with its own title.
        controller.recreate();
        Fixtures.idle();
        RecyclerView rows = controller.get().findViewById(R.id.sublessonRecycler);
        assertEquals(6, rows.getChildAdapterPosition(rows.getChildAt(0)));
        for (int i = 0; i < rows.getChildCount(); i++) {
            int unit = rows.getChildAdapterPosition(rows.getChildAt(i)) + 1;
            assertEquals(Fixtures.list("" + unit, "Unit " + unit), Fixtures.texts(rows.getChildAt(i)));
        }
    }
}
