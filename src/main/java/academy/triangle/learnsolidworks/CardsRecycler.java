/*
 * Fragment that lists the signed-in user's saved cards and lets them choose a default.
 * onCreateView reads the user id and starts getFirestoreDocument. That method reads the tokens
 * under the user's customer document, then reads the customer document again for each token to
 * build a CardsNodes and tell whether that card is the current default. When every read has
 * returned it attaches a CardsAdapter over myDataset. Tapping a row's set-default button writes
 * that card's source and last4 to the customer document and swaps in a new instance of this
 * fragment, which reads everything again; the add-card button opens AddCardForPremiumPayment.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsRecycler extends Fragment implements CardsAdapter.ListItemClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    String lesson="";
    String lessonL="";
    String sublesson="";

    String course;
    String subcourse;

    String lessonTitle="";
    String TAG="Demo.Courses";

    FirebaseFirestore db;
    private OnFragmentInteractionListener mListener;
    LessonsReaderDbHelper mDbHelper;
    JSONArray contentUnits;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    Button addCardB;
    JSONObject jsonObject;
    /**
     * The adapter holds this same list object; the per-token callbacks fill it as they return.
     */
    ArrayList<CardsNodes> myDataset=new ArrayList<CardsNodes>();
    String uid;
    String slug;
    View view;

    public CardsRecycler() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle, which outlives recreation of the fragment;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static CardsRecycler newInstance(String param1, String param2) {
        CardsRecycler fragment = new CardsRecycler();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    public void OnClick(int position){



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view  = inflater.inflate(R.layout.fragment_cards_recycler, container, false);
        addCardB=view.findViewById(R.id.addCard);
        db=FirebaseFirestore.getInstance();
        myDataset.clear();
        // A new list for each created view, so a rebuilt view does not add cards on top of an
        // earlier fetch.
        myDataset = new ArrayList<>();


            SharedPreferences preferences = PreferenceManager.
                    getDefaultSharedPreferences((this.getContext()));
            course=preferences.getString("course","");
            subcourse=preferences.getString("subcourse","");
            sublesson=preferences.getString("sublesson","");

        // Must be set before getFirestoreDocument runs, which uses it as the customer document id;
        // it is null when no user is signed in.
        uid= FirebaseAuth.getInstance().getUid();

        addCardB.setOnClickListener(v -> {
            addCard();

        });
        // Started after view is assigned, because the callbacks find the recycler through that
        // field.
        getFirestoreDocument();
        return view;
    }
    private void addCard(){
        startActivity(new Intent(getContext(),AddCardForPremiumPayment.class));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host activity does not implement the interface, so mListener is
        // never left null while attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity; onButtonPressed
        // then does nothing.
        mListener = null;
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        Toast toast = Toast.makeText(getContext(), "clica",
                Toast.LENGTH_LONG);
        toast.show();

    }


    /**
     * Reads on two levels: one query for the tokens, then one read of the customer document per
     * token. The inner reads can finish in any order, so cards enter myDataset in arrival order,
     * not query order.
     */
    public void getFirestoreDocument() {
        db.collection("stripe_customers").document(uid)
                .collection("tokens")
                .get()

                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    // All per-token callbacks share these fields. Each callback reassigns src_id
                    // before using it, and counts itself in answered.
                    String src_id=null;
                    int answered=0;
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On failure only the error is logged, and no list is shown.
                        if (task.isSuccessful()) {
                            // len is the token count. The list is shown when the last of the
                            // customer-document fetches comes back, whatever their order.
                            int len=task.getResult().getDocuments().size();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> data=new HashMap<>();
                                try{ data = document.getData();}catch (Exception e){data=new HashMap<>();}
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                // Each token gets its own read of the same customer document; each
                                // callback captures its own document from the loop and parses that
                                // token.
                                db.collection("stripe_customers").document(FirebaseAuth.getInstance().getUid())
                                        .get()

                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                // Counted before the success check, so a failed read
                                                // still moves answered toward len and the list can
                                                // still appear.
                                                answered++;
                                                if (task.isSuccessful()) {
                                                    String brand=null;
                                                    String last4=null;
                                                    JSONObject card= null;
                                                    String idCard=null;
                                                    String default_sourceS="";
                                                    try {
                                                         // Turns the token's card field back into text and
                                                         // parses it as JSON. If parsing fails, card stays
                                                         // null and the uses of it below throw, because those
                                                         // blocks catch only JSONException.
                                                         card = new JSONObject(document.getData().get("card").toString());
                                                         idCard=document.getData().get("id").toString();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // The customer document's source names the current
                                                        // default; if it is missing or the read failed,
                                                        // default_sourceS stays empty.
                                                        default_sourceS=task.getResult().get("source").toString();
                                                    }catch (Exception e){


                                                    }
                                                    String country=null;
                                                    int expYear=0;
                                                    int expMonth=0;
                                                    Boolean statusSource=false;
                                                    try {
                                                        brand=card.get("brand").toString();
                                                        country=card.get("country").toString();
                                                         last4=card.get("last4").toString();
                                                        Log.v("stripe-cidCard",idCard.toString());
                                                        // The customer document keeps a field named after
                                                        // each card id. String.valueOf turns a missing one
                                                        // into "null", which never equals a real source.
                                                        // Example: card id c1, field c1 = s1 and source = s1
                                                        // give equal strings, so the card is marked default.
                                                        String idS=String.valueOf(task.getResult().get(idCard.toString()));
                                                        expYear=Integer.parseInt(card.get("expYear").toString());
                                                        expMonth=Integer.parseInt(card.get("expMonth").toString());
                                                        if(idS.equals(default_sourceS)){
                                                            statusSource=true;
                                                        }
                                                        // Runs for every token read that gets this far,
                                                        // writing the same source value each time.
                                                        changeSourceOnServer(default_sourceS);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // These reads sit outside the try blocks above, so
                                                    // nothing thrown here is caught. A card whose source
                                                    // the server has not made yet is left out until it is.
                                                    String cardId=document.getData().get("id").toString();
                                                    // Objects.toString with a null fallback keeps a
                                                    // missing field as null, unlike idS above, so the
                                                    // check below can leave the card out.
                                                    src_id=Objects.toString(task.getResult().get(cardId), null);
                                                    Log.v("src_id",""+src_id);

                                                    if(src_id!=null){
                                                        myDataset   .add(new CardsNodes(brand,country,expYear,expMonth,last4,src_id,idCard,statusSource));
                                                    }

                                                    Log.v("myDataset.size()",""+ myDataset.size());
                                                    Log.v("idCard",idCard);
                                                    // The list is shown once every token's fetch has come back
                                                    if(answered ==len){
                                                        mRecyclerView = view.findViewById(R.id.cardsRecycler);
                                                        mRecyclerView.setHasFixedSize(true);
                                                        mLayoutManager = new LinearLayoutManager(getContext());
                                                        mRecyclerView.setLayoutManager(mLayoutManager);

                                                        Log.v("myDataset",""+ myDataset.size());
                                                        // numberOfItems is passed, but the adapter counts
                                                        // rows from myDataset, the same list object.
                                                        mAdapter = new CardsAdapter(myDataset.size(),myDataset,CardsRecycler.this::onListItemClick,new ClickListener(){

                                                            @Override
                                                            public void onPositionClicked(int position) {
                                                                Map<String, Object> docData=new HashMap<>();
                                                                // position indexes myDataset in arrival order, which
                                                                // is also the order the adapter shows.
                                                                docData.put("source",myDataset.get(position).getSource());
                                                                docData.put("last4",myDataset.get(position).getLast4());
                                                                // update changes only the two named fields and fails
                                                                // if the customer document does not exist; the
                                                                // outcome is only logged.
                                                                db.collection("stripe_customers").document(FirebaseAuth.getInstance().getUid()).update(docData)
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                if(task.isSuccessful()){
                                                                                    Log.v("stripe-sorce","writen succesfully");
                                                                                }else{
                                                                                    Log.v("stripe-sorce","writen not succesfull");
                                                                                }
                                                                            }
                                                                        });
                                                                // Runs as soon as the write is started, not when it
                                                                // completes, so the new fragment's reads may still
                                                                // see the old source.
                                                                reloadRecyclerView();
                                                            }

                                                            @Override
                                                            public void onLongClicked(int position) {

                                                            }

                                                        });
                                                        // Attached only in the last callback to return, so
                                                        // the recycler stays empty until every token's read
                                                        // is back; with no tokens no callback runs and no
                                                        // adapter is set.
                                                        mRecyclerView.setAdapter(mAdapter);


                                                    }

                                }}});}
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }

                    }
                });}

    /**
     * set replaces the whole update_source/payment document with just source; a failure is not
     * reported.
     */
    private void changeSourceOnServer(String default_sourceS) {
        Map<String, Object> docData=new HashMap<>();
        docData.put("source",default_sourceS);
        db.collection("stripe_customers").document(FirebaseAuth.getInstance().getUid()).collection("update_source").document("payment")
                .set(docData)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            Log.v("stripe-source","updated stripe source"+default_sourceS);
                        }
                    }
                });
    }

    public void getStatus() {

    }
    private void reloadRecyclerView(){
        // Puts a new instance on the back stack, so each default change leaves one more entry for
        // Back to step through.
        getFragmentManager().beginTransaction().replace(R.id.payment_activity, new CardsRecycler() ).addToBackStack(null).commit();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
