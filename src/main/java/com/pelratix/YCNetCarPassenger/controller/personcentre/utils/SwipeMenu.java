/*
 * Ordered list of menu items for one row; MySwipementListView reads items directly to build one
 * button per item.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后显示的菜单
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
