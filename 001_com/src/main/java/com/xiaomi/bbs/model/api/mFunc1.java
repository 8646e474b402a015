/*
 * Converts a ResponseBody into a BaseResult with Gson, using a generic type built at runtime so
 * that data is read as the requested class or list. The body is read once into a string and parsed
 * against the full type first. If that fails, it is parsed as a raw BaseResult. The body is closed
 * in finally.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import rx.functions.Func1;

public class mFunc1<Data> implements Func1<ResponseBody, BaseResult<Data>> {
    private TypeToken type;
    private Class<Data> mClazz;

    public mFunc1(TypeToken type) {
        this.type = type;
    }

    public mFunc1(Class<Data> clazz) {
        this.type = TypeToken.getParameterized(BaseResult.class, clazz);
        mClazz = clazz;
    }

    public static mFunc1 baseArray(Class clazz) {
        // Example: baseArray(Foo.class) yields the type BaseResult<ArrayList<Foo>>, for responses
        // whose data is a JSON array.
        return new mFunc1(TypeToken.getParameterized(BaseResult.class, TypeToken.getParameterized(ArrayList.class, clazz).getType()));
    }

    @Override
    public BaseResult call(ResponseBody body) {
        String ret;
        try {
            ret = body.string();
            try {
                return (BaseResult<Data>) ApiManager.gson.fromJson(ret, type.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // on failure, fall back to a BaseResult without the typed data
            }
            try {
                return ApiManager.gson.fromJson(ret, new TypeToken<BaseResult>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (body != null) {
                body.close();
            }
        }
        // Null results when reading the body throws IOException or both parses throw.
        return null;
    }

}
