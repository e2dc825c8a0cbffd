/*
 * Holds the push-message permission name as a constant string.
 */
package com.pelratix.YCNetCarPassenger;

// 权限适配
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelratix.YCNetCarPassenger.permission.JPUSH_MESSAGE";
    }
}
