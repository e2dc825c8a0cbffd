/*
 * Constants for the push link: server hostname and port, keep-alive interval and response timeout,
 * and a 30-second connect timeout in milliseconds.
 */
package com.pelratix.YCNetCarPassenger.push;

public class Config {
    
    public static  final int PORT = 37264;
    public static  final int KEEP_ALIVE_TIME_INTERVAL = 10;//10秒
    public static  final int KEEP_ALIVE_RESPONSE_TIMEOUT = 5;//5秒
    public static  final long SOCKET_CONNECT_TIMEOUT = 30 * 1000L;//30 seconds
    public static final String HOSTNAME = "push.carservice.example";

}
