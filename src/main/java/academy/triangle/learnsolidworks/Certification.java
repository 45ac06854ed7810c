/*
 * Runs a multiple-choice certification exam. It loads one exam document from the Firestore
 * certifications collection whose package equals Globals.domain, then shows its questions one at a
 * time in four checkable option rows. Each answer is scored when Next is pressed, and after the
 * last question a grade is saved to certified under the user's uid and the Certificate screen is
 * swapped in. Question keys come from the 0-based current_contentUnit, and checkAnswers must fill
 * correctAnswersA before getChecked scores the boxes. Every time the view is created, a lookup in
 * certified sends a user who already has a result straight to Certificate.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class Certification extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared again in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public Certification() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments Bundle so onCreate can read them back, also when the
     * system rebuilds the fragment through the empty constructor.
     */
    public static Certification newInstance(String param1, String param2) {
        Certification fragment = new Certification();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Bound in onCreateView. Row n (buttonNL) pairs with checkBoxN and optionN, and box n stands
     * for answer index n-1 in the stored Correct list.
     */
    LinearLayout button1L;
    LinearLayout button2L;
    LinearLayout button3L;
    LinearLayout button4L;
    CheckBox checkBox1;
    CheckBox checkBox2;
    CheckBox checkBox3;
    CheckBox checkBox4;

    ProgressBar progressBar;

    TextView option1;
    TextView option2;
    TextView option3;
    TextView option4;

    TextView correctT;
    ImageView correctI;

    TextView questionT;
    /**
     * Raw entries of the current question's Correct list; checkAnswers fills it and getChecked
     * reads it.
     */
    String[] correctAnswersA;
    /**
     * Number of questions answered perfectly, which saveCertificate turns into the grade.
     */
    int total_correct_answers=0;
    int answersCorrectI =0;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragment_lesson = inflater.inflate(R.layout.certification, container, false);
        // Started before the views are bound. Its callback arrives later on the main thread and
        // may replace this fragment with Certificate.
        checkIfCertified();
        button1L = fragment_lesson.findViewById(R.id.button1);
        button2L = fragment_lesson.findViewById(R.id.button2);
        button3L = fragment_lesson.findViewById(R.id.button3);
        button4L = fragment_lesson.findViewById(R.id.button4);

        checkBox1 = fragment_lesson.findViewById(R.id.checkbox1);
        checkBox2 = fragment_lesson.findViewById(R.id.checkbox2);
        checkBox3 = fragment_lesson.findViewById(R.id.checkbox3);
        checkBox4 = fragment_lesson.findViewById(R.id.checkbox4);

        progressBar = fragment_lesson.findViewById(R.id.progressBar);

        option1 = fragment_lesson.findViewById(R.id.option1);
        option2 = fragment_lesson.findViewById(R.id.option2);
        option3 = fragment_lesson.findViewById(R.id.option3);
        option4 = fragment_lesson.findViewById(R.id.option4);

        // Made on the UI thread, so runnables posted to it from the progress thread run where
        // views may be changed.
        final Handler handler = new Handler();

        correctT = fragment_lesson.findViewById(R.id.correct_text);
        correctI = fragment_lesson.findViewById(R.id.correct_image);
        questionT = fragment_lesson.findViewById(R.id.question);

        nextB = fragment_lesson.findViewById(R.id.next);

        cotentUnitsCTL = fragment_lesson.findViewById(R.id.cotentUnitsC);
        currentContentUnit = fragment_lesson.findViewById(R.id.currentContentUnit);

        nextB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the exam has loaded there is no question to check.
                if(contentUnitsC == 0){
                    return;
                }
                // Last question, since current_contentUnit is 0-based: with 10 questions this
                // branch runs when it is 9. The answer is scored, the result saved and Certificate
                // shown, and only a correct answer gets feedback here.
                if((current_contentUnit+1)>=contentUnitsC){
                    checkAnswers();
                    // checkAnswers must run first because it loads correctAnswersA, which
                    // getChecked compares the boxes with.
                    Boolean correct = getChecked();
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

                    if(correct){
                        correctT.setText("Correct!");
                        correctI.setImageDrawable(null);
                        correctI.setVisibility(View.VISIBLE);
                        correctI.setImageResource(R.drawable.correct);
                        // Counted before saveCertificate reads the total, so the final answer is
                        // part of the grade.
                        total_correct_answers+=1;
                        vibrator.vibrate(333);

                    }

                    // Pops the newest back-stack entry, then replaces the activity_app container
                    // with Certificate and records that as a new entry.
                    Fragment certificate = new Certificate();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.activity_app, certificate)
                            .addToBackStack(null)
                            .commit();

                    // Runs after the transaction is committed; the write is asynchronous and only
                    // logs its outcome.
                    saveCertificate();

                }else{
                    blink(nextB);

                    // Scored against the question still on screen, because current_contentUnit
                    // moves on only after this.
                    checkAnswers();
                    Boolean correct = getChecked();
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

                    if(correct){
                        correctT.setText("Correct!");
                        correctI.setImageDrawable(null);
                        correctI.setVisibility(View.VISIBLE);
                        correctI.setImageResource(R.drawable.correct);
                        total_correct_answers+=1;
                        vibrator.vibrate(333);
                    }else{
                        correctT.setText("Incorrect!");
                        correctI.setImageDrawable(null);
                        correctI.setVisibility(View.VISIBLE);
                        // The vibration length marks the result: 333 ms when correct, 1333 ms when
                        // not.
                        vibrator.vibrate(1333);
                        correctI.setImageResource(R.drawable.incorrect);
                    }

                    current_contentUnit+=1;

                    //Update progress bar and textView
                    double progress = ((double) (current_contentUnit+1)/contentUnitsC)*100;

                    Log.v("progressI", "holder"+(current_contentUnit+1));
                    Log.v("progressI", "contentUnitsC"+contentUnitsC);

                    // Progress counts the question now shown, 1-based. With 10 questions, after
                    // the first answer current_contentUnit is 1, so progress is 2/10*100 = 20. A
                    // fraction such as 2/3*100 = 66.67 is truncated to 66.
                    final int progressI = (int) progress;
                    Log.v("progressI", "progressI"+progressI);


                    //**** Progress bar
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                                // The bar is changed only inside a runnable posted to handler, so
                                // it runs on the UI thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(progressI);
                                    }
                                });
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                        }
                    }).start();

                    // Labels show the 1-based number of the new question over the total, e.g.
                    // "Question 2" and "/10".
                    cotentUnitsCTL.setText("/" + contentUnitsC);
                    currentContentUnit.setText("Question "+(current_contentUnit+1));
                }

                // Used by both branches. After 1333 ms of feedback it is cleared, and setQuestion
                // loads the question at current_contentUnit.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        correctT.setText("");
                        correctI.setVisibility(View.GONE);
                        setQuestion();
                    }
                }, 1333);


                // Clears the boxes 111 ms after the question swap, so the previous choices stay
                // visible together with the feedback.
                Handler h2 = new Handler();
                h2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetToogle();
                    }
                }, 1444);

            }
        });

        // Tapping a box directly lets it toggle on its own, as a CheckBox does, and only blinks
        // its row.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button1L);
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button2L);
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button3L);
            }
        });

        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button4L);
            }
        });

        // Tapping the row toggles its box through toggleButton. The performClick there also fires
        // the box's listener, so blink is started a second time.
        button1L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button1L);
                toggleButton(checkedB1, checkBox1, 1);
            }
        });

        button2L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button2L);
                toggleButton(checkedB2, checkBox2, 2);
            }
        });

        button3L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button3L);
                toggleButton(checkedB3, checkBox3, 3);
            }
        });

        button4L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blink(button4L);
                toggleButton(checkedB4, checkBox4, 4);
            }
        });


        //Get Question
        getCertification();

        return fragment_lesson;
    }

    /**
     * Both branches perform the same click, so the box flips whatever isChecked holds. The
     * matching checkedB flag is then set to the negation of the value passed in. Scoring reads the
     * boxes themselves, not these flags.
     */
    private void toggleButton(Boolean isChecked, CheckBox checkbox, int buttonI){
        if(!isChecked){
            checkbox.performClick();
        }else{
            checkbox.performClick();
        }

        switch (buttonI) {
            case 1:
                checkedB1 = !isChecked;
                break;
            case 2:
                checkedB2 = !isChecked;
                break;
            case 3:
                checkedB3 = !isChecked;
                break;
            case 4:
                checkedB4 = !isChecked;
                break;
        }

    }


    ImageButton nextB;
    TextView cotentUnitsCTL;
    TextView currentContentUnit;


    Boolean checkedB1 = false;
    Boolean checkedB2 = false;
    Boolean checkedB3 = false;
    Boolean checkedB4 = false;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (Certification.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }//End of on attach

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Fades the view from 23% to full opacity over 60 ms after a 23 ms offset. REVERSE with 2
     * repeats plays forward, back, forward, so the view ends fully opaque after about 203 ms.
     */
    private void blink(View CurrentView){
        Animation anim = new AlphaAnimation(0.23f, 1.0f);
        int duration =60;
        anim.setDuration(duration); //You can manage the blinking time with this parameter
        anim.setStartOffset(23);
        anim.cancel();
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(2);
        CurrentView.startAnimation(anim);

    }

    /**
     * Fields of the exam document. For each question key K, K holds the options, K+"Question" the
     * text and K+"Correct" the comma-separated correct indices.
     */
    Map<String, Object> certification_object = new HashMap<>();
    /**
     * Each matching document overwrites certification_object and contentUnitsC and shows its first
     * question, so with several matches the last one read is the exam used. contentUnitsC must
     * hold an integer, since its text is parsed. Until this succeeds contentUnitsC stays 0 and
     * Next does nothing; on failure the method only logs.
     */
    private void getCertification(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("certifications")
                .whereEqualTo("package", Globals.domain)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("TAG-Firestore", document.getId() + " => " + document.getData());
                                certification_object = document.getData();
                                contentUnitsC = Integer.parseInt(certification_object.get("contentUnitsC").toString());
                                setQuestion();
                            }
                        } else {
                            Log.d("TAG-Firestore", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }//End of method

    /**
     * contentUnitS is the key prefix of the current question, recomputed by getContentUnitS from
     * the 0-based current_contentUnit.
     */
    String contentUnitS = "contentUnitS";
    int contentUnitsC = 0;
    int current_contentUnit =0;
    /**
     * The option value's text has its first and last characters cut, such as the brackets of a
     * list's text form, and is then split on commas: "[A, B]" gives "A" and " B", with the space
     * kept. Options must not contain commas, and there may be at most four parts, one per view.
     * With fewer parts, the remaining views keep their old text.
     */
    void setQuestion(){
        //Get question text
        getContentUnitS();

        String q = certification_object.get(contentUnitS+"Question").toString();
        questionT.setText(q);

        String a = certification_object.get(contentUnitS).toString();
        a = a.substring(1, a.length() - 1);
        String[] answersS = a.split(",");

        TextView[] answersA = {option1, option2, option3, option4};

        for(int i=0;i<answersS.length;i++){
            answersA[i].setText(answersS[i]);
        }

    }

    /**
     * Question 0 uses the key "contentUnits" with no suffix, and question n uses "contentUnits"+n,
     * e.g. "contentUnits3" for the fourth.
     */
    private void getContentUnitS(){
        if(current_contentUnit ==0){
            contentUnitS = "contentUnits";
        }else{
            contentUnitS = "contentUnits"+ current_contentUnit;
        }
    }

    /**
     * Splits the Correct value on commas into correctAnswersA. It then sets correctAnswersBA[i]
     * for each position i whose entry is one of "0" to "3", so the flag follows the position in
     * the list, not the index value. Entries must have no spaces, because " 1" matches nothing,
     * and the list may hold at most four entries.
     */
    private void checkAnswers(){
        correctAnswersBA[0]= false;
        correctAnswersBA[1]= false;
        correctAnswersBA[2]= false;
        correctAnswersBA[3]= false;

        getContentUnitS();

        //Take answers a string and get the true index value
        String answersS = certification_object.get(contentUnitS+"Correct").toString();
        correctAnswersA = answersS.split(",");

        Log.v("correctAnswers", correctAnswersA[0]);
        for(int i=0;i<correctAnswersA.length; i++){

            if(correctAnswersA[i].equals("0")){
                correctAnswersBA[i]= true;
                Log.v("correctAnswers1", correctAnswersA[i]);
            }

            if(correctAnswersA[i].equals("1")){
                correctAnswersBA[i]= true;
                Log.v("correctAnswers2", correctAnswersA[i]);
            }

            if(correctAnswersA[i].equals("2")){
                correctAnswersBA[i]= true;
                Log.v("correctAnswers3", correctAnswersA[i]);
            }

            if(correctAnswersA[i].equals("3")){
                correctAnswersBA[i]= true;
                Log.v("correctAnswers4", correctAnswersA[i]);
            }
        }

    }

    /**
     * Four position flags written by checkAnswers; getChecked compares against correctAnswersA
     * instead.
     */
    Boolean correctAnswersBA[]= new Boolean[4];
    /**
     * Box k (1 to 4) stands for index k-1. The method counts the checked boxes and, for each
     * checked box, how many correctAnswersA entries equal its index; the answer is perfect only if
     * both counts equal the number of entries. With Correct "0,2" and boxes 1 and 3 checked, both
     * counts are 2 and so is the length, giving true; checking box 2 as well makes 3 checked and
     * false. A repeated entry like "0,0" with box 1 checked gives 1 checked and 2 matched, which
     * is false.
     */
    private Boolean getChecked(){
        answersCorrectI =0;
        int answersCheckedI =0;
        int answersMatchedI =0;

        Boolean answersChecked[]= {checkBox1.isChecked(),checkBox2.isChecked(),checkBox3.isChecked(), checkBox4.isChecked()};

        if(answersChecked[0]){
            Log.v("correctAnswerschecked", "1");
        }

        if(answersChecked[1]){
            Log.v("correctAnswerschecked", "2");
        }

        if(answersChecked[2]){
            Log.v("correctAnswerschecked", "3");
        }

        if(answersChecked[3]){
            Log.v("correctAnswerschecked", "4");
        }



        if(answersChecked[0]){
            answersCheckedI +=1;

            for(int i=0;i<correctAnswersA.length; i++){
                if(correctAnswersA[i].equals("0")){
                    answersMatchedI +=1;
                }
            }

        }

        if(answersChecked[1]){
            answersCheckedI +=1;

            for(int i=0;i<correctAnswersA.length; i++){
                if(correctAnswersA[i].equals("1")){
                    answersMatchedI +=1;
                }
            }
        }

        if(answersChecked[2]){
            answersCheckedI +=1;

            for(int i=0;i<correctAnswersA.length; i++){
                if(correctAnswersA[i].equals("2")){
                    answersMatchedI +=1;
                }
            }
        }

        if(answersChecked[3]){
            answersCheckedI +=1;

            for(int i=0;i<correctAnswersA.length; i++){
                if(correctAnswersA[i].equals("3")){
                    answersMatchedI +=1;
                }
            }

        }

        Log.v("perfect", ""+answersMatchedI);

        Boolean perfect = false;
        if((correctAnswersA.length == answersMatchedI)
                && perfect == false
                && answersCheckedI == correctAnswersA.length){
            perfect = true;
            Log.v("perfect", "perfect");
        }

        return perfect;
    }

    /**
     * Unchecks each checked box through performClick, which also fires that box's listener and
     * blinks its row; unchecked boxes are left alone.
     */
    void resetToogle(){
        if(checkBox1.isChecked()){
            checkBox1.performClick();
        }

        if(checkBox2.isChecked()){
            checkBox2.performClick();
        }

        if(checkBox3.isChecked()){
            checkBox3.performClick();
        }

        if(checkBox4.isChecked()){
            checkBox4.performClick();
        }
    }


    //********* Places answers on firestore  *****************
    private void saveCertificate(){
        //Now that the user has finished the exam, save the results of the user to firestore.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // contentUnitsC is above zero here, because Next ignores clicks until the exam has loaded.
        Map<String, Object> result = new HashMap<>();

        result.put("grade", total_correct_answers+"/"+contentUnitsC);

        // At least 70% certifies: 7 of 10 gives 0.7 and passes, while 6 of 10 gives 0.6 and does
        // not.
        double passing_rate = (double) total_correct_answers/contentUnitsC;
        Boolean certified = false;
        if(passing_rate>=0.7){
            certified = true;
        }

        result.put("certified", certified);

        //**** Save the data into firebase.
        String uid = FirebaseAuth.getInstance().getUid();

        // set replaces the whole document, so any earlier result for this uid is overwritten. The
        // outcome is only logged.
        db.collection("certified").document(uid)
                .set(result)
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
     * Set when a found result arrived while the fragment was stopped; onResume clears it and
     * repeats the lookup once.
     */
    boolean checkOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (checkOnResume) {
            checkOnResume = false;
            checkIfCertified();
        }
    }

    //********** Checks to see if the user is certified when oppening the certification.xml **************
    //This is to prevent an user from taking the test more than once.
    private void checkIfCertified(){
        // Reads certified/{uid}. Only an existing document redirects; a missing document or a
        // failed read leaves the exam in place and just logs.
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        String uid = FirebaseAuth.getInstance().getUid();
        db.collection("certified").document(uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d("TAGJ", "DocumentSnapshot data: " + document.getData());
                                // Left before the lookup completed: a stopped screen looks again
                                // when it resumes, a closed one not at all.
                                if (!isAdded() || isStateSaved()) {
                                    checkOnResume = isAdded();
                                    return;
                                }
                                // Same back-stack steps as the last-question path: pop the newest
                                // entry, then replace the container with Certificate.
                                Fragment certificate = new Certificate();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.popBackStack();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.activity_app, certificate)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                Log.d("TAGJ", "No such document");
                            }
                        } else {
                            Log.d("TAGJ", "get failed with ", task.getException());
                        }
                    }
                });
    }//End of method

}
