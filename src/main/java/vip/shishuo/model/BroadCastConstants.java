/*
 * String action names for login, logout and nickname-change broadcasts; each value equals its
 * constant's name.
 */
package vip.shishuo.model;

public class BroadCastConstants {
    //登录广播
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";//登录成功
    public static final String LOGIN_EXIT = "LOGIN_EXIT";//登录退出

    public static final String EDIT_NICKNAME = "EDIT_NICKNAME";//修改了昵称
}
