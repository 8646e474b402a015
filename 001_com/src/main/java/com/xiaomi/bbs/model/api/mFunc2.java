/*
 * Does the same two-step Gson parse as mFunc1, but on a response already read into a String. It
 * parses first as a BaseResult of the requested type, then as a raw BaseResult, and returns null
 * when both throw. No body is read or closed here.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rx.functions.Func1;

public class mFunc2<Data> implements Func1<String, BaseResult<Data>> {
    private TypeToken type;

    public mFunc2(TypeToken type) {
        this.type = type;
    }

    public mFunc2(Class<Data> clazz) {
        this.type = TypeToken.getParameterized(BaseResult.class, clazz);
    }

    public static mFunc2 baseArray(Class clazz) {
        // Targets BaseResult<ArrayList<clazz>> for array data.
        return new mFunc2(TypeToken.getParameterized(BaseResult.class, TypeToken.getParameterized(ArrayList.class, clazz).getType()));
    }

    @Override
    public BaseResult call(String body) {
        try {
            return (BaseResult<Data>) ApiManager.gson.fromJson(body, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return ApiManager.gson.fromJson(body, new TypeToken<BaseResult>() {
                }.getType());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

}
