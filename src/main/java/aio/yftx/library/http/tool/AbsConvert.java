/*
 * Base contract for turning a response string into a typed value.
 */
package aio.yftx.library.http.tool;

public  abstract class AbsConvert<T> {
    abstract T parseData(String str);
}
