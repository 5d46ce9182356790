/*
 * Holds the four display values of one list row, set once in the constructor and only read back
 * through getters. The strings arrive already formatted, so nothing here parses, converts or
 * checks them, and null values are passed through unchanged.
 */
package jp.co.kj.removehistorypro;

import android.graphics.drawable.Drawable;

/**
 * One listed row: the icon, "label vVersion", the formatted record date and the size.
 */
public class HistoryItem {
    private final Drawable icon;
    private final String name;
    private final String date;
    private final String size;

    public HistoryItem(Drawable icon, String name, String date, String size) {
        this.icon = icon;
        this.name = name;
        this.date = date;
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
