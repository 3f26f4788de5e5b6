/*
 * Feeds a ListView with one row per nearby logger and keeps the rows in a list keyed by MAC
 * address, so a repeated sighting of the same device overwrites its row instead of adding a new
 * one. Callers push items through addItem or empty the list with clearItem, and each of these
 * calls notifies the list so getView redraws. On every call, getView reads the preferred
 * temperature unit from shared preferences and reuses a cached holder of child views. It then maps
 * signal strength, battery, status and the prealarm bit mask onto icons, texts and backgrounds.
 */
package com.evterel.dms.AutoSyncService;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.dms.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SyncBeaconAdapter extends BaseAdapter {

    /**
     * Public, so callers can read entries directly. Order is insertion order, and a MAC seen again
     * keeps its original position.
     */
    public ArrayList<SyncBeaconItem> syncBeaconItemArrayList = new ArrayList<>();
    private LayoutInflater syncBeaconLayoutInflater;
    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;
    /**
     * Degree-sign unit labels. toRealtimeDisplayFormat compares the chosen label against unit_F by
     * string equality, so these two strings also act as the unit switch.
     */
    String unit_C = "\u02daC";
    String unit_F = "\u02daF";
    /**
     * Set at the start of every getView call from the stored preference, so a unit change appears
     * as soon as rows are redrawn.
     */
    String unit;

    public SyncBeaconAdapter(LayoutInflater syncBeaconLayoutInflater) {
        this.syncBeaconLayoutInflater = syncBeaconLayoutInflater;
    }

    @Override
    public int getCount() {
        return syncBeaconItemArrayList.size();
    }

    /**
     * Empties the list like clearItem but without notifyDataSetChanged, so an attached list keeps
     * showing the old rows until something else triggers a redraw.
     */
    public void init() {
        syncBeaconItemArrayList.clear();
    }

    @Override
    public SyncBeaconItem getItem(int position) {
        return syncBeaconItemArrayList.get(position);
    }

    public void clearItem() {
        syncBeaconItemArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan by MAC: the first entry with an equal MAC is replaced in place and the loop
     * stops, otherwise the item is appended. For example, with MACs [A, B] in the list, a fresh
     * reading for B gives [A, B'], while adding C gives [A, B, C]. item.getMac() must not be null,
     * because equals is called on it.
     */
    public void addItem(SyncBeaconItem item) {
        boolean isNewDevice = true;
        for(int i = 0; i < syncBeaconItemArrayList.size() && isNewDevice; i++)
        {
            if(item.getMac().equals(syncBeaconItemArrayList.get(i).getMac()))
            {
                isNewDevice = false;
                syncBeaconItemArrayList.set(i, item);
            }
        }
        if(isNewDevice)
        {
            syncBeaconItemArrayList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not
     * each time the row is recycled.
     */
    private class BeaconHolder {
        LinearLayout eachOfList;
        ImageView rssiImageView;
        TextView loggerNameView;
        TextView macView;
        ImageView batteryImageView;
        TextView batteryView;
        TextView activetimeView;
        TextView updateTimeView;
        TextView tempView;
        TextView humidView;
        TextView tempUnitView;
        LinearLayout pastAlarmView;
        LinearLayout tempAlarmView;
        LinearLayout humidAlarmView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BeaconHolder beaconHolder;
        Context context = viewGroup.getContext();
        View beaconView = view;

        // Re-read for every row. The stored value is compared with the view id R.id.F, and any
        // other value, including the default 0 when nothing is stored, selects Celsius.
        userSetPreferences = context.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();
        if(userSetPreferences.getInt("preferredUnits", 0) == R.id.F) {
            unit = unit_F;
        } else {
            unit = unit_C;
        }

        // A null view means there is no row to recycle, so a row is inflated, its children are
        // looked up once and the holder is kept as the tag. A recycled view already carries its
        // holder.
        if(beaconView == null) {
            beaconHolder = new BeaconHolder();
            beaconView = syncBeaconLayoutInflater.inflate(R.layout.sync_beacon_device_item, viewGroup, false);

            beaconHolder.rssiImageView = beaconView.findViewById(R.id.sync_rssi);
            beaconHolder.loggerNameView = beaconView.findViewById(R.id.sync_loggerName);
            beaconHolder.macView = beaconView.findViewById(R.id.sync_mac);
            beaconHolder.batteryImageView = beaconView.findViewById(R.id.sync_batteryImage);
            beaconHolder.batteryView = beaconView.findViewById(R.id.sync_battery);
            beaconHolder.updateTimeView = beaconView.findViewById(R.id.sync_updated);
            beaconHolder.tempView = beaconView.findViewById(R.id.sync_temperature);
            beaconHolder.humidView = beaconView.findViewById(R.id.sync_humidity);
            beaconHolder.pastAlarmView = beaconView.findViewById(R.id.sync_pastAlarm);
            beaconHolder.tempAlarmView = beaconView.findViewById(R.id.sync_temp_box);
            beaconHolder.humidAlarmView = beaconView.findViewById(R.id.sync_humid_box);
            beaconHolder.activetimeView = beaconView.findViewById(R.id.sync_activeTime);
            beaconHolder.eachOfList = beaconView.findViewById(R.id.sync_eachOfList);
            beaconHolder.tempUnitView = beaconView.findViewById(R.id.sync_temp_unit);

            beaconView.setTag(beaconHolder);
        } else {
            beaconHolder = (BeaconHolder) beaconView.getTag();
        }

        SyncBeaconItem item = syncBeaconItemArrayList.get(i);

        // Every view property is set on each pass, because a recycled row still shows the previous
        // item's state.
        if(item != null) {
            // Signal buckets in dBm: -75 and above shows the full icon, -76 to -85 the 75 icon,
            // -86 to -90 the 50 icon, and anything lower the 25 icon. For example, -88 fails the
            // first two tests and passes the third.
            if(item.getRssi() >= -75) {
                beaconHolder.rssiImageView.setImageResource(R.drawable.ic_rssi_black_100_36dp);
            } else if(item.getRssi() < -75 && item.getRssi() >= -85) {
                beaconHolder.rssiImageView.setImageResource(R.drawable.ic_rssi_black_75_36dp);
            } else if(item.getRssi() < -85 && item.getRssi() >= -90) {
                beaconHolder.rssiImageView.setImageResource(R.drawable.ic_rssi_black_50_36dp);
            } else {
                beaconHolder.rssiImageView.setImageResource(R.drawable.ic_rssi_black_25_36dp);
            }

            beaconHolder.loggerNameView.setText(item.getLoggerName().toString());
            beaconHolder.macView.setText(item.getMac().toString());

            // Battery percent picks an icon in steps of ten. 0 shows the alert icon, 1-14 the 10
            // icon, 15-29 the 20 icon, then one icon per ten up to 90-99, and exactly 100 the full
            // icon. Values below 0 or above 100 match no branch, so the icon keeps whatever the
            // recycled row last showed.
            if(item.getBattery() == 0) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_alert_green_24dp);
            } else if(item.getBattery() > 0 && item.getBattery() < 15) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_10_green_24dp);
            } else if(item.getBattery() >= 15 && item.getBattery() < 30) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_20_green_24dp);
            } else if(item.getBattery() >= 30 && item.getBattery() < 40) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_30_green_24dp);
            } else if(item.getBattery() >= 40 && item.getBattery() < 50) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_40_green_24dp);
            } else if(item.getBattery() >= 50 && item.getBattery() < 60) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_50_green_24dp);
            } else if(item.getBattery() >= 60 && item.getBattery() < 70) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_60_green_24dp);
            } else if(item.getBattery() >= 70 && item.getBattery() < 80) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_70_green_24dp);
            } else if(item.getBattery() >= 80 && item.getBattery() < 90) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_80_green_24dp);
            } else if(item.getBattery() >= 90 && item.getBattery() < 100) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_90_green_24dp);
            } else if(item.getBattery() == 100) {
                beaconHolder.batteryImageView.setImageResource(R.drawable.ic_battery_full_green_24dp);
            }

            DecimalFormat df = new DecimalFormat("0.00");
            SimpleDateFormat updateTime = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.KOREAN);

            beaconHolder.batteryView.setText(String.valueOf(item.getBattery()) + "%");
            beaconHolder.updateTimeView.setText(context.getString(R.string.last_updated) + " " + item.getUpdateTime());
            // Temperature is stored in Celsius and converted only for display, then shown with two
            // decimals. For example, 25.0 with Fahrenheit selected becomes "77.00".
            beaconHolder.tempView.setText(df.format(toRealtimeDisplayFormat(item.getTemp(), unit)));
            beaconHolder.tempUnitView.setText(unit);
            beaconHolder.humidView.setText(df.format(item.getHumid()));

            // Active time is compared in seconds since the epoch. The absolute difference is
            // taken, so a value in the future still yields a positive duration.
            long currentUnixTimeSec = System.currentTimeMillis() / 1000L;
            long rawActiveTime;
            if(currentUnixTimeSec > item.getActiveTime()) {
                rawActiveTime = currentUnixTimeSec - item.getActiveTime();
            } else {
                rawActiveTime = item.getActiveTime() - currentUnixTimeSec;
            }
            // Splits the seconds into days plus an HH:MM:SS remainder. For example, 90061 s gives
            // 1 day and 01:01:01; days is shown only when it is nonzero.
            long days = rawActiveTime / 86400;
            long hours = (rawActiveTime % 86400) / 3600;
            long minutes = ((rawActiveTime % 86400) % 3600) / 60;
            long seconds = ((rawActiveTime % 86400) % 3600) % 60;

            // Status 0 greys the row, blanks both readings with "-" and hides the update time.
            // Status 1 shows the active label with the elapsed time, and any other value shows the
            // delay label in the same time format.
            if(item.getStatus() == 0) {
                beaconHolder.activetimeView.setText(context.getString(R.string.inactive));
                beaconHolder.eachOfList.setBackgroundResource(R.color.light_gray);
                beaconHolder.tempView.setText("-");
                beaconHolder.humidView.setText("-");
                beaconHolder.updateTimeView.setVisibility(View.GONE);
                // The past-alarm background set here applies only to status 0; other statuses get
                // theirs in the alarm block below.
                beaconHolder.pastAlarmView.setBackgroundResource(R.color.shadow);
            } else if(item.getStatus() == 1) {
                if(days == 0) {
                    beaconHolder.activetimeView.setText(context.getString(R.string.active) + "  " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                } else {
                    beaconHolder.activetimeView.setText(context.getString(R.string.active) + "  " + days + context.getString(R.string.days) + " " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                }
                beaconHolder.eachOfList.setBackgroundResource(R.drawable.nearby_edge);
                beaconHolder.updateTimeView.setVisibility(View.VISIBLE);
            } else {
                if(days == 0) {
                    beaconHolder.activetimeView.setText(context.getString(R.string.delay) + "  " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                } else {
                    beaconHolder.activetimeView.setText(context.getString(R.string.delay) + "  " + days + context.getString(R.string.days) + " " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                }
                beaconHolder.eachOfList.setBackgroundResource(R.drawable.nearby_edge);
                beaconHolder.updateTimeView.setVisibility(View.VISIBLE);
            }

            // Inactive rows clear both alarm boxes. For other statuses, the alarm count colors the
            // past-alarm strip and the prealarm byte colors the humidity and temperature boxes.
            if(item.getStatus() == 0) {
                beaconHolder.humidAlarmView.setBackground(null);
                beaconHolder.tempAlarmView.setBackground(null);
            } else {
                if(item.getAlarm() > 0) {
                    beaconHolder.pastAlarmView.setBackgroundResource(R.color.past_alarm);
                } else {
                    beaconHolder.pastAlarmView.setBackgroundResource(R.color.past_normal);
                }

                // Bit tests run in priority order, so a red bit wins over a yellow bit for the
                // same box. For example, with prealarm 0x21 the humidity box is red, because 0x01
                // is checked before 0x20. The byte is sign-extended to int before masking, but
                // masking with 0x80 still leaves a positive 0x80 when that bit is set.
                if((item.getPrealarm() & 0x01) > 0) {
                    //Red H
                    beaconHolder.humidAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x02) > 0) {
                    //Red H
                    beaconHolder.humidAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x10) > 0) {
                    //Yellow H
                    beaconHolder.humidAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else if((item.getPrealarm() & 0x20) > 0) {
                    //Yellow H
                    beaconHolder.humidAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else {
                    beaconHolder.humidAlarmView.setBackground(null);
                }

                // The temperature box uses the other four bits in the same red-before-yellow
                // order: 0x04 and 0x08 give red, 0x40 and 0x80 give yellow.
                if((item.getPrealarm() & 0x04) > 0) {
                    //Red T
                    beaconHolder.tempAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x08) > 0) {
                    //Red T
                    beaconHolder.tempAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x40) > 0) {
                    //Yellow T
                    beaconHolder.tempAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else if((item.getPrealarm() & 0x80) > 0) {
                    //Yellow T
                    beaconHolder.tempAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else {
                    beaconHolder.tempAlarmView.setBackground(null);
                }
            }
        }
        return beaconView;
    }

    /**
     * Converts Celsius to Fahrenheit with C*9/5 + 32 only when unit equals unit_F; any other
     * string returns the input unchanged. unit must not be null, because equals is called on it.
     */
    public double toRealtimeDisplayFormat(double celsius, String unit) {
        double ret;
        if(unit.equals(unit_F)) {
            ret = (celsius*9/5) + 32;
        } else {
            ret = celsius;
        }
        return ret;
    }
}
