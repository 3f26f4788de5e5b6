/*
 * Backs a checkable list of Bluetooth devices, one row per address. addItem merges a batch of
 * devices and replaces any entry with the same address. The check helpers flip the per-row flag,
 * and checkedCount totals it. Each change calls notifyDataSetChanged, and getView draws checked
 * rows with an orange background, a white name and a done icon.
 */
package com.evterel.dms.AutoSyncService;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evterel.dms.R;

import java.util.ArrayList;

public class SyncSelectAdapter extends BaseAdapter {

    /**
     * Public and in insertion order. The positions passed to changeChecked and getItem index into
     * this list.
     */
    public ArrayList<SyncSelectItem> syncSelectList = new ArrayList<>();
    private LayoutInflater syncSelectInflater;

    public SyncSelectAdapter(LayoutInflater syncSelectInflater) {
        this.syncSelectInflater = syncSelectInflater;
    }

    @Override
    public int getCount() {
        return syncSelectList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clearItem() {
        syncSelectList.clear();
        notifyDataSetChanged();
    }

    private class SelectHolder {
        TextView deviceName;
        TextView macAddress;
        ImageView checkImage;
        LinearLayout item;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectHolder selectHolder;
        Context context = viewGroup.getContext();
        View selectView = view;

        // Inflates a row and caches its child views only when there is no recycled row; otherwise
        // the holder comes from the view's tag.
        if(selectView == null) {
            selectHolder = new SelectHolder();
            selectView = syncSelectInflater.inflate(R.layout.sync_device_select_item, viewGroup, false);

            selectHolder.macAddress = selectView.findViewById(R.id.syncmac);
            selectHolder.item = selectView.findViewById(R.id.sync_device_select_item_ll);
            selectHolder.deviceName = selectView.findViewById(R.id.syncname);
            selectHolder.checkImage = selectView.findViewById(R.id.synccheck);

            selectView.setTag(selectHolder);
        } else {
            selectHolder = (SelectHolder) selectView.getTag();
        }

        SyncSelectItem item = syncSelectList.get(i);
        if(item != null) {
            // Shows the device name with the first occurrence of the fixed prefix removed. A null
            // name would throw here.
            selectHolder.deviceName.setText(item.getDevice().getName().replaceFirst("SKTS-DL_", ""));
            selectHolder.macAddress.setText(item.getDevice().getAddress());
            // Both branches set the icon, background and text color, so a recycled row never keeps
            // the previous row's selection look.
            if(item.isChecked()) {
                selectHolder.checkImage.setImageResource(R.drawable.ic_baseline_done_24);
                selectHolder.item.setBackgroundResource(R.color.sk_orange);
                selectHolder.deviceName.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                selectHolder.checkImage.setImageResource(R.drawable.ic_baseline_done_24_grey);
                selectHolder.item.setBackgroundResource(R.color.white);
                selectHolder.deviceName.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
        return selectView;
    }

    @Override
    public SyncSelectItem getItem(int i) {
        return syncSelectList.get(i);
    }

    /**
     * Each incoming device gets a new unchecked wrapper, which is matched by address against the
     * current list. A match is replaced in place, so re-adding a device that was checked clears
     * its check. Unmatched devices are appended, and one notification follows the whole batch. For
     * example, list [A checked, B] with input [B, C] gives [A checked, B unchecked, C unchecked].
     */
    public void addItem(ArrayList<BluetoothDevice> beaconList) {
        boolean isNewDevice;
        for(int i = 0; i < beaconList.size(); i++)
        {
            isNewDevice = true;

            SyncSelectItem selectItem = new SyncSelectItem(beaconList.get(i));

            for(int j = 0; j < syncSelectList.size() && isNewDevice; j++)
            {
                if(selectItem.getDevice().getAddress().equals(syncSelectList.get(j).getDevice().getAddress()))
                {
                    isNewDevice = false;
                    syncSelectList.set(j, selectItem);
                }
            }
            if(isNewDevice)
                syncSelectList.add(selectItem);
        }
        notifyDataSetChanged();
    }

    public void setRssiImage(int convertRSSI) {
    }

    /**
     * Toggles one row; position must be within the list.
     */
    public void changeChecked(int position) {
        if(syncSelectList.get(position).isChecked()) {
            syncSelectList.get(position).setNotChecked();
        } else {
            syncSelectList.get(position).setChecked();
        }
        notifyDataSetChanged();
    }

    public void allChecked() {
        for(int i = 0; i < syncSelectList.size(); i++) {
            syncSelectList.get(i).setChecked();
        }
        notifyDataSetChanged();
    }

    public void allUnchecked() {
        for(int i = 0; i < syncSelectList.size(); i++) {
            syncSelectList.get(i).setNotChecked();
        }
        notifyDataSetChanged();
    }

    /**
     * Counts with a full scan on each call, since no running total is kept.
     */
    public int checkedCount() {
        int count = 0;
        for(int i = 0; i < syncSelectList.size(); i++) {
            if(syncSelectList.get(i).isChecked())
                count++;
        }
        return count;
    }
}
