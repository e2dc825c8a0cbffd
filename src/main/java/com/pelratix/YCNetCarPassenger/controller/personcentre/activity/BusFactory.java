/*
 * Lazily creates one process-wide Otto Bus; the class lock makes concurrent first calls share the
 * same instance.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import com.squareup.otto.Bus;

public class BusFactory {
    private static Bus bus = null;
    public static Bus getInstance(){
        synchronized (BusFactory.class) {
            if (bus == null) {
                bus = new Bus();
            }
        }
        return bus;
    }
}
