package vip.shishuo.model;

/**
 * Addresses of the backend's project API named by the code.
 */
public class UrlConstans {
    public static final String BASE = "http://app.example:8080/project/api/";
    public static final String GET_ADV_BY_ADVId = BASE + "getAdvByAdvId";
    public static final String GET_SHARE_MODEL = BASE + "getShareModel";
}
