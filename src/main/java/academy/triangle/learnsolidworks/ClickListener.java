/*
 * Callback for a click or long click on an item at a position.
 */
package academy.triangle.learnsolidworks;

public interface ClickListener {
    void onPositionClicked(int position);

    void onLongClicked(int position);
}
