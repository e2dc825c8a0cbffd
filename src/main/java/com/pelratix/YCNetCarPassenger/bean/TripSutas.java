/*
 * Holds the trip status reply, whose response carries the status as a string.
 */
package com.pelratix.YCNetCarPassenger.bean;

//行程状态
public class TripSutas {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private String tripStatus;

        public String getTripStatus() {
            return tripStatus;
        }
    }
}
