/*
 * response is a list of entries, each with name, phone and emgtInfoId. Unlike the other replies,
 * the entries also have setters, so they can be changed after parsing.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

import java.util.List;

//紧急联系人列表
public class SearchContactsFile {
    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to an enclosing
     * SearchContactsFile and cannot be created without one.
     */
    public class Response {
        private String name;
        private String phone;
        private String emgtInfoId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmgtInfoId() {
            return emgtInfoId;
        }

        public void setEmgtInfoId(String emgtInfoId) {
            this.emgtInfoId = emgtInfoId;
        }
    }
}
