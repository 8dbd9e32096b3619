/*
 * Gives fragments the same toast and screen-start helpers as the activities, using the hosting
 * activity as context.
 */
package vip.shishuo.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/** The base of the app's fragments: toasts and starting screens. */
public class BaseFragment extends Fragment {

    public void showShortToast(String text) {
        // A detached fragment has no activity, so the toast is skipped instead.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityWithIntent(Class<?> cls, Intent intent, int enterAnim, int exitAnim) {
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        // This helper calls the activity directly, so the fragment must be attached when it runs.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }
}
