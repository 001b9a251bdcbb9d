package com.pribetra.me.piebald.model;

import cn.bmob.v3.BmobObject;

/**
 * A search term and how many times it was submitted.
 */
public class QueryKey extends BmobObject {
    private String query;
    private Integer count = 1;

    public void setQuery(String query) {
        this.query = query;
    }

    public Integer getCount() {
        return count;
    }
}
