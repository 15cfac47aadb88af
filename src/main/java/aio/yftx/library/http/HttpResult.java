package aio.yftx.library.http;

/**
 * The reply envelope of every request: code "000" is success, otherwise errorMessage tells why.
 */
public class HttpResult<T> {

    public String code;

    public String errorMessage;

    public T data;
}
