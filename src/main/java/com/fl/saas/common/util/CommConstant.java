package com.fl.saas.common.util;

public class CommConstant {

    private CommConstant() {
    }

    /**
     * @return log tag "prefix-SimpleName"
     */
    public static String getClassTag(String prefix, Class<?> cls) {
        return prefix + "-" + cls.getSimpleName();
    }

    /**
     * @return log tag "YdSDK-SimpleName" of the object's class
     */
    public static String getObjTag(Object obj) {
        return "YdSDK-" + obj.getClass().getSimpleName();
    }
}
