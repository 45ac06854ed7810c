/*
 * Robolectric tests of the lesson screens that App opens from menu items 2, 3 and 4. They read a
 * three-unit lesson that setUp writes both to the store and to the default shared preferences: two
 * text units (the first with a code item) and a radio question whose right answer is "B".
 * openFromMenu builds App with the test's origin extra and clicks a menu item. answer() then walks
 * the lesson tabs to the question and submits an option. Tests check the progress recorded under
 * users/local-user, the fragment shown and what back leaves behind.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoredLessonScreensTest {
    Context context = RuntimeEnvironment.getApplication();
    App app;
    /**
     * Null unless a test sets it before openFromMenu; it is sent as the "origin" extra.
     */
    String origin;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.lesson("courses/sw/basics/a", "1", 3);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("course", "sw").putString("subcourse", "basics").putString("lesson", "basics")
                .putString("sublesson", "1").putString("subLesson", "1").putString("title", "Lesson 1")
                .putLong("contentUnitsC", 3)
                .putString("contentUnits", "[{\"type\":\"text\",\"title\":\"Unit 1\",\"text\":\"First body\"},"
                        + "{\"type\":\"java\",\"title\":\"Code\",\"text\":\"int a = 1;\"}]")
                .putString("contentUnits1", "[{\"type\":\"text\",\"title\":\"Unit 2\",\"text\":\"Second body\"}]")
                .putString("contentUnits2", "[{\"type\":\"radio\",\"title\":\"Q\",\"text\":\"Which?\",\"posibilities\":[\"A\",\"B\"],\"correct\":\"B\"}]")
                .commit();
    }

    private void openFromMenu(int item) {
        app = Robolectric.buildActivity(App.class, new Intent(context, App.class).putExtra("origin", origin)).setup().get();
        shadowOf(app).clickMenuItem(item);
        Fixtures.idle();
    }

    private Fragment shown() {
        return app.getSupportFragmentManager().findFragmentById(R.id.activity_app);
    }

    /**
     * The drawable resource the tab's icon was created from.
     */
    private int tabIcon(TabLayout tabs, int tab) {
        return shadowOf(tabs.getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    /** Opens the lesson tabs, moves to the question page and answers it with the option given. */
    private void answer(int option) {
        openFromMenu(3);
        TabLayout tabs = app.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // Before answering, the third tab, the question, has the ic_questiongreat icon.
        assertEquals(R.drawable.ic_questiongreat, tabIcon(tabs, 2));
        ViewPager pager = app.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        Fixtures.idle();
        // Moving to page 2 (0-based, the question) sets the counter to "2/3" and marks both
        // earlier tabs with ic_check.
        assertEquals("2/3", Fixtures.texts(app.findViewById(R.id.progressOfQuestions)).get(0));
        assertEquals(R.drawable.ic_check, tabIcon(tabs, 0));
        assertEquals(R.drawable.ic_check, tabIcon(tabs, 1));
        View question = pager.getChildAt(2);
        assertTrue(Fixtures.texts(question).contains("Which?"));
        ((RadioGroup) question.findViewById(3592).getParent()).check(3592 + option);
        Fixtures.withText(question, "Check").performClick();
        Fixtures.idle();
    }

    @Test
    public void theRightAnswerRecordsTheSublessonAndShowsSubLessonsThatBackLeaves() {
        // With origin "Tabbed", a right answer opens SubLessons over the lesson tabs.
        origin = "Tabbed"; // the sublessons list is open under the lesson tabs
        answer(1);
        // The solved sublesson "1" is stored under course, subcourse and lesson joined by ">".
        assertEquals(Fixtures.list("1"), Fixtures.get("users/local-user").get("sw>basics>basics"));
        assertTrue(shown() instanceof SubLessons);
        app.onBackPressed();
        Fixtures.idle();
        assertTrue(shown() instanceof CurrentTopicTabLayout);
        assertTrue(Fixtures.texts(app.findViewById(R.id.viewpager)).contains("Which?"));
        // The second back leaves exactly one SubLessons fragment in the manager.
        app.onBackPressed();
        Fixtures.idle();
        assertEquals(1, app.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SubLessons).count());
    }

    @Test
    public void aWrongAnswerChangesNothing() {
        // "A" is wrong: no user document is written and the tabs stay shown.
        answer(0);
        assertNull(Fixtures.get("users/local-user"));
        assertTrue(shown() instanceof CurrentTopicTabLayout);
    }

    @Test
    public void topicTabsShowALessonPagePerUnit() {
        openFromMenu(2);
        ViewPager pager = app.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        SmartTabLayout strip = app.findViewById(R.id.viewpagertab);
        // Each unit gets a page, and every tab title is "Lesson".
        assertEquals(Fixtures.list("Lesson", "Lesson", "Lesson"), Fixtures.texts(strip));
        assertTrue(Fixtures.texts(pager).contains("First body"));
        assertTrue(Fixtures.texts(pager).contains("Second body"));
        // Opening the topic records sublesson "1" under the lesson key "basics".
        assertEquals(Fixtures.list("1"), Fixtures.get("users/local-user").get("basics"));
        // The lesson's title and its own units are laid out on screen, not left unplaced.
        View topic = shown().getView();
        assertTrue(Fixtures.texts(topic).contains("Lesson 1"));
        // A TextView showing "First body" with zero width would mean it was never laid out.
        assertNull(Fixtures.find(topic, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("First body") && v.getWidth() == 0));
    }

    @Test
    public void sectionsShowTheStoredUnits() {
        openFromMenu(4);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Menu item 4 starts an activity; the test builds CurrentTopicActivity from that started
        // intent.
        CurrentTopicActivity sections = Robolectric.buildActivity(CurrentTopicActivity.class, started).setup().get();
        Fixtures.idle();
        Toolbar toolbar = sections.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), sections.getSupportActionBar().getTitle());
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
        ViewPager pager = sections.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> first = Fixtures.texts(pager.getChildAt(0));
        // Each page starts with the section number, a position label, the unit body and an empty
        // text.
        assertEquals(Fixtures.list("Section: 1", "1 position", "First body", ""), first.subList(0, 4));
        assertEquals(Fixtures.list("Section: 2", "2 position", "Second body", ""), Fixtures.texts(pager.getChildAt(1)).subList(0, 4));
        pager.setCurrentItem(2);
        Fixtures.idle();
        assertTrue(Fixtures.texts(pager).contains("3 position"));
        // The floating action button shows a message in the window.
        sections.findViewById(R.id.fab).performClick();
        Fixtures.idle();
        assertTrue(Fixtures.texts(sections.getWindow().getDecorView()).contains("Replace with your own action"));
    }
}
