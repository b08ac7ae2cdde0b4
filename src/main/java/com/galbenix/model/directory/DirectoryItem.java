/*
 * Describes one directory store with contact details, map coordinates, an optional raw logo, a
 * type code, six auxiliary strings and a zone, and passes between Android components as a Parcel.
 * The Parcel constructor and writeToParcel define the parcel layout together and must keep the
 * same fields in the same order and types. The attached sale and the favourite and shooping flags
 * live only in memory. Equality and hashing depend on the id alone.
 */
package com.galbenix.model.directory;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.salesandevets.SalesItem;

public class DirectoryItem implements Parcelable {
	
    public static final int SHOPPING = 0;
    public static final int ENTERTAIMENT = 1;
    public static final int DINING = 2;
	
	private String id;
	private String propertyId;
	private String name;
	private int giftCardsCount;
	private String level;
	private String phoneNumber;
	private String email;
	private String website;
	private String description;
	private String location;
	private String products;
	private String logoUrl;
	private double mapLocationX, mapLocationY;
	private byte[] byteLogo;
	/**
	 * Not written to the parcel, nor are favourite and shooping, so an item rebuilt through
	 * CREATOR has sale null and both flags false.
	 */
	private SalesItem sale;
    private String StoreFrontUrl;
    private int entranced;
    private int type;
    private String sortName;
    
    private boolean favourite;
    private boolean shooping;
    private String keywords;

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setEntrance( int value ) {
        this.entranced = value;
    }

    public DirectoryItem() {
    }

    private String accountId;

    private String openTableId;
    private String dynLinkPage;
    private String dynLinkButton;
    
    private String displayID;
    private int hasDisplayID;

    /**
     * The six aux strings are parcelled in order aux1 to aux6, directly after hasDisplayID.
     */
    private String aux1;
    
    private String aux2;
    
    private String aux3;
    
    private String aux4;

    private String aux5;
    
    private String aux6;
    
