/*
 * Callback base class whose methods do nothing, so subclasses override only the events they need.
 */
package unnamed;

public class LoadListener {
    public void onStart() {

    }

    public void onProgress(int total, int current) {
    }

    public void onError(Exception e) {
    }

    public void onWarning(Exception e) {
    }

    public void onAbort(Exception e) {
    }
}
