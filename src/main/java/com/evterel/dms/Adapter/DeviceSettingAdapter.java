/*
 * Feeds a ListView with device setting rows, each showing a logger name and a date-time taken from
 * a DeviceSettingItem. Rows are appended through addItem or straight into the public list. getView
 * inflates the row layout only when no recycled view is passed in, then fills both text views for
 * the given position.
 */
package com.evterel.dms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evterel.dms.Item.DeviceSettingItem;
import com.evterel.dms.R;

import java.util.ArrayList;

public class DeviceSettingAdapter extends BaseAdapter {

    /**
     * Public, so callers can read or change it directly; nothing here calls notifyDataSetChanged,
     * so the caller refreshes the list after changes.
     */
    public ArrayList<DeviceSettingItem> settinglistViewItemListDevice = new ArrayList<DeviceSettingItem>();

    @Override
    public int getCount() {
        return settinglistViewItemListDevice.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        if(convertView == null) {
            LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.activity_device_setting_listview,parent,false);
        }
        // Both views are looked up on every bind, since no holder is cached on the row.
        TextView loggerNameView = convertView.findViewById(R.id.settingloggerName);
        TextView loggerDateView = convertView.findViewById(R.id.settingloggerDate);

        DeviceSettingItem listViewItem = settinglistViewItemListDevice.get(position);

        loggerNameView.setText(listViewItem.getLoggerName());
        loggerDateView.setText(listViewItem.getDateTime());

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return settinglistViewItemListDevice.get(position);
    }

    public void addItem(String logName, String logDate) {
        DeviceSettingItem item = new DeviceSettingItem();
        item.setLoggerName(logName);
        item.setDateTime(logDate);

        settinglistViewItemListDevice.add(item);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }
}
