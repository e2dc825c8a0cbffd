/*
 * Fixed gateway router endpoint and media upload base address.
 */
package com.pelratix.YCNetCarPassenger.utils;

public class Path {

	public static final String PATH = "http://gateway.ridehail.example:8888"+"/router";
	
	//上传路径
	public static final String UPLOAD_PATH = "http://media.ridehail.example:9999";

}
