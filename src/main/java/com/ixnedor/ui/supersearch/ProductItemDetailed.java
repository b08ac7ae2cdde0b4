package com.ixnedor.ui.supersearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.dyncontent.SuperSearchProducts;

import java.io.Serializable;

/**
 * Serializable wrapper around one SuperSearchProducts.
 */
public class ProductItemDetailed implements Serializable,Comparable<ProductItemDetailed> {
	
	   /**
	    * Changing this value makes previously serialized instances unreadable.
	    */
	   private static final long serialVersionUID = 1L;
	   
	   
	
	    /**
	     * @return the superSeachProducts
	     */
	    public  SuperSearchProducts getSuperSeachProducts() {
	        return SuperSeachProducts;
	    }



	    /**
	     * @param superSeachProducts the superSeachProducts to set
	     */
	    public  void setSuperSeachProducts( SuperSearchProducts superSeachProducts) {
	        SuperSeachProducts = superSeachProducts;
	    }



	    private  SuperSearchProducts SuperSeachProducts;
	    

	    
	 
	    /** Parcelable Section **/
	    public static final Parcelable.Creator<SuperSearchProducts> CREATOR = new Parcelable.Creator<SuperSearchProducts>() {

	        @Override
	        public SuperSearchProducts createFromParcel(Parcel in) {
	            return new SuperSearchProducts(in);
	        }

	        @Override
	        public SuperSearchProducts[] newArray(int size) {
	            return new SuperSearchProducts[size];
	        }
	        
	    };
	    
	 
	    public ProductItemDetailed( Parcel in) {
	        
	    	// A null loader means the default class loader is used. The read must mirror
	    	// writeToParcel, which writes a single nested parcelable.
	    	this.SuperSeachProducts = in.readParcelable(null);
	    }

	    /**
	     * Describe the kinds of special objects contained in this Parcelable's
	     * marshaled representation
	     * 
	     * @return a bitmask indicating the set of special object types marshaled 
	     * by this Parcelable object instance.
	     */
	    public int describeContents() {
	        return 0;
	    }

	    /**
	     * Flatten this object in to a Parcel.
	     * 
	     * @param dest The Parcel in which the object should be written.
	     * @param flags Additional flags about how the object should be written.
	     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	     */
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeParcelable(SuperSeachProducts, 0);
	    }
	    
	    public int compareToProductItemDetailed(ProductItemDetailed another){
	    	
	    	// Orders by title without regard to case. Both products and both titles must be
	    	// non-null.
	    	return this.getSuperSeachProducts().getTitle().compareToIgnoreCase(another.getSuperSeachProducts().getTitle());
	    	
	    }



		@Override
		public int compareTo(ProductItemDetailed arg0) {
			return 0;
		}
	
	
}
