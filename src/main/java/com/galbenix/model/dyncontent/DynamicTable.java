package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A table entry on a page. It can have a row, columns and child elements, and can hold a button,
 * carousel, image, super search or paragraph. Two tables are equal when their uuids are equal.
 */
public class DynamicTable extends DynamicElement implements Parcelable {

	/**
	 * uuid
	 **/
	private String uuid;
	private String pageUuid;
	private int displayOrder;
	private String font;
	private String contentType;
	private int alignment;
	private int backgroundColor;
	private int imageScale;
	private String parentUuid;

	/**
	 * Row
	 **/
	private DynamicRow row = null;

	/**
	 * cols and elements both start null, not empty.
	 */
	private List<DynamicColumn> cols = null;

	private List<DynamicElement> elements = null;

	private DynamicTableButton button;
	private DynamicCarousel carousel;
	private DynamicImage image;

	private DynamicSuperSearch superSearch;
	private DynamicParagraph paragraph;

	public DynamicTable() {

	}

	/**
	 * Includes the nested row, lists and content objects, so the output grows with the content.
	 */
	@Override
	public String toString() {
		return "DynamicTable [uuid=" + uuid + ", pageUuid=" + pageUuid + ", displayOrder=" + displayOrder + ", font="
				+ font + ", contentType=" + contentType + ", alignment=" + alignment + ", backgroundColor="
				+ backgroundColor + ", imageScale=" + imageScale + ", parentUuid=" + parentUuid + ", row=" + row
				+ ", cols=" + cols + ", elements=" + elements + ", button=" + button + ", carousel=" + carousel
				+ ", image=" + image + ", superSearch=" + superSearch + ", paragraph=" + paragraph + "]";
	}

	/**
	 * @return the row
	 */
	public DynamicRow getRow() {
		return row;
	}

	/**
	 * @param row
	 *            the row to set
	 */
	public void setRow(DynamicRow row) {
		this.row = row;
	}

	/**
	 * @return the cols
	 */
	public List<DynamicColumn> getCols() {
		return cols;
	}

	/**
	 * @param cols
	 *            the cols to set
	 */
	public void setCols(List<DynamicColumn> cols) {
		this.cols = cols;
	}

	/**
	 * @return the elements
	 */
	public List<DynamicElement> getElements() {
		return elements;
	}

	/**
	 * @param elements
	 *            the elements to set
	 */
	public void setElements(List<DynamicElement> elements) {
		this.elements = elements;
	}

	/**
	 * @return the uuid
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the font
	 */
	@Override
	public String getFont() {
		return font;
	}

	/**
	 * @param font
	 *            the font to set
	 */
	@Override
	public void setFont(String font) {
		this.font = font;
	}

	/**
	 * @param parentUuid
	 *            the parentUuid to set
	 */
	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	/**
	 * @return the button
	 */
	public DynamicTableButton getButton() {
		return button;
	}

	/**
	 * @param button
	 *            the button to set
	 */
	public void setButton(DynamicTableButton button) {
		this.button = button;
	}

	/**
	 * @return the displayOrder
	 */
	@Override
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder
	 *            the displayOrder to set
	 */
	@Override
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the pageUuid
	 */
	@Override
	public String getPageUuid() {
		return pageUuid;
	}

	/**
	 * @param pageUuid
	 *            the pageUuid to set
	 */
	@Override
	public void setPageUuid(String pageUuid) {
		this.pageUuid = pageUuid;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the alignment
	 */
	@Override
	public int getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment
	 *            the alignment to set
	 */
	@Override
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * @param imageScale
	 *            the imageScale to set
	 */
	@Override
	public void setImageScale(int imageScale) {
		this.imageScale = imageScale;
	}

	/**
	 * @return the backgroundColor
	 */
	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the carousel
	 */
	public DynamicCarousel getCarousel() {
		return carousel;
	}

	/**
	 * @param carousel
	 *            the carousel to set
	 */
	public void setCarousel(DynamicCarousel carousel) {
		this.carousel = carousel;
	}

	/**
	 * @return the image
	 */
	public DynamicImage getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(DynamicImage image) {
		this.image = image;
	}

	/**
	 * @param superSearch
	 *            the superSearch to set
	 */
	public void setSuperSearch(DynamicSuperSearch superSearch) {
		this.superSearch = superSearch;
	}

	/**
	 * @return the paragraph
	 */
	public DynamicParagraph getParagraph() {
		return paragraph;
	}

	/**
	 * @param paragraph
	 *            the paragraph to set
	 */
	public void setParagraph(DynamicParagraph paragraph) {
		this.paragraph = paragraph;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// True only for another DynamicTable with an equal uuid. A table with a null uuid is equal
		// only to itself.
		boolean equals = false;
		if (obj instanceof DynamicTable) {
			DynamicTable table = (DynamicTable) obj;
			equals = table == this || (uuid != null && uuid.equals(table.uuid));
		}
		return equals;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Superclass fields go first, then the scalar fields, then the nested objects. readFromParcel
	 * mirrors this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uuid);
		dest.writeString(pageUuid);
		dest.writeInt(displayOrder);
		dest.writeString(font);
		dest.writeString(contentType);
		dest.writeInt(alignment);
		dest.writeInt(backgroundColor);
		dest.writeInt(imageScale);
		dest.writeString(parentUuid);
		// writeParcelable records a null reference as a null marker, so an unset row or content
		// object is read back as null.
		dest.writeParcelable(row, 0);
		// writeList writes a length followed by each item. A null list is written as -1.
		dest.writeList(cols);
		dest.writeList(elements);
		dest.writeParcelable(button, 0);
		dest.writeParcelable(carousel, 0);
		dest.writeParcelable(image, 0);
		dest.writeParcelable(superSearch, 0);
		dest.writeParcelable(paragraph, 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Must follow the same field order as writeToParcel, starting with the superclass fields.
		super.readFromParcel(in);
		uuid = in.readString();
		pageUuid = in.readString();
		displayOrder = in.readInt();
		font = in.readString();
		contentType = in.readString();
		alignment = in.readInt();
		backgroundColor = in.readInt();
		imageScale = in.readInt();
		parentUuid = in.readString();
		// Each nested object is read with its own class's loader so its type can be resolved when
		// unparcelling.
		row = in.readParcelable(DynamicRow.class.getClassLoader());
		cols = in.readArrayList(DynamicColumn.class.getClassLoader());
		elements = in.readArrayList(DynamicElement.class.getClassLoader());
		button = in.readParcelable(DynamicTableButton.class.getClassLoader());
		carousel = in.readParcelable(DynamicCarousel.class.getClassLoader());
		image = in.readParcelable(DynamicImage.class.getClassLoader());
		superSearch = in.readParcelable(DynamicSuperSearch.class.getClassLoader());
		paragraph = in.readParcelable(DynamicParagraph.class.getClassLoader());
	}

	public static final Parcelable.Creator<DynamicTable> CREATOR = new Parcelable.Creator<DynamicTable>() {
		@Override
		public DynamicTable createFromParcel(Parcel in) {
			DynamicTable table = new DynamicTable();
			table.readFromParcel(in);
			return table;
		}

		@Override
		public DynamicTable[] newArray(int size) {
			return new DynamicTable[size];
		}
	};
}
