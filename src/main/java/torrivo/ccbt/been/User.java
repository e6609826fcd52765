/*
 * Model of the login reply: a numeric code plus a data object that holds the session cookie.
 */
package torrivo.ccbt.been;

/**
 * 登录返回
 */
public class User {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String cookie;

        public String getCookie() {
            return cookie;
        }
    }
}
