/*
 * Base list adapter over a list the caller supplies. Subclasses build row views with getInflater,
 * while count and items come straight from the list and each item's id is its position.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {
    private final List<T> data;
    private final LayoutInflater inflater;

    public MBaseAdapter(List<T> data, Context context) {
        // The list is kept by reference, so clear and addAll change the caller's own list.
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * clear and addAll do not call notifyDataSetChanged; the caller must call it for the list to
     * redraw.
     */
    public void clear() {
        data.clear();
    }

    public void addAll(List<T> list) {
        data.addAll(list);
    }
}
