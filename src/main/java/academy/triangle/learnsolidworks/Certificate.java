/*
 * Fragment that shows the signed-in user's result from certified/{uid}: grade, whether they passed
 * (with a different image when they did not), and their email. printUI reads the record once and
 * fills the views when the read returns. The again button deletes the record and, once the delete
 * succeeds, switches to Certification. retakeOnResume carries a delete that finished while the
 * fragment was stopped over to onResume, and the buy button opens PayAndroidCourse.
 */
package academy.triangle.learnsolidworks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class Certificate extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    TextView approvedT;
    TextView gradeT;
    TextView emailT;
    FirebaseFirestore db;
    Button againB;
    ImageView imageView;

    public Certificate() {

    }

    /**
     * The argument bundle outlives recreation of the fragment; onCreate reads both strings back.
     */
    public static Certificate newInstance(String param1, String param2) {
        Certificate fragment = new Certificate();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_certificate, container, false);
        approvedT=view.findViewById(R.id.approved);
        imageView=view.findViewById(R.id.image);
        gradeT=view.findViewById(R.id.grade);
        againB=view.findViewById(R.id.again);
        emailT=view.findViewById(R.id.email);
        db= FirebaseFirestore.getInstance();
        againB.setOnClickListener(v -> {
            deleteCertificate();
        });


        // Called after the views are looked up, because its callback writes into them.
        printUI();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Needs a signed-in user, since user is used without a null check.
        String email=user.getEmail();
        emailT.setText("ID: "+email);
        Button payButton=view.findViewById(R.id.buyPremium);
        payButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(),PayAndroidCourse.class));
        });
        return view;
    }
    /**
     * Deletes certified/{uid}. Only on success does it switch to Certification in
     * R.id.activity_app, in place of the certificate's back-stack entry. On failure the screen
     * stays as it is and the error is only logged.
     */
    private void deleteCertificate(){
        String uid=FirebaseAuth.getInstance().getUid();
        DocumentReference documentReference=db.collection("certified").document(uid);
        documentReference.delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TAG", "DocumentSnapshot successfully deleted!");
                        // Left before the delete completed: a stopped screen switches when it
                        // resumes, a closed one not at all.
                        if (!isAdded() || isStateSaved()) {
                            // isAdded is still true for a fragment that is only stopped, so the
                            // flag is set; a removed fragment leaves it false. onResume then
                            // repeats the delete, and Firestore also succeeds when deleting a
                            // document that no longer exists, so the repeat reaches the switch.
                            retakeOnResume = isAdded();
                            return;
                        }
                        // Popping first removes the back-stack entry that brought this screen in,
                        // so Back from Certification does not land here.
                        getFragmentManager().popBackStack();
                        getFragmentManager().beginTransaction().replace(R.id.activity_app, new Certification()).addToBackStack(null).commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("TAG", "Error deleting document", e);
                    }
                });
    }
    /**
     * Set only by the delete's success handler and cleared in onResume.
     */
    boolean retakeOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (retakeOnResume) {
            // Cleared before the call, so later resumes skip it unless the new delete sets it
            // again.
            retakeOnResume = false;
            deleteCertificate();
        }
    }

    private void printUI(){
        String uid= FirebaseAuth.getInstance().getUid();
        DocumentReference documentReference=db.collection("certified").document(uid);

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d("TAGJ", "DocumentSnapshot data: " + document.getData());
                        // The document needs both grade and certified fields; a missing one makes
                        // toString throw inside the callback.
                        gradeT.setText("Your grade: "+document.getData().get("grade").toString());

                        // parseBoolean is true only for "true" in any letter case, so "TRUE"
                        // passes and "yes" or "1" do not.
                        if(Boolean.parseBoolean(document.getData().get("certified").toString())){
                            approvedT.setText("You approved!");
                        }else{
                            approvedT.setText("You not approved!");
                            // Only this branch changes the image; a pass keeps the one from the
                            // layout.
                            imageView.setImageResource(R.drawable.incorrect);


                        }
                    } else {
                        // With no record the views keep their layout text.
                        Log.d("TAGJ", "No such document");
                    }
                } else {
                    Log.d("TAGJ", "get failed with ", task.getException());
                }
            }
        });

    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
