package academy.triangle.learnsolidworks;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The premium purchase screen: shows the saved cards (CardsRecycler) in R.id.payment_activity.
 * No charge is made here.
 */
public class PayAndroidCourse extends AppCompatActivity implements CardsRecycler.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_android_course);
    }

    /**
     * The cards are read again each time the screen shows, so a card just added is listed. The
     * lists that CardsRecycler stacked on reloads are dropped first, so Back never shows two.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.payment_activity, new CardsRecycler()).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
