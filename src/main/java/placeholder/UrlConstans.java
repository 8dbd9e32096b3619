package vip.shishuo.model;

/** PLACEHOLDER (the models' UrlConstans). */
public class UrlConstans {
    public static final String GET_ALBUM_EVA_DETAILS = "http://app.example/project/api/getAlbumEvaDetails";
}
