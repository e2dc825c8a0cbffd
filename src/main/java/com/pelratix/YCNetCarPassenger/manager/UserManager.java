/*
 * Lazy singleton that keeps the current user's info in memory. getUserString parses the JSON with
 * Gson and attaches the token; getUserInfo returns the result, which is null before the first
 * parse.
 */
package com.pelratix.YCNetCarPassenger.manager;

import com.google.gson.Gson;
import com.pelratix.YCNetCarPassenger.bean.UserInfo;

/**
 * 内存中保存当前用户的个人信息
 */
public class UserManager {
    private static UserManager userManager;
    private UserInfo userInfo;

    public static UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    // 解析个人信息(passager.showPassInfo的返回)并保存
    public void getUserString(String json, String tokenId) {
        userInfo = new Gson().fromJson(json, UserInfo.class);
        userInfo.setTokenId(tokenId);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
