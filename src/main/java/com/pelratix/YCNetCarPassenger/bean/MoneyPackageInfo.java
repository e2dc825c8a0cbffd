/*
 * Holds the wallet balance reply. Its response holds a list of entries, and each entry's
 * countMoney is a primitive double that reads 0.0 when unset.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//钱包余额
public class MoneyPackageInfo {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private double countMoney;    //余额

            public double getCountMoney() {
                return countMoney;
            }
        }
    }
}
