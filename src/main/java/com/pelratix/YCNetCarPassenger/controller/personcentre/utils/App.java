/*
 * Application subclass with one static, process-wide String-to-Long map.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.app.Application;

import java.util.Map;

public class App extends Application {
    public static Map<String, Long> map;
}
