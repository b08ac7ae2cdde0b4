/*
 * Holds a product record (ids, text details, a price, availability and currency) as a standalone
 * Parcelable. The Parcel constructor and writeToParcel use the same ten-field order, with price
 * carried as a double. Equality compares productID only, and the plain getters and setters expose
 * every field except the element list.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SuperSearchProducts  implements Parcelable {

	public static final Parcelable.Creator<SuperSearchProducts> CREATOR = new Parcelable.Creator<SuperSearchProducts>() {
        public SuperSearchProducts createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields directly.
            return new SuperSearchProducts(in);
        }

        public SuperSearchProducts[] newArray(int size) {
            return new SuperSearchProducts[size];
        }
    };

	/**
	 * This list has no accessor, is never parcelled and is never assigned, so it stays null.
	 */
	private List<DynamicElement> elements = null;
	private String productID;
	private String directoryItemID;
	private String title;
	private String store;
	private String description;
	private String brand;
	/**
	 * Kept as a primitive double while the accessors use Double: setPrice unboxes its argument, so
	 * passing null throws a NullPointerException, and getPrice boxes the stored value.
	 */
	private double price;
	private String thumbnail;
	private String availability;
	private String currency;	


	public SuperSearchProducts() {
	}
	
	public SuperSearchProducts(Parcel in) {
		// Reads ten values in exactly the order writeToParcel writes them; if one read were moved,
		// every later field would take the wrong value.
		productID= in.readString();
		directoryItemID= in.readString();
		title= in.readString();
		store= in.readString();
		description= in.readString();
		brand= in.readString(); 
		// price is the only non-string value, and it sits between brand and thumbnail in the
		// stream.
		price= in.readDouble();
		thumbnail= in.readString();
		availability= in.readString();
		currency= in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(productID);
		out.writeString(directoryItemID);
		out.writeString(title);
		out.writeString(store);
		out.writeString(description);
		out.writeString(brand);
		out.writeDouble(price);
		out.writeString(thumbnail);
		out.writeString(availability);
		out.writeString(currency);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getProductID(){
		return productID;
	}
	
	public void setProductID(String productID){
		this.productID = productID;
	}
	
	public String getDirectoryItemID(){
		return directoryItemID;
	}
	
	public void setDirectoryItemID(String directoryItemID){
		this.directoryItemID = directoryItemID;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setStore(String store){
		this.store = store;
	}
	
	public String getStore(){
		return store;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setBrand(String brand){
		this.brand = brand;
	}
	
	public String getBrand(){
		return brand;
	}
	
	/**
	 * Example: passing a Double of 19.99 stores the primitive value 19.99.
	 */
	public void setPrice(Double price){
		this.price = price;
	}
	
	public Double getPrice(){
		return price;
	}
	
	public void setThumbNail(String thumbnail){
		this.thumbnail = thumbnail;
	}
	
	public String getThumbNail(){
		return thumbnail;
	}
	
	public void setAvailability(String availability){
		this.availability = availability;
	}
	
	public String getAvailability(){
		return availability;
	}
	
	public void setCurrency(String currency){
		this.currency = currency;
	}
	
	public String getCurrency(){
		return currency;
	}

	@Override
	public boolean equals(Object ob) {
		if(ob instanceof SuperSearchProducts){
			SuperSearchProducts dp = (SuperSearchProducts) ob;
			return productID.equals(dp.productID);
		} else {
			return false;
		}
	}
}
