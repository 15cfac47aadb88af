/*
 * Parses a response string into an HttpResult<T> with an anonymous JsonConvert subclass, whose
 * superclass type argument tells Gson the target type.
 */
package aio.yftx.library.http.func;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.tool.JsonConvert;

import rx.functions.Func1;

public class ResultFunc<T> implements Func1<String, HttpResult<T>> {
    @Override
    public HttpResult<T> call(String st) {
        JsonConvert<HttpResult<T>> convert = new JsonConvert<HttpResult<T>>() {};
        HttpResult<T> result = convert.parseData(st);
        return result;
    }
}
