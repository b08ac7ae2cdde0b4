/*
 * Describes one store in an airport directory, with contact details, map coordinates, an optional
 * raw logo, a type code and the zones it sits in, and passes between Android components as a
 * Parcel. The Parcel constructor and writeToParcel together define the parcel layout and must list
 * the same fields in the same order and types. Equality and hashing depend on the id alone, so two
 * items with the same id count as one in sets and maps.
 */
package com.galbenix.model.directory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AirportDirectoryItem implements Parcelable {
	
    /**
     * Codes kept in type; setType chooses among them and can also assign 3, which has no constant
     * here.
     */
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
	/**
	 * Parcelled as a length prefix followed by the bytes; a null logo is written as length 0 and
	 * read back as null.
	 */
	private byte[] byteLogo;
    private String StoreFrontUrl;
    private int entranced;
    private int type;
    private String sortName;

    public void setSortName( String sortName ) {
        this.sortName = sortName;
    }

    public void setEntrance( int value ) {
        this.entranced = value;
    }

    /**
     * Creates the zone list up front so addZoneList can append straight away; the Parcel
     * constructor builds its own list instead.
     */
    public AirportDirectoryItem() {
        zoneList = new ArrayList<>( );
    }

    /**
     * Appends to the existing zones, so repeated calls accumulate entries and keep duplicates;
     * each entry is trimmed, so " A1 " is stored as "A1". The array and every element must be
     * non-null, since trim is called on each.
     */
    public void addZoneList( final String[] listZones ) {
        for( String sZone : listZones ) {
            zoneList.add( sZone.trim( ));
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this item's zones.
     */
    public List<String> getZoneList() {
        return zoneList;
    }

    private List<String> zoneList; //Zones where this store is

    private String accountId;
    private String keywords;

    private String openTableId;
    private String dynLinkPage;
    private String dynLinkButton;

    private String displayId;

    private int hasDisplayId;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong value.
     */
    public AirportDirectoryItem( Parcel in ) {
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

        // The prefix decides whether logo bytes follow; 0 leaves byteLogo null and reads nothing
        // more for it.
        int sizeArray = in.readInt();
        if( sizeArray > 0 )
        {
            byteLogo = new byte[ sizeArray ];
            in.readByteArray( byteLogo );
        }

        StoreFrontUrl = in.readString();
        entranced = in.readInt();
        accountId = in.readString();

        setKeywords( in.readString() );

        openTableId = in.readString();
        type = in.readInt();

        dynLinkButton = in.readString();
        dynLinkPage = in.readString();
        sortName = in.readString();

        displayId = in.readString();

        hasDisplayId = in.readInt();

        // readStringList fills a supplied list, so a fresh one is created first.
        zoneList = new ArrayList<>( );
        in.readStringList( zoneList );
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
     * Exact, case-sensitive match of a category label: "Retail" gives SHOPPING, "Restaurants"
     * gives ENTERTAIMENT, "Passenger Amenities" gives DINING, "Other" gives 3, and anything else,
     * null included, falls back to SHOPPING. For example "retail" in lower case takes the fallback
     * and yields 0.
     */
    public void setType( String name ) {
        if ( "Retail".equals( name )) {
            this.type = SHOPPING;
        } else if ( "Restaurants".equals( name )) {
            this.type = ENTERTAIMENT;
        } else if ( "Passenger Amenities".equals( name )) {
            this.type = DINING;
        } else if ( "Other".equals( name )) {
            this.type = 3;
        }  else {
            this.type = SHOPPING;
        }
    }

    public int getType() {
        return type;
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
		// Only the ids are compared; every other field is ignored, which keeps equals consistent
		// with hashCode.
		if( o instanceof AirportDirectoryItem )
		{
			String oId = ( (AirportDirectoryItem)o ).getId();
			String id = getId();
			
			if( id.equals( oId ) )
				return true;
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to 0; otherwise the id's own hash, matching equals.
		return id == null ? 0 : id.hashCode();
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

        // The length written here is what the Parcel constructor checks to decide whether to read
        // logo bytes.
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
        out.writeString( displayId );
        out.writeInt( hasDisplayId );
        // Zones go last, matching the final readStringList in the Parcel constructor.
        out.writeStringList( zoneList );
	}
	
	/**
	 * The Android framework looks up this field by the name CREATOR when unparcelling; it
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<AirportDirectoryItem> CREATOR = new Parcelable.Creator<AirportDirectoryItem>() {
		public AirportDirectoryItem createFromParcel( Parcel in ) {
			return new AirportDirectoryItem( in );
		}

        public AirportDirectoryItem[] newArray( int size ) {
			return new AirportDirectoryItem[ size ];
		}
	};

    public void setAccountId( String accountId ) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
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

    public String getDynLinkPage() {
        return dynLinkPage;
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

    public void setDisplayId( String displayId ) {
        this.displayId = displayId;
    }

    public void setHasDisplayId( int hasDisplayId ) {
        this.hasDisplayId = hasDisplayId;
    }
}
