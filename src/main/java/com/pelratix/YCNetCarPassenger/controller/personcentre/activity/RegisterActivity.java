package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

/**
 * 注册页面
 */
public class RegisterActivity {


}
