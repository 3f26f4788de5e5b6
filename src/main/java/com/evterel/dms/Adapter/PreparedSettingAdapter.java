/*
 * Lists prepared logger settings, each row showing a name, a date, a checkbox and an edit button.
 * Items are added, replaced, removed or cleared by position through the public methods, none of
 * which notify the list, so the caller refreshes it. Binding a row sets the checkbox from the
 * parent ListView's checked state. It also gives the edit button a handler that opens the confirm
 * screen with that row's index and finishes the barcode screen held in its static context.
 */
package com.evterel.dms.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.dms.Activity.PreparedSettingActivity;
import com.evterel.dms.Activity.PreparedSettingBarcodeActivity;
import com.evterel.dms.Activity.PreparedSettingConfirmActivity;
import com.evterel.dms.Item.PreparedSettingItem;
import com.evterel.dms.R;

import java.util.ArrayList;

public class PreparedSettingAdapter extends BaseAdapter {

    /**
     * These fields hold the views of whichever row was bound last, being overwritten on each
     * getView call.
     */
    TextView presettingLoggerNameView;
    TextView presettingLoggerDateView;
    CheckBox cb_checkBox;
    ImageButton editImageBtn;
    PreparedSettingItem presettinglistViewItem;

    public ArrayList<PreparedSettingItem> presettinglistViewItemList = new ArrayList<PreparedSettingItem>();

    @Override
    public int getCount() {
        return presettinglistViewItemList.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Context context = parent.getContext();

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_prepared_setting_listview,parent,false);
        }

        presettingLoggerNameView = convertView.findViewById(R.id.presettingloggerName);
        presettingLoggerDateView = convertView.findViewById(R.id.presettingloggerDate);
        cb_checkBox = convertView.findViewById(R.id.presetListviewCheckBox);
        editImageBtn = convertView.findViewById(R.id.presetEditImage);

        presettinglistViewItem = presettinglistViewItemList.get(position);

        presettingLoggerNameView.setText(presettinglistViewItem.getPreloggerName());
        presettingLoggerDateView.setText(presettinglistViewItem.getPredateTime());
        cb_checkBox.setChecked(false);
        editImageBtn.setImageDrawable(presettinglistViewItem.getEditImage());

        // A new listener per bind captures this position, so a recycled view opens the index it
        // now shows.
        editImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreparedSettingActivity.timerFlag = true;
                // The row index goes out as productNameIndex; after starting the screen, the click
                // finishes the activity held in the barcode screen's static mContext, so that
                // field must hold that activity when clicked.
                Intent intent = new Intent(context, PreparedSettingConfirmActivity.class);
                intent.putExtra("productNameIndex", position);
                context.startActivity(intent);

                ((PreparedSettingBarcodeActivity) PreparedSettingBarcodeActivity.mContext).finish();
            }
        });
        // The parent must be a ListView; its checked state replaces the false set earlier, so a
        // recycled row shows its own check.
        cb_checkBox.setChecked(((ListView)parent).isItemChecked(position));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return presettinglistViewItemList.get(position);
    }

    public void addItem(String logName, String logDate, Drawable imageName) {
        PreparedSettingItem item = new PreparedSettingItem();
        item.setPreloggerName(logName);
        item.setPredateTime(logDate);
        item.setEditImage(imageName);

        presettinglistViewItemList.add(item);
    }

    /**
     * Later items shift down one index, and positions captured by already bound rows stay old
     * until the list redraws.
     */
    public void removeItem(int position) {
        presettinglistViewItemList.remove(position);
    }

    /**
     * This replaces the whole item, carrying the edit image over from the old item.
     */
    public void editItem(int position, String logName, String logDate) {
        PreparedSettingItem item = new PreparedSettingItem();
        item.setPreloggerName(logName);
        item.setPredateTime(logDate);
        // The old item is read first, so an invalid position throws before anything changes.
        item.setEditImage(presettinglistViewItemList.get(position).getEditImage());

        presettinglistViewItemList.set(position, item);
    }

    public void removeAllItem() {
        presettinglistViewItemList.clear();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after removeItem.
        return position;
    }
}
