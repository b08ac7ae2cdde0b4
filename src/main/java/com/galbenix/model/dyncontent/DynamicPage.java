/*
 * Holds one dynamically built page: identity strings, display flags, background, inset, column
 * layout, messages and its list of elements. Setters that take text turn raw values into ints or a
 * Padding, with defaults for empty input. writeToParcel and readFromParcel move every field except
 * language through an Android Parcel in one fixed order, and CREATOR rebuilds pages through the
 * Parcel constructor. getDynamicFrameset lazily finds and caches the first frameset among the
 * elements.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galbenix.model.Padding;
import com.galbenix.webservice.maindb.DynamicPagesTable;

import java.util.ArrayList;
import java.util.List;

public class DynamicPage implements Parcelable {

	/** Page Identification **/
    private String puuid;
    private String pageTitle;
    private String pageLayout;
    private int buttonLayout;
    private boolean isLobby;
    private int backgroundColor;
    private String backgroundURL;
    private int backgroundImageLayout;

    private boolean isToolbar;
    private boolean isNavbar;
    private boolean isHome;
    private boolean isHelp;
    private boolean isModal;
    private boolean isSettings;
    private Padding inset;
    private int contentSpacing;

    private boolean isReturnableForSearch;
    private String errorMessage;
    private String successMessage;

    private int columnMode;
    private int[] columnWidths;

    private DynamicFrameset frameset;

    private String language;
    /**
     * True until a scan of elements finds no frameset; getDynamicFrameset then clears it so later
     * calls skip the scan, and it is parcelled with the other flags so a rebuilt page keeps that
     * result.
     */
    private boolean containsFrameset = true;

    private List<DynamicElement> elements;

    public DynamicPage(){
    	this.elements = new ArrayList<DynamicElement>();
    }

    public DynamicPage(Parcel in){
        readFromParcel(in);
    }

    /**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPuuid() {
		return puuid;
	}

	public void setPuuid(String puuid) {
		this.puuid = puuid;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getPageLayout() {
		return pageLayout;
	}

	public void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}

	public int getButtonLayout() {
        return buttonLayout;
    }

    // 1 = double wide, 2 = single wide
    public void setButtonLayout(String buttonLayout) {
        // Starts at 1, so null, empty and unknown text all give 1; numeric text is used as is,
        // otherwise the two names map by hand: "2" gives 2, "SingleWide" gives 2, "DoubleWide"
        // gives 1, "Wide" stays 1.
        this.buttonLayout = 1;
        if(buttonLayout != null && buttonLayout.length() > 0) {
            try
            {
                this.buttonLayout = Integer.parseInt(buttonLayout);
            }
            catch(NumberFormatException e)
            {
                if(buttonLayout.equals("DoubleWide")) {
                    this.buttonLayout = 1;
                } else if(buttonLayout.equals("SingleWide")) {
                    this.buttonLayout = 2;
                }
            }
        }
    }

    public boolean isLobby() {
        return isLobby;
    }

    public void setLobby(boolean isLobby) {
        this.isLobby = isLobby;
    }

    public void setBackgroundColor(String backgroundColor) {
    	// Null clears the color to 0; any other text is converted by DynamicPagesTable.getColor.
    	if(backgroundColor != null)
    		this.backgroundColor = DynamicPagesTable.getColor(backgroundColor);
    	else
    		this.backgroundColor = 0;
    }

	public List<DynamicElement> getElements() {
		return elements;
	}

	public void setElements(List<DynamicElement> elements) {
		this.elements = elements;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine flags in a fixed order; readFromParcel allocates exactly nine and maps them back by
        // index, so a new flag must go at the same position in both methods.
        dest.writeBooleanArray(new boolean[] { isLobby, isToolbar, isNavbar, isHome, isHelp, isModal, isSettings, isReturnableForSearch, containsFrameset });

        dest.writeString(puuid);
        dest.writeString(pageTitle);
        dest.writeString(pageLayout);

        dest.writeInt(buttonLayout);
        dest.writeInt(backgroundColor);

        dest.writeInt(columnMode);
        // The count goes first so readFromParcel can size the array before readIntArray, which
        // expects a matching length; a null array is written as count 0 with no array after it.
        if(columnWidths != null)
        {
            dest.writeInt(columnWidths.length);
            dest.writeIntArray(columnWidths);
        }
        else
        {
            dest.writeInt(0);
        }

        dest.writeString(backgroundURL);
        dest.writeInt(backgroundImageLayout);

        // Requires inset to be set, by setInset or a prior read, before parcelling; the sides go
        // top, left, bottom, right, the order readFromParcel hands back to Padding as a four-int
        // array.
        dest.writeIntArray(new int[] { inset.top, inset.left, inset.bottom, inset.right });

        dest.writeInt(contentSpacing);

        dest.writeString(errorMessage);
        dest.writeString(successMessage);

        dest.writeParcelableArray(elements.toArray(new DynamicElement[0]), 0);

        dest.writeParcelable(frameset, flags);
    }

    public void readFromParcel(Parcel in)
    {
        // Reads must mirror writeToParcel field for field; a change of order or type there shifts
        // every later value here.
        boolean[] b = new boolean[9];
        in.readBooleanArray(b);
        isLobby = b[0];
        isToolbar = b[1];
        isNavbar = b[2];
        isHome = b[3];
        isHelp = b[4];
        isModal = b[5];
        isSettings = b[6];
        isReturnableForSearch = b[7];
        containsFrameset = b[8];

        puuid = in.readString();
        pageTitle = in.readString();
        pageLayout = in.readString();

        buttonLayout = in.readInt();
        backgroundColor = in.readInt();

        columnMode = in.readInt();
        int columnCount = in.readInt();
        // On count 0 columnWidths is left as it was, which for a page built by the Parcel
        // constructor is null.
        if(columnCount != 0)
        {
            columnWidths = new int[columnCount];
            in.readIntArray(columnWidths);
        }

        backgroundURL = in.readString();
        backgroundImageLayout = in.readInt();

        int[] arrayInset = new int[4];
        in.readIntArray(arrayInset);
        inset = new Padding(arrayInset);

        contentSpacing = in.readInt();

        errorMessage = in.readString();
        successMessage = in.readString();

        Parcelable[] parcelables = in.readParcelableArray(DynamicElement.class.getClassLoader());
        elements = new ArrayList<DynamicElement>();
        // Only DynamicElement instances are kept; a null entry or any other type in the array is
        // dropped.
        for(Parcelable parcelable : parcelables)
        {
            if(parcelable instanceof DynamicElement)
            {
                elements.add((DynamicElement)parcelable);
            }
        }

        frameset = in.readParcelable(DynamicFrameset.class.getClassLoader());
    }

    public static final Parcelable.Creator<DynamicPage> CREATOR = new Parcelable.Creator<DynamicPage>() {
        @Override
        public DynamicPage createFromParcel(Parcel in) {
            return new DynamicPage(in);
        }

        @Override
        public DynamicPage[] newArray(int size) {
            return new DynamicPage[size];
        }
    };

    public String getBackgroundURL() {
        return backgroundURL;
    }

    public void setBackgroundURL(String backgroundURL) {
        this.backgroundURL = backgroundURL;
    }

    public int getBackgroundImageLayout() {
        return backgroundImageLayout;
    }

    public void setBackgroundImageLayout(int backgroundImageLayout) {
        this.backgroundImageLayout = backgroundImageLayout;
    }

    public boolean isToolbar() {
        return isToolbar;
    }

    public void setToolbar(boolean isToolbar) {
        this.isToolbar = isToolbar;
    }

    public boolean isNavbar() {
        return isNavbar;
    }

    public void setNavbar(boolean isNavbar) {
        this.isNavbar = isNavbar;
    }

    public boolean isHome() {
        return isHome;
    }

    public void setHome(boolean isHome) {
        this.isHome = isHome;
    }

    public boolean isHelp() {
        return isHelp;
    }

    public void setHelp(boolean isHelp) {
        this.isHelp = isHelp;
    }

    public boolean isModal() {
        return isModal;
    }

    public void setModal(boolean isModal) {
        this.isModal = isModal;
    }

    public boolean isSettings() {
        return isSettings;
    }

    public void setSettings(boolean isSettings) {
        this.isSettings = isSettings;
    }

    public Padding getInset() {
        return inset;
    }

	public void setInset(String inset) {
        // Text of 8 characters or fewer, including null and empty, gives zero padding on all four
        // sides; longer text is parsed by the Padding string constructor.
        if(inset != null && inset.length() > 8)
        {
            this.inset = new Padding(inset);
        }
        else
        {
            this.inset = new Padding(0,0,0,0);
        }
    }

    public int getContentSpacing() {
        return contentSpacing;
    }

    public void setContentSpacing(int contentSpacing) {
        this.contentSpacing = contentSpacing;
    }

    public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

    public void setColumnMode(int columnMode) {
        this.columnMode = columnMode;
    }

    public int[] getColumnWidths() {
        return columnWidths;
    }

    public void setColumnWidths(String columnWidths) {
        // Null or empty text leaves the previous widths unchanged; otherwise each comma-separated
        // part fills one slot and empty parts stay 0, so "30,,70" gives [30, 0, 70], while split
        // drops trailing empty parts, so "30,70," gives [30, 70], and a part that is not a number
        // throws NumberFormatException.
        if(columnWidths != null && columnWidths.length() > 0)
        {
            String[] widthStrings = columnWidths.split(",");
            this.columnWidths = new int[widthStrings.length];
            int index = 0;
            for(String width : widthStrings)
            {
                if(width.length() > 0) this.columnWidths[index] = Integer.valueOf(width);
                index++;
            }
        }
    }

    public DynamicFrameset getDynamicFrameset()
    {
        // Scans only while nothing is cached and containsFrameset is still true; the first
        // DynamicFrameset in element order wins and stays in frameset, which is also parcelled.
        if(frameset == null && elements != null && containsFrameset)
        {
            for(DynamicElement element : elements)
            {
                if(element instanceof DynamicFrameset)
                {
                    frameset = (DynamicFrameset)element;
                    break;
                }
                else
                {
                    continue;
                }
            }
            if(frameset == null) containsFrameset = false;
        }
        return frameset;
    }

    public boolean containScroll(){
        // Starts true, so a null or empty element list reports true; the loop stops at the first
        // web, map or page-list element and returns false.
        boolean containsScroll = true;
        if(elements != null){
            for (DynamicElement element : elements) {
                if(element instanceof DynamicWeb || element instanceof DynamicGoogleMap || element instanceof DynamicPageList){
                    containsScroll = false;
                    break;
                }else{
                    containsScroll = true;
                }
            }
        }
        return containsScroll;
    }

    public void setReturnableForSearch(boolean isReturnableForSearch) {
        this.isReturnableForSearch = isReturnableForSearch;
    }

	@Override
	public String toString() {
		// Logs and returns the same text, for example "en//null//false" for language en, no
		// success message and not a lobby.
		Log.d("Dynamicpage : ",language + "//"+successMessage +"//"+ isLobby);
		return language + "//" +successMessage+"//"+ isLobby;
	}

}
