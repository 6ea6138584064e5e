package com.evvinix.common.lib.bean;

import java.util.List;

/**
 * A list answer of the API: code 0 means success, dataBean.list holds the items.
 */
public class BaseBean<T> {
    public int code;
    public String msg;
    public DataBean<T> dataBean;

    public int getCode() {
        return code;
    }

    public DataBean<T> getDataBean() {
        return dataBean;
    }

    public static class DataBean<T> {
        public List<T> list;
    }
}
