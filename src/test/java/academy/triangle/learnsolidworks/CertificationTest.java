/*
 * Robolectric tests of the certification exam, which App opens from its first menu item, and of
 * the certificate that replaces it once a result is stored. Each test seeds the store through
 * certification() and sometimes a stored result at certified/local-user. It then opens App and
 * answers by clicking option rows or checkboxes followed by next. Between questions it advances
 * the main looper by 1.5 s. The app field, set by openFromMenu or openBeforeTheStoreAnswers, must
 * be set before text() or answer() can read views. The last two tests start work and then leave or
 * background the app before the store's callbacks run.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * Both arrays map option index 0..3 to a view, so answer() with an option outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] ROWS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
    static final int[] BOXES = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4};
    App app;

    @Before
    public void setUp() throws Exception {
        // Nulls FirebaseFirestore's cached static instance, so the next getInstance builds a new
        // store for this test.
        Fixtures.reset();
    }

    /** A certification for this app of questions "Q1".. whose right options are the given "0,2"-style lists. */
    private void certification(String... correct) {
        // The package equals Globals.domain, so this exam belongs to this app; contentUnitsC is
        // the question count.
        Map<String, Object> exam = Fixtures.map("package", Globals.domain, "contentUnitsC", correct.length);
        for (int n = 0; n < correct.length; n++) {
            // The first question uses the bare key and later ones append their index; for three
            // questions the keys are contentUnits, contentUnits1 and contentUnits2, and the
            // options are aN..dN.
            String key = "contentUnits" + (n == 0 ? "" : n);
            exam.put(key + "Question", "Q" + (n + 1));
            exam.put(key, Fixtures.list("a" + n, "b" + n, "c" + n, "d" + n));
            exam.put(key + "Correct", correct[n]);
        }
        // A second certification for another package lies in the same collection, so assertions on
        // Q1 depend on the screen choosing this app's exam.
        Fixtures.put("certifications/other", "package", "another.app", "contentUnitsC", 1);
        Fixtures.ref("certifications/exam").set(exam);
    }

    private void openFromMenu() {
        // setup() runs create, start and resume. idle() then runs queued main-looper work, such as
        // store callbacks, that the menu click posted.
        app = Robolectric.buildActivity(App.class).setup().get();
        shadowOf(app).clickMenuItem(0);
        Fixtures.idle();
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** Ticks the options (by row, or by checkbox when byBox), presses next and waits out the delays. */
    private void answer(boolean byBox, int... options) {
        for (int option : options) app.findViewById(byBox ? BOXES[option] : ROWS[option]).performClick();
        app.findViewById(R.id.next).performClick();
    }

    private void waitForNextQuestion() {
        // Advances the looper clock by 1500 ms so the screen's delayed move to the next question
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void passingSavesTheGradeAndShowsTheCertificate() throws Exception {
        // Three questions: the first is answered correctly by ticking options 0 and 2, the second
        // by option 1, the third by option 3.
        certification("0,2", "1", "3");
        openFromMenu();
        assertEquals("Q1", text(R.id.question));
        assertEquals("a0", text(R.id.option1));

        answer(false, 0, 2);
        assertEquals("Correct!", text(R.id.correct_text));
        assertEquals(R.drawable.correct, Fixtures.drawable((ImageView) app.findViewById(R.id.correct_image)));
        // The counter already names the next question, out of the total of 3.
        assertEquals("Question 2", text(R.id.currentContentUnit));
        assertEquals("/3", text(R.id.cotentUnitsC));
        ProgressBar progress = app.findViewById(R.id.progressBar);
        // The progress bar is updated later, so this polls up to 50 times at 20 ms (about 1 s)
        // until it leaves zero.
        for (int tries = 0; tries < 50 && progress.getProgress() == 0; tries++) {
            Thread.sleep(20);
            Fixtures.idle();
        }
        // 66 is question 2 of 3 as an integer percentage: 200 / 3 = 66.
        assertEquals(66, progress.getProgress());
        waitForNextQuestion();
        assertEquals("Q2", text(R.id.question));
        // Feedback text and every checkbox are cleared when the next question is shown.
        assertEquals("", text(R.id.correct_text));
        for (int box : BOXES) assertFalse(((CheckBox) app.findViewById(box)).isChecked());

        // Checkboxes and rows both select options; all three answers are right, giving 3/3.
        answer(true, 1);
        waitForNextQuestion();
        answer(false, 3);
        waitForNextQuestion();
        assertEquals(Fixtures.map("grade", "3/3", "certified", true), Fixtures.get("certified/local-user"));
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof Certificate);
        assertEquals("Your grade: 3/3", text(R.id.grade));
        assertEquals("You approved!", text(R.id.approved));
        assertEquals("ID: learner@example.com", text(R.id.email));
        // Back removes the certificate from the activity_app container, leaving it empty.
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));
    }

    @Test
    public void aMissingOrAnExtraTickIsWrongAndFailsTheExam() {
        certification("0,2", "1", "0");
        openFromMenu();
        // A missing tick: only option 0 of the required "0,2".
        answer(false, 0);
        assertEquals("Incorrect!", text(R.id.correct_text));
        assertEquals(R.drawable.incorrect, Fixtures.drawable((ImageView) app.findViewById(R.id.correct_image)));
        waitForNextQuestion();
        // An extra tick: options 1 and 2 when only 1 is right.
        answer(false, 1, 2);
        assertEquals("Incorrect!", text(R.id.correct_text));
        waitForNextQuestion();
        // Only this third answer is right, so the grade is 1/3 and certified is false.
        answer(false, 0);
        waitForNextQuestion();
        assertEquals(Fixtures.map("grade", "1/3", "certified", false), Fixtures.get("certified/local-user"));
        assertEquals("You not approved!", text(R.id.approved));
        assertEquals(R.drawable.incorrect, Fixtures.drawable((ImageView) app.findViewById(R.id.image)));
    }

    @Test
    public void exactlySeventyPercentPasses() {
        // Ten single-option questions: the first seven are answered right with option 0, the last
        // three wrong with 1, so 7/10 (70%) is stored as certified.
        certification("0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
        openFromMenu();
        for (int n = 0; n < 10; n++) {
            answer(false, n < 7 ? 0 : 1);
            waitForNextQuestion();
        }
        assertEquals(Fixtures.map("grade", "7/10", "certified", true), Fixtures.get("certified/local-user"));
    }

    @Test
    public void aCertifiedUserSeesTheCertificateAndMayRetakeOrBuy() {
        certification("0");
        // A stored result makes the menu open the certificate instead of the exam.
        Fixtures.put("certified/local-user", "grade", "2/3", "certified", false);
        openFromMenu();
        assertEquals("Your grade: 2/3", text(R.id.grade));
        assertEquals("You not approved!", text(R.id.approved));

        app.findViewById(R.id.buyPremium).performClick();
        assertEquals(PayAndroidCourse.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Retake deletes the stored result and shows a fresh exam from Q1.
        app.findViewById(R.id.again).performClick();
        Fixtures.idle();
        assertNull(Fixtures.get("certified/local-user"));
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof Certification);
        assertEquals("Q1", text(R.id.question));
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));
    }

    @Test
    public void backFromTheCertificateLeavesIt() {
        certification("0");
        Fixtures.put("certified/local-user", "grade", "1/1", "certified", true);
        openFromMenu();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof Certificate);
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));
        assertEquals(View.VISIBLE, app.findViewById(R.id.coursesRecycler).getVisibility());
    }

    /** Opens the exam from the menu and lets its view be made, but not the store answer. */
    private ActivityController<App> openBeforeTheStoreAnswers() {
        // executePendingTransactions commits the fragment so its views exist. Without idle(),
        // queued store answers stay undelivered.
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
        shadowOf(app).clickMenuItem(0);
        app.getSupportFragmentManager().executePendingTransactions();
        return controller;
    }

    /** The learner leaves the app while the store answers, then comes back. */
    private void backgroundAndReturn(ActivityController<App> controller) {
        // Queued store callbacks run while the activity is stopped; restart and resume follow
        // before the screen is checked.
        controller.pause().stop();
        Fixtures.idle();
        controller.restart().resume();
        Fixtures.idle();
    }

    @Test
    public void tappingNextOrLeavingBeforeTheExamLoadsIsSafe() {
        certification("0");
        openBeforeTheStoreAnswers();
        // Next pressed before questions load grades nothing: Q1 appears once loading finishes and
        // no result is saved.
        app.findViewById(R.id.next).performClick();
        Fixtures.idle();
        assertEquals("Q1", text(R.id.question));
        assertNull(Fixtures.get("certified/local-user"));

        // Each later open builds a new App over this stored result.
        Fixtures.put("certified/local-user", "grade", "1/1", "certified", true);
        openBeforeTheStoreAnswers();
        // Back before the stored result is delivered must still leave the container empty once it
        // arrives.
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));

        ActivityController<App> controller = openBeforeTheStoreAnswers();
        backgroundAndReturn(controller);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof Certificate);
    }

    @Test
    public void leavingBeforeTheRetakeIsDeletedIsSafe() {
        certification("0");
        Fixtures.put("certified/local-user", "grade", "1/1", "certified", true);
        openFromMenu();
        // Back comes before idle(), so the delete and the exam reload it starts are still queued.
        app.findViewById(R.id.again).performClick();
        app.onBackPressed();
        Fixtures.idle();
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.activity_app));

        Fixtures.put("certified/local-user", "grade", "1/1", "certified", true);
        ActivityController<App> controller = openBeforeTheStoreAnswers();
        // This idle() delivers the stored result so the certificate and its retake button exist;
        // the retake then completes while the app is in the background.
        Fixtures.idle();
        app.findViewById(R.id.again).performClick();
        backgroundAndReturn(controller);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.activity_app) instanceof Certification);
        assertEquals("Q1", text(R.id.question));
    }
}
