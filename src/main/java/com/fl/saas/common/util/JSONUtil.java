package com.fl.saas.common.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JSONUtil {

    private JSONUtil() {
    }

    /**
     * Maps each element of the array; null results are left out. A null array gives an empty list.
     */
    public static <T> List<T> jsonArrayToList(JSONArray array, Function<Object, T> mapper) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            T value = mapper.apply(array.opt(i));
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }
}
