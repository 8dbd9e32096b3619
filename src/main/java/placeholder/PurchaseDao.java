package unnamed;

import android.content.Context;

/** PLACEHOLDER (Home's PurchaseDao). */
public class PurchaseDao {
    public PurchaseDao(Context context) {
    }

    public boolean isPurchased(int albumId) {
        return false;
    }
}
