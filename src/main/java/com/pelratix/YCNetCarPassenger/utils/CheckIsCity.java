/*
 * Holds one mutable static int flag, ISCITY, which starts at zero.
 */
package com.pelratix.YCNetCarPassenger.utils;

public class CheckIsCity {
	public static int ISCITY=0;
}
