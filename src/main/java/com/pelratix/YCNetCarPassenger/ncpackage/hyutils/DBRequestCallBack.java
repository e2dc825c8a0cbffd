package com.pelratix.YCNetCarPassenger.ncpackage.hyutils;

import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 请求回调, 子类实现onSuccess和onFailure
 */
public abstract class DBRequestCallBack<T> extends RequestCallBack<T> {
}
