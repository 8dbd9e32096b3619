/*
 * Builds each endpoint address by appending an operation name to one shared base, so changing
 * BASE_URL moves every endpoint at once.
 */
package vip.shishuo.model;

/** Addresses of the app's API calls that several screens share. */
public class UrlConstans {
    /**
     * Ends with a slash, so names are appended without one.
     */
    public static final String BASE_URL = "https://app.example/project/api/";
    public static final String GET_SHARE_MODEL = BASE_URL + "getShareModel";
    public static final String GET_ALBUM_EVA_DETAILS = BASE_URL + "getAlbumEvaDetails";
    public static final String DELETE_ORDERCOMMENT = BASE_URL + "deleteOrderComment";
    public static final String MOVE_EARN_TO_WALLET = BASE_URL + "moveEarnToWallet";
    public static final String MY_RECOMMEND = BASE_URL + "getMyRecommend";
    public static final String GET_ADV_BY_ADVId = BASE_URL + "getAdvByAdvId";
}
