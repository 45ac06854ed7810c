/*
 * Validates a card form, then writes the card for the signed-in user to Firestore and closes. Any
 * refused field shows a toast and writes nothing. A valid card gets a random id, a token document
 * under the customer's "tokens" collection, and an entry on the customer document mapping that id
 * to a source id. The customer document is read first, so the mapping is merged into an existing
 * document or becomes a new one.
 */
package academy.triangle.learnsolidworks;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A form that saves a card the way CardsRecycler reads it: a token under
 * stripe_customers/{uid}/tokens with "id" and "card" (JSON text of brand, country, last4, expYear
 * and expMonth), and the customer document mapping the card id to its source id. Only the last
 * four digits of the number are kept. Nothing is charged.
 */
public class AddCardForPremiumPayment extends AppCompatActivity {
    EditText cardNumberE, expMonthE, expYearE, countryE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_for_premium_payment);
        cardNumberE = findViewById(R.id.cardNumber);
        expMonthE = findViewById(R.id.expMonth);
        expYearE = findViewById(R.id.expYear);
        countryE = findViewById(R.id.country);
        findViewById(R.id.saveCard).setOnClickListener(v -> saveCard());
    }

    private void saveCard() {
        String number = cardNumberE.getText().toString().replace(" ", "");
        String month = expMonthE.getText().toString().trim();
        String year = expYearE.getText().toString().trim();
        String country = countryE.getText().toString().trim().toUpperCase();
        // Checks run in order: number, month, year, country. The first failure picks the message,
        // and null means every field passed. For example, month "" fails the month pattern, so
        // "Enter the expiry month, 1 to 12" is shown whatever the year holds. "07" passes; "0",
        // "00" and "13" fail.
        String refused = !number.matches("\\d{12,19}") ? "Enter a card number of 12 to 19 digits"
                : !month.matches("0?[1-9]|1[0-2]") ? "Enter the expiry month, 1 to 12"
                : !year.matches("\\d{2}|\\d{4}") ? "Enter the expiry year"
                : !country.matches("[A-Z]{2}") ? "Enter the two-letter country code" : null;
        if (refused != null) {
            Toast.makeText(this, refused, Toast.LENGTH_LONG).show();
            return;
        }
        // The brand comes from the first digit only: 4 gives Visa, 5 MasterCard, 3 American
        // Express, and anything else Unknown.
        String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard"
                : number.startsWith("3") ? "American Express" : "Unknown";
        // The 32 hex digits of a random UUID, dashes removed, are cut to 16. That gives a
        // 21-character id such as "card_" followed by 16 hex digits.
        String cardId = "card_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Map<String, Object> token = new HashMap<>();
        try {
            // parseInt cannot fail here, because the patterns above allow digits only. The year is
            // kept as typed, so "29" stores 29 and "2029" stores 2029.
            token.put("card", new JSONObject().put("brand", brand).put("country", country)
                    .put("last4", number.substring(number.length() - 4))
                    .put("expYear", Integer.parseInt(year)).put("expMonth", Integer.parseInt(month)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        token.put("id", cardId);
        DocumentReference customer = FirebaseFirestore.getInstance().collection("stripe_customers").document(FirebaseAuth.getInstance().getUid());
        customer.collection("tokens").document(cardId).set(token);
        Map<String, Object> source = new HashMap<>();
        // substring(5) drops the five-character "card_" prefix, so card id card_ab12… maps to
        // src_ab12….
        source.put(cardId, "src_" + cardId.substring(5));
        // Firestore update fails on a missing document, so the read decides: an existing customer
        // gets the entry merged beside its other fields, and otherwise set creates the document. A
        // failed read also takes the set path.
        customer.get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                customer.update(source);
            } else {
                customer.set(source);
            }
            // finish runs once the read has answered; the token write and the update or set are
            // started but not awaited.
            finish();
        });
    }
}
