package vip.shishuo.model;

/** PLACEHOLDER (Build / Stand-ins own it). */
public class UrlConstans {
    public static final String GET_SHARE_MODEL = "http://api.example/project/api/getShareModel";
    public static final String GET_ALBUM_EVA_DETAILS = "http://api.example/project/api/getAlbumEvaDetails";
    public static final String DELETE_ORDERCOMMENT = "http://api.example/project/api/deleteOrderComment";
}
