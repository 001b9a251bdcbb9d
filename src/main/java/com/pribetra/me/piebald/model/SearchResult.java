package com.pribetra.me.piebald.model;

import java.util.List;

/**
 * One page of a search: the total for the whole query and this page's items.
 */
public class SearchResult<T> {
    public int total;
    public int total_pages;
    public List<T> results;
}
