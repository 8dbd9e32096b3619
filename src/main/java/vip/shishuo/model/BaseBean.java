/*
 * Holds a reply's numeric code, error text and data as a plain string; code and error have getters
 * and setters, data only a setter.
 */
package vip.shishuo.model;

public class BaseBean {
    private int code;
    private String error;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setData(String data) {
        this.data = data;
    }
}
