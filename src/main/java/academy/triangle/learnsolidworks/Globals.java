package academy.triangle.learnsolidworks;

/**
 * App-wide names. domain is the app's package, which a certification's "package" field must
 * equal; TAG marks the app's log lines.
 */
public class Globals {
    public static final String domain = "academy.triangle.learnsolidworks";
    public static final String TAG = "Triangle.Academy";
}
