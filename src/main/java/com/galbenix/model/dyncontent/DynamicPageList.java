/*
 * Describes a list element on a dynamic page: size, display depth, row height, form XML text,
 * paging counters, a layout name and the list items. It extends DynamicElement and parcels the
 * base fields first, then its own scalar fields in one fixed order. The items list starts empty
 * and is replaced through setItems or changed through getItems.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicPageList extends DynamicElement implements Parcelable {

    private String uuid;
    private double width;
    private double height;
    private int displayLevels;
    private int rowHeight;
    private String formXml;
    private int totalResults;
    private int numRows;
    private int startIndex;
    private String layout;

    /**
     * Starts as an empty list rather than null, so getItems returns null only after setItems
     * passes null.
     */
    private List<DynamicListContent> items = new ArrayList<DynamicListContent>();

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setDisplayLevels(int displayLevels) {
        this.displayLevels = displayLevels;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setFormXml(String formXml) {
        this.formXml = formXml;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public List<DynamicListContent> getItems() {
        return items;
    }

    public void setItems(List<DynamicListContent> items) {
        this.items = items;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The base DynamicElement fields must be read first, matching super.writeToParcel at the
        // top of writeToParcel, and the fields after it must keep the same order and types that
        // method writes.
        super.readFromParcel(in);
        uuid = in.readString();
        width = in.readDouble();
        height = in.readDouble();
        displayLevels = in.readInt();
        rowHeight = in.readInt();
        formXml = in.readString();
        totalResults = in.readInt();
        numRows = in.readInt();
        startIndex = in.readInt();
        layout = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Writing the base fields first keeps the layout readFromParcel expects.
        super.writeToParcel(dest, flag);
        dest.writeString(uuid);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeInt(displayLevels);
        dest.writeInt(rowHeight);
        dest.writeString(formXml);
        dest.writeInt(totalResults);
        dest.writeInt(numRows);
        dest.writeInt(startIndex);
        dest.writeString(layout);
    }

    public static final Parcelable.Creator<DynamicElement> CREATOR = new Parcelable.Creator<DynamicElement>() {
        @Override
        public DynamicElement createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public DynamicElement[] newArray(int size) {
            return new DynamicElement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
