/*
 * Data holder for the notification list reply. response.result is a list of notices, each with an
 * id, title, content, send time and read status. All classes have getters only.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import java.util.List;

//通知列表
public class StateGetDataBean {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    /**
     * Static nested, so instances need no outer StateGetDataBean.
     */
    public static class ResponseBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String noticeId;
            private String noticeMsgTitle;
            private String noticeMsgContent;
            private String sendTime;
            /**
             * As an int it defaults to 0 when never set, which differs from the read value 1.
             */
            private int readStatus;    //1：已读

            public String getNoticeId() {
                return noticeId;
            }

            public String getNoticeMsgTitle() {
                return noticeMsgTitle;
            }

            public String getNoticeMsgContent() {
                return noticeMsgContent;
            }

            public String getSendTime() {
                return sendTime;
            }

            public int getReadStatus() {
                return readStatus;
            }
        }
    }
}
