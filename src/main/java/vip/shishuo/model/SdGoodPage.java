/*
 * Carries only a total item count from a paged reply.
 */
package vip.shishuo.model;

public class SdGoodPage {
    private int totalSize;

    public int getTotalSize() {
        return totalSize;
    }
}
