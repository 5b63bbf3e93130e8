/*
 * Callback receiving a registration outcome code and message, plus shared code and description
 * constants.
 */
package cn.obvifen.sdk;

public interface QdRegisterCallback {

    public static String BY_PHONE = "mobile";

    public static int SUCCEEDED = 0;
    public static String SUCCEEDED_DES = "success";

    /**
     * Negative, so distinct from the zero used by SUCCEEDED.
     */
    public static int USER_QUIT = -2;
    public static String USER_QUIT_DES = "quit";

    void callback(int code, String message);
}
