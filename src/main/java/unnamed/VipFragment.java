/*
 * Fills the tab with one centred TextView holding a fixed label. It is built in code with no
 * layout resource, and it loads no data and keeps no state.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The VIP tab of the redemption centre (DhmActivity).
 */
public class VipFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each onCreateView call builds a new view, so nothing is carried over when the view is
        // recreated.
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText("VIP专辑");
        return view;
    }
}
