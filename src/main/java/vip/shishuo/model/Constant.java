/*
 * Collects public static final strings: SharedPreferences names for cached data, a download folder
 * path, and broadcast action names, with no behaviour. The folder path is built once, when the
 * class loads, by appending /shishuo/ to the external storage directory.
 */
package vip.shishuo.model;

import android.os.Environment;

/**
 * @Description: 1.SharedPreferences存储常量
 *               2.Activity的广播注册常量
 */

public class Constant {
    /**
     *  SharedPreferences 存储常量
     */
    public static final String DOWN_LOAD_ABSOLUTE_PATH  = Environment.getExternalStorageDirectory() + "/shishuo/";
    /**
     * Data saved under one of these names cannot be found under a new name, so changing a value
     * loses what was cached before.
     */
    public static final String sPData                   = "ShiShuoGoodData";//首页缓存
    public static final String sPCate                   = "spCate";
    public static final String sPAlbumData              = "OneAlbumData";
    public static final String APP_ID                   = "YOUR_WECHAT_APP_ID";
    public static final String sPLogin                  = "ShiShuoUserData";
    public static final String ALBUM_COMMENT_CHANGE     = "ALBUM_COMMENT_CHANGE";
    //订阅专辑
    public static final String spSubscribeData          = "spSubscribeData";
    //推荐订阅专辑
    public static final String spRecommendSubscribeData = "spRecommendSubscribeData";
    //免费专辑
    public static final String spFreeData               = "spFreeData";
    //应付专辑
    public static final String spNotFreeData            = "spNotFreeData";
    //搜索历史缓存
    public static final String spKeyWordData            = "spKeyWordData";
    //专辑缓存
    public static final String spLooKAllAndHotData      = "spLooKAllAndHotData";
    //评论缓存
    public static final String sPCommentData            = "commentData";


    /**
     * This action uses a dotted package-style prefix, while the ones below put an Activity name
     * before the dot.
     */
    public static final String RECEIVER_MUSIC_CHANGE    = "vip.shishuo.music_change";

    //历史播放
    public static final String sPlayHistory             = "PlayHistory";
    /**
     * 广播注册常量
     */
    public static final String ALBUM_DETAILS_SUB_CHANGE = "AlbumDetailsActivity.sub_change";
    /**
     * A receiver must register the exact same string, such as AlbumDetailsActivity.buy_change, or
     * it will not get the broadcast.
     */
    public static final String ALBUM_DETAILS_BUY_CHANGE = "AlbumDetailsActivity.buy_change";
    /**
     * Change, play and stop are three distinct strings, so a receiver that wants all three must
     * add each one to its filter.
     */
    public static final String MAIN_BOTTOM_IMAGE_CHANGE = "MainActivity.change";
    public static final String MAIN_BOTTOM_IMAGE_PLAY   = "MainActivity.play";
    public static final String MAIN_BOTTOM_IMAGE_STOP   = "MainActivity.stop";

}
