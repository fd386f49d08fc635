/*
 * Holds only the numeric code of a server reply, and the class offers no setter for it.
 */
package com.talmerix.jiaxingweb.entity;

/**
 * 服务器返回结果的基类
 */
public class ServiceResult {

    private int code;

    public int getCode() {
        return code;
    }
}
