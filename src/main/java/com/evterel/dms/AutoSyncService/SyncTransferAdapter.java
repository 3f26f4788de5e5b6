/*
 * Lists the devices taking part in a sync, each with its transfer status text and a synced or
 * unsynced icon. Items are keyed by device address: addItem replaces a matching entry in place or
 * appends a new one, and the setters update one entry by position. Only setSyncStatus and setSync
 * notify the list, since only the status text and the sync flag are drawn by getView.
 */
package com.evterel.dms.AutoSyncService;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.dms.R;

import java.util.ArrayList;

public class SyncTransferAdapter extends BaseAdapter {

    /**
     * The positions passed to setSyncStatus, setSyncable and setSync index into this list; an
     * out-of-range position throws.
     */
    public ArrayList<SyncTransferItem> syncTransferList = new ArrayList<>();
    private LayoutInflater syncTransferInflater;

    public SyncTransferAdapter(LayoutInflater syncTransferInflater) {
        this.syncTransferInflater = syncTransferInflater;
    }

    @Override
    public int getCount() {
        return syncTransferList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clearItem() {
        syncTransferList.clear();
        notifyDataSetChanged();
    }

    private class TransferHolder {
        TextView deviceName;
        TextView macAddress;
        TextView transferTime;
        ImageView lastSync;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TransferHolder transferHolder;
        View transferView = view;

        // Inflates a row and caches its child views only for a fresh row; recycled rows bring
        // their holder in the tag.
        if(transferView == null) {
            transferHolder = new TransferHolder();
            transferView = syncTransferInflater.inflate(R.layout.sync_transfer_device_item, viewGroup, false);

            transferHolder.deviceName = transferView.findViewById(R.id.autoSync_deviceName);
            transferHolder.macAddress = transferView.findViewById(R.id.autoSync_mac);
            transferHolder.transferTime = transferView.findViewById(R.id.transferTime);
            transferHolder.lastSync = transferView.findViewById(R.id.issynced);
            transferView.setTag(transferHolder);
        } else {
            transferHolder = (TransferHolder) transferView.getTag();
        }

        SyncTransferItem item = syncTransferList.get(i);

        if(item != null) {
            transferHolder.deviceName.setText(item.getDevice().getName().replaceFirst("SKTS-DL_", ""));
            transferHolder.macAddress.setText(item.getDevice().getAddress());
            transferHolder.transferTime.setText(item.getTransferStatus());
            // Marks the status text as selected, which a TextView needs before a marquee ellipsis
            // will scroll long text.
            transferHolder.transferTime.setSelected(true);

            if(item.isLastsync()) {
                transferHolder.lastSync.setImageResource(R.drawable.sync);
            } else {
                transferHolder.lastSync.setImageResource(R.drawable.unsync);
            }
        }
        return transferView;
    }

    @Override
    public SyncTransferItem getItem(int i) {
        return syncTransferList.get(i);
    }

    /**
     * The first entry with an equal address is overwritten and the scan stops; otherwise the item
     * is appended. The new item replaces the old one whole, so status and flags come from the new
     * item.
     */
    public void addItem(SyncTransferItem newitem) {
        boolean isNewDevice = true;
        for(int i = 0; i < syncTransferList.size() && isNewDevice; i++)
        {
            if(newitem.getDevice().getAddress().equals(syncTransferList.get(i).getDevice().getAddress()))
            {
                isNewDevice = false;
                syncTransferList.set(i, newitem);
            }
        }
        if(isNewDevice)
            syncTransferList.add(newitem);
        notifyDataSetChanged();
    }

    public void setSyncStatus(int i, String str) {
        syncTransferList.get(i).setTransferStatus(str);
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here: getView does not draw the syncable flag, so the visible list
     * does not change.
     */
    public void setSyncable(int i, boolean b) {
        syncTransferList.get(i).setSyncable(b);
    }

    public void setSync(int i, boolean b) {
        syncTransferList.get(i).setLastsync(b);
        notifyDataSetChanged();
    }
}
