package com.evterel.dms.Item;

import android.graphics.drawable.Drawable;

/**
 * Holds a preset's logger name, date-time text and edit icon. There is no constructor, so every
 * field stays null until its setter is called.
 */
public class PreparedSettingItem {

    private String preloggerName;
    private String predateTime;
    private Drawable editImage;

    public String getPreloggerName() {
        return preloggerName;
    }

    public void setPreloggerName(String preloggerName) {
        this.preloggerName = preloggerName;
    }

    public String getPredateTime() {
        return predateTime;
    }

    public void setPredateTime(String predateTime) {
        this.predateTime = predateTime;
    }

    public Drawable getEditImage() {
        return editImage;
    }

    public void setEditImage(Drawable editImage) {
        this.editImage = editImage;
    }
}
