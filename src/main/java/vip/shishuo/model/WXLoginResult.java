/*
 * Carries only the openid field of a sign-in reply.
 */
package vip.shishuo.model;

public class WXLoginResult {
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
