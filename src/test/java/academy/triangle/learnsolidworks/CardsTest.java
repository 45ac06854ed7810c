/*
 * Tests the saved-card screen and the add-card form against a fixture customer. The customer has
 * two tokens, card_a and card_b, and its default source is card_b's. The tests cover listing with
 * the default marked, setting a default, adding a card and seeing it after resume, and one list
 * after Back. They also cover a refused form, and a token without a source entry being left out.
 */
package academy.triangle.learnsolidworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * "local-user" is the signed-in uid in these tests, so the code under test writes to this
     * path.
     */
    static final String CUSTOMER = "stripe_customers/local-user";
    ActivityController<PayAndroidCourse> pay;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // The card JSON has the fields that AddCardForPremiumPayment writes.
        Fixtures.put(CUSTOMER + "/tokens/t1", "id", "card_a", "card", "{\"brand\":\"Visa\",\"country\":\"US\",\"last4\":\"4242\",\"expYear\":30,\"expMonth\":3}");
        Fixtures.put(CUSTOMER + "/tokens/t2", "id", "card_b", "card", "{\"brand\":\"MasterCard\",\"country\":\"DE\",\"last4\":\"4444\",\"expYear\":27,\"expMonth\":12}");
        // Each card id maps to its source. "source" names the default, here src_b, so card_b, and
        // "last4" belongs to that default.
        Fixtures.put(CUSTOMER, "source", "src_b", "last4", "4444", "card_a", "src_a", "card_b", "src_b");
        pay = Robolectric.buildActivity(PayAndroidCourse.class).setup();
        Fixtures.idle();
    }

    private RecyclerView rows() {
        return Fixtures.rows(pay.get(), R.id.cardsRecycler);
    }

    private int status(RecyclerView rows, int row) {
        return Fixtures.drawable((ImageView) rows.getChildAt(row).findViewById(R.id.statusI));
    }

    @Test
    public void listsTheCardsWithTheDefaultMarked() {
        RecyclerView rows = rows();
        // Each row shows brand, last four digits, month/year and a "Set default" button.
        assertEquals(Fixtures.list("Visa", "4242", "3/30", "Set default", "MasterCard", "4444", "12/27", "Set default"), Fixtures.texts(rows));
        assertEquals(R.drawable.ic_dot, status(rows, 0));
        // The card whose source equals the customer's "source" gets the check; the others get a
        // dot.
        assertEquals(R.drawable.ic_check, status(rows, 1));
    }

    @Test
    public void setDefaultStoresTheCardAndMarksIt() {
        // Choosing card_a must store src_a and 4242 on the customer and write {source: src_a} to
        // update_source/payment. The reloaded list then moves the check to row 0.
        rows().getChildAt(0).findViewById(R.id.setDefault).performClick();
        Fixtures.idle();
        assertEquals("src_a", Fixtures.get(CUSTOMER).get("source"));
        assertEquals("4242", Fixtures.get(CUSTOMER).get("last4"));
        assertEquals(Fixtures.map("source", "src_a"), Fixtures.get(CUSTOMER + "/update_source/payment"));
        RecyclerView rows = rows();
        assertEquals(R.drawable.ic_check, status(rows, 0));
        assertEquals(R.drawable.ic_dot, status(rows, 1));
    }

    private AddCardForPremiumPayment openForm() {
        pay.get().findViewById(R.id.addCard).performClick();
        Intent started = shadowOf(pay.get()).getNextStartedActivity();
        // Pausing the payment screen makes a later resume act like returning from the form, which
        // reloads the list.
        pay.pause();
        return Robolectric.buildActivity(AddCardForPremiumPayment.class, started).setup().get();
    }

    private void fill(AddCardForPremiumPayment form, String number, String month, String year, String country) {
        ((EditText) form.findViewById(R.id.cardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.expMonth)).setText(month);
        ((EditText) form.findViewById(R.id.expYear)).setText(year);
        ((EditText) form.findViewById(R.id.country)).setText(country);
        form.findViewById(R.id.saveCard).performClick();
        // Saving finishes the form only inside the read callback, so the fixture tasks must run
        // first.
        Fixtures.idle();
    }

    private List<DocumentSnapshot> tokens() {
        QuerySnapshot tokens = Fixtures.ref(CUSTOMER).collection("tokens").get().getResult();
        return tokens.getDocuments();
    }

    @Test
    public void anAddedCardIsStoredAndListed() throws Exception {
        AddCardForPremiumPayment form = openForm();
        // The spaces are stripped, "fr" becomes "FR", and the leading 4 makes the brand Visa.
        // Month 7 and year 29 are stored as numbers.
        fill(form, "4000 0566 5566 5556", "7", "29", "fr");
        assertTrue(form.isFinishing());
        assertEquals(3, tokens().size());
        // The test expects the new token first; its id field must equal its document id.
        DocumentSnapshot added = tokens().get(0);
        assertEquals(added.getId(), added.get("id"));
        JSONObject card = new JSONObject((String) added.get("card"));
        assertEquals("Visa", card.getString("brand"));
        assertEquals("FR", card.getString("country"));
        assertEquals("5556", card.getString("last4"));
        assertEquals(7, card.getInt("expMonth"));
        assertEquals(29, card.getInt("expYear"));
        // Only the last four digits are kept; the full number appears nowhere in the token.
        assertFalse(added.getData().toString().contains("40000566"));
        // The customer document exists, so the new card's id is merged into it beside the existing
        // entries.
        assertTrue(Fixtures.get(CUSTOMER).containsKey((String) added.get("id")));

        pay.resume();
        Fixtures.idle();
        assertTrue(Fixtures.texts(rows()).contains("5556"));
    }

    @Test
    public void backAfterSetDefaultAndAddCardShowsOneList() {
        // Setting a default first stacks a reloaded list. After the form and a resume, Back must
        // leave exactly one fragment.
        rows().getChildAt(0).findViewById(R.id.setDefault).performClick();
        Fixtures.idle();
        openForm();
        pay.resume();
        Fixtures.idle();
        pay.get().onBackPressed();
        Fixtures.idle();
        assertEquals(1, pay.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingStored() {
        AddCardForPremiumPayment form = openForm();
        // An empty month is refused with its message, the form stays open, and the two tokens stay
        // the only ones.
        fill(form, "4242424242424242", "", "30", "US");
        assertEquals("Enter the expiry month, 1 to 12", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(2, tokens().size());
    }

    @Test
    public void aCardWhoseSourceIsNotMadeYetIsLeftOut() {
        // card_c has a token but no card_c entry on the customer, so after the reload it must not
        // be listed.
        Fixtures.put(CUSTOMER + "/tokens/t3", "id", "card_c", "card", "{\"brand\":\"Visa\",\"country\":\"US\",\"last4\":\"1111\",\"expYear\":31,\"expMonth\":1}");
        pay.pause();
        pay.resume();
        Fixtures.idle();
        assertEquals(Fixtures.list("Visa", "4242", "3/30", "Set default", "MasterCard", "4444", "12/27", "Set default"), Fixtures.texts(rows()));
    }
}
