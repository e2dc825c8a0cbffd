/*
 * Holds the trip track reply: a code plus a list of responses, each with a list of segments. Each
 * segment carries start and end latitude and longitude as primitive doubles.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//行程轨迹
public class JourneyTrackData {
    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private List<CoorListBean> coorList;

        public List<CoorListBean> getCoorList() {
            return coorList;
        }

        public static class CoorListBean {
            /**
             * These are primitive doubles, so a coordinate that is never set reads as 0.0 rather
             * than null and cannot be told apart from a real zero.
             */
            private double START_RCRD_LAT;
            private double START_RCRD_LNG;
            private double END_RCRD_LAT;
            private double END_RCRD_LNG;

            public double getSTART_RCRD_LAT() {
                return START_RCRD_LAT;
            }

            public double getSTART_RCRD_LNG() {
                return START_RCRD_LNG;
            }

            public double getEND_RCRD_LAT() {
                return END_RCRD_LAT;
            }

            public double getEND_RCRD_LNG() {
                return END_RCRD_LNG;
            }
        }
    }
}
