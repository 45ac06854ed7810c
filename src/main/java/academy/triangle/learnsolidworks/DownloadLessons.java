package academy.triangle.learnsolidworks;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps lesson files, such as "course_subcourse_1.json", in the app's private storage.
 */
public class DownloadLessons {

    /**
     * Returns the text of the named lesson file, or null when it cannot be read.
     */
    public String read(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            byte[] bytes = new byte[(int) in.getChannel().size()];
            in.read(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(Globals.TAG, "cannot read " + name, e);
            return null;
        }
    }

    public void write(Context context, String name, String text) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(Globals.TAG, "cannot write " + name, e);
        }
    }
}
