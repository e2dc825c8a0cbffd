/*
 * Holds a reply's status code and a nested object of five string lists, value1 to value5, each
 * read through its own getter. Any list absent from the reply is left null, so each one must be
 * checked before use, and an empty list is kept apart from a missing one.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

//评价标签
public class CommentLabelFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private List<String> value1;
        private List<String> value2;
        private List<String> value3;
        private List<String> value4;
        private List<String> value5;

        public List<String> getValue1() {
            return value1;
        }

        public List<String> getValue2() {
            return value2;
        }

        public List<String> getValue3() {
            return value3;
        }

        public List<String> getValue4() {
            return value4;
        }

        public List<String> getValue5() {
            return value5;
        }
    }
}
