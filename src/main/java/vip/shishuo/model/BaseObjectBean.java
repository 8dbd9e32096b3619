package vip.shishuo.model;

/**
 * The reply wrapper {"code":1,"error":...,"data":...}; code 1 means success.
 */
public class BaseObjectBean<T> {
    private int code;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
