/*
 * Describes a layout column by its id, width string, background image, background colour and row
 * margin. Its parcel holds only these five column fields. writeToParcel does not call the
 * DynamicElement version, and readFromParcel overrides the base method without calling it, so a
 * column read from a parcel comes back with the base-class fields unset.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicColumn extends DynamicElement implements Parcelable
{
	private String columnId;
	private String columnWidth;
	private String backgroundImageUrl;
	private int backgroundColor;

	private String rowMargin;

	public String getColId()
	{
		return columnId;
	}

	public void setColId(String colId)
	{
		this.columnId = colId;
	}

	public String getColWidth()
	{
		return columnWidth;
	}

	public void setColWidth(String colWidth)
	{
		this.columnWidth = colWidth;
	}

	public String getRowMargin()
	{
		return rowMargin;
	}

	public void setRowMargin(String margin)
	{
		this.rowMargin = margin;
	}

	public String getBackgroundImageUrl()
	{
		return this.backgroundImageUrl;
	}

	public void setBackgroundImageUrl(String imageUrl)
	{
		this.backgroundImageUrl = imageUrl;
	}

	/**
	 * Overrides the base accessor to use the column's own backgroundColor field, which is the one
	 * written to the parcel.
	 */
	@Override
	public int getBackgroundColor()
	{
		return this.backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color)
	{
		this.backgroundColor = color;
	}

	/**
	 * Columns are compared by columnId only. hashCode uses the same id and gives 0 when it is
	 * null, so equal columns land in the same hash bucket.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DynamicColumn)
		{
			DynamicColumn that = (DynamicColumn) obj;
			return this.columnId.equals(that.columnId);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return columnId != null ? columnId.hashCode() : 0;
	}

	public static final Parcelable.Creator<DynamicColumn> CREATOR = new Parcelable.Creator<DynamicColumn>()
	{

		@Override
		public DynamicColumn createFromParcel(Parcel in)
		{
			DynamicColumn column = new DynamicColumn();
			column.readFromParcel(in);
			return column;
		}

		@Override
		public DynamicColumn[] newArray(int size)
		{
			return new DynamicColumn[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.columnId);
		dest.writeString(this.columnWidth);
		dest.writeString(this.backgroundImageUrl);
		dest.writeInt(this.backgroundColor);
		dest.writeString(this.rowMargin);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.columnId = in.readString();
		this.columnWidth = in.readString();
		this.backgroundImageUrl = in.readString();
		this.backgroundColor = in.readInt();
		this.rowMargin = in.readString();
	}

}