    private String zone;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side without
     * the other misaligns every later read.
     */
    public DirectoryItem(Parcel in) {
    	
        id = in.readString();
		propertyId = in.readString();
		name = in.readString();
		giftCardsCount = in.readInt();
		level = in.readString();
		phoneNumber = in.readString();
		email = in.readString();
		website = in.readString();
		description = in.readString();
		location = in.readString();
        products = in.readString();
        mapLocationX = in.readDouble();
        mapLocationY = in.readDouble();
        logoUrl = in.readString();

        // A length of 0 means no logo bytes follow and byteLogo stays null.
        int sizeArray = in.readInt();
        if(sizeArray > 0)
        {
            byteLogo = new byte[ sizeArray ];
            in.readByteArray( byteLogo );
        }

        StoreFrontUrl = in.readString();
        entranced = in.readInt();

        accountId = in.readString();

        setKeywords(in.readString());

        openTableId = in.readString();
        type = in.readInt();
        dynLinkButton = in.readString();
        dynLinkPage = in.readString();

        sortName = in.readString();
        
        displayID = in.readString();
		hasDisplayID = in.readInt();
		
		aux1 = in.readString();
		aux2 = in.readString();
		aux3 = in.readString();
		aux4 = in.readString();
		aux5 = in.readString();
		aux6 = in.readString();
		
		// Zone is the last value, matching the final writeString in writeToParcel.
		zone = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId( String id ) {
		this.id = id;
	}

	public void setPropertyId( String propertyId ) {
		this.propertyId = propertyId;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

    /**
     * Exact, case-sensitive match: "Shopping" gives SHOPPING, "Entertainment" gives ENTERTAIMENT,
     * "Dining" gives DINING, and any other label, null included, falls back to SHOPPING. For
     * example "dining" in lower case yields 0, not 2.
     */
    public void setType( String name ) {

        if ( "Shopping".equals( name )) {
            this.type = SHOPPING;
        } else if ( "Entertainment".equals( name )) {
            this.type = ENTERTAIMENT;
        } else if ( "Dining".equals( name )) {
            this.type = DINING;
        } else {
            this.type = SHOPPING;
        }

    }

    public void setGiftCardsCount( int giftCardsCount ) {
		this.giftCardsCount = giftCardsCount;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel( String level ) {
		this.level = level;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

    public void setPhoneNumber( String phoneNumber ) {
		this.phoneNumber = phoneNumber;
	}

    public void setEmail( String email ) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite( String website ) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

    public void setLocation( String location ) {
		this.location = location;
	}

    public void setProducts( String products ) {
        this.products = products;
    }

    /**
     * Returns the stored array itself or null, so writes into the returned array change this
     * item's logo.
     */
    public byte[] getLogo() {
        return byteLogo != null ? byteLogo : null;
    }

    public void setLogo( byte[] logo ) {
        this.byteLogo = logo;
    }

    public String getStoreFrontUrl() {
        return StoreFrontUrl;
    }

    public void setStoreFrontUrl( String url ) {
        this.StoreFrontUrl = url;
    }

	public double getMapLocationX() {
		return mapLocationX;
	}

	public void setMapLocationX( double mapLocationX ) {
		this.mapLocationX = mapLocationX;
	}

	public double getMapLocationY() {
		return mapLocationY;
	}

	public void setMapLocationY( double mapLocationY ) {
		this.mapLocationY = mapLocationY;
	}

	@Override
	public boolean equals( Object o )
	{
		// Only ids are compared, so two items that differ in every other field are still equal.
		if( o instanceof DirectoryItem )
		{
			String oId = ( (DirectoryItem)o ).getId();
			String id = getId();
			
			if( id.equals( oId ) )
				return true;
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to 0; otherwise the id's hash, so equal items hash alike.
		String id = getId();
		return id != null ? id.hashCode() : 0;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags ) {
        out.writeString(id);
		out.writeString(propertyId);
		out.writeString(name);
		out.writeInt( giftCardsCount );
		out.writeString(level);
		out.writeString(phoneNumber);
		out.writeString(email);
		out.writeString(website);
		out.writeString(description);
		out.writeString(location);
        out.writeString( products );
        out.writeDouble( mapLocationX );
        out.writeDouble( mapLocationY );
        out.writeString( logoUrl );

        // A null logo writes only the 0 prefix, which the Parcel constructor reads as no logo.
        if( byteLogo != null )
        {
            out.writeInt( byteLogo.length );
            out.writeByteArray( byteLogo );
        }
        else
            out.writeInt( 0 );

        out.writeString( StoreFrontUrl );
        out.writeInt( entranced );
        out.writeString( accountId );
        out.writeString( getKeywords( ));
        out.writeString( openTableId );
        out.writeInt( type );
        out.writeString( dynLinkButton );
        out.writeString( dynLinkPage );
        out.writeString( sortName );
        out.writeString( displayID );
        out.writeInt( hasDisplayID );
        out.writeString( aux1 );
        out.writeString( aux2 );
        out.writeString( aux3 );
        out.writeString( aux4 );
        out.writeString( aux5 );
        out.writeString( aux6 );
        
        out.writeString( zone );

    }
	
	/**
	 * The Android framework finds this field by the name CREATOR when unparcelling and uses the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<DirectoryItem> CREATOR = new Parcelable.Creator<DirectoryItem>() {
		public DirectoryItem createFromParcel( Parcel in ) {
			return new DirectoryItem( in );
		}

        public DirectoryItem[] newArray( int size ) {
			return new DirectoryItem[ size ];
		}
	};

    public void setAccountId( String accountId ) {
        this.accountId = accountId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords( String keywords) {
        this.keywords = keywords;
    }

    public void setDynLinkButton( String dynLinkButton ) {
        this.dynLinkButton = dynLinkButton;
    }

    public void setDynLinkPage( String dynLinkPage ) {
        this.dynLinkPage = dynLinkPage;
    }

    public void setOpenTableId( String openTableId ) {
        this.openTableId = openTableId;
    }

    public String getOpenTableId() {
        return openTableId;
    }

    public SalesItem getSale()
	{
		return sale;
	}

	public void setSale(SalesItem sale)
	{
		this.sale = sale;

	}

    public void setDisplayID( String displayID ) {
        this.displayID = displayID;
    }

    public void setHasDisplayID( int hasDisplayID ) {
        this.hasDisplayID = hasDisplayID;
    }
    
    public void setAux1( String aux1) {
        this.aux1 = aux1;
    }

    public void setAux2( String aux2) {
        this.aux2 = aux2;
    }

    public void setAux3( String aux3) {
        this.aux3 = aux3;
    }

    public void setAux4( String aux4) {
        this.aux4 = aux4;
    }

    public void setAux5( String aux5) {
        this.aux5 = aux5;
    }

    public void setAux6( String aux6) {
        this.aux6 = aux6;
    }

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite( boolean favourite ) {
		this.favourite = favourite;
	}

	public boolean isShooping() {
		return shooping;
	}

	public void setShooping( boolean shooping ) {
		this.shooping = shooping;
	}

	public String getZone() {
		return zone;
	}

	public void setZone( String zone ) {
		this.zone = zone;
	}
	
	
}
