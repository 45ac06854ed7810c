/*
 * Robolectric tests drive the StudyTabs and StudyTabsPremium lesson screens against the in-memory
 * Firestore and the other stubbed Google services. setUp seeds a 12-unit regular lesson and a
 * 2-unit premium one, and replaces unit 2 of the regular lesson with a text item and a YouTube
 * item. It also stores the course, subcourse and sublesson that the screens read from preferences.
 * Each test opens a screen through start, which drives it to resumed and idles so the store's
 * listeners have delivered the lesson. It then clicks views through click, which idles again after
 * every click. The controller and study fields are shared state, and every start replaces both.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudyTabsTest {
    /**
     * Prefix of the favourite field names, made of course, subcourse and sublesson as setUp stores
     * them. Unit 1 adds contentUnits and unit n adds contentUnits followed by n-1, so unit 2 is
     * KEY + contentUnits1.
     */
    static final String KEY = "sw--basics--1--";
    static final List<Class<? extends Activity>> SCREENS = List.of(StudyTabs.class, StudyTabsPremium.class);
    Context context = RuntimeEnvironment.getApplication();
    ActivityController<? extends Activity> controller;
    Activity study;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.lesson("courses/sw/basics/l1", "1", 12);
        Fixtures.lesson("premium-courses/sw/basics/p1", "1", 2);
        Map<String, Object> lesson = Fixtures.get("courses/sw/basics/l1");
        // contentUnits1 holds unit 2. Its text item supplies the unit title, and its video item's
        // URL carries the id abc123 that aVideoResumesWhereItWasLeft expects.
        lesson.put("contentUnits1", Fixtures.list(Fixtures.map("type", "text", "title", "Unit 2", "text", "Watch"),
                Fixtures.map("type", "video", "title", "Extrude", "text", "https://www.youtube.com/watch?v=abc123")));
        // The lesson is written back through the store so that the screen reads the altered copy.
        Fixtures.ref("courses/sw/basics/l1").set(lesson);
        // commit writes synchronously, so these values are in place before any screen is built.
        // Changing sublesson to one with no lesson leaves the screen empty, as
        // turnedWithoutALessonItStaysEmpty shows.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("course", "sw").putString("subcourse", "basics").putString("sublesson", "1").commit();
    }

    private void start(Intent intent) {
        start(StudyTabs.class, intent);
    }

    private void start(Class<? extends Activity> screen, Intent intent) {
        // setup() runs create, start and resume and makes the window visible, but the lesson
        // arrives only through the store's Task listeners, hence the idle that follows.
        controller = Robolectric.buildActivity(screen, intent).setup();
        study = controller.get();
        Fixtures.idle();
    }

    private String text(int id) {
        return ((TextView) study.findViewById(id)).getText().toString();
    }

    private List<String> content() {
        return Fixtures.texts(study.findViewById(R.id.view_pager));
    }

    private LinearLayout dots() {
        return study.findViewById(R.id.contentUnitsL);
    }

    private void click(int id) {
        study.findViewById(id).performClick();
        Fixtures.idle();
    }

    @Test
    public void pagesThroughTheLessonInWindowsOfFive() {
        // Unit 11 of 12 shows a window of five dots covering units 8 to 12, so dot 3 is unit 11.
        start(new Intent().putExtra("currentContentUnit", 11));
        assertEquals("11/12", text(R.id.counter));
        assertEquals("Unit 11", text(R.id.currentContentUnit));
        assertTrue(content().contains("Body of unit 11"));
        assertEquals(5, dots().getChildCount());
        assertEquals(R.drawable.ic_check, Fixtures.drawable((ImageView) dots().getChildAt(3)));

        // Dot 0 of that window jumps straight to unit 8.
        dots().getChildAt(0).performClick();
        Fixtures.idle();
        assertEquals("8/12", text(R.id.counter));
        assertEquals("Unit 8", text(R.id.currentContentUnit));
        assertTrue(content().contains("Body of unit 8"));

        // Going back from 8 to 5 moves the window to units 1 to 5, where unit 5 is dot 4.
        click(R.id.previous);
        click(R.id.previous);
        click(R.id.previous);
        assertEquals("5/12", text(R.id.counter));
        assertEquals(R.drawable.ic_check, Fixtures.drawable((ImageView) dots().getChildAt(4)));
        // Stepping from 5 to 6 opens the next window, 6 to 10, with unit 6 as dot 0.
        click(R.id.next);
        assertEquals("6/12", text(R.id.counter));
        assertEquals(R.drawable.ic_check, Fixtures.drawable((ImageView) dots().getChildAt(0)));

        for (int unit = 6; unit < 12; unit++) click(R.id.next);
        assertEquals("Unit 12", text(R.id.currentContentUnit));
        // Next on the last unit leaves the lesson: the screen starts App, tagged with origin
        // Tabbed, and finishes itself.
        click(R.id.next);
        Intent started = shadowOf(study).getNextStartedActivity();
        assertEquals(App.class.getName(), started.getComponent().getClassName());
        assertEquals("Tabbed", started.getStringExtra("origin"));
        assertTrue(study.isFinishing());
    }

    @Test
    public void nextBeforeTheLessonArrivesDoesNothing() {
        // Only create runs and nothing idles, so the click lands before the lesson is delivered.
        // Its idle then delivers the lesson, which must still open on unit 1.
        controller = Robolectric.buildActivity(StudyTabs.class, new Intent()).create();
        study = controller.get();
        click(R.id.next);
        assertEquals("1/12", text(R.id.counter));
        assertTrue(content().contains("Body of unit 1"));
    }

    @Test
    public void premiumLessonsComeFromPremiumCourses() {
        // The premium type reads the premium-courses lesson, which has two units, so unit 2 is the
        // last one.
        start(new Intent().putExtra("type", "premium").putExtra("currentContentUnit", 2));
        assertEquals("2/2", text(R.id.counter));
        assertEquals("Unit 2", text(R.id.currentContentUnit));
    }

    @Test
    public void recreatingKeepsTheUnitAndItsControls() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Unit 3 is marked as a favourite before the screen opens, so it must show Favourited
            // after recreation.
            Fixtures.put("favourites/local-user", KEY + "contentUnits2", true);
            start(screen, new Intent().putExtra("currentContentUnit", 2));
            click(R.id.next);
            // recreate replaces the activity, so study must be fetched again. The unit, its
            // favourite state and the working listeners all have to survive the restart.
            controller.recreate();
            study = controller.get();
            Fixtures.idle();
            assertEquals("3/12", text(R.id.counter));
            assertEquals("Unit 3", text(R.id.currentContentUnit));
            assertTrue(content().contains("Body of unit 3"));
            assertEquals("Favourited", text(R.id.favouriteT));
            // Next and star must still work on the new instance. Starring unit 4 writes
            // contentUnits3.
            click(R.id.next);
            assertEquals("4/12", text(R.id.counter));
            assertTrue(content().contains("Body of unit 4"));
            click(R.id.star);
            assertEquals(true, Fixtures.get("favourites/local-user").get(KEY + "contentUnits3"));
        }
    }

    @Test
    public void turnedWithoutALessonItStaysEmpty() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sublesson", "9").commit();
        start(new Intent());
        controller.recreate();
        study = controller.get();
        Fixtures.idle();
        // view_pager is a LinearLayout here, and it must have no children when the sublesson has
        // no lesson.
        assertEquals(0, ((LinearLayout) study.findViewById(R.id.view_pager)).getChildCount());
    }

    @Test
    public void starringAUnitTogglesAndPersists() {
        start(new Intent());
        // Starring unit 1 writes three fields: the flag, the lesson's unit count, and the title
        // under the --tit suffix.
        click(R.id.star);
        assertEquals("Favourited", text(R.id.favouriteT));
        assertEquals(R.drawable.ic_starred, shadowOf(study.findViewById(R.id.star).getBackground()).getCreatedFromResId());
        // The count reads back as 12L because the stub store converts whole numbers to Long.
        assertEquals(Fixtures.map(KEY + "contentUnits", true, KEY + "contentUnitsC", 12L, KEY + "contentUnits--tit", "Unit 1"),
                Fixtures.get("favourites/local-user"));

        click(R.id.next);
        assertEquals("Favourite", text(R.id.favouriteT));
        // The label and its layout toggle the same favourite as the star does.
        click(R.id.favouriteT);
        assertEquals("Favourited", text(R.id.favouriteT));
        assertEquals(true, Fixtures.get("favourites/local-user").get(KEY + "contentUnits1"));
        assertEquals("Unit 2", Fixtures.get("favourites/local-user").get(KEY + "contentUnits1--tit"));
        click(R.id.favouriteL);
        assertEquals("Favourite", text(R.id.favouriteT));
        // Unstarring writes false instead of removing the field.
        assertEquals(false, Fixtures.get("favourites/local-user").get(KEY + "contentUnits1"));

        // Going back to unit 1 must restore both its label and the starred drawable.
        click(R.id.previous);
        assertEquals("Favourited", text(R.id.favouriteT));
        assertEquals(R.drawable.ic_starred, shadowOf(study.findViewById(R.id.star).getBackground()).getCreatedFromResId());
    }

    @Test
    public void premiumStarsGoToPremiumFavourites() {
        start(new Intent().putExtra("type", "premium"));
        click(R.id.star);
        assertEquals("Favourited", text(R.id.favouriteT));
        assertEquals(true, Fixtures.get("premium_favourites/local-user").get(KEY + "contentUnits"));
        // A premium star must not create the regular favourites document.
        assertNull(Fixtures.get("favourites/local-user"));
    }

    @Test
    public void aStarredPremiumUnitOpensStarred() {
        Fixtures.put("premium_favourites/local-user", KEY + "contentUnits", true);
        start(new Intent().putExtra("type", "premium"));
        assertEquals("Favourited", text(R.id.favouriteT));
    }

    @Test
    public void theInterstitialIsRequestedAtStart() {
        start(new Intent());
        // The ad load is requested once the screen starts, on both screens.
        assertTrue(((StudyTabs) study).mInterstitialAd.isLoading());
        start(StudyTabsPremium.class, new Intent());
        assertTrue(((StudyTabsPremium) study).mInterstitialAd.isLoading());
    }

    @Test
    public void aClosedScreenLeavesNoTimerBehind() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            start(screen, new Intent());
            controller.pause().stop().destroy();
            // The app's own runnables still queued on the main looper (the ads SDK keeps its own).
            int timers = 0;
            // Robolectric keeps queued messages in a real MessageQueue as a linked list from
            // mMessages through each Message's next. Both fields are private, so they are opened
            // by reflection.
            Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            for (Message queued = (Message) head.get(Looper.myQueue()); queued != null; queued = (Message) next.get(queued)) {
                // Only callbacks whose class is in the app's package count, which leaves out posts
                // made by libraries.
                if (queued.getCallback() != null && queued.getCallback().getClass().getName().startsWith("academy.triangle")) timers++;
            }
            assertEquals(0, timers);
        }
    }

    @Test
    public void aSharedLinkOpensTheUnit() {
        start(new Intent().putExtra("currentContentUnit", 4));
        click(R.id.shareB);
        Intent share = shadowOf(study).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text is the fixed phrase followed by a short link on the dynamic-link domain.
        assertTrue(text, text.startsWith("Check this app ❤️https://share.courses.example/"));

        // Removing the phrase leaves the short link. The stub link service maps it back to the
        // long link, and from there to the deep link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring("Check this app ❤️".length())));
        assertEquals(StudyTabs.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Opening the short link, StudyTabs resolves it and starts itself on unit 4 from the deep
        // link's parameters.
        start(view);
        Intent opened = shadowOf(study).getNextStartedActivity();
        assertEquals(StudyTabs.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("currentContentUnit", 0));
    }

    @Test
    public void aLinkWithoutSourceOrUnitNumberOpensNothing() {
        // One deep link has no utm_source and the other has a non-numeric utm_content. The screen
        // must start nothing for either.
        for (String deepLink : new String[] {"https://courses.example?utm_content=4", "https://courses.example?utm_source=studyTabs&utm_content=x"}) {
            // A long link whose link parameter is the encoded deep link resolves directly, with no
            // short-link entry.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.courses.example/?link=" + Uri.encode(deepLink))));
            assertNull(shadowOf(study).getNextStartedActivity());
        }
    }

    @Test
    public void coinsGrowWhileVisibleAndAreSavedEveryTen() {
        // The screen reads the coin count from the MyPrefs preferences, so 8 shows at once.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("camel_coins", 8).commit();
        start(new Intent());
        assertEquals("8", text(R.id.camel_coins));
        // Each 45 seconds of visible time adds one coin here, taking 8 to 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("9", text(R.id.camel_coins));
        // At 9 nothing is saved yet; the store document appears only when the count reaches 10.
        assertNull(Fixtures.get("coins/local-user"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("10", text(R.id.camel_coins));
        assertEquals(Fixtures.map("camel_coins", 10L), Fixtures.get("coins/local-user"));
        // While paused and stopped the count stays at 10, even after 90 seconds.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(10, context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("camel_coins", 0));
        // Resuming starts counting again, taking 10 to 11 after another 45 seconds.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("11", text(R.id.camel_coins));
    }

    @Test
    public void coinsStartFromTheStoreOrCreateIt() {
        start(new Intent());
        // With neither a preference nor a store document, the first start creates the document
        // with 1.
        assertEquals(Fixtures.map("camel_coins", 1L), Fixtures.get("coins/local-user"));
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        // When preferences are cleared, the store value of 37 is shown and copied back into
        // MyPrefs.
        Fixtures.put("coins/local-user", "camel_coins", 37);
        start(new Intent());
        assertEquals("37", text(R.id.camel_coins));
        assertEquals(37, context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("camel_coins", 0));
    }

    /**
     * Opens the player from the intent and idles so the stub player initialises. It then lets the
     * given seconds pass and backs out. The return value is the position saved under the video id
     * in the default preferences.
     */
    private int watch(Intent intent, int seconds) {
        YoutubeVideoPlayerActivity player = Robolectric.buildActivity(YoutubeVideoPlayerActivity.class, intent).setup().get();
        Fixtures.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        player.onBackPressed();
        assertTrue(player.isFinishing());
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("abc123", 0);
    }

    @Test
    public void aVideoResumesWhereItWasLeft() {
        start(new Intent().putExtra("currentContentUnit", 2));
        // The clickable ImageView in unit 2 is the video item's thumbnail.
        Fixtures.find(study.findViewById(R.id.view_pager), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        Intent intent = shadowOf(study).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc123", intent.getStringExtra("youtube_id"));
        assertEquals(5000, watch(intent, 5));
        // The second viewing resumes from the saved 5000 ms, so 2 more seconds make 7000.
        assertEquals(7000, watch(intent, 2));
    }
}
