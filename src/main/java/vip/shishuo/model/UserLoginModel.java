/*
 * Reads the data part of a sign-in reply: user id, mobile number, avatar, name and a nested token
 * object.
 */
package vip.shishuo.model;

/**
 * The sign-in reply {"code":"2000","message":...,"data":{...}}; the caller reads code and message itself.
 */
public class UserLoginModel {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Null when the reply lacks data, so callers check getData before reading fields.
     */
    public static class Data {
        private int id;
        private String mobile;
        private String avatar;
        private String userName;
        private UserToken userToken;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public UserToken getUserToken() {
            return userToken;
        }
    }

    /**
     * The token sits one level deeper, so reading it takes getData().getUserToken().getToken().
     */
    public static class UserToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
