/*
 * Called by LoadDataHelper to fetch one page of a list, pages counted from 1, with the given page
 * size.
 */
package com.pelveto.lib.loadhelper;

/**
 * 请求列表的一页
 */
public interface IListDataRequestEngine {
    void requestData(int page, int pageSize);
}
