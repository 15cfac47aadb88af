/*
 * Parses a JSON string with Gson into the type given as the subclass's generic argument,
 * optionally first extracting one named string field from the top-level object.
 */
package aio.yftx.library.http.tool;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConvert<T> extends AbsConvert<T> {
    private String mDataName = null;

    @Override
    public T parseData(String str) {
        T t = null;
        try {
            Type genType = getClass().getGenericSuperclass();
            // This works only for a subclass that fixes T, such as new JsonConvert<X>() {}; a
            // plain instance has no ParameterizedType superclass, so this cast fails.
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            if (!TextUtils.isEmpty(mDataName)) {
                JSONObject jsonObject = new JSONObject(str);
                String dataStr = jsonObject.getString(mDataName);
                t = new Gson().fromJson(dataStr, type);
            } else {
                t = new Gson().fromJson(str, type);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Failed to parse response data", e);
        }
        return t;
    }

    public void setDataName(String dataName) {
        mDataName = dataName;
    }
}
