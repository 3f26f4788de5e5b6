/*
 * Shows nearby logger readings in a ListView, keeping one entry per MAC address. addItem either
 * replaces the entry with the same MAC or appends a new one. For the MAC open in the detail
 * screen, it also appends to three static graph buffers of up to 30 points. Rows are drawn from
 * filteredItemList, which starts as the full list itself and becomes a separate list once
 * ListFilter publishes a status-and-name result. getView reads the unit preference, colours
 * signal, battery, status and alarm bits, and schedules removal of rows whose update time is more
 * than 300 seconds old. The full list is locked whenever it is added to, cleared, removed from or
 * copied by the filter.
 */
package com.evterel.dms.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.dms.Activity.NearbyDeviceDetailActivity;
import com.evterel.dms.Item.NearbyDeviceItem;
import com.evterel.dms.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class NearbyDeviceAdapter extends BaseAdapter implements Filterable {

    /**
     * Unit suffix chosen from the preference on each getView call; addItem and
     * toRealtimeDisplayFormat compare it against unit_F, so it holds one of the two strings below
     * once a row has been drawn.
     */
    String unit;
    String unit_C = "\u02daC"; // degrees Celsius
    String unit_F = "\u02daF"; // degrees Fahrenheit
    private LayoutInflater nearbyDeviceLayoutInflater;
    /**
     * Created on the first getFilter call and reused for every later filter request.
     */
    ListFilter listFilter;
    /**
     * Full list of readings, one per MAC; it is public and getAllList returns this same object, so
     * outside code works on the live list.
     */
    public ArrayList<NearbyDeviceItem> nearbyDeviceArrayList = new ArrayList<>();
    /**
     * Starts as the very same object as nearbyDeviceArrayList, so until a filter result is
     * published, adds and clears on either show in both; after publishResults it points at a
     * separate list.
     */
    private ArrayList<NearbyDeviceItem> filteredItemList = nearbyDeviceArrayList;
    /**
     * Static buffers shared by every adapter instance; addItem appends one value to each per
     * reading for the detail-screen MAC and drops the oldest once a buffer holds 30, so buffers
     * that start equal in length stay equal.
     */
    public static ArrayList<Float> graphDataTemp = new ArrayList<>();
    public static ArrayList<Float>graphDataHumid = new ArrayList<>();
    public static ArrayList<Long>graphDataTime = new ArrayList<>();

    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;

    /**
     * The inflater is kept only for creating row views; strings and preferences come from the
     * parent's context in getView.
     */
    public NearbyDeviceAdapter(LayoutInflater nearbyDeviceLayoutInflater) {
        this.nearbyDeviceLayoutInflater = nearbyDeviceLayoutInflater;
    }

    @Override
    public Filter getFilter() {
        if(listFilter == null) {
            listFilter = new ListFilter();
        }
        return listFilter;
    }

    public ArrayList<NearbyDeviceItem> getAllList() {
        return nearbyDeviceArrayList;
    }

    @Override
    public int getCount() {
        // The null check covers publishResults storing a null values field; otherwise this is the
        // size of whichever list rows are drawn from, full or filtered.
        return filteredItemList == null ? 0 : filteredItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeaconHolder holder;
        Context context = parent.getContext();

        userSetPreferences = context.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE);
        userSetEditor      = userSetPreferences.edit();

        // The stored value is compared with the F view id, so only that saved choice gives
        // Fahrenheit; the default 0 or any other value gives Celsius.
        if(userSetPreferences.getInt("preferredUnits", 0) == R.id.F)
            unit = unit_F;
        else
            unit = unit_C;

        // General ListView optimization code
        if (convertView == null) {
            // A new row caches its child views in a BeaconHolder tag, so recycled rows skip the
            // findViewById lookups.
            holder = new BeaconHolder();
            convertView = nearbyDeviceLayoutInflater.inflate(R.layout.activity_nearby_device_listview, parent, false);
            holder.rssiImageView = convertView.findViewById(R.id.rssi);
            holder.loggerNameView = convertView.findViewById(R.id.loggerName);
            holder.macView = convertView.findViewById(R.id.mac);
            holder.batteryImageView = convertView.findViewById(R.id.batteryImage);
            holder.batteryView = convertView.findViewById(R.id.battery);
            holder.updateTimeView = convertView.findViewById(R.id.updated);
            holder.tempView = convertView.findViewById(R.id.temperature);
            holder.humidView = convertView.findViewById(R.id.humidity);
            holder.pastAlarmView = convertView.findViewById(R.id.pastAlarm);
            holder.tempAlarmView = convertView.findViewById(R.id.temp_box);
            holder.humidAlarmView = convertView.findViewById(R.id.humid_box);
            holder.activetimeView = convertView.findViewById(R.id.activeTime);
            holder.eachOfList = convertView.findViewById(R.id.nearby_device_eachOfList);
            holder.tempUnitView = convertView.findViewById(R.id.temp_unit);
            convertView.setTag(holder);
        }
        else {
            holder  = (BeaconHolder) convertView.getTag();
        }

        // Rows are taken from filteredItemList, the same list getCount measures.
        NearbyDeviceItem item = filteredItemList.get(position);
        if (item != null)
        {
            long now = System.currentTimeMillis();

            // 현재 시각으로 부터 5분 안지난 device만 Listview에 표시

            Date updateDate = null;
            Date nowTime = null;

            // Only the time of day is parsed, so both values land on the same day and the
            // difference is seconds between clock times; e.g. update 12:00:00 and now 12:06:00
            // give 360, past the 300 limit.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String updateTime = item.getUpdateTime();
            // The current time goes through the same format, so both sides are parsed with the
            // same pattern and zone.
            String currentTime = format.format(now);

            try {
                updateDate = format.parse(updateTime);
                nowTime = format.parse(currentTime);
            } catch (ParseException e) {
                Log.e("ParseException", ""+e);
            }

            // The -1 default makes a missing update time skip the age check below.
            long timeDifference = -1;
            if (updateTime != null) {
                timeDifference = (nowTime.getTime() / 1000) - (updateDate.getTime() / 1000);
            }

            // A negative difference keeps the row; e.g. update 23:59:00 with now 00:01:00 gives 60
            // minus 86340.
            if(timeDifference >= 0)
            {
                // Rows older than 300 seconds leave both lists once this layout pass is done, as
                // it counts on the rows it started with; this row is still filled in for it.
                if(timeDifference > 300)
                {
                    // Before a filter has published, filteredItemList is the same object as the
                    // full list, so the second remove finds nothing; afterwards it takes the item
                    // out of the separate filtered list too.
                    parent.post(() -> {
                        synchronized (nearbyDeviceArrayList) { nearbyDeviceArrayList.remove(item); }
                        filteredItemList.remove(item);
                        notifyDataSetChanged();
                    });
                }
            }

            // RSSI  -92보다 작으면 1단계
            if (item.getRssi() >= -72) {
                // Signal strength maps to six icons in 5 dBm bands starting at -72, e.g. -75 falls
                // between -72 and -77 and gets the fifth step.
                holder.rssiImageView.setImageResource(R.drawable.rssi_6step_3);
            }
            else if (item.getRssi() < -72 && item.getRssi() >= -77) {
                holder.rssiImageView.setImageResource(R.drawable.rssi_5step_3);
            }
            else if (item.getRssi() < -77 && item.getRssi() >= -82)  {
                holder.rssiImageView.setImageResource(R.drawable.rssi_4step_3);
            }
            else if (item.getRssi() < -82 && item.getRssi() >= -87) {
                holder.rssiImageView.setImageResource(R.drawable.rssi_3step_3);
            }
            else if (item.getRssi() < -87 && item.getRssi() >= -92) {
                holder.rssiImageView.setImageResource(R.drawable.rssi_2step_3);
            }
            else {
                holder.rssiImageView.setImageResource(R.drawable.rssi_1step_3);
            }

            holder.loggerNameView.setText(item.getLoggerName().toString());
            holder.macView.setText(item.getMac().toString());

            // This below code is battery.
            if (item.getBattery() == 0) {
                // Battery percent picks one of eleven icons: 0 shows the alert icon, 1 to 14 the
                // 10 icon, then one icon per ten percent (45 shows the 40 icon), and only exactly
                // 100 shows full; values below 0 or above 100 match no branch and leave the image
                // unchanged.
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_alert_green_24dp);
            } else if  (item.getBattery() > 0  && item.getBattery() < 15) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_10_green_24dp);
            } else if  (item.getBattery() >= 15  && item.getBattery() < 30) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_20_green_24dp);
            } else if  (item.getBattery() >= 30  && item.getBattery() < 40) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_30_green_24dp);
            } else if  (item.getBattery() >= 40  && item.getBattery() < 50) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_40_green_24dp);
            } else if  (item.getBattery() >= 50  && item.getBattery() < 60) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_50_green_24dp);
            } else if  (item.getBattery() >= 60  && item.getBattery() < 70) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_60_green_24dp);
            } else if  (item.getBattery() >= 70  && item.getBattery() < 80) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_70_green_24dp);
            } else if  (item.getBattery() >= 80  && item.getBattery() < 90) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_80_green_24dp);
            } else if  (item.getBattery() >= 90  && item.getBattery() < 100) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_90_green_24dp);
            } else if  (item.getBattery() == 100) {
                holder.batteryImageView.setImageResource(R.drawable.ic_battery_full_green_24dp);
            }

            // This below code is temp and humid.
            DecimalFormat df         = new DecimalFormat("0.00");
            SimpleDateFormat sdf     = new SimpleDateFormat("HH:mm:ss", Locale.KOREAN);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            //set text for battery icon
            holder.batteryView.setText(item.getBattery() +"%");
            //set text for date
            holder.updateTimeView.setText(context.getString(R.string.last_updated)+" "+item.getUpdateTime());
            //set text for temp
            holder.tempView.setText(df.format(toRealtimeDisplayFormat(item.getTemp(), unit)));
            // Temperature is converted with the same unit string shown here and printed with two
            // decimals, e.g. 25 in Fahrenheit mode prints as 77.00.
            holder.tempUnitView.setText(unit);
            //set text for humid
            holder.humidView.setText(df.format(item.getHumid()));

            //This below code is activetime
            long currentTime_UTC = (this.getLongCurrentUTC())/1000;
            long activeTime;
            // Subtracting the smaller from the larger keeps the duration positive whichever side
            // is later.
            if(currentTime_UTC > item.getActiveTime())
                activeTime = currentTime_UTC - item.getActiveTime();
            else
                activeTime = item.getActiveTime() - currentTime_UTC;

            // Seconds are split into days, hours, minutes and seconds, e.g. 90061 gives 1 day and
            // 01:01:01.
            long days = activeTime/(24*60*60);
            long hours = (activeTime%(24*60*60))/(60*60);
            long mins = ((activeTime%(24*60*60))%(60*60))/(60);
            long secs = ((activeTime%(24*60*60))%(60*60))%(60);

            // Status 0 blanks the readings and hides the update time; 1 is shown as active and
            // every other value as delayed, each with the elapsed time.
            if( item.getStatus() == 0) {// status "INACTIVE"
                // activetime string setting
                holder.activetimeView.setText(context.getString(R.string.inactive));
                //set background for non active device
                holder.eachOfList.setBackgroundResource(R.color.light_gray);
                //set no temp and humid
                holder.tempView.setText("-");
                holder.humidView.setText("-");
                // set no updatetime
                holder.updateTimeView.setVisibility(View.GONE);
                // set background for pastAlarm
                holder.pastAlarmView.setBackgroundResource((R.color.shadow));

            } else {
                if (item.getStatus() == 1) {
                    //set active device
                    if (days == 0) {
                        // Days appear only once at least one has passed; hours, minutes and
                        // seconds are always zero-padded to two digits.
                        holder.activetimeView.setText(context.getString(R.string.active) + "  "+ String.format("%02d", hours)
                                +":" + String.format("%02d", mins) + ":" + String.format("%02d", secs));
                    } else {
                        holder.activetimeView.setText(context.getString(R.string.active) + "  "+ days + context.getString(R.string.days) + " " + String.format("%02d", hours)+":"
                                + String.format("%02d", mins) + ":" + String.format("%02d", secs));
                    }
                    // set background for active device
                    holder.eachOfList.setBackgroundResource(R.drawable.nearby_edge);
                    // set active
                    holder.updateTimeView.setVisibility(View.VISIBLE);
                } else {
                    // delayed device
                    if (days == 0) {
                        holder.activetimeView.setText(context.getString(R.string.delay) + "  "+  String.format("%02d", hours)
                                +":" + String.format("%02d", mins) + ":" + String.format("%02d", secs));
                    } else {
                        holder.activetimeView.setText(context.getString(R.string.delay) + "  "+ days + context.getString(R.string.days) + " " + String.format("%02d", hours)+":"
                                + String.format("%02d", mins) + ":" + String.format("%02d", secs));
                    }
                    // set background for delayed device
                    holder.eachOfList.setBackgroundResource(R.drawable.nearby_edge);
                    // set background for pastAlarm
                    holder.pastAlarmView.setBackgroundResource(R.color.light_gray);
                    //set active
                    holder.updateTimeView.setVisibility(View.VISIBLE);
                }
            }

            // Alarm colours apply to status 1 and to values other than 0 and 2; for 0 and 2 both
            // boxes are cleared and the past-alarm area keeps what the status branch set.
            if(item.getStatus()==0 || item.getStatus() ==2) {
                holder.humidAlarmView.setBackground(null);
                holder.tempAlarmView.setBackground(null);
            } else {

                // set pastAlarm color
                if (item.getAlarm() > 0) {
                    // Any positive alarm value marks the past-alarm area; zero or below shows the
                    // normal colour.
                    holder.pastAlarmView.setBackgroundResource(R.color.past_alarm);
                } else {
                    holder.pastAlarmView.setBackgroundResource(R.color.past_normal);
                }

                // set prealarm
                /**
                 *     PREALARM1_HUMI_HI     0x01
                 *     PREALARM1_HUMI_LOW    0x02
                 *     PREALARM1_TEMP_HI     0x04
                 *     PREALARM1_TEMP_LOW    0x08
                 *     PREALARM2_HUMI_HI     0x10
                 *     PREALARM2_HUMI_LOW    0x20
                 *     PREALARM2_TEMP_HI     0x40
                 *     PREALARM2_TEMP_LOW    0x80
                 */

                // set humid prealarm
                if ((item.getPrealarm() & 0x01) > 0) {
                    //humid high background
                    holder.humidAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x02) > 0)  {
                    holder.humidAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x10) > 0) {
                    // A level 2 humidity bit gives yellow only when neither level 1 humidity bit
                    // is set, e.g. 0x11 stays red and 0x10 alone turns yellow.
                    holder.humidAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else if((item.getPrealarm() & 0x20) > 0) {
                    holder.humidAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else {
                    // humid normal background
                    holder.humidAlarmView.setBackground(null);
                }
                // set temp prealram
                if ((item.getPrealarm() & 0x04) > 0) {
                    // Level 1 temperature bits outrank level 2 in the same way; e.g. prealarm 0x50
                    // sets 0x10 and 0x40 and gives yellow on both boxes.
                    holder.tempAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x08) > 0)  {
                    holder.tempAlarmView.setBackgroundResource(R.drawable.alarm_red);
                } else if((item.getPrealarm() & 0x40) > 0) {
                    holder.tempAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else if((item.getPrealarm() & 0x80) > 0) {
                    holder.tempAlarmView.setBackgroundResource(R.drawable.alarm_yellow);
                } else {
                    // temp normal background
                    holder.tempAlarmView.setBackground(null);
                }
            }
        }

        return convertView;
    }

    @Override
    public NearbyDeviceItem getItem(int position) {

        // A position past the end returns null instead of throwing, e.g. with 3 rows position 3
        // gives null.
        if(position > filteredItemList.size()-1)
            return null;

        return filteredItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * Merges one reading by MAC: a match is replaced in place, keeping its row position, and
     * anything new is appended; a non-empty filterName then reruns the filter on the updated list.
     */
    public void addItem(NearbyDeviceItem item, String filterName) {
        boolean alreadyAdded = false;
        long now = System.currentTimeMillis();

        // 리스트에 항목을 추가할 때 이미 추가된 시리얼 번호인지 검사.
        for (int index = 0; index < nearbyDeviceArrayList.size(); index++)
        {
            if (item.getMac().equals(nearbyDeviceArrayList.get(index).getMac()) != true)
            {
                continue;
            }
            else
            {
                // collect graph data only for the device shown in the detail screen
                if(nearbyDeviceArrayList.get(index).getMac().equals(NearbyDeviceDetailActivity.mac))
                {
                    // Each buffer drops its oldest point once it holds 30, so after the add it
                    // holds at most 30; the temperature is converted with the unit last set by
                    // getView, so the graph follows the display unit.
                    if(graphDataTemp.size() >= 30)
                        graphDataTemp.remove(0);
                    if(graphDataHumid.size() >= 30)
                        graphDataHumid.remove(0);
                    if(graphDataTime.size() >= 30)
                        graphDataTime.remove(0);

                    // The graph receives the reading passed in, with the time it arrived.
                    graphDataTemp.add((float)toRealtimeDisplayFormat(item.getTemp(), unit));
                    graphDataHumid.add((float)item.getHumid());
                    graphDataTime.add(now);
                }

                // Replacing rather than appending keeps one entry per MAC and the row in the same
                // place.
                nearbyDeviceArrayList.set(index, item);
                alreadyAdded = true;
                // Only the first entry with this MAC is updated.
                break;
            }
        }

        if(!alreadyAdded) {
            // The filter copies the list on its own thread, under this lock.
            synchronized (nearbyDeviceArrayList) { nearbyDeviceArrayList.add(item); }
        }

        // addItem never calls notifyDataSetChanged itself; with a non-empty filterName the
        // filter's publishResults does, otherwise the rows refresh only when something else
        // notifies, and a published filtered list still holds the old item objects.
        if(filterName.length() > 0) {
            getFilter().filter(filterName);
        }
    }

    /**
     * Empties both lists; while they are still one object, the second clear finds nothing left.
     */
    public void init() {

        synchronized (nearbyDeviceArrayList) { nearbyDeviceArrayList.clear(); }
        filteredItemList.clear();

    }

    // get current UTC time
    public long getLongCurrentUTC() {
        // The UTC zone does not change getTimeInMillis, which counts milliseconds since the epoch
        // in any zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return cal.getTimeInMillis();
    }

    // get current UTC time
    public String getStringCurrentUTC() {

        // Yields a 14-digit timestamp, year down to second, in UTC.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String datetime = simpleDate.format(new Date().getTime());

        return datetime;
    }

    /**
     * As with any Filter, performFiltering runs on a worker thread and publishResults on the main
     * thread.
     */
    private class ListFilter extends Filter {
        @Override // 문자열 필터링
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            ArrayList<NearbyDeviceItem> filteredList;
            ArrayList<NearbyDeviceItem> nameFilteredList;
            HashMap<String, Integer> statusMap = new HashMap<>();

            statusMap.put("$", 0);  // INACTIVE
            statusMap.put("%", 1);  // NORMAL
            statusMap.put("^", 2);  // DELAY

            // The constraint is status symbols, then optionally & and a name, e.g. "$%&abc" keeps
            // inactive and normal devices whose name or MAC contains abc.
            String filterAll = constraint.toString();

            // 전체 필터값을 &문자로 구분하여 앞부분(filterStatus)은 상태 체크, 뒷부분(filterName)은 검색명칭으로 사용.
            String[] filterArray = filterAll.split("&");
            // split drops trailing empty parts, so "$%^&" yields one part and an empty name; two
            // or more & signs also leave the name empty.
            String filterStatus = filterArray[0]; // 상태
            String filterName;                    // 명칭

            if (filterArray.length == 2) {
                filterName = filterArray[1]; // 명칭
            }
            else {
                filterName = "";
            }

            // If the status part is not one to three of the symbols, including an empty part as in
            // "&abc", this list stays empty and so does the result.
            filteredList = new ArrayList<>();
            // This runs on the filter's own thread while readings change the list on the main one.
            ArrayList<NearbyDeviceItem> allList;
            synchronized (nearbyDeviceArrayList) { allList = new ArrayList<>(nearbyDeviceArrayList); }


            // 상태 관련 필터링 ------------------------
            if (filterStatus.matches("[$%^]{1,3}")) {
                if (filterStatus.length() == 3){ // ALL 필터의 경우 그대로 진행
                    // With three characters every status is assumed to be selected.
                    filteredList = allList;
                } else if ((filterStatus.length() == 2)) { // 두 개 체크의 경우
                    for(NearbyDeviceItem item : allList) {
                        // Two symbols keep items whose status equals either one, e.g. "$^" keeps
                        // inactive and delayed devices.
                        if(item.getStatus() == (statusMap.get(filterStatus.substring(0,1))) || item.getStatus() == statusMap.get(filterStatus.substring(1,2))) {
                            filteredList.add(item);
                        }
                    }
                } else { // 상태가 하나만 체크인 경우
                    for(NearbyDeviceItem item : allList) {
                        // A single symbol keeps just the one status it maps to.
                        if(item.getStatus() == statusMap.get(filterStatus)) {
                            filteredList.add(item);
                        }
                    }
                }
            }

            nameFilteredList = new ArrayList<>();

            // 명칭 관련 필터링 ------------------------
            if(filterName.length() == 0) {
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            } else {
                // Matching is a case-insensitive substring test on logger name or MAC, e.g. "ab"
                // matches a MAC containing AB.
                for(NearbyDeviceItem item : filteredList) {
                    // loggername OR mac
                    if(item.getLoggerName().toUpperCase().contains(filterName.toUpperCase())
                            || item.getMac().toUpperCase().contains(filterName.toUpperCase())) {
                        nameFilteredList.add(item);
                    }
                }

                filterResults.values = nameFilteredList;
                filterResults.count = nameFilteredList.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on the rows come from the result list, a copy of the full list.
            filteredItemList = (ArrayList)results.values;
            // Redraws the rows from the new list.
            notifyDataSetChanged();
        }
    }

    // UI에 출력하기 위한 temperature 형태로 변환하는 메소드. C일 경우 그대로, F일 경우 계산하여 반환.
    public double toRealtimeDisplayFormat(double tempValue, String unit){

        // Celsius comes back unchanged; for Fahrenheit, 25 becomes 225, then 45, then 77, and any
        // unit string other than unit_F leaves the value as is.
        double tempValueForUnit = tempValue;

        if(unit.equals(unit_F)) {  // 설정값이 "F"일 경우 계산
            tempValueForUnit = (tempValue * 9.0);
            tempValueForUnit = tempValueForUnit / 5.0 + 32.0; //temp = c * 9 / 5 + 32
        }

        return tempValueForUnit;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    private class BeaconHolder {
        ImageView rssiImageView;
        TextView loggerNameView;
        TextView macView;
        ImageView batteryImageView;
        TextView batteryView;
        TextView updateTimeView;
        TextView tempView;
        TextView humidView;
        LinearLayout pastAlarmView;
        LinearLayout tempAlarmView;
        LinearLayout humidAlarmView;
        TextView activetimeView;
        LinearLayout eachOfList;
        TextView tempUnitView;
    }
}
