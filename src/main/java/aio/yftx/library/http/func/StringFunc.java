package aio.yftx.library.http.func;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.functions.Func1;

public class StringFunc implements Func1<ResponseBody,String> {
    @Override
    public String call(ResponseBody responseBody) {
        String result = null;
        // Reads the whole body once; rethrows unchecked if reading throws IOException.
        try {
            result = responseBody.string();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
