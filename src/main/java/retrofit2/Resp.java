package retrofit2;

/**
 * 后台接口的统一返回: code, message and the data.
 */
public class Resp<T> {
    /**
     * 成功的 code
     */
    public static final int SUCCESS = 200;

    int code;
    String message;
    T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
