/*
 * Tests Paginator on a plain Activity, without the App screen. paginator() builds a JSON lesson of
 * one titled item per unit, then sets the 1-based current unit. window() draws the dot buttons
 * into a LinearLayout and reports which units they cover. Other tests check the favourite keys
 * written to the store and that stepping outside the units starts App with origin "Tabbed" and
 * finishes the activity.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaginatorTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Unit keys follow the store layout: unit 1 is contentUnits and unit n is contentUnits(n-1).
     */
    private Paginator paginator(int units, int unit) throws Exception {
        JSONObject lesson = new JSONObject().put("contentUnitsC", units);
        for (int n = 1; n <= units; n++) {
            lesson.put("contentUnits" + (n == 1 ? "" : n - 1), new JSONArray().put(new JSONObject().put("title", "Unit " + n)));
        }
        Paginator paginator = new Paginator(activity);
        paginator.setJsonObject(lesson);
        paginator.setPosition(unit);
        paginator.getIterations(unit);
        return paginator;
    }

    /** The first unit of the dot window and the dot that is checked, as "first:checked". */
    private String window(int units, int unit) throws Exception {
        Paginator paginator = paginator(units, unit);
        LinearLayout dots = new LinearLayout(activity);
        paginator.makeImageButtons(paginator.getIterations(unit), dots);
        int checked = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (Fixtures.drawable((ImageView) dots.getChildAt(i)) == R.drawable.ic_check) checked = i;
        }
        // The checked dot's index subtracted from unit gives the unit of the first dot. For
        // window(12, 7) the check is at index 1, so this returns "6:5": five dots starting at unit
        // 6.
        return (unit - checked) + ":" + dots.getChildCount();
    }

    @Test
    public void pagesOfFiveAndTheirDotWindows() throws Exception {
        // Pages hold five units: 12 units make 3 pages, 10 units make 2.
        assertEquals(3, paginator(12, 1).getNumberOfPages());
        assertEquals(2, paginator(10, 1).getNumberOfPages());
        assertEquals(1, paginator(12, 5).getCurrentPage(5));
        assertEquals(2, paginator(12, 6).getCurrentPage(6));
        assertEquals(3, paginator(12, 11).getCurrentPage(11));
        // With fewer than five units there is one dot per unit, starting at unit 1.
        assertEquals("1:3", window(3, 2));
        assertEquals("1:5", window(12, 5));
        assertEquals("6:5", window(12, 7));
        // Unit 11 is on page 3, which has only units 11 and 12, yet the window is units 8..12. The
        // last window ends at the last unit and still shows five dots; window(10, 10) likewise
        // gives 6..10.
        assertEquals("8:5", window(12, 11));
        assertEquals("6:5", window(10, 10));
    }

    @Test
    public void favouriteKeysFollowTheUnitAndTypeChoosesTheCollection() throws Exception {
        // Four units, current unit 3.
        Paginator paginator = paginator(4, 3);
        paginator.setType("premium");
        assertEquals("premium_favourites", paginator.getTypeFavourites());
        // The stored keys join the three arguments with "--" and append the current unit's key:
        // unit 3 gives contentUnits2 plus a "--tit" title, and after setPosition(1) unit 1 gives
        // contentUnits. The store returns the count as the long 4L.
        paginator.addFavourite("c", "s", "l", true);
        paginator.setPosition(1);
        paginator.saveFavourite("c", "s", "l", false);
        Map<String, Object> stored = Fixtures.get("premium_favourites/local-user");
        assertEquals(Fixtures.map("c--s--l--contentUnits2", true, "c--s--l--contentUnits2--tit", "Unit 3", "c--s--l--contentUnitsC", 4L,
                "c--s--l--contentUnits", false, "c--s--l--contentUnits--tit", "Unit 1"), stored);
        paginator.setType("");
        assertEquals("favourites", paginator.getTypeFavourites());
    }

    @Test
    public void steppingPastEitherEndReturnsToApp() throws Exception {
        // 0 and 5 both lie outside units 1..4.
        for (int unit : new int[]{0, 5}) {
            Paginator paginator = paginator(4, 1);
            paginator.setNewContent(unit, paginator.getJsonObject());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(App.class.getName(), started.getComponent().getClassName());
            assertEquals("Tabbed", started.getStringExtra("origin"));
            assertTrue(activity.isFinishing());
        }
    }
}
