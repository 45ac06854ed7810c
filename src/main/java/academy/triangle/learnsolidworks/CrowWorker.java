package academy.triangle.learnsolidworks;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the user's study status in users/{uid}: under each "course>subcourse>lesson" key the
 * list of sublessons studied.
 */
public class CrowWorker {

    /**
     * Adds sublesson to the list under key, keeping the document's other fields. The document is
     * created when it does not exist yet.
     */
    public void trackSublesson(String key, String sublesson) {
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid());
        user.get().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.d(Globals.TAG, "get failed with ", task.getException());
                return;
            }
            Map<String, Object> status = task.getResult().exists() ? task.getResult().getData() : new HashMap<>();
            List<Object> studied = (List<Object>) status.getOrDefault(key, new ArrayList<>());
            if (!studied.contains(sublesson)) {
                studied.add(sublesson);
            }
            status.put(key, studied);
            user.set(status);
        });
    }

    /**
     * Creates the user's status document with an empty list for the lesson.
     */
    public void trackSublessonSetValue(String course, String subcourse, String lesson, Context context) {
        Map<String, Object> status = new HashMap<>();
        status.put(course + ">" + subcourse + ">" + lesson, new ArrayList<String>());
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid()).set(status);
    }
}
