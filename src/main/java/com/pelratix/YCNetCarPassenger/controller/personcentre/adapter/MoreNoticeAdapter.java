/*
 * Shows notices as list rows built from the more_notice_items layout. Each row marks unread items
 * and shows the title, send time and content. Row views are recycled with a holder kept in the
 * view tag, so child views are looked up once per inflated row. The list starts empty, and the
 * base adapter supplies the items, getItem and the inflater.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StateGetDataBean.ResponseBean.ResultBean;

import java.util.ArrayList;

/**
 * @Description 更多通知事项的adapter
 */
public class MoreNoticeAdapter extends MBaseAdapter<ResultBean> {
    /**
     * Reassigned on every getView call, so it only ever holds the item of the row bound last.
     */
    private ResultBean resultBean;

    public MoreNoticeAdapter(Context context) {
        // Begins with an empty list, so the count is 0 until the base adapter is given data.
        super(new ArrayList<ResultBean>(), context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; a reused row already carries the holder
        // set as its tag below.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.more_notice_items,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field below is set on every call, because a recycled row still shows the previous
        // item's values.
        resultBean = getItem(position);

        // A readStatus of 1 hides the unread marker, and any other value, such as 0, shows it;
        // both branches are needed since a recycled row may keep the other state.
        if (resultBean.getReadStatus() == 1) {//已读
            viewHolder.image_show.setVisibility(View.INVISIBLE);//隐藏提示
        } else {
            viewHolder.image_show.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_title.setText(resultBean.getNoticeMsgTitle());
        viewHolder.tv_data.setText(resultBean.getSendTime());
        viewHolder.tv_content.setText(resultBean.getNoticeMsgContent());
        return convertView;
    }

    /**
     * Keeps one row's child views so rebinding does not search the layout again.
     */
    class ViewHolder {
        private ImageView item_img;
        private ImageView image_show;
        private TextView tv_title;
        private TextView tv_data;
        private TextView tv_content;

        public ViewHolder(View convertView) {
            image_show = (ImageView) convertView.findViewById(R.id.image_show);
            item_img = (ImageView) convertView
                    .findViewById(R.id.more_notice_item_img);
            tv_title = (TextView) convertView
                    .findViewById(R.id.more_notice_item_title);
            tv_data = (TextView) convertView
                    .findViewById(R.id.more_notice_item_date);
            tv_content = (TextView) convertView
                    .findViewById(R.id.more_notice_item_content);
        }
    }

}
