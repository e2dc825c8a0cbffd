/*
 * Holds one page of trip history: the total record count, the total page count and the result list
 * for this page.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//历史行程分页
public class JourSuccessInfo {
    private int total;
    private int totalPage;
    private List<ResultBean> result;

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<ResultBean> getResult() {
        return result;
    }
}
