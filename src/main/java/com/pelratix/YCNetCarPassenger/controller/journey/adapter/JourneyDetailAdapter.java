/*
 * Adapter for the journey list that shows each ResultBean's date, order number, service type,
 * addresses, status and payment method, and manages an edit mode that selects rows. The static
 * isShow flag switches checkboxes on for every row, and the static listInfo collects checked
 * beans. The checked-change listener also writes MyJourneyActivity's static confirmTv: it shows
 * "删除" while anything is selected and "编辑" once the list empties. Row views are cached in a
 * ViewHolder stored as the convertView tag, so every bind must reset state that a recycled view
 * may carry.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.bean.ResultBean;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;

import java.util.ArrayList;
import java.util.List;

/***行程详情适配器**/

public class JourneyDetailAdapter extends BaseAdapter {

    private List<ResultBean> mList;
    /**
     * Read on each getView call, so a change takes effect only once the rows are bound again.
     */
    public static boolean isShow;
    /**
     * Static, so the selection is shared with other classes and outlives this adapter instance.
     */
    public static ArrayList<ResultBean> listInfo = new ArrayList<ResultBean>();
    public JourneyDetailAdapter(List<ResultBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_journey_item, null);
            holder = new ViewHolder();
            holder.day = (TextView) convertView.findViewById(R.id.day_tv);
            holder.car = (TextView) convertView.findViewById(R.id.car_tv);
            holder.orderId_tv = (TextView) convertView.findViewById(R.id.orderId_tv);
            holder.startAddress = (TextView) convertView.findViewById(R.id.start_address_tv);
            holder.endAddress = (TextView) convertView.findViewById(R.id.end_address_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status_tv);
            holder.payFlag = (TextView) convertView.findViewById(R.id.MyJourneyPayFlag);
            holder.changeCb = (CheckBox) convertView.findViewById(R.id.change_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResultBean info = mList.get(position);
        holder.day.setText(info.getEndTime());
        int carBusn = info.getCarBusn();
        holder.orderId_tv.setText("订单号: " + info.getOrderId());
        // Service type codes 0, 1 and 3 get labels; code 2 clears the label.
        if (carBusn == 0) {
            holder.car.setText("市内");
        } else if (carBusn == 1) {
            holder.car.setText("城际");
        } else if (carBusn == 2) {
            // type 2 gets no label
            holder.car.setText("");
        } else if (carBusn == 3) {
            holder.car.setText("代驾");
        }
        holder.startAddress.setText(info.getOrderStartAddress());
        holder. endAddress.setText(info.getOrderEndAddress());
        String payStatus = info.getPayStatus();
        String tripStatus = info.getTripStatus();
        // Status is derived from both fields: payStatus "0" with tripStatus "2" shows unpaid, "1"
        // with "2" shows completed, and tripStatus "3" or "4" shows cancelled. For example,
        // payStatus "1" with tripStatus "3" fails the first two tests and shows cancelled.
        if(payStatus.equals("0") && tripStatus.equals("2")){
            holder.status.setText("未支付");
        }else if(payStatus.equals("1") && tripStatus.equals("2")){
            holder. status.setText("已完成");
        }else if(tripStatus.equals("3") || tripStatus.equals("4")){
            holder. status.setText("已取消");
        }else{
            holder.status.setText("");
        }
        // A payFlag of "0" shows cash and any other non-null value shows online payment; a null
        // payFlag leaves the text view unchanged.
        if(info.getPayFlag() != null){
            if(info.getPayFlag().equals("0")){
                holder.payFlag.setText("现金支付");
            }else{
                holder.payFlag.setText("网络支付");
            }
        }
        
        // detach the recycled row's listener so restoring the state doesn't touch another item
        holder.changeCb.setOnCheckedChangeListener(null);
        // The checkbox is restored from the bean's own selector flag, so the check follows the
        // item and not the recycled view.
        holder.changeCb.setChecked(info.isSelector());
        holder.changeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Checking adds the bean to listInfo; unchecking removes it by equals and resets
            	// the confirm label only when no selection remains.
            	if(isChecked){
                    MyJourneyActivity.confirmTv.setText("删除");
                    listInfo.add(info);
            	}else{
            		listInfo.remove(info);
            		if(listInfo.isEmpty()){
            		     MyJourneyActivity.confirmTv.setText("编辑");
            		}
            	}
            }
        });

        // In edit mode every row gets a checkbox except unpaid ones (payStatus "0" with tripStatus
        // "2"), which cannot be selected.
        if (isShow) {
            holder.changeCb.setVisibility(View.VISIBLE);
            if(info.getPayStatus().equals("0") && info.getTripStatus().equals("2")){
                holder.changeCb.setVisibility(View.GONE);
            }

            holder.changeCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox changeCb = (CheckBox) v;
                    info.setSelector(changeCb.isChecked());
                }
            });
        } else {
            holder.changeCb.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView day,car,orderId_tv;
        private TextView startAddress,endAddress,status,payFlag;
        private CheckBox changeCb;
    }


}
