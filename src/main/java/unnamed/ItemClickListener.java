/*
 * Callback for a tap on a list item, given the tapped view and the item's position.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
