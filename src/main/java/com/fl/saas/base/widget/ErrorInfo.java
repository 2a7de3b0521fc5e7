/*
 * Plain mutable holder of one failed ad's adv id, tag id, code, error type and message.
 */
package com.fl.saas.base.widget;

public class ErrorInfo {
    public String adv_id;
    public String tagid;
    public int code;
    public int errorType;
    public String msg;

    @Override
    public String toString() {
        return "ErrorInfo{adv_id=" + adv_id + ", tagid=" + tagid + ", code=" + code + ", errorType=" + errorType + ", msg=" + msg + "}";
    }
}
