/*
 * Reply holding a code and a response. The response carries a contact list (name, phone, status),
 * the auto-share flag, and the auto-share begin and end times, all as strings.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.gsonfile;

import java.util.List;

//行程安全设置
public class SearchSafeFile {
    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private List<ListBean> list;
        /**
         * Kept as a string, so compare it against "1" rather than the number.
         */
        private String autoShareTrip;    //1：自动分享
        /**
         * The begin and end times are raw strings with no format check here.
         */
        private String autoShareTimeBegin;
        private String autoShareTimeEnd;

        public List<ListBean> getList() {
            return list;
        }

        public String getAutoShareTrip() {
            return autoShareTrip;
        }

        public String getAutoShareTimeBegin() {
            return autoShareTimeBegin;
        }

        public String getAutoShareTimeEnd() {
            return autoShareTimeEnd;
        }

        public static class ListBean {
            private String name;
            private String phone;
            private String status;

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
