package com.rc.sales_pro.NotesCustome;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An attachment: large is the URL the server gave, or, with type 2, bitmap holds a picture that is
 * only on the phone. The bitmap is not serialized.
 */
public class Image implements Serializable {
    private String large;
    private boolean selected;
    private transient Bitmap bitmap;
    private int type;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
