/*
 * Holds the complaint label reply. Its response object keeps three separate string lists, value1,
 * value2 and value3, and has getters only.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//投诉标签
public class ComplainLable {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private List<String> value1;
        private List<String> value2;
        private List<String> value3;

        public List<String> getValue1() {
            return value1;
        }

        public List<String> getValue2() {
            return value2;
        }

        public List<String> getValue3() {
            return value3;
        }
    }
}
