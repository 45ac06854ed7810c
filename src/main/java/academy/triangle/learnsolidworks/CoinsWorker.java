/*
 * Counts coins earned over time and shows them in a TextView with a Tada animation. The key
 * camel_coins in the MyPrefs SharedPreferences holds the running count, and the Firestore document
 * coins/{uid} holds a copy. initializeCoinsFirestore loads the local count from Firestore when it
 * is 0. coinTimingIncrementor adds one coin every 45 seconds while active is true and writes to
 * Firestore only when the count is a multiple of ten. setActive must be called before the first
 * tick, and stopCoinTiming ends the timer.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class CoinsWorker {
    //Variables
    TextView camel_coinsT;
    private Context context;
    public static final String MyPREFERENCES = "MyPrefs" ;
    private int camelCoinsI;

    //Whether coins are currently being earned
    Boolean active;
    /**
     * Local store of camel_coins, read on every tick and written before any Firestore save.
     */
    SharedPreferences preferences;
    FirebaseFirestore db;
    /**
     * Builds the worker without starting anything: initializeCoinsFirestore shows the count and
     * coinTimingIncrementor starts earning.
     */
    public CoinsWorker(Context context, TextView camel_coinsT){
        //Initialize firestore
         db = FirebaseFirestore.getInstance();
        //Declare the Firestore and Local Preferences
        setContext(context);
        setCamel_coinsT(camel_coinsT);
        preferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public TextView getCamel_coinsT() {
        return camel_coinsT;
    }

    public void setCamel_coinsT(TextView camel_coinsT) {
        this.camel_coinsT = camel_coinsT;
    }

    public int getCamelCoinsI() {
        return camelCoinsI;
    }

    public Context getContext() {
        return context;
    }

    public void setCamelCoinsI(int camelCoinsI) {
        this.camelCoinsI = camelCoinsI;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void initializeCoinsFirestore(){
        //Initialize Preferences
        int currentCamelCoin = preferences.getInt("camel_coins", 0);
        // The local value is kept first. A 0 counts as nothing stored, and only then is Firestore
        // asked.
        setCurrentCamelCoinI(currentCamelCoin);

        if(currentCamelCoin == 0){
            String uid = FirebaseAuth.getInstance().getUid();

            DocumentReference coinReference = db.collection("coins").document(uid);

            coinReference.get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d("coins", "DocumentSnapshot data: " + document.getData());
                                    // Any failure here, such as a missing field or a non-numeric
                                    // value, is swallowed by the empty catch, and nothing is shown
                                    // or stored.
                                    try{
                                        String coinsText = document.getData().get("camel_coins").toString();
                                        //Only accept a numeric coin value
                                        int storedCoins = Integer.parseInt(coinsText);
                                        camel_coinsT.setText(coinsText);

                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putInt("camel_coins", storedCoins);
                                        setCurrentCamelCoinI(storedCoins);
                                        // commit writes synchronously, so the value is saved
                                        // before the UI updates.
                                        editor.commit();

                                        updateCoinsUI();

                                    }catch (Exception e){

                                    }

                                } else {
                                    Log.d("coins", "No such document");
                                    // With no document yet, one is created holding 1 coin. The
                                    // local count stays 0, so the next initialization reads
                                    // Firestore again.
                                    setCoinsFirestore();
                                }

                            } else {
                                Log.d("coins", "get failed with ", task.getException());
                            }
                        }//End of on complete
                    });
        } else {
            updateCoinsUI();
        }


    }

    /**
     * Creates or replaces coins/{uid} with a count of 1; the result is only logged.
     */
    private void setCoinsFirestore(){
        // Create a new map that stores the coins
        Map<String, Object> coins = new HashMap<>();
        coins.put("camel_coins", 1);

        //User firebase uid as the document name.
        String uid = FirebaseAuth.getInstance().getUid();

        db.collection("coins").document(uid)
                .set(coins)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TAG", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("TAG", "Error writing document", e);
                    }
                });
    }

    /**
     * Writes only on multiples of ten: going from 29 to 30 is saved, 31 is not, so Firestore can
     * be up to nine coins behind the local count.
     */
    private void saveinFirestoreIfCoinsModulusTen(int currentCamelCoins){
        if(currentCamelCoins%10==0){
            // Create a new map that stores the coins
            Map<String, Object> coins = new HashMap<>();
            coins.put("camel_coins", currentCamelCoins);

            //User firebase uid as the document name.
            String uid = FirebaseAuth.getInstance().getUid();

            db.collection("coins").document(uid)
                    .set(coins)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("TAG", "DocumentSnapshot successfully written!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("TAG", "Error writing document", e);
                        }
                    });
        }

    }

    /**
     * Each call posts its own runnable that posts itself again every 45 s, so calling this twice
     * doubles the rate. The count is read from preferences, not the field. getActive is unboxed,
     * so active must be set before the first tick or it throws.
     */
    public void coinTimingIncrementor() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentCamelCoins = preferences.getInt("camel_coins", 0);
                if(getActive()){
                    currentCamelCoins+=1;
                    setCurrentCamelCoinI(currentCamelCoins);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("camel_coins", currentCamelCoins);
                    editor.commit();

                    // Stored locally first, so a skipped or failed Firestore write loses nothing
                    // on the device.
                    saveinFirestoreIfCoinsModulusTen(currentCamelCoins);
                    updateCoinsUI();
                }
                coinTimingIncrementor();
            }
        }, 45000);
    }

    // The timer re-arms itself on this Handler until stopCoinTiming is called.
    private final Handler handler = new Handler();

    /**
     * A null token removes every pending runnable on this handler, which breaks the self-posting
     * chain.
     */
    public void stopCoinTiming() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The value updateCoinsUI shows; both the timer and the Firestore load keep it in step with
     * preferences.
     */
    int currentCamelCoinI = 0;
    public int getCurrentCamelCoinI() {
        return currentCamelCoinI;
    }

    private YoYo.YoYoString rope;
    /**
     * Sets the count, then plays Tada for 1000 ms with repeat 3; rope holds the running animation.
     */
    private void updateCoinsUI() {
        camel_coinsT.setText(currentCamelCoinI+"");
        rope =
                YoYo.with(Techniques.Tada)
                        .duration(1000)
                        .repeat(3)
                        .playOn(camel_coinsT);
    }

    public void setCurrentCamelCoinI(int currentCamelCoinI) {
        this.currentCamelCoinI = currentCamelCoinI;
    }
}
