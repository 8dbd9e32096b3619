/*
 * Carries only the wallet's locked amount, as a float.
 */
package vip.shishuo.model;

public class SdUserWallet {
    private float lockMoney;

    public float getLockMoney() {
        return lockMoney;
    }
}
