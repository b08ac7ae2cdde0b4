/*
 * Reads a content database through SQLiteDatabase and turns its rows into page, element, frame,
 * table and menu model objects, all through static methods that hold no connection of their own.
 * The page loaders read a DynPages row, then getDynamicElements reads that page's DynContent rows
 * in DisplayOrder and hands each ContentType to a per-type loader that queries its own Dyn* table
 * by UUID. Loaders that first call isTableExists return null when their table is absent, while
 * several others read the first row without checking that one exists. Static state is shared
 * between calls: mPageUuid is written as a side effect of isDynamicContentTable, and the left and
 * right menu hashes are reset by loadPageMenus and then filled by LoadContentForParent. Cursors
 * are closed in the method that opens them, except that getDynamicFrame and getButtonFrameTargets
 * close the cursor they are given.
 */
package com.galbenix.webservice;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.galbenix.TC2Application;
import com.galbenix.lang.GraphicsImage;
import com.galbenix.lang.Metadata;
import com.galbenix.model.PreCaching;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicCarousel;
import com.galbenix.model.dyncontent.DynamicCarouselPage;
import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicChoiceOption;
import com.galbenix.model.dyncontent.DynamicColumn;
import com.galbenix.model.dyncontent.DynamicDateTime;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.dyncontent.DynamicFrameset;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.DynamicGalleryImage;
import com.galbenix.model.dyncontent.DynamicGoogleMap;
import com.galbenix.model.dyncontent.DynamicGoogleMapPOI;
import com.galbenix.model.dyncontent.DynamicISImage;
import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.model.dyncontent.DynamicImageStrip;
import com.galbenix.model.dyncontent.DynamicListContent;
import com.galbenix.model.dyncontent.DynamicMenu;
import com.galbenix.model.dyncontent.DynamicMovie;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.DynamicPageList;
import com.galbenix.model.dyncontent.DynamicParagraph;
import com.galbenix.model.dyncontent.DynamicPhoneNumber;
import com.galbenix.model.dyncontent.DynamicRow;
import com.galbenix.model.dyncontent.DynamicSpace;
import com.galbenix.model.dyncontent.DynamicSuperSearch;
import com.galbenix.model.dyncontent.DynamicTable;
import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.model.dyncontent.DynamicTextField;
import com.galbenix.model.dyncontent.DynamicThirdPartyAPI;
import com.galbenix.model.dyncontent.DynamicUserLogin;
import com.galbenix.model.dyncontent.DynamicWeather;
import com.galbenix.model.dyncontent.DynamicWeb;
import com.galbenix.model.dyncontent.DynamicWebLink;
import com.galbenix.model.dyncontent.DynamicZipcodeForm;
import com.galbenix.model.dyncontent.Property;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.model.dyncontent.Redirect;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.utils.StringUtils;
import com.galbenix.webservice.maindb.DynamicCheckboxTable;
import com.galbenix.webservice.maindb.DynamicChoiceTable;
import com.galbenix.webservice.maindb.DynamicDateTimeTable;
import com.galbenix.webservice.maindb.DynamicTextAreaTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A final class with only static members, so it is never instantiated for its loaders. Its static
 * fields (mPageUuid, the two menu hashes and childItemsList) live for the whole process, and every
 * caller reads and writes the same ones.
 */
public final class TC2DBUtils {

    /**
     * Written only through setPageUuid, which isDynamicContentTable calls. Each check first clears
     * it to null and sets it to the page UUID only when that page has a Table row. After
     * checkDynamicPagesForTableExistance it therefore holds the first page, in DynPages query
     * order, that contains a table, or null when none does. It is package-private, so other
     * classes in this package can read it directly.
     */
    static String mPageUuid = null;

    /**
     * Menu content for the left side (whichSide "0"), keyed by a header string: "Menu_Headers"
     * holds a menu's top-level items and a ButtonList button's display text holds that button's
     * children. LoadContentForParent creates it lazily, and loadPageMenus clears it and sets it
     * back to null before loading that side again.
     */
    private static HashMap<String, List<DynamicElement>> leftItemsHash;
    /**
     * Same structure and life cycle as leftItemsHash, used for the right side (whichSide "1").
     */
    private static HashMap<String, List<DynamicElement>> rightItemsHash;
    /**
     * One list object shared by both menu loaders. Each loader clears it before reading menus and
     * then hands the same object to every menu it builds while the list is non-empty, so those
     * menus all see one list rather than separate copies.
     */
    private static List<DynamicElement> childItemsList = new ArrayList<DynamicElement>();

    /**
     * Queries sqlite_master for an entry of type 'table' with the given name, so a view or index
     * with that name does not count. The result is whether at least one row came back. The
     * optional-table loaders call this first, because querying a table that does not exist raises
     * an error instead of returning an empty cursor.
     */
    public static boolean isTableExists(SQLiteDatabase sqLiteDatabase, String tableName) {
        Cursor cursor = sqLiteDatabase.query("sqlite_master", new String[] {
                "name"
        }, "type = ? AND name = ?", new String[] {
                "table", tableName
        } , null, null, null);
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * The source is chosen by table existence: the Metadata table is checked first and the Version
     * table only when Metadata is absent, so each query runs only against a table already known to
     * exist.
     */
    public static Metadata getMetadata(SQLiteDatabase sqLiteDatabase) {
        Metadata metadata = null;
        Cursor cursor = null;

        if (isTableExists(sqLiteDatabase, "Metadata")) {
            cursor = sqLiteDatabase.query("Metadata", null, null, null, null, null,
                    null, null);

            if (cursor.moveToNext()) {
            }

            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        } else if (isTableExists(sqLiteDatabase, "Version")) {
            cursor = sqLiteDatabase.query("Version", null, null, null, null, null,
                    null, null);

            if (cursor.moveToNext()) {
                // A Metadata object is created only when the Version table has at least one row;
                // an empty Version table, or a database with neither table, gives null.
                metadata = new Metadata();
                metadata.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("Version")));
            }

            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return metadata;
    }

    /**
     * Turns each PreCaching row into one PreCaching object, in cursor order. TableName, ColumnName
     * and PreCache are required columns; ItemUUID is optional, because getColumnIndex returns -1
     * for a column that is not there. Any exception, such as a missing table or a missing required
     * column, is printed and the list built so far is returned, so an absent table yields an empty
     * list rather than an error.
     */
    public static List<PreCaching> getPreCaches(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        List<PreCaching> preCacheList = new ArrayList<PreCaching>();
        try {
            cursor = sqLiteDatabase.query("PreCaching", null, null, null, null, null, null);
            int tableNameColumnIndex = cursor.getColumnIndexOrThrow("TableName");
            int columnNameColumnIndex = cursor.getColumnIndexOrThrow("ColumnName");
            int preCacheColumnIndex = cursor.getColumnIndexOrThrow("PreCache");
            int itemUuidColumnIndex = cursor.getColumnIndex("ItemUUID");

            while (cursor.moveToNext()) {
                PreCaching preCache = new PreCaching();
                preCache.setTableName(cursor.getString(tableNameColumnIndex));
                preCache.setColumnName(cursor.getString(columnNameColumnIndex));
                // The flag is stored as an integer, and only the value 1 counts as true, so 0, 2
                // or a NULL (which getInt reads as 0) all give false.
                preCache.setPreCache(cursor.getInt(preCacheColumnIndex) == 1);

                // When the column is absent the item UUID is left unset, which later makes
                // getPreCachingUrl scan the whole target table instead of one row.
                if (itemUuidColumnIndex != -1) {
                    String itemUuid = cursor.getString(itemUuidColumnIndex);
                    preCache.setItemUuid(itemUuid);
                }

                preCacheList.add(preCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return preCacheList;
    }

    /**
     * Collects the values of one column of the table named by the PreCaching entry, each mapped to
     * the same row's Bytesize. Table and column names come from the entry itself and go into the
     * query as identifiers, while the item UUID is the only bound argument. The named table must
     * have a Bytesize column, or the query fails.
     */
    public static Map<String, Integer> getPreCachingUrl(SQLiteDatabase sqLiteDatabase, PreCaching preCache) {
        Map<String, Integer> columnContent = new HashMap<String, Integer>();
        String column1 = preCache.getColumnName();
        String column2 = "Bytesize";
        String selection = null;
        String[] selectionArgs = null;
        // With an item UUID the query is narrowed to the single row whose UUID matches; without
        // one every row of the table is read.
        if (preCache.getItemUuid() != null) {
            selection = "UUID=?";
        }

        if (preCache.getItemUuid() != null) {
            selectionArgs = new String[] {preCache.getItemUuid()};
        }

        // Column 0 of the result is the requested column and column 1 is Bytesize, because the
        // projection lists them in that order; the loop below reads them by position.
        Cursor cursor = sqLiteDatabase.query(preCache.getTableName(), new String[] {column1, column2}, selection, selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            String content = cursor.getString(0);
            Integer bytesize = cursor.getInt(1);

            // Only non-null values longer than three characters are kept, so "abc" is dropped and
            // "a.png" kept. Because the map is keyed by the value, two rows holding the same value
            // collapse into one entry carrying the later row's Bytesize.
            if (content != null && content.length() > 3) {
                columnContent.put(content, bytesize);
            }
        }

        cursor.close();
        return columnContent;
    }

    /**
     * Loads every DynPages row into a DynamicPage and fills each with its elements, so one call
     * issues a query per page and further queries per element. Required columns use
     * getColumnIndexOrThrow; Page_Layout, ColumnWidths, HasHelp, IsModal, HasSettings,
     * ReturnableForSearch and Language are optional and read only when present, so an absent
     * column leaves the page's default. Any exception is printed and the pages already built are
     * returned.
     */
    public static List<DynamicPage> getFilledDynamicPages(SQLiteDatabase sqLiteDatabase) {
        List<DynamicPage> dynamicPages = new ArrayList<DynamicPage>();
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.query("DynPages", null, null, null, null, null, null, null);
            int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
            int pageTitleColumnIndex = cursor.getColumnIndexOrThrow("Page_Title");
            int pageLayoutColumnIndex = cursor.getColumnIndex("Page_Layout");
            int buttonLayoutColumnIndex = cursor.getColumnIndexOrThrow("Button_Layout");
            int isLobbyColumnIndex = cursor.getColumnIndexOrThrow("IsLobby");
            int backgroundColorColumnIndex = cursor.getColumnIndexOrThrow("Background_Color");
            int backgroundImageColumnIndex = cursor.getColumnIndexOrThrow("Background_Image");
            int backgroundImageLayoutColumnIndex = cursor.getColumnIndexOrThrow("Background_Image_Layout");
            int columnModeColumnIndex = cursor.getColumnIndexOrThrow("ColumnMode");
            int columnWidthsColumnIndex = cursor.getColumnIndex("ColumnWidths");
            int hasNavbarColumnIndex = cursor.getColumnIndexOrThrow("HasNavbar");
            int hasToolbarColumnIndex = cursor.getColumnIndexOrThrow("HasToolbar");
            int hasHomeColumnIndex = cursor.getColumnIndexOrThrow("HasHome");
            int pageInsetsColumnIndex = cursor.getColumnIndexOrThrow("PageInsets");
            int contentSpacingColumnIndex = cursor.getColumnIndexOrThrow("ContentSpacing");
            int errorMessageColumnIndex = cursor.getColumnIndexOrThrow("ErrorMessage");
            int successMessageColumnIndex = cursor.getColumnIndexOrThrow("SuccessMessage");
            int hasHelpColumnIndex = cursor.getColumnIndex("HasHelp");
            int isModalColumnIndex = cursor.getColumnIndex("IsModal");
            int hasSettingsColumnIndex = cursor.getColumnIndex("HasSettings");
            int returnableForSearchColumnIndex = cursor.getColumnIndex("ReturnableForSearch");
            int languageColumnIndex = cursor.getColumnIndex("Language");

            // No ORDER BY is given on DynPages, so pages come back in the database's row order.
            while (cursor.moveToNext()) {
                DynamicPage dynamicPage = new DynamicPage();
                dynamicPage.setPuuid(cursor.getString(uuidColumnIndex));
                dynamicPage.setPageTitle(cursor.getString(pageTitleColumnIndex));
                dynamicPage.setButtonLayout(cursor.getString(buttonLayoutColumnIndex));
                // Flag columns such as IsLobby, HasNavbar, HasToolbar and HasHome are integers in
                // which only 1 means true.
                dynamicPage.setLobby(cursor.getInt(isLobbyColumnIndex) == 1);
                dynamicPage.setBackgroundColor(cursor.getString(backgroundColorColumnIndex));
                dynamicPage.setBackgroundURL(cursor.getString(backgroundImageColumnIndex));
                dynamicPage.setBackgroundImageLayout(cursor.getInt(backgroundImageLayoutColumnIndex));
                dynamicPage.setColumnMode(cursor.getInt(columnModeColumnIndex));

                dynamicPage.setNavbar(cursor.getInt(hasNavbarColumnIndex) == 1);
                dynamicPage.setToolbar(cursor.getInt(hasToolbarColumnIndex) == 1);
                dynamicPage.setHome(cursor.getInt(hasHomeColumnIndex) == 1);
                dynamicPage.setInset(cursor.getString(pageInsetsColumnIndex));
                dynamicPage.setContentSpacing(cursor.getInt(contentSpacingColumnIndex));
                dynamicPage.setErrorMessage(cursor.getString(errorMessageColumnIndex));
                dynamicPage.setSuccessMessage(cursor.getString(successMessageColumnIndex));

                // Each optional column is read only when its index is not -1; reading a -1 index
                // would fail, so these checks keep a database without the column loadable.
                if (languageColumnIndex != -1) {
                    dynamicPage.setLanguage(cursor.getString(languageColumnIndex));
                }

                if (columnWidthsColumnIndex != -1) {
                    dynamicPage.setColumnWidths(cursor.getString(columnWidthsColumnIndex));
                }

                if (pageLayoutColumnIndex != -1) {
                    dynamicPage.setPageLayout(cursor.getString(pageLayoutColumnIndex));
                }

                if (hasHelpColumnIndex != -1) {
                    dynamicPage.setHelp(cursor.getInt(hasHelpColumnIndex) == 1);
                }

                if (isModalColumnIndex != -1) {
                    dynamicPage.setModal(cursor.getInt(isModalColumnIndex) == 1);
                }

                if (hasSettingsColumnIndex != -1) {
                    dynamicPage.setSettings(cursor.getInt(hasSettingsColumnIndex) == 1);
                }

                if (returnableForSearchColumnIndex != -1) {
                    dynamicPage.setReturnableForSearch(cursor.getInt(returnableForSearchColumnIndex) == 1);
                }

                // Elements are loaded while the page cursor is still open, so the page cursor and
                // the element cursors are open at the same time; the page UUID just read is
                // matched against DynContent.PageUUID.
                List<DynamicElement> dynamicElements = getDynamicElements(sqLiteDatabase, dynamicPage.getPuuid());
                dynamicPage.setElements(dynamicElements);

                dynamicPages.add(dynamicPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dynamicPages;
    }

    /**
     * Builds a frameset from its DynFrameset row and then its frames from DynFrames. The result of
     * moveToFirst is not checked, so this expects a row to exist for the UUID; with none, the
     * reads that follow throw instead of returning an empty frameset.
     */
    public static DynamicFrameset getDynamicFrameset(SQLiteDatabase sqLiteDatabase, String framesetUuid) {
        DynamicFrameset dynamicFrameset = new DynamicFrameset();
        String selection = "UUID=?";
        Cursor cursor = sqLiteDatabase.query("DynFrameset", null, selection, new String[] { framesetUuid }, null, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int orientationColumnIndex = cursor.getColumnIndexOrThrow("Orientation");
        cursor.moveToFirst();

        dynamicFrameset.setUuid(cursor.getString(uuidColumnIndex));
        dynamicFrameset.setOrientation(cursor.getInt(orientationColumnIndex));
        cursor.close();

        // Frames are looked up with the UUID passed in rather than the UUID read back, and
        // getDynamicFrames opens and closes its own cursor after this one is already closed.
        List<DynamicFrame> dynamicFrames = getDynamicFrames(sqLiteDatabase, framesetUuid);
        dynamicFrameset.setFrames(dynamicFrames);

        return dynamicFrameset;
    }

    /**
     * Reads every DynFrames row of one frameset, in the database's row order because no ORDER BY
     * is given. Unlike getDynamicFrame it does not read FramesetUUID, so frames built here keep
     * that field unset.
     */
    public static List<DynamicFrame> getDynamicFrames(SQLiteDatabase sqLiteDatabase, String framesetUuid) {
        List<DynamicFrame> dynamicFrames = new ArrayList<DynamicFrame>();
        String selection = "FramesetUUID=?";
        Cursor cursor = sqLiteDatabase.query("DynFrames", null, selection, new String[] { framesetUuid }, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int pageuuidColumnIndex = cursor.getColumnIndexOrThrow("PageUUID");
        int sizeColumnIndex = cursor.getColumnIndexOrThrow("Size");
        int transitionColumnIndex = cursor.getColumnIndexOrThrow("Transition");
        int transitionTimeColumnIndex = cursor.getColumnIndexOrThrow("TransitionTime");
        int nameColumnIndex = cursor.getColumnIndexOrThrow("FrameName");

        while (cursor.moveToNext()) {
            DynamicFrame dynamicFrame = new DynamicFrame();
            dynamicFrame.setUuid(cursor.getString(uuidColumnIndex));
            dynamicFrame.setPageUuid(cursor.getString(pageuuidColumnIndex));
            // The raw numeric size set here survives only in the Remainder case; the Percentage
            // and Pixel branches below overwrite it.
            dynamicFrame.setSize(cursor.getDouble(sizeColumnIndex));

            String size = cursor.getString(sizeColumnIndex);
            double sizeValue = cursor.getDouble(sizeColumnIndex);
            // Size is read three ways: the text "*" means the frame takes the remaining space; a
            // number of at most 1 is a fraction, so 0.25 stays 0.25 as Percentage; anything larger
            // is pixels scaled by ScalingUtils.getImageScale(), so 120 with a scale of 1.5 becomes
            // 180.0. A value of exactly 1 counts as a percentage, not a pixel size.
            if (size.equals("*")) {
                dynamicFrame.setSizeType("Remainder");
            } else if (sizeValue <= 1) {
                dynamicFrame.setSizeType("Percentage");
                dynamicFrame.setSize(sizeValue);
            } else {
                dynamicFrame.setSizeType("Pixel");
                double pixel = ScalingUtils.getImageScale() * sizeValue;
                dynamicFrame.setSize(pixel);
            }

            dynamicFrame.setTransition(cursor.getInt(transitionColumnIndex));
            dynamicFrame.setTransitionTime(cursor.getDouble(transitionTimeColumnIndex));
            // A NULL FrameName is replaced by a single space, so every frame leaves here with a
            // non-null name.
            if(cursor.getString(nameColumnIndex) != null)
            	dynamicFrame.setFrameName(cursor.getString(nameColumnIndex));
            else
            	dynamicFrame.setFrameName(" ");

            dynamicFrames.add(dynamicFrame);
        }

        cursor.close();
        return dynamicFrames;
    }

    /**
     * Loads a single frame by its own UUID. The cursor is handed to getDynamicFrame, which reads
     * and closes it, so it is not closed here.
     */
    public static DynamicFrame getDynamicFrameByUuid(SQLiteDatabase sqLiteDatabase, String frameUuid) {
        Cursor cursor = sqLiteDatabase.query("DynFrames", null, "UUID=?", new String[] {
                frameUuid
        }, null, null, null);

        return getDynamicFrame(cursor);
    }

    /**
     * Reads only the first row of the cursor, returning null when the cursor is empty, and applies
     * the same "*", fraction and pixel rules as getDynamicFrames. Unlike that loader it also reads
     * FramesetUUID, so the column must exist. It closes the cursor it was given, so the caller
     * must not use that cursor afterwards.
     */
    private static DynamicFrame getDynamicFrame(Cursor cursor) {

        int uuid = cursor.getColumnIndexOrThrow("UUID");
        int pageUuid = cursor.getColumnIndexOrThrow("PageUUID");
        int size = cursor.getColumnIndexOrThrow("Size");
        int framesetUuid = cursor.getColumnIndexOrThrow("FramesetUUID");
        int transition = cursor.getColumnIndexOrThrow("Transition");
        int transitionTime = cursor.getColumnIndexOrThrow("TransitionTime");
        int frameName = cursor.getColumnIndexOrThrow("FrameName");

        DynamicFrame dynamicFrame = null;
        // The column indexes above are resolved before this check, so a missing column throws even
        // when there is no matching row.
        if (cursor.moveToFirst()) {
            dynamicFrame = new DynamicFrame();

            dynamicFrame.setUuid(cursor.getString(uuid));
            dynamicFrame.setPageUuid(cursor.getString(pageUuid));
            dynamicFrame.setSize(cursor.getDouble(size));

            String sizeText = cursor.getString(size);
            double sizeValue = cursor.getDouble(size);

            if (sizeText.equals("*")) {
                dynamicFrame.setSizeType("Remainder");

            } else if (sizeValue <= 1) {
                dynamicFrame.setSizeType("Percentage");
                dynamicFrame.setSize(sizeValue);

            } else {
                dynamicFrame.setSizeType("Pixel");
                double pixel = ScalingUtils.getImageScale() * sizeValue;
                dynamicFrame.setSize(pixel);

            }

            dynamicFrame.setFramesetUuid(cursor.getString(framesetUuid));
            dynamicFrame.setTransition(cursor.getInt(transition));
            dynamicFrame.setTransitionTime(cursor.getDouble(transitionTime));
            if(cursor.getString(frameName) != null)
            	dynamicFrame.setFrameName(cursor.getString(frameName));
            else
            	dynamicFrame.setFrameName(" ");
        }

        cursor.close();
        return dynamicFrame;
    }

    /**
     * Returns every target row for a button as a list that is empty when there are none;
     * getButtonFrameTargets reads and closes the cursor.
     */
    public static List<DynamicButtonFrameTarget> getButtonFrameTargetsByUuid(SQLiteDatabase sqLiteDatabase, String buttonUuid) {
        Cursor cursor = sqLiteDatabase.query("DynButtonFrameTargets", null, "ButtonUUID=?", new String[] {
                buttonUuid
        }, null, null, null);

        return getButtonFrameTargets(cursor);
    }

    /**
     * Consumes the cursor from its current position to the end and closes it. Each row becomes one
     * DynamicButtonFrameTarget holding the button, page and frame UUIDs as stored.
     */
    private static List<DynamicButtonFrameTarget> getButtonFrameTargets(Cursor cursor) {
        List<DynamicButtonFrameTarget> dynamicButtonFrameTargets = new ArrayList<DynamicButtonFrameTarget>();
        int buttonuuid = cursor.getColumnIndexOrThrow("ButtonUUID");
        int pageuuid = cursor.getColumnIndexOrThrow("PageUUID");
        int frameuuid = cursor.getColumnIndexOrThrow("FrameUUID");

        while (cursor.moveToNext()) {
            DynamicButtonFrameTarget dynamicButtonFrameTarget = new DynamicButtonFrameTarget();

            dynamicButtonFrameTarget.setButtonUuid( cursor.getString(buttonuuid));
            dynamicButtonFrameTarget.setPageUuid(cursor.getString(pageuuid));
            dynamicButtonFrameTarget.setFrameUuid(cursor.getString(frameuuid));
            dynamicButtonFrameTargets.add(dynamicButtonFrameTarget);
        }

        cursor.close();
        return dynamicButtonFrameTargets;
    }

    /**
     * The central dispatcher: it reads a page's DynContent rows sorted by DisplayOrder, builds the
     * type-specific element for each ContentType, matched ignoring case, and then copies the
     * common DynContent columns onto it. BackgroundColor and ImageScale are optional columns. The
     * returned list keeps DisplayOrder order, and each element loader opens its own cursor while
     * this one is still open.
     */
    public static List<DynamicElement> getDynamicElements(SQLiteDatabase sqLiteDatabase, String pageUuid) {
        List<DynamicElement> dynamicElements = new ArrayList<DynamicElement>();
        Cursor cursor = sqLiteDatabase.query("DynContent", null, "PageUUID=?", new String[] {
                pageUuid
        }, null, null, "DisplayOrder", null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");
        int displayOrderColumnIndex = cursor.getColumnIndexOrThrow("DisplayOrder");
        int fontColumnIndex = cursor.getColumnIndexOrThrow("Font");
        int textColorColumnIndex = cursor.getColumnIndexOrThrow("TextColor");
        int alignmentColumnIndex = cursor.getColumnIndexOrThrow("Alignment");
        int backgroundColorColumnIndex = cursor.getColumnIndex("BackgroundColor");
        int imageScaleColumnIndex = cursor.getColumnIndex("ImageScale");

        while (cursor.moveToNext()) {
            DynamicElement dynamicElement = null;
            String uuid = cursor.getString(uuidColumnIndex);
            String contentType = cursor.getString(contentTypeColumnIndex);
            String font = cursor.getString(fontColumnIndex);
            String textColor = cursor.getString(textColorColumnIndex);
            int alignment = cursor.getInt(alignmentColumnIndex);
            String backgroundColor = null;
            if (backgroundColorColumnIndex != -1) {
                backgroundColor = cursor.getString(backgroundColorColumnIndex);
            }
            // The scale defaults to 1 when the ImageScale column is absent, and a NULL stored
            // value reads as 0.
            int imageScale = 1;

            if (imageScaleColumnIndex != -1) {
                imageScale = cursor.getInt(imageScaleColumnIndex);
            }

            // Unknown types and the types that have no element here (LoginForm, SimpleEventsList,
            // FeedbackForm, BackgroundImage, Radiobutton) leave dynamicElement null. Loaders that
            // find no table or no row also return null. Rows that end with null are skipped below
            // rather than added to the list.
            if (contentType.equalsIgnoreCase("Paragraph")) {
                dynamicElement = getDynamicParagraph(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Button")) {
                dynamicElement = getDynamicButton(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Image")) {
                dynamicElement = getDynamicImage(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("PhoneNumber")) {
                dynamicElement = getDynamicPhoneNumber(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("WebLink")) {
                dynamicElement = getDynamicWebLink(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("PropertyList")) {
                // A PropertyList row does not use its own UUID: the list comes from the local
                // PropertyList table when that table exists, and otherwise from application
                // storage.
                if (isTableExists(sqLiteDatabase, "PropertyList")) {
                    dynamicElement = getPropertyList(sqLiteDatabase);
                } else {
                    dynamicElement = TC2Application.getStorage().getPropertyList();
                }
            } else if (contentType.equalsIgnoreCase("LoginForm")) {
                // no element for this type
            } else if (contentType.equalsIgnoreCase("ZipcodeForm")) {
                dynamicElement = getDynamicZipcodeForm(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("SimpleEventsList") || contentType.equalsIgnoreCase("FeedbackForm")) {
                // no element for these types
            } else if (contentType.equalsIgnoreCase("Space")) {
                dynamicElement = getDynamicSpace(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("BackgroundImage")) {
                // do nothing
            } else if (contentType.equalsIgnoreCase("TextField")) {
                dynamicElement = getDynamicTextField(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("TextArea")) {
                dynamicElement = getDynamicTextArea(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Checkbox")) {
                dynamicElement = getDynamicCheckbox(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Choice")) {
                dynamicElement = getDynamicChoice(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("DateTime")) {
                dynamicElement = getDynamicDateTime(sqLiteDatabase, uuid);
            }else if (contentType.equalsIgnoreCase("Radiobutton")) {
                // no element for this type
            } else if (contentType.equalsIgnoreCase("UserLogin")) {
                // UserLogin has no table of its own; an empty DynamicUserLogin is created here and
                // receives only the common attributes set below.
                dynamicElement = new DynamicUserLogin();
            } else if (contentType.equalsIgnoreCase("Frameset")) {
                // The content row's UUID is passed as the frameset UUID, so the DynFrameset row is
                // expected to share the content row's UUID.
                dynamicElement = getDynamicFrameset(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("GoogleMap")) {
                dynamicElement = getDynamicGoogleMap(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Movie")) {
                dynamicElement = getDynamicMovie(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("WebView")) {
            	dynamicElement = getDynamicWeb(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Gallery")) {
            	dynamicElement = getDynamicGallery(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("ImageStrip")) {
            	dynamicElement = getDynamicImageStrip(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Redirect")) {
            	// Redirect also ignores the row UUID and is built from the whole PropertyList
            	// table; see getRedirectProperty for when it receives a property.
            	dynamicElement = getRedirectProperty(sqLiteDatabase);
            } else if (contentType.equalsIgnoreCase("ThirdPartyAPI")) {
            	dynamicElement = getThirdPartyAPI(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("PageList")) {
            	dynamicElement = getDynamicPageList(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("Carousel")) {
            	dynamicElement = getDynamicCarousel(sqLiteDatabase, uuid);
            } else if (contentType.equalsIgnoreCase("ProfileSignupOneTime")) {
            	// This type produces no element; it only records in application storage that
            	// one-time profile signup applies, as a side effect of loading the page, and the
            	// row is then skipped.
            	TC2Application.getStorage().setProfileSignUpOneTime(true);
            } else if (contentType.equalsIgnoreCase("Weather")) {
            	dynamicElement = getWeatherDetails();
            }

            // The common columns are applied after the type loader runs, so the UUID, page, order,
            // font, text colour, alignment, background colour and scale set here replace any
            // values the loader set for the same fields.
            if (dynamicElement != null) {
                int displayOrder = cursor.getInt(displayOrderColumnIndex);

                dynamicElement.setUuid(uuid);
                dynamicElement.setPageUuid(pageUuid);
                dynamicElement.setDisplayOrder(displayOrder);
                dynamicElement.setFont(font);
                dynamicElement.setTextColor(textColor);
                dynamicElement.setAlignment(alignment);
                dynamicElement.setBackgroundColor(backgroundColor);
                dynamicElement.setImageScale(imageScale);

                dynamicElements.add(dynamicElement);
            }
        }

        cursor.close();
        return dynamicElements;
    }
    
    /**
     * Returns a fresh DynamicWeather without reading the database; the Weather row contributes
     * only the common DynContent attributes that getDynamicElements sets afterwards.
     */
    private static DynamicWeather getWeatherDetails() {
    	return new DynamicWeather();
	}

    /**
     * Returns one DynamicTable per DynContent row of type Table on the page, in DisplayOrder. Each
     * entry is built by getDynamicTable, called with the page UUID. Rows of any other type are
     * skipped, so a page without tables gives an empty list.
     */
    public static List<DynamicElement> getDynamicTableElements(SQLiteDatabase sqLiteDatabase, String pageUuid) {
        List<DynamicElement> dynamicElements = new ArrayList<DynamicElement>();
        Cursor cursor = sqLiteDatabase.query("DynContent", null, "PageUUID=?", new String[] {
                pageUuid
        }, null, null, "DisplayOrder", null);
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");
        while (cursor.moveToNext()) {
            DynamicElement dynamicElement = null;
            String contentType = cursor.getString(contentTypeColumnIndex);

            if (contentType.equalsIgnoreCase("Table")) {
                dynamicElement = getDynamicTable(sqLiteDatabase, pageUuid);
                dynamicElements.add(dynamicElement);
            }
        }
        cursor.close();
        return dynamicElements;
    }

    /**
     * Resolves one cell of a table: DynTableItems is joined to DynContent on ContentUUID, filtered
     * by table, row and column, and only the first match is read. A null column id is sent as "0".
     * A DynamicTable is always returned; with no matching cell it is a freshly created, empty one.
     */
    public static DynamicTable getDynamicTableContentItem(SQLiteDatabase db, String tableUuid, String rowId, String colId) {
        DynamicTable dynamicElement = new DynamicTable();
        Cursor cursor = db.rawQuery("SELECT * FROM DynTableItems LEFT JOIN DynContent ON ContentUUID=UUID WHERE TableUUID=? AND RowID=? AND ColumnID=?", new String[] {
                tableUuid, rowId, (colId == null) ? "0" : colId
        });
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");
        int pageUuidColumnIndex = cursor.getColumnIndexOrThrow("PageUUID");
        int fontColumnIndex = cursor.getColumnIndexOrThrow("Font");
        int alignmentColumnIndex = cursor.getColumnIndexOrThrow("Alignment");
        int textColorColumnIndex = cursor.getColumnIndexOrThrow("TextColor");
        int backgroundColorColumnIndex = cursor.getColumnIndex("BackgroundColor");
        int imageScaleColumnIndex = cursor.getColumnIndex("ImageScale");

        // These defaults apply for any column the joined result lacks: empty strings, alignment 1
        // and image scale 1.
        if (cursor.moveToFirst()) {
        	String uuid = "";
            String contentType = "";
            String pageuuid = "";
            String font = "";
            int alignment = 1;
            String textColor = "";
            String backgroundColor = "";
            int imageScale = 1;

            if (uuidColumnIndex != -1) {
                uuid = cursor.getString(uuidColumnIndex);
            }

            // With the LEFT JOIN, a cell whose ContentUUID has no DynContent row yields NULL
            // DynContent columns. The isNull check then keeps contentType as "", so the type tests
            // below see a non-null string and none of them match.
            if (contentTypeColumnIndex != -1 && ! cursor.isNull(contentTypeColumnIndex)) {
                contentType = cursor.getString(contentTypeColumnIndex);
            }

            if (pageUuidColumnIndex != -1) {
                pageuuid = cursor.getString(pageUuidColumnIndex);
            }

            if (fontColumnIndex != -1) {
                font = cursor.getString(fontColumnIndex);
            }

            if (alignmentColumnIndex != -1) {
                alignment = cursor.getInt(alignmentColumnIndex);
            }

            if (textColorColumnIndex != -1) {
                textColor = cursor.getString(textColorColumnIndex);
            }

            if (backgroundColorColumnIndex != -1) {
                backgroundColor = cursor.getString(backgroundColorColumnIndex);
            }

            if (imageScaleColumnIndex != -1) {
                imageScale = cursor.getInt(imageScaleColumnIndex);
            }

            // Each recognised type fills its own slot on the DynamicTable wrapper: image, super
            // search, carousel, button or paragraph. The tests are separate ifs, but one type
            // string can match only one of them.
            if (contentType.equalsIgnoreCase("Image")) {
                DynamicImage dynamicImage = getDynamicImage(db, uuid);
                dynamicElement.setImage(dynamicImage);
            }

            if (contentType.equalsIgnoreCase("SuperSearch")) {
                DynamicSuperSearch dynamicSuperSearch = getDynamicSuperSearch(db, uuid);
                dynamicElement.setSuperSearch(dynamicSuperSearch);
            }

            if (contentType.equalsIgnoreCase("Carousel")) {
                DynamicCarousel dynamicCarousel = getDynamicCarousel(db, uuid);
                dynamicElement.setCarousel(dynamicCarousel);
            }

            if (contentType.equalsIgnoreCase("Button")) {
                // Buttons inside a table cell are built as DynamicTableButton rather than
                // DynamicButton; an unknown button UUID gives a null slot.
                DynamicTableButton dynamicTableButton = getDynamicTableButton(db, uuid);
                dynamicElement.setButton(dynamicTableButton);
            }

            if (contentType.equalsIgnoreCase("Paragraph")) {
                DynamicParagraph dynamicParagraph = getDynamicParagraph(db, uuid);
                dynamicElement.setParagraph(dynamicParagraph);
            }

            // Whatever the type, the common cell attributes are copied onto the wrapper, including
            // the raw content type string, which is "" for an unresolved cell.
            dynamicElement.setUuid(uuid);
            dynamicElement.setContentType(contentType);
            dynamicElement.setPageUuid(pageuuid);
            dynamicElement.setFont(font);
            dynamicElement.setTextColor(textColor);
            dynamicElement.setAlignment(alignment);
            dynamicElement.setBackgroundColor(backgroundColor);
            dynamicElement.setImageScale(imageScale);
        }

        cursor.close();
        return dynamicElement;
    }

    /**
     * Reads a button the same way getDynamicButton does but returns a DynamicTableButton for table
     * cells. It returns null when DynButton is absent or holds no row for the UUID. The radio
     * group query runs whenever the table exists, but its result is attached only to a button that
     * was found.
     */
    private static DynamicTableButton getDynamicTableButton(SQLiteDatabase db, String uuid) {
        DynamicTableButton dynamicButton = null;

        if (isTableExists(db, "DynButton")) {
            dynamicButton = null;
            Cursor cursor = db.query("DynButton", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int displayText = cursor.getColumnIndexOrThrow("DisplayText");
            int imageUrl = cursor.getColumnIndexOrThrow("ImageURL");
            int linkUuid = cursor.getColumnIndexOrThrow("LinkUUID");
            int type = cursor.getColumnIndexOrThrow("Type");
            int selectedImageUrl = cursor.getColumnIndexOrThrow("SelectedImageURL");
            int width = cursor.getColumnIndexOrThrow("Width");
            int height = cursor.getColumnIndexOrThrow("Height");
            int textAlignment = cursor.getColumnIndexOrThrow("TextAlignment");
            int bytesize = cursor.getColumnIndexOrThrow("Bytesize");
            int auxId1 = cursor.getColumnIndexOrThrow("AuxID1");
            int auxId2 = cursor.getColumnIndexOrThrow("AuxID2");

            if (cursor.moveToFirst()) {
                dynamicButton = new DynamicTableButton();
                dynamicButton.setUuid(uuid);
                dynamicButton.setDisplayText(cursor.getString(displayText));
                dynamicButton.setImageUrl(cursor.getString(imageUrl));
                dynamicButton.setLinkUUID(cursor.getString(linkUuid));
                dynamicButton.setType(cursor.getInt(type));
                dynamicButton.setSelectedImageUrl(cursor.getString(selectedImageUrl));
                dynamicButton.setWidth(cursor.getInt(width));
                dynamicButton.setHeight(cursor.getInt(height));
                dynamicButton.setTextAlignment(cursor.getInt(textAlignment));
                dynamicButton.setBytesize(cursor.getInt(bytesize));
                dynamicButton.setArg1(cursor.getString(auxId1));
                dynamicButton.setArg2(cursor.getString(auxId2));
            }

            cursor.close();
            String group = getButtonGroup(db, uuid);
            if (dynamicButton != null) {
                dynamicButton.setGroup(group);
            }
        }

        return dynamicButton;
    }

    /**
     * Works like getFilledDynamicPages but loads only Table elements and keeps a page only when it
     * has at least one, so pages without tables are left out of the result. It has no exception
     * handling, so a missing required column throws to the caller.
     */
    public static List<DynamicPage> getFilledDynamicTablePages(SQLiteDatabase db) {
        List<DynamicPage> dynamicPages = new ArrayList<DynamicPage>();
        Cursor cursor = db.query("DynPages", null, null, null, null, null, null, null);
        int uuid = cursor.getColumnIndexOrThrow("UUID");
        int pageTitle = cursor.getColumnIndexOrThrow("Page_Title");
        int pageLayout = cursor.getColumnIndex("Page_Layout");
        int buttonLayout = cursor.getColumnIndexOrThrow("Button_Layout");
        int isLobby = cursor.getColumnIndexOrThrow("IsLobby");
        int backgroundColor = cursor.getColumnIndexOrThrow("Background_Color");
        int backgroundImage = cursor.getColumnIndexOrThrow("Background_Image");
        int backgroundImageLayout = cursor.getColumnIndexOrThrow("Background_Image_Layout");
        int columnMode = cursor.getColumnIndexOrThrow("ColumnMode");
        int columnWidths = cursor.getColumnIndex("ColumnWidths");
        int hasNavbar = cursor.getColumnIndexOrThrow("HasNavbar");
        int hasToolbar = cursor.getColumnIndexOrThrow("HasToolbar");
        int hasHome = cursor.getColumnIndexOrThrow("HasHome");
        int pageInsets = cursor.getColumnIndexOrThrow("PageInsets");
        int contentSpacing = cursor.getColumnIndexOrThrow("ContentSpacing");
        int errorMessage = cursor.getColumnIndexOrThrow("ErrorMessage");
        int successMessage = cursor.getColumnIndexOrThrow("SuccessMessage");
        int hasHelp = cursor.getColumnIndex("HasHelp");
        int isModal = cursor.getColumnIndex("IsModal");
        int hasSettings = cursor.getColumnIndex("HasSettings");
        int returnableForSearch = cursor.getColumnIndex("ReturnableForSearch");
        int languageColumnIndex = cursor.getColumnIndex("Language");

        while (cursor.moveToNext()) {
            DynamicPage dynamicPage = new DynamicPage();
            dynamicPage.setPuuid(cursor.getString(uuid));
            dynamicPage.setPageTitle(cursor.getString(pageTitle));
            dynamicPage.setButtonLayout(cursor.getString(buttonLayout));
            dynamicPage.setLobby(cursor.getInt(isLobby) == 1);
            dynamicPage.setBackgroundColor(cursor.getString(backgroundColor));
            dynamicPage.setBackgroundURL(cursor.getString(backgroundImage));
            dynamicPage.setBackgroundImageLayout(cursor.getInt(backgroundImageLayout));
            dynamicPage.setColumnMode(cursor.getInt(columnMode));

            dynamicPage.setNavbar(cursor.getInt(hasNavbar) == 1);
            dynamicPage.setToolbar(cursor.getInt(hasToolbar) == 1);
            dynamicPage.setHome(cursor.getInt(hasHome) == 1);
            dynamicPage.setInset(cursor.getString(pageInsets));
            dynamicPage.setContentSpacing(cursor.getInt(contentSpacing));
            dynamicPage.setErrorMessage(cursor.getString(errorMessage));
            dynamicPage.setSuccessMessage(cursor.getString(successMessage));

            if (languageColumnIndex != -1) {
                dynamicPage.setLanguage(cursor.getString(languageColumnIndex));
            }

            if (columnWidths != -1) {
                dynamicPage.setColumnWidths(cursor.getString(columnWidths));
            }

            if (pageLayout != -1) {
                dynamicPage.setPageLayout(cursor.getString(pageLayout));
            }

            if (hasHelp != -1) {
                dynamicPage.setHelp(cursor.getInt(hasHelp) == 1);
            }

            if (isModal != -1) {
                dynamicPage.setModal(cursor.getInt(isModal) == 1);
            }

            if (hasSettings != -1) {
                dynamicPage.setSettings(cursor.getInt(hasSettings) == 1);
            }

            if (returnableForSearch != -1) {
                dynamicPage.setReturnableForSearch(cursor.getInt(returnableForSearch) == 1);
            }

            // The size check is what drops table-less pages; getDynamicTableElements returns an
            // empty list for them.
            List<DynamicElement> dynamicElements = getDynamicTableElements(db, dynamicPage.getPuuid());
            if (dynamicElements.size() > 0) {
                dynamicPage.setElements(dynamicElements);
                dynamicPages.add(dynamicPage);
            }
        }

        cursor.close();
        return dynamicPages;
    }

    /**
     * Reads a table's row definitions ordered by RowID. The do-while after moveToFirst reads every
     * row once and reads nothing on an empty result. Background_Color is read as an integer, while
     * height, image URL and margin stay as strings for the caller to interpret.
     */
    public static List<DynamicRow> getDynamicTableRows(SQLiteDatabase db, String tableUuid) {
        List<DynamicRow> dynamicRowElements = new ArrayList<DynamicRow>();
        Cursor cursor = db.rawQuery("SELECT RowID, RowHeight, Background_Image_URL, Background_Color, Margin FROM DynTableRows WHERE TableUUID=? ORDER BY RowID", new String[] {
                tableUuid
        });
        int rowId = cursor.getColumnIndexOrThrow("RowID");
        int rowHeight = cursor.getColumnIndexOrThrow("RowHeight");
        int backgroundImageUrl = cursor.getColumnIndexOrThrow("Background_Image_URL");
        int backgroundColor = cursor.getColumnIndexOrThrow("Background_Color");
        int rowMargin = cursor.getColumnIndexOrThrow("Margin");

        if (cursor.moveToFirst()) {
            do {
                DynamicRow dynamicRow = new DynamicRow();
                String row_id = cursor.getString(rowId);
                String row_height = cursor.getString(rowHeight);
                String background_image_url = cursor.getString(backgroundImageUrl);
                int background_color = cursor.getInt(backgroundColor);
                String row_margin = cursor.getString(rowMargin);

                dynamicRow.setRowId(row_id);
                dynamicRow.setRowHeight(row_height);
                dynamicRow.setBackgroundImageUrl(background_image_url);
                dynamicRow.setBackgroundColor(background_color);
                dynamicRow.setRowMargin(row_margin);

                dynamicRowElements.add(dynamicRow);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return dynamicRowElements;
    }

    /**
     * Reads the column definitions of one row of one table ordered by ColumnID; because the WHERE
     * clause fixes RowID, the RowID part of the ORDER BY does not change the order. Each column's
     * Margin is stored through setRowMargin.
     */
    public static List<DynamicColumn> getDynamicTableRowCols(SQLiteDatabase db, String tableUuid, String rowId) {
        List<DynamicColumn> dynamicColElements = new ArrayList<DynamicColumn>();
        Cursor cursor = db.rawQuery("SELECT ColumnID, ColumnWidth, Background_Image_URL, Background_Color, Margin FROM DynTableColumns WHERE TableUUID=? AND RowID=? ORDER BY RowID,ColumnID", new String[] {
                tableUuid, rowId
        });

        int colId = cursor.getColumnIndexOrThrow("ColumnID");
        int colWidth = cursor.getColumnIndexOrThrow("ColumnWidth");
        int backgroundImageUrl = cursor.getColumnIndexOrThrow("Background_Image_URL");
        int backgroundColor = cursor.getColumnIndexOrThrow("Background_Color");
        int rowMargin = cursor.getColumnIndexOrThrow("Margin");

        if (cursor.moveToFirst()) {
            do {
                DynamicColumn dynamicCol = new DynamicColumn();
                String col_id = cursor.getString(colId);
                String col_width = cursor.getString(colWidth);
                String background_image_url = cursor.getString(backgroundImageUrl);
                int background_color = cursor.getInt(backgroundColor);
                String row_margin = cursor.getString(rowMargin);

                dynamicCol.setColId(col_id);
                dynamicCol.setColWidth(col_width);
                dynamicCol.setBackgroundImageUrl(background_image_url);
                dynamicCol.setBackgroundColor(background_color);
                dynamicCol.setRowMargin(row_margin);
                dynamicColElements.add(dynamicCol);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return dynamicColElements;
    }

    /**
     * The argument is matched against DynContent.PageUUID, not UUID, and the page's first Table
     * row by DisplayOrder is returned; the result is null when the page has no Table row.
     */
    public static DynamicTable getDynamicTable(SQLiteDatabase db, String Uuid) {
        DynamicTable dynamicElement = null;
        Cursor cursor = db.rawQuery("SELECT UUID, ContentType, PageUUID, Alignment, BackgroundColor FROM DynContent WHERE PageUUID=? AND ContentType=? ORDER BY DisplayOrder", new String[] {
                Uuid, "Table"
        });
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int pageuuidColumnIndex = cursor.getColumnIndexOrThrow("PageUUID");
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");
        int alignmentColumnIndex = cursor.getColumnIndexOrThrow("Alignment");
        int backgroundColorColumnIndex = cursor.getColumnIndex("BackgroundColor");
        // The SELECT list names only UUID, ContentType, PageUUID, Alignment and BackgroundColor,
        // so these lookups return -1 and the defaults below apply: display order 0, font null,
        // text colour 0, image scale 0 and parent null.
        int displayOrderColumnIndex = cursor.getColumnIndex("DisplayOrder");
        int fontColumnIndex = cursor.getColumnIndex("Font");
        int textColorColumnIndex = cursor.getColumnIndex("TextColor");
        int imageScaleColumnIndex = cursor.getColumnIndex("ImageScale");
        int parentUuidColumnIndex = cursor.getColumnIndex("ParentUUID");

        if (cursor.moveToFirst()) {
            if (dynamicElement == null) {
                dynamicElement = new DynamicTable();
            }
            String uuid = cursor.getString(uuidColumnIndex);
            String pageUuid = cursor.getString(pageuuidColumnIndex);
            String contentType = cursor.getString(contentTypeColumnIndex);
            int alignment = cursor.getInt(alignmentColumnIndex);
            // BackgroundColor is read as an integer here, whereas getDynamicElements reads the
            // same column as a string.
            int backgroundColor = cursor.getInt(backgroundColorColumnIndex);

            int displayOrder = 0;
            if (displayOrderColumnIndex != -1) {
                displayOrder = cursor.getInt(displayOrderColumnIndex);
            }
            String font = null;
            if (fontColumnIndex != -1) {
                font = cursor.getString(fontColumnIndex);
            }
            int textColor = 0;
            if (textColorColumnIndex != -1) {
                textColor = cursor.getInt(textColorColumnIndex);
            }
            int imageScale = 0;
            if (imageScaleColumnIndex != -1) {
                imageScale = cursor.getInt(imageScaleColumnIndex);
            }
            String parentUuid = null;
            if (parentUuidColumnIndex != -1) {
                parentUuid = cursor.getString(parentUuidColumnIndex);
            }

            // The query already filters on ContentType "Table", so this test passes for any row
            // found.
            if (contentType.equalsIgnoreCase("Table")) {
            	dynamicElement.setUuid(uuid);
                dynamicElement.setPageUuid(pageUuid);
                dynamicElement.setContentType(contentType);
                dynamicElement.setAlignment(alignment);
                dynamicElement.setBackgroundColor(backgroundColor);
                dynamicElement.setDisplayOrder(displayOrder);
                dynamicElement.setFont(font);
                dynamicElement.setTextColor(textColor);
                dynamicElement.setImageScale(imageScale);
                dynamicElement.setParentUuid(parentUuid);
            }
        }

        cursor.close();
        return dynamicElement;
    }

    /**
     * A Redirect is always returned. Its property is set only when the PropertyList table exists
     * and holds exactly one row; with no table, no rows or several rows, the Redirect carries no
     * property.
     */
    public static Redirect getRedirectProperty(SQLiteDatabase db) {
        Redirect redirect = new Redirect();
        PropertyList propList = getPropertyList(db);

        if (propList != null && propList.size() == 1) {
            redirect.setProperty(propList.get(0));
        }

        return redirect;
    }

    /**
     * A DynamicPageList is always returned. Its fields are filled from the DynPageList row when
     * one exists and otherwise keep their defaults. The list's entries are then loaded by the UUID
     * read back from that row, after the cursor is closed.
     */
    public static DynamicPageList getDynamicPageList(SQLiteDatabase db, String uuid) {
        DynamicPageList dynamicPageList = new DynamicPageList();

        Cursor cursor = db.query("DynPageList", null, "UUID=?", new String[] {
                uuid
        }, null, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int formXMLColumnIndex = cursor.getColumnIndexOrThrow("FormXML");
        int displayLevelsColumnIndex = cursor.getColumnIndexOrThrow("DisplayLevels");
        int numRowsColumnIndex = cursor.getColumnIndexOrThrow("NumRows");
        int rowHeightColumnIndex = cursor.getColumnIndexOrThrow("RowHeight");
        int startIndexColumnIndex = cursor.getColumnIndexOrThrow("StartIndex");
        int totalResultsColumnIndex = cursor.getColumnIndexOrThrow("TotalResults");
        int layoutColumnIndex = cursor.getColumnIndexOrThrow("Layout");

		if (cursor.moveToFirst()) {
			dynamicPageList.setUuid(cursor.getString(uuidColumnIndex));
			dynamicPageList.setWidth(cursor.getDouble(widthColumnIndex));
			dynamicPageList.setHeight(cursor.getDouble(heightColumnIndex));
			dynamicPageList.setFormXml(cursor.getString(formXMLColumnIndex));
			dynamicPageList.setDisplayLevels(cursor.getInt(displayLevelsColumnIndex));
			dynamicPageList.setNumRows(cursor.getInt(numRowsColumnIndex));
			dynamicPageList.setRowHeight(cursor.getInt(rowHeightColumnIndex));
			dynamicPageList.setStartIndex(cursor.getInt(startIndexColumnIndex));
			dynamicPageList.setTotalResults(cursor.getInt(totalResultsColumnIndex));
			dynamicPageList.setLayout(cursor.getString(layoutColumnIndex));
		}

        cursor.close();

        // The items are looked up with the UUID taken from the row, not the argument, so they
        // follow whatever UUID setUuid stored.
        List<DynamicListContent> items = getDynamicListItems(db, dynamicPageList.getUuid());
        dynamicPageList.setItems(items);

        return dynamicPageList;
    }

    /**
     * For every DynPageListPages row of the list, builds a DynamicListContent for that page, then
     * reads the page's content UUIDs from DynPageListContent and resolves each through
     * getDynamicElement. ThumbnailURL is optional and becomes "" when the column is absent. A
     * nested cursor is opened for each page and closed before moving to the next page.
     */
    private static List<DynamicListContent> getDynamicListItems(SQLiteDatabase db, String listUuid) {
        List<DynamicListContent> allItems = new ArrayList<DynamicListContent>();

        Cursor cursor = db.query("DynPageListPages", null, "PageListUUID=?", new String[] {
                listUuid
        }, null, null, null);
        int pageUuidColumnIndex = cursor.getColumnIndexOrThrow("PageUUID");
        int thumbnailUrlColumnIndex = cursor.getColumnIndex("ThumbnailURL");

        while (cursor.moveToNext()) {
            String thumbnailUrl = "";
            if (thumbnailUrlColumnIndex == - 1) {
                thumbnailUrl = "";
            } else {
                thumbnailUrl = cursor.getString(thumbnailUrlColumnIndex);
            }

            DynamicListContent item = new DynamicListContent(cursor.getString(pageUuidColumnIndex), thumbnailUrl);
            Cursor cursorElements = db.query("DynPageListContent", new String[] {
                "ContentUUID"
            }, "PageUUID=?", new String[] {
                item.getPageUuid()
            }, null, null, null, null);

            while (cursorElements.moveToNext()) {
                // Only Paragraph and Image content resolve to an element; any other type, or a
                // UUID with no DynContent row, gives null and is left out of the item.
                DynamicElement element = getDynamicElement(db, item.getPageUuid(), cursorElements.getString(0));

                if (element != null) {
                    item.addElement(element);
                }
            }

            cursorElements.close();

            allItems.add(item);
        }

        cursor.close();

        return allItems;
    }

    /**
     * A single-element form of getDynamicElements that handles only Paragraph and Image and finds
     * the row by element UUID rather than by page. The page UUID passed in, not the row's own
     * PageUUID, is stored on the element. ImageScale is a required column here, unlike in
     * getDynamicElements.
     */
    private static DynamicElement getDynamicElement(SQLiteDatabase db, String pageUuid, String elementUuid) {
        Cursor cursor = db.query("DynContent", null, "UUID=?", new String[] {
                elementUuid
        }, null, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");
        int displayOrderColumnIndex = cursor.getColumnIndexOrThrow("DisplayOrder");
        int fontColumnIndex = cursor.getColumnIndexOrThrow("Font");
        int textColorColumnIndex = cursor.getColumnIndexOrThrow("TextColor");
        int alignmentColumnIndex = cursor.getColumnIndexOrThrow("Alignment");
        int backgroundColorColumnIndex = cursor.getColumnIndex("BackgroundColor");
        int imageScaleColumnIndex = cursor.getColumnIndexOrThrow("ImageScale");
        DynamicElement dynamicElement = null;

        if (cursor.moveToFirst()) {
            String uuid = cursor.getString(uuidColumnIndex);
            String contentType = cursor.getString(contentTypeColumnIndex);
            String font = cursor.getString(fontColumnIndex);
            String textColor = cursor.getString(textColorColumnIndex);
            int alignment = cursor.getInt(alignmentColumnIndex);
            String backgroundColor = cursor.getString(backgroundColorColumnIndex);
            int imageScale = cursor.getInt(imageScaleColumnIndex);

            if (contentType.equalsIgnoreCase("Paragraph")) {
                dynamicElement = getDynamicParagraph(db, uuid);
            } else if (contentType.equalsIgnoreCase("Image")) {
                dynamicElement = getDynamicImage(db, uuid);
            }

            if (dynamicElement != null) {
                int displayOrder = cursor.getInt(displayOrderColumnIndex);

                dynamicElement.setUuid(uuid);
                dynamicElement.setPageUuid(pageUuid);
                dynamicElement.setDisplayOrder(displayOrder);
                dynamicElement.setFont(font);
                dynamicElement.setTextColor(textColor);
                dynamicElement.setAlignment(alignment);
                dynamicElement.setBackgroundColor(backgroundColor);
                dynamicElement.setImageScale(imageScale);
            }
        }

        cursor.close();

        return dynamicElement;
    }

    /**
     * A DynamicThirdPartyAPI is always returned; its fields are filled only when a row exists, and
     * PageSize only when the column exists, so a missing row leaves every field at its default.
     */
    public static DynamicThirdPartyAPI getThirdPartyAPI(SQLiteDatabase db, String uuid) {
        DynamicThirdPartyAPI thirdPartyAPI = new DynamicThirdPartyAPI();

        Cursor cursor = db.query("DynThirdPartyAPI", null, "UUID=?", new String[] {
                uuid
        }, null, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int typeColumnIndex = cursor.getColumnIndexOrThrow("Type");
        int identifierColumnIndex = cursor.getColumnIndexOrThrow("Identifier");
        int pageSizeColumnIndex = cursor.getColumnIndex("PageSize");

        if (cursor.moveToFirst()) {
            thirdPartyAPI.setUuid(cursor.getString(uuidColumnIndex));
            thirdPartyAPI.setType(cursor.getInt(typeColumnIndex));
            thirdPartyAPI.setIdentifier(cursor.getString(identifierColumnIndex));
            if (pageSizeColumnIndex != -1) {
                thirdPartyAPI.setPageSize(cursor.getInt(pageSizeColumnIndex));
            }
        }

        cursor.close();

        return thirdPartyAPI;
    }

    /**
     * Returns null when the DynParagraph table is absent or has no row for the UUID; otherwise a
     * paragraph with text, padding and alignment.
     */
    private static DynamicParagraph getDynamicParagraph(SQLiteDatabase sqLiteDatabase, String uuid) {
        DynamicParagraph dynamicParagraph = null;

        if (isTableExists(sqLiteDatabase, "DynParagraph")) {
            dynamicParagraph = null;
            Cursor cursor = sqLiteDatabase.query("DynParagraph", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            if (cursor != null) {
                int displayText = cursor.getColumnIndexOrThrow("DisplayText");
                int padding = cursor.getColumnIndexOrThrow("Padding");
                int textAlignment = cursor.getColumnIndexOrThrow("TextAlignment");

                if (cursor.moveToFirst()) {
                    dynamicParagraph = new DynamicParagraph();
                    String text = cursor.getString(displayText);

                    if (text != null) {
                        // Each CRLF pair is turned into a single newline, so "a\r\nb" becomes
                        // "a\nb"; a NULL text becomes an empty string, so a found paragraph always
                        // has non-null text.
                        dynamicParagraph.setText(text.replaceAll("\r\n", "\n"));
                    } else {
                        dynamicParagraph.setText("");
                    }

                    dynamicParagraph.setPadding(cursor.getString(padding));
                    dynamicParagraph.setTextAlignment(cursor.getInt(textAlignment));
                }
            }

            // The isClosed test lets the one close call cover the case where the query returned a
            // cursor that was never read.
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return dynamicParagraph;
    }

    /**
     * Loads a button from DynButton by UUID, returning null when the table or the row is absent.
     * Width, height, text alignment and byte size are integers; AuxID1 and AuxID2 go into arg1 and
     * arg2 as strings. The radio group is looked up after the cursor is closed and attached only
     * when a button was found.
     */
    private static DynamicButton getDynamicButton(SQLiteDatabase db, String uuid) {
        DynamicButton dynamicButton = null;

        if (isTableExists(db, "DynButton")) {
            dynamicButton = null;
            Cursor cursor = db.query("DynButton", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int displayText = cursor.getColumnIndexOrThrow("DisplayText");
            int imageUrl = cursor.getColumnIndexOrThrow("ImageURL");
            int linkUuid = cursor.getColumnIndexOrThrow("LinkUUID");
            int type = cursor.getColumnIndexOrThrow("Type");
            int selectedImageUrl = cursor.getColumnIndexOrThrow("SelectedImageURL");
            int width = cursor.getColumnIndexOrThrow("Width");
            int height = cursor.getColumnIndexOrThrow("Height");
            int textAlignment = cursor.getColumnIndexOrThrow("TextAlignment");
            int bytesize = cursor.getColumnIndexOrThrow("Bytesize");
            int auxId1 = cursor.getColumnIndexOrThrow("AuxID1");
            int auxId2 = cursor.getColumnIndexOrThrow("AuxID2");

            if (cursor.moveToFirst()) {
                dynamicButton = new DynamicButton();
                dynamicButton.setUuid(uuid);
                dynamicButton.setDisplayText(cursor.getString(displayText));
                dynamicButton.setImageUrl(cursor.getString(imageUrl));
                dynamicButton.setLinkUUID(cursor.getString(linkUuid));
                dynamicButton.setType(cursor.getInt(type));
                dynamicButton.setSelectedImageUrl(cursor.getString(selectedImageUrl));
                dynamicButton.setWidth(cursor.getInt(width));
                dynamicButton.setHeight(cursor.getInt(height));
                dynamicButton.setTextAlignment(cursor.getInt(textAlignment));
                dynamicButton.setBytesize(cursor.getInt(bytesize));
                dynamicButton.setArg1(cursor.getString(auxId1));
                dynamicButton.setArg2(cursor.getString(auxId2));
            }

            cursor.close();
            String group = getButtonGroup(db, uuid);
            if (dynamicButton != null) {
                dynamicButton.setGroup(group);
            }
        }

        return dynamicButton;
    }

    /**
     * Returns the GroupID of the first DynRadioButtonGroups row for the button, or null when the
     * button belongs to no group. This table is queried without an existence check, so it must
     * exist whenever DynButton does.
     */
    private static String getButtonGroup(SQLiteDatabase db, String uuid) {
        String group = null;
        Cursor cursor = db.query("DynRadioButtonGroups", new String[] {
            "GroupID"
        }, "ButtonUUID=?", new String[] {
            uuid
        }, null, null, null);

        int groupColumnIndex = cursor.getColumnIndexOrThrow("GroupID");

        if (cursor.moveToFirst()) {
            group = cursor.getString(groupColumnIndex);
        }

        cursor.close();

        return group;
    }

    /**
     * Returns null when DynImage is absent or has no row for the UUID. The image's UUID is not set
     * here; getDynamicElements and getDynamicElement set it afterwards through the common
     * attributes.
     */
    private static DynamicImage getDynamicImage(SQLiteDatabase db, String uuid) {
        DynamicImage dynamicImage = null;

        if (isTableExists(db, "DynImage")) {
            dynamicImage = null;
            Cursor cursor = db.query("DynImage", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int displayText = cursor.getColumnIndexOrThrow("DisplayText");
            int imageUrl = cursor.getColumnIndexOrThrow("ImageURL");
            int width = cursor.getColumnIndexOrThrow("Width");
            int height = cursor.getColumnIndexOrThrow("Height");
            int layout = cursor.getColumnIndexOrThrow("Layout");
            int bytesize = cursor.getColumnIndexOrThrow("Bytesize");

            if (cursor.moveToFirst()) {
                dynamicImage = new DynamicImage();
                dynamicImage.setDisplayText(cursor.getString(displayText));
                dynamicImage.setImageUrl(cursor.getString(imageUrl));
                dynamicImage.setWidth(cursor.getInt(width));
                dynamicImage.setHeight(cursor.getInt(height));
                dynamicImage.setLayout(cursor.getInt(layout));
                dynamicImage.setBytesize(cursor.getInt(bytesize));
            }

            cursor.close();
        }

        return dynamicImage;
    }

    /**
     * Returns null when DynPhoneNumber is absent or has no row; otherwise the display text, number
     * and image URL are copied as stored.
     */
    private static DynamicPhoneNumber getDynamicPhoneNumber(SQLiteDatabase db, String uuid) {
        DynamicPhoneNumber dynamicPhoneNumber = null;

        if (isTableExists(db, "DynPhoneNumber")) {
            dynamicPhoneNumber = null;
            Cursor cursor = db.query("DynPhoneNumber", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int displayText = cursor.getColumnIndexOrThrow("DisplayText");
            int phoneNumber = cursor.getColumnIndexOrThrow("PhoneNumber");
            int imageUrl = cursor.getColumnIndexOrThrow("ImageURL");

            if (cursor.moveToFirst()) {
                dynamicPhoneNumber = new DynamicPhoneNumber();
                dynamicPhoneNumber.setText(cursor.getString(displayText));
                dynamicPhoneNumber.setPhoneNumber(cursor.getString(phoneNumber));
                dynamicPhoneNumber.setImageUrl(cursor.getString(imageUrl));
            }

            cursor.close();
        }

        return dynamicPhoneNumber;
    }

    /**
     * Returns null when DynWebLink is absent or has no row; otherwise the display text, URL and
     * image URL are copied as stored.
     */
    private static DynamicWebLink getDynamicWebLink(SQLiteDatabase db, String uuid) {
        DynamicWebLink dynamicWebLink = null;

        if (isTableExists(db, "DynWebLink")) {
            dynamicWebLink = null;
            Cursor cursor = db.query("DynWebLink", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int displayText = cursor.getColumnIndexOrThrow("DisplayText");
            int url = cursor.getColumnIndexOrThrow("URL");
            int imageUrl = cursor.getColumnIndexOrThrow("ImageURL");

            if (cursor.moveToFirst()) {
                dynamicWebLink = new DynamicWebLink();
                dynamicWebLink.setText(cursor.getString(displayText));
                dynamicWebLink.setUrl(cursor.getString(url));
                dynamicWebLink.setImageUrl(cursor.getString(imageUrl));
            }

            cursor.close();
        }

        return dynamicWebLink;
    }

    /**
     * Returns null when the PropertyList table is absent, and otherwise a list with one Property
     * per row in row order, which may be empty. Latitude and longitude are read as doubles, and
     * HasMap, HasGraphics and HasDetails are flags in which only 1 means true.
     */
    public static PropertyList getPropertyList(SQLiteDatabase db) {
        PropertyList propertyList = null;

        if (isTableExists(db, "PropertyList")) {
            propertyList = new PropertyList();
            Cursor cursor = db.query("PropertyList", null, null, null, null, null, null);
            int propertyId = cursor.getColumnIndexOrThrow("PropertyID");
            int propertyUuid = cursor.getColumnIndexOrThrow("PropertyUUID");
            int name = cursor.getColumnIndexOrThrow("Name");
            int latitude = cursor.getColumnIndexOrThrow("Latitude");
            int longitude = cursor.getColumnIndexOrThrow("Longitude");
            int address = cursor.getColumnIndexOrThrow("Address");
            int city = cursor.getColumnIndexOrThrow("City");
            int state = cursor.getColumnIndexOrThrow("State");
            int zip = cursor.getColumnIndexOrThrow("Zip");
            int phone = cursor.getColumnIndexOrThrow("PhoneMain");
            int hasMap = cursor.getColumnIndexOrThrow("HasMap");
            int hasGraphics = cursor.getColumnIndexOrThrow("HasGraphics");
            int hasDetails = cursor.getColumnIndexOrThrow("HasDetails");
            int photoUrl = cursor.getColumnIndexOrThrow("PhotoURL");

            while (cursor.moveToNext()) {
                Property property = new Property();
                property.setId(cursor.getString(propertyId));
                property.setUuid(cursor.getString(propertyUuid));
                property.setName(cursor.getString(name));
                property.setLatitude(cursor.getDouble(latitude));
                property.setLongitude(cursor.getDouble(longitude));
                property.setAddress(cursor.getString(address));
                property.setCity(cursor.getString(city));
                property.setState(cursor.getString(state));
                property.setZip(cursor.getString(zip));
                property.setPhoneNumber(cursor.getString(phone));

                boolean hasMapBool = cursor.getInt(hasMap) == 1;
                boolean hasGraphicsBool = cursor.getInt(hasGraphics) == 1;
                boolean hasDetailsBool = cursor.getInt(hasDetails) == 1;

                property.setHasMap(hasMapBool);
                property.setHasGraphics(hasGraphicsBool);
                property.setHasDetails(hasDetailsBool);
                property.setPhotoUrl(cursor.getString(photoUrl));

                propertyList.add(property);
            }

            cursor.close();
        }

        return propertyList;
    }

    /**
     * Reads a gallery row and then its images. Like getDynamicFrameset, it reads the first row
     * without checking that moveToFirst succeeded, so a UUID with no DynGallery row throws instead
     * of returning null.
     */
    public static DynamicGallery getDynamicGallery(SQLiteDatabase db, String uuid) {
        // finding Dynamic Gallery params

        Cursor cursor = db.query("DynGallery", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int imageCountColumnIndex = cursor.getColumnIndexOrThrow("ImageCount");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int initialModeColumnIndex = cursor.getColumnIndexOrThrow("InitialMode");
        int thumbStripWidthColumnIndex = cursor.getColumnIndexOrThrow("ThumbStripWidth");

        cursor.moveToFirst();

        DynamicGallery dynamicGallery = new DynamicGallery();
        dynamicGallery.setUuid(cursor.getString(uuidColumnIndex));
        dynamicGallery.setImageCount(cursor.getInt(imageCountColumnIndex));
        dynamicGallery.setWidth(cursor.getDouble(widthColumnIndex));
        dynamicGallery.setHeight(cursor.getDouble(heightColumnIndex));
        dynamicGallery.setInitialMode(cursor.getInt(initialModeColumnIndex));
        dynamicGallery.setThumbStripWidth(cursor.getDouble(thumbStripWidthColumnIndex));

        cursor.close();

        // now finding the images of the gallery

        List<DynamicGalleryImage> galleryImageList = getDynamicGalleryImages(db, uuid);
        dynamicGallery.setImageList(galleryImageList);

        return dynamicGallery;
    }

    /**
     * Images are matched on a UUID column of DynGalleryImages equal to the gallery UUID. No ORDER
     * BY is given, so list order is the row order, and ImageNumber is stored as read.
     */
    private static List<DynamicGalleryImage> getDynamicGalleryImages(SQLiteDatabase db, String uuid) {
        List<DynamicGalleryImage> galleryImageList = new ArrayList<DynamicGalleryImage>();

        Cursor cursor = db.query("DynGalleryImages", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int imageUrlColumnIndex = cursor.getColumnIndexOrThrow("ImageURL");
        int bytesizeColumnIndex = cursor.getColumnIndexOrThrow("Bytesize");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int imageNumberColumnIndex = cursor.getColumnIndexOrThrow("ImageNumber");
        int sizeColumnIndex = cursor.getColumnIndexOrThrow("Size");
        int titleColumnIndex = cursor.getColumnIndexOrThrow("Title");
        int captionColumnIndex = cursor.getColumnIndexOrThrow("Caption");

        while (cursor.moveToNext()) {
            DynamicGalleryImage galleryImage = new DynamicGalleryImage();
            galleryImage.setImageUrl(cursor.getString(imageUrlColumnIndex));
            galleryImage.setByteSize(cursor.getInt(bytesizeColumnIndex));
            galleryImage.setWidth(cursor.getInt(widthColumnIndex));
            galleryImage.setHeight(cursor.getInt(heightColumnIndex));
            galleryImage.setImageNumber(cursor.getInt(imageNumberColumnIndex));
            galleryImage.setSize(cursor.getInt(sizeColumnIndex));
            galleryImage.setTitle(cursor.getString(titleColumnIndex));
            galleryImage.setCaption(cursor.getString(captionColumnIndex));

            galleryImageList.add(galleryImage);
        }

        cursor.close();

        return galleryImageList;
    }

    /**
     * Reads a map row and then its points of interest. The first row is read without checking
     * moveToFirst, so the DynGoogleMap row must exist for the UUID.
     */
    public static DynamicGoogleMap getDynamicGoogleMap(SQLiteDatabase db, String uuid) {
        // finding Dynamic Google Map params

        Cursor cursor = db.query("DynGoogleMap", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int centerLatitudeColumnIndex = cursor.getColumnIndexOrThrow("CenterLatitude");
        int centerLongitudeColumnIndex = cursor.getColumnIndexOrThrow("CenterLongitude");
        int spanWidthColumnIndex = cursor.getColumnIndexOrThrow("SpanWidth");
        int spanHeightColumnIndex = cursor.getColumnIndexOrThrow("SpanHeight");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");

        cursor.moveToFirst();

        DynamicGoogleMap dynamicGoogleMap = new DynamicGoogleMap();
        dynamicGoogleMap.setUuid(cursor.getString(uuidColumnIndex));
        dynamicGoogleMap.setCenterLatitude(cursor.getDouble(centerLatitudeColumnIndex));
        dynamicGoogleMap.setCenterLongitude(cursor.getDouble(centerLongitudeColumnIndex));
        dynamicGoogleMap.setSpanWidth(cursor.getDouble(spanWidthColumnIndex));
        dynamicGoogleMap.setSpanHeight(cursor.getDouble(spanHeightColumnIndex));
        dynamicGoogleMap.setWidth(cursor.getDouble(widthColumnIndex));
        dynamicGoogleMap.setHeight(cursor.getDouble(heightColumnIndex));

        cursor.close();

        // now finding the points of interest of the map

        List<DynamicGoogleMapPOI> googleMapPOIList = getDynamicGoogleMapPOI(db, uuid);
        dynamicGoogleMap.setPOIList(googleMapPOIList);

        return dynamicGoogleMap;
    }

    /**
     * Size is read as text and stored unchanged, so any format kept in the column reaches
     * DynamicSpace as is. A DynSpace row must exist, because the result of moveToFirst is not
     * checked.
     */
    public static DynamicSpace getDynamicSpace(SQLiteDatabase db, String uuid) {
        Cursor cursor = db.query("DynSpace", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int sizeColumnIndex = cursor.getColumnIndexOrThrow("Size");

        cursor.moveToFirst();

        DynamicSpace dynSpace = new DynamicSpace();
        dynSpace.setSize(cursor.getString(sizeColumnIndex));

        cursor.close();
        return dynSpace;
    }

    /**
     * Points of interest are matched on a UUID column equal to the map UUID; each point's Icon
     * column is copied as raw bytes through getBlob. An empty result gives an empty list.
     */
    private static List<DynamicGoogleMapPOI> getDynamicGoogleMapPOI(SQLiteDatabase db, String uuid) {
        List<DynamicGoogleMapPOI> googleMapPOIList = new ArrayList<DynamicGoogleMapPOI>();

        Cursor cursor = db.query("DynGoogleMapPOIs", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int latitudeColumnIndex = cursor.getColumnIndexOrThrow("Latitude");
        int longitudeColumnIndex = cursor.getColumnIndexOrThrow("Longitude");
        int titleColumnIndex = cursor.getColumnIndexOrThrow("Title");
        int subtitleColumnIndex = cursor.getColumnIndexOrThrow("Subtitle");
        int bytesIconColumnIndex = cursor.getColumnIndexOrThrow("Icon");

        while (cursor.moveToNext()) {
            DynamicGoogleMapPOI googleMapPOI = new DynamicGoogleMapPOI();
            googleMapPOI.setLatitude(cursor.getDouble(latitudeColumnIndex));
            googleMapPOI.setLongitude(cursor.getDouble(longitudeColumnIndex));
            googleMapPOI.setTitle(cursor.getString(titleColumnIndex));
            googleMapPOI.setSubtitle(cursor.getString(subtitleColumnIndex));
            googleMapPOI.setBytesIcon(cursor.getBlob(bytesIconColumnIndex));

            googleMapPOIList.add(googleMapPOI);
        }

        cursor.close();

        return googleMapPOIList;
    }

    /**
     * Reads a movie row; the row must exist, since the result of moveToFirst is not checked.
     */
    public static DynamicMovie getDynamicMovie(SQLiteDatabase db, String uuid) {
        Cursor cursor = db.query("DynMovie", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int showControlsColumnIndex = cursor.getColumnIndexOrThrow("ShowControls");
        int shouldRepeatColumnIndex = cursor.getColumnIndexOrThrow("ShouldRepeat");
        int shouldAutoPlayColumnIndex = cursor.getColumnIndexOrThrow("ShouldAutoPlay");
        int movieUrlColumnIndex = cursor.getColumnIndexOrThrow("MovieURL");
        int bytesizeColumnIndex = cursor.getColumnIndexOrThrow("Bytesize");

        cursor.moveToFirst();

        DynamicMovie dynamicMovie = new DynamicMovie();
        dynamicMovie.setUuid(cursor.getString(uuidColumnIndex));
        dynamicMovie.setWidth(cursor.getDouble(widthColumnIndex));
        dynamicMovie.setHeight(cursor.getDouble(heightColumnIndex));

        // ShowControls, ShouldRepeat and ShouldAutoPlay are integer flags in which only 1 means
        // true.
        boolean showControls = cursor.getInt(showControlsColumnIndex) == 1;
        boolean shouldRepeat = cursor.getInt(shouldRepeatColumnIndex) == 1;
        boolean shouldAutoPlay = cursor.getInt(shouldAutoPlayColumnIndex) == 1;

        dynamicMovie.setShowControls(showControls);
        dynamicMovie.setRepeat(shouldRepeat);
        dynamicMovie.setAutoPlay(shouldAutoPlay);
        dynamicMovie.setUrl(cursor.getString(movieUrlColumnIndex));
        dynamicMovie.setBytesize(cursor.getInt(bytesizeColumnIndex));

        cursor.close();

        return dynamicMovie;
    }

    /**
     * Reads the URL and size of a web view; the row must exist. The UUID is not set on the
     * DynamicWeb here and comes from the common attributes in getDynamicElements.
     */
    public static DynamicWeb getDynamicWeb(SQLiteDatabase db, String uuid) {
        Cursor cursor = db.query("DynWebView", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int urlColumnIndex = cursor.getColumnIndexOrThrow("URL");

        cursor.moveToFirst();

        DynamicWeb dynamicWeb = new DynamicWeb();
        dynamicWeb.setUrl(cursor.getString(urlColumnIndex));
        dynamicWeb.setWidth(cursor.getDouble(widthColumnIndex));
        dynamicWeb.setHeight(cursor.getDouble(heightColumnIndex));

        cursor.close();

        return dynamicWeb;
    }

    /**
     * Reads an image strip row and then its images; the row must exist. The images are loaded
     * while this cursor is still open, and it is closed only afterwards.
     */
    public static DynamicImageStrip getDynamicImageStrip(SQLiteDatabase db, String uuid) {
        Cursor cursor = db.query("DynImageStrip", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);

        int orientationColumnIndex = cursor.getColumnIndexOrThrow("Orientation");
        int transitionColumnIndex = cursor.getColumnIndexOrThrow("Transition");
        int selectionGestureColumnIndex = cursor.getColumnIndexOrThrow("SelectionGesture");
        int fullScreenColumnIndex = cursor.getColumnIndexOrThrow("FullScreen");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");

        cursor.moveToFirst();

        DynamicImageStrip imageStrip = new DynamicImageStrip();
        imageStrip.setTransition(cursor.getInt(transitionColumnIndex));
        imageStrip.setOrientation(cursor.getInt(orientationColumnIndex));
        imageStrip.setSelectionGesture(cursor.getInt(selectionGestureColumnIndex));
        // FullScreen is an integer flag in which only 1 means true.
        imageStrip.setFullScreen(cursor.getInt(fullScreenColumnIndex) == 1);
        imageStrip.setWidth(cursor.getDouble(widthColumnIndex));
        imageStrip.setHeight(cursor.getDouble(heightColumnIndex));

        List<DynamicISImage> imageList = getDynamicISImages(db, uuid);
        imageStrip.setImageList(imageList);

        cursor.close();
        return imageStrip;
    }

    /**
     * Images are matched on a UUID column equal to the strip UUID and returned in row order. Each
     * image also keeps its own ImageStripUUID and a separate thumbnail URL.
     */
    public static List<DynamicISImage> getDynamicISImages(SQLiteDatabase db, String uuid) {
        List<DynamicISImage> imageList = new ArrayList<DynamicISImage>();

        Cursor cursor = db.query("DynImageStripImages", null, "UUID=?", new String[] {
                uuid
        }, null, null, null);
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int heightColumnIndex = cursor.getColumnIndexOrThrow("Height");
        int bytesizeColumnIndex = cursor.getColumnIndexOrThrow("Bytesize");
        int imageNumberColumnIndex = cursor.getColumnIndexOrThrow("ImageNumber");
        int imageStripUuidColumnIndex = cursor.getColumnIndexOrThrow("ImageStripUUID");
        int imageUrlColumnIndex = cursor.getColumnIndexOrThrow("ImageURL");
        int thumbnailImageUrlColumnIndex = cursor.getColumnIndexOrThrow("ThumbnailImageURL");

        while (cursor.moveToNext()) {
            DynamicISImage iSImage = new DynamicISImage();
            iSImage.setWidth(cursor.getInt(widthColumnIndex));
            iSImage.setHeight(cursor.getInt(heightColumnIndex));
            iSImage.setBytesize(cursor.getInt(bytesizeColumnIndex));
            iSImage.setImageNumber(cursor.getInt(imageNumberColumnIndex));
            iSImage.setImageStripUuid(cursor.getString(imageStripUuidColumnIndex));
            iSImage.setImageUrl(cursor.getString(imageUrlColumnIndex));
            iSImage.setThumbImageUrl(cursor.getString(thumbnailImageUrlColumnIndex));

            imageList.add(iSImage);
        }

        cursor.close();

        return imageList;
    }

    /**
     * Returns null when DynZipcodeForm is absent or has no row; otherwise only the link UUID is
     * read.
     */
    private static DynamicZipcodeForm getDynamicZipcodeForm(SQLiteDatabase db, String uuid) {
        DynamicZipcodeForm zipcodeForm = null;

        if (isTableExists(db, "DynZipcodeForm")) {
            zipcodeForm = null;
            Cursor cursor = db.query("DynZipcodeForm", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int linkUuid = cursor.getColumnIndexOrThrow("LinkUUID");

            if (cursor.moveToFirst()) {
                zipcodeForm = new DynamicZipcodeForm();
                zipcodeForm.setLinkUuid(cursor.getString(linkUuid));
            }

            cursor.close();
        }

        return zipcodeForm;
    }

    /**
     * Returns one GraphicsImage per Images row. Columns are found with getColumnIndex, not the
     * throwing form. The RGBA text is converted by StringUtils.parseColor and the result is stored
     * as the image's colour.
     */
    public static Collection<GraphicsImage> getGraphicsImages(SQLiteDatabase db) {
        Cursor cursor = db.query("Images", null, null, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ID");
        int nameIndex = cursor.getColumnIndex("Name");
        int bytesIndex = cursor.getColumnIndex("Bytes");
        int rgbaIndex = cursor.getColumnIndex("RGBA");

        Collection<GraphicsImage> images = new ArrayList<GraphicsImage>();

        while (cursor.moveToNext()) {
            GraphicsImage image = new GraphicsImage();
            image.setId(cursor.getInt(idIndex));
            image.setName(cursor.getString(nameIndex));
            image.setBlob(cursor.getBlob(bytesIndex));

            String colorString = cursor.getString(rgbaIndex);
            Integer colorInt = StringUtils.parseColor(colorString);
            image.setArgb(colorInt);

            images.add(image);
        }

        cursor.close();

        return images;
    }

    /**
     * Returns null when DynTextField is absent or has no row. Each column is located with
     * getColumnIndexOrThrow at the point it is read, so a missing column throws only once a row
     * has been found.
     */
    private static DynamicTextField getDynamicTextField(SQLiteDatabase db, String uuid) {
        DynamicTextField dynamicTextField = null;

        if (isTableExists(db, "DynTextField")) {
            dynamicTextField = null;
            Cursor cursor = db.query("DynTextField", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);

            if (cursor.moveToFirst()) {
                dynamicTextField = new DynamicTextField();

                // When parseColor returns null for the ErrorColor text, the error colour falls
                // back to Color.BLACK.
                Integer color = StringUtils.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("ErrorColor")));
                if (color == null) {
                    color = Color.BLACK;
                }
                dynamicTextField.setErrorColor(color);

                dynamicTextField.setMandatory(cursor.getInt(cursor.getColumnIndexOrThrow("Mandatory")) == 1);
                dynamicTextField.setMaxLength(cursor.getInt(cursor.getColumnIndexOrThrow("MaxLength")));
                dynamicTextField.setMinLength(cursor.getInt(cursor.getColumnIndexOrThrow("MinLength")));
                dynamicTextField.setPrefill(cursor.getInt(cursor.getColumnIndexOrThrow("Prefill")) == 1);

                String prefillTag = cursor.getString(cursor.getColumnIndexOrThrow("PrefillTag"));
                // Dotted keys map to DynamicTextArea.PrefillTag values, for example
                // "user.phone.cell" to USER_CELLPHONE. Matching is exact and case-sensitive, and a
                // NULL or unrecognised tag leaves the prefill tag unset.
                if (prefillTag != null) {
                    if (prefillTag.equals("user.address")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_ADDRESS);
                    } else if (prefillTag.equals("user.age")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_AGE);
                    } else if (prefillTag.equals("user.phone.cell")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_CELLPHONE);
                    } else if (prefillTag.equals("user.city")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_CITY);
                    } else if (prefillTag.equals("user.email")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_EMAIL);
                    } else if (prefillTag.equals("user.name.first")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_FIRST_NAME);
                    } else if (prefillTag.equals("user.name.last")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_LAST_NAME);
                    } else if (prefillTag.equals("user.phone.other")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_OTHER_PHONE);
                    } else if (prefillTag.equals("user.phone.home")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_PHONE_HOME);
                    } else if (prefillTag.equals("user.phone.work")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_PHONE_WORK);
                    } else if (prefillTag.equals("user.state")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_STATE);
                    } else if (prefillTag.equals("user.zip")) {
                        dynamicTextField.setPrefillTag(DynamicTextArea.PrefillTag.USER_ZIPCODE);
                    }
                }

                dynamicTextField.setPrompt(cursor.getString(cursor.getColumnIndexOrThrow("Prompt")));

                // The column is first sought as "type" and then as "Type", so either spelling in
                // the table works.
                int type = cursor.getColumnIndex("type");
                if (type == -1) {
                    type = cursor.getColumnIndex("Type");
                }

                int typeNum = cursor.getInt(type);

                // Type codes map as 1 PLAIN, 2 PHONE_NUMBER, 3 ZIPCODE, 4 EMAIL and 5 NUMERIC; any
                // other code, including a NULL read as 0, leaves the type unset.
                if (typeNum == 4) {
                    dynamicTextField.setType(DynamicTextField.Type.EMAIL);
                } else if (typeNum == 5) {
                    dynamicTextField.setType(DynamicTextField.Type.NUMERIC);
                } else if (typeNum == 2) {
                    dynamicTextField.setType(DynamicTextField.Type.PHONE_NUMBER);
                } else if (typeNum == 1) {
                    dynamicTextField.setType(DynamicTextField.Type.PLAIN);
                } else if (typeNum == 3) {
                    dynamicTextField.setType(DynamicTextField.Type.ZIPCODE);
                }

                dynamicTextField.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("Width")));
            }

            cursor.close();
        }

        return dynamicTextField;
    }

    /**
     * Returns null when DynTextArea is absent or has no row. Error colour, mandatory flag, length
     * limits, prefill and prompt are read like the text field's, except that ErrorColor is
     * converted by DynamicTextAreaTable.getColor.
     */
    private static DynamicTextArea getDynamicTextArea(SQLiteDatabase db, String uuid) {
        DynamicTextArea dynamicTextArea = null;

        if (isTableExists(db, "DynTextArea")) {
            dynamicTextArea = null;
            Cursor cursor = db.query("DynTextArea", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);

            if (cursor.moveToFirst()) {
                dynamicTextArea = new DynamicTextArea();

                int alignment = cursor.getInt(cursor.getColumnIndexOrThrow("Alignment"));
                dynamicTextArea.setAlignment(alignment);
                dynamicTextArea.setErrorColor(DynamicTextAreaTable.getColor(cursor.getString(cursor.getColumnIndexOrThrow("ErrorColor"))));
                dynamicTextArea.setMandatory(cursor.getInt(cursor.getColumnIndexOrThrow("Mandatory")) == 1);
                dynamicTextArea.setMaxLength(cursor.getInt(cursor.getColumnIndexOrThrow("MaxLength")));
                dynamicTextArea.setMinLength(cursor.getInt(cursor.getColumnIndexOrThrow("MinLength")));
                dynamicTextArea.setPrefill(cursor.getInt(cursor.getColumnIndexOrThrow("Prefill")) == 1);
                String prefillTag = cursor.getString(cursor.getColumnIndexOrThrow("PrefillTag"));

                // Uses the same exact, case-sensitive key mapping as the text field; an unknown
                // tag leaves the prefill tag unset.
                if (prefillTag != null) {
                    if (prefillTag.equals("user.address")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_ADDRESS);
                    } else if (prefillTag.equals("user.age")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_AGE);
                    } else if (prefillTag.equals("user.phone.cell")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_CELLPHONE);
                    } else if (prefillTag.equals("user.city")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_CITY);
                    } else if (prefillTag.equals("user.email")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_EMAIL);
                    } else if (prefillTag.equals("user.name.first")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_FIRST_NAME);
                    } else if (prefillTag.equals("user.name.last")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_LAST_NAME);
                    } else if (prefillTag.equals("user.phone.other")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_OTHER_PHONE);
                    } else if (prefillTag.equals("user.phone.home")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_PHONE_HOME);
                    } else if (prefillTag.equals("user.phone.work")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_PHONE_WORK);
                    } else if (prefillTag.equals("user.state")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_STATE);
                    } else if (prefillTag.equals("user.zip")) {
                        dynamicTextArea.setPrefillTag(DynamicTextArea.PrefillTag.USER_ZIPCODE);
                    }
                }

                dynamicTextArea.setPrompt(cursor.getString(cursor.getColumnIndexOrThrow("Prompt")));

                // DynamicTextAreaTable.getSize turns the Size text into an array whose first
                // element is taken as the width and second as the height.
                int[] size = DynamicTextAreaTable.getSize(cursor.getString(cursor.getColumnIndexOrThrow("Size")));
                dynamicTextArea.setWidth(size[0]);
                dynamicTextArea.setHeight(size[1]);
            }

            cursor.close();
        }

        return dynamicTextArea;
    }

    /**
     * Returns null when DynDateTime is absent or has no row. The whole load sits inside a try, and
     * any exception not handled inside is ignored, so the caller receives whatever was built
     * before the failure: null, or a partly filled object.
     */
    private static DynamicDateTime getDynamicDateTime(SQLiteDatabase db, String uuid) {
        DynamicDateTime dynamicDateTime = null;

        if (isTableExists(db, "DynDateTime")) {
            Cursor cursor = null;
            try {
                dynamicDateTime = null;

                cursor = db.query("DynDateTime", null, "UUID=?", new String[] {
                        uuid
                }, null, null, null, null);
                if (cursor.moveToFirst()) {
                    dynamicDateTime = new DynamicDateTime();
                    dynamicDateTime.setMandatory(cursor.getInt(cursor.getColumnIndexOrThrow("Mandatory")) == 1);

                    int typeNum = cursor.getInt(cursor.getColumnIndexOrThrow("Type"));
                    // Type codes map as 1 DATE, 2 TIME and 3 DATE_TIME; other codes leave the type
                    // unset. The same number is passed to DynamicDateTimeTable.getDate so each
                    // date is parsed for its type.
                    if (typeNum == 1) {
                        dynamicDateTime.setType(DynamicDateTime.Type.DATE);
                    } else if (typeNum == 2) {
                        dynamicDateTime.setType(DynamicDateTime.Type.TIME);
                    } else if (typeNum == 3) {
                        dynamicDateTime.setType(DynamicDateTime.Type.DATE_TIME);
                    }

                    dynamicDateTime.setDisplayText(cursor.getString(cursor.getColumnIndexOrThrow("DisplayText")));
                    dynamicDateTime.setMinuteInterval(cursor.getInt(cursor.getColumnIndexOrThrow("MinuteInterval")));

                    try {
                        // The dates are parsed in the order default, minimum, maximum, so the
                        // maximum is set only when all three parse. If any parse fails, the
                        // default and minimum are both set to the current time.
                        dynamicDateTime.setDefaultDate(DynamicDateTimeTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("DefaultDate")), typeNum));

                        dynamicDateTime.setMinimumDate(DynamicDateTimeTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("MinimumDate")), typeNum));

                        dynamicDateTime.setMaximumDate(DynamicDateTimeTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("MaximumDate")), typeNum));
                    } catch (IllegalArgumentException e) {
                        // The current time in milliseconds, taken from the default Calendar,
                        // becomes both the default and the minimum date.
                        Calendar cal = Calendar.getInstance();
                        long millis = cal.getTimeInMillis();

                        dynamicDateTime.setDefaultDate(millis);
                        dynamicDateTime.setMinimumDate(millis);
                    } catch (ParseException e) {
                        Calendar cal = Calendar.getInstance();
                        long millis = cal.getTimeInMillis();

                        dynamicDateTime.setDefaultDate(millis);
                        dynamicDateTime.setMinimumDate(millis);
                    }

                    // The error colour is converted by DynamicDateTimeTable.getColor after the
                    // dates; a date failure caught above does not stop this step.
                    dynamicDateTime.setErrorColor(DynamicDateTimeTable.getColor(cursor.getString(cursor.getColumnIndexOrThrow("ErrorColor"))));
                    int alignment = cursor.getInt(cursor.getColumnIndexOrThrow("Alignment"));
                    dynamicDateTime.setAlignment(alignment);
                }
            } catch (Exception e) {
                // Ignore
            } finally {
                cursor.close();
            }
        }

        return dynamicDateTime;
    }

    /**
     * Returns null when DynCheckbox is absent or has no row. Mandatory and DefaultState are flags
     * in which only 1 means true, and ErrorColor is converted by DynamicCheckboxTable.getColor.
     */
    private static DynamicCheckbox getDynamicCheckbox(SQLiteDatabase db, String uuid) {
        DynamicCheckbox dynamicCheckbox = null;

        if (isTableExists(db, "DynCheckbox")) {
            dynamicCheckbox = null;
            Cursor cursor = db.query("DynCheckbox", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);

            if (cursor.moveToFirst()) {
                dynamicCheckbox = new DynamicCheckbox();
                dynamicCheckbox.setMandatory(cursor.getInt(cursor.getColumnIndexOrThrow("Mandatory")) == 1);
                dynamicCheckbox.setDefaultState(cursor.getInt(cursor.getColumnIndexOrThrow("DefaultState")) == 1);
                dynamicCheckbox.setDisplayText(cursor.getString(cursor.getColumnIndexOrThrow("DisplayText")));
                dynamicCheckbox.setErrorColor(DynamicCheckboxTable.getColor(cursor.getString(cursor.getColumnIndexOrThrow("ErrorColor"))));

                int alignment = cursor.getInt(cursor.getColumnIndexOrThrow("Alignment"));
                dynamicCheckbox.setAlignment(alignment);
            }

            cursor.close();
        }

        return dynamicCheckbox;
    }

    /**
     * Returns null when DynChoice is absent or has no row. Otherwise the choice gets alignment,
     * mandatory flag, size and default option, and then its options from DynChoiceOptions, which
     * is queried without an existence check.
     */
    private static DynamicChoice getDynamicChoice(SQLiteDatabase db, String uuid) {
        DynamicChoice dynamicChoice = null;

        if (isTableExists(db, "DynChoice")) {
            dynamicChoice = null;
            Cursor cursor = db.query("DynChoice", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);

            if (cursor.moveToFirst()) {
                dynamicChoice = new DynamicChoice();

                int alignment = cursor.getInt(cursor.getColumnIndexOrThrow("Alignment"));
                dynamicChoice.setAlignment(alignment);

                dynamicChoice.setMandatory(cursor.getInt(cursor.getColumnIndexOrThrow("Mandatory")) == 1);

                // DynamicChoiceTable.getSize turns the Size text into an array whose first element
                // is taken as the width and second as the height.
                int[] size = DynamicChoiceTable.getSize(cursor.getString(cursor.getColumnIndexOrThrow("Size")));
                dynamicChoice.setWidth(size[0]);
                dynamicChoice.setHeight(size[1]);

                // The default option is kept as an option UUID; it is matched against the options'
                // OptionUUID values, not against their text.
                dynamicChoice.setDefaultOptionUuid(cursor.getString(cursor.getColumnIndexOrThrow("DefaultOption")));
            }

            cursor.close();

            // Options are loaded only for a choice that was found, reusing the cursor variable
            // after the first cursor has been closed.
            if (dynamicChoice != null) {
                cursor = db.query("DynChoiceOptions", null, "ChoiceUUID=?", new String[] {
                        uuid
                }, null, null, null, null);
                cursor.moveToFirst();

                // On an empty result moveToFirst leaves the cursor after the last row, so
                // isAfterLast is true at once and the loop body never runs; options are added in
                // row order.
                while (! cursor.isAfterLast()) {
                    DynamicChoiceOption option = new DynamicChoiceOption();
                    option.setChoiceUuid(cursor.getString(cursor.getColumnIndexOrThrow("ChoiceUUID")));
                    option.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("OptionUUID")));
                    option.setText(cursor.getString(cursor.getColumnIndexOrThrow("Text")));
                    dynamicChoice.addOption(option);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        }

        return dynamicChoice;
    }

    /**
     * Returns null when DynCarousel is absent or has no row. Width, height and time period are
     * integers, Insets and BackgroundImage are text, and Scaling is a float. Its pages are loaded
     * while this cursor is still open.
     */
    private static DynamicCarousel getDynamicCarousel(SQLiteDatabase db, String uuid) {
        DynamicCarousel dynamicCarousel = null;

        if (isTableExists(db, "DynCarousel")) {
            dynamicCarousel = null;
            Cursor cursor = db.query("DynCarousel", null, "UUID=?", new String[] {
                    uuid
            }, null, null, null, null);
            int width = cursor.getColumnIndexOrThrow("Width");
            int height = cursor.getColumnIndexOrThrow("Height");
            int insets = cursor.getColumnIndexOrThrow("Insets");
            int timePeriod = cursor.getColumnIndexOrThrow("TimePeriod");
            int backgroundImage = cursor.getColumnIndexOrThrow("BackgroundImage");
            int scaling = cursor.getColumnIndexOrThrow("Scaling");

            if (cursor.moveToFirst()) {
                dynamicCarousel = new DynamicCarousel();
                dynamicCarousel.setWidth(cursor.getInt(width));
                dynamicCarousel.setHeight(cursor.getInt(height));
                dynamicCarousel.setInsets(cursor.getString(insets));
                dynamicCarousel.setTimePeriod(cursor.getInt(timePeriod));
                dynamicCarousel.setBackgroundImage(cursor.getString(backgroundImage));
                dynamicCarousel.setScaling(cursor.getFloat(scaling));

                List<DynamicCarouselPage> pages = getDynamicCarouselPages(db, uuid);
                dynamicCarousel.setPages(pages);
            }

            cursor.close();
        }

        return dynamicCarousel;
    }

    /**
     * Returns null, not an empty list, when DynCarouselPages is absent or has no row for the
     * carousel. Each entry loads its full page, elements included, through getDynamicCarouselPage,
     * so the nesting the data describes is followed as deep as it goes.
     */
    private static List<DynamicCarouselPage> getDynamicCarouselPages(SQLiteDatabase db, String uuid) {
        List<DynamicCarouselPage> pages = null;

        if (isTableExists(db, "DynCarouselPages")) {
            pages = null;
            Cursor cursor = db.query("DynCarouselPages", null, "CarouselUUID=?", new String[] {
                uuid
            }, null, null, null, null);

            int pageuuid = cursor.getColumnIndexOrThrow("PageUUID");
            int displayOrder = cursor.getColumnIndexOrThrow("DisplayOrder");

            if (cursor.moveToFirst()) {
                pages = new ArrayList<DynamicCarouselPage>();

                do {
                    final DynamicCarouselPage page = new DynamicCarouselPage();
                    String pageUuid = cursor.getString(pageuuid);

                    int order = cursor.getInt(displayOrder);
                    page.setDisplayOrder(order);

                    // The page is null when its UUID has no DynPages row; the carousel page entry
                    // is still added, with its display order.
                    DynamicPage dynPage = getDynamicCarouselPage(db, pageUuid);
                    page.setPage(dynPage);

                    pages.add(page);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return pages;
    }

    /**
     * Loads one page by UUID, with its elements, or returns null when no DynPages row matches. It
     * reads the same page columns as getFilledDynamicPages except Language and ColumnWidths, which
     * are not set here.
     */
    public static DynamicPage getDynamicCarouselPage(SQLiteDatabase db, String pageUuid) {
        Cursor cursor = db.query("DynPages", null, "UUID=?", new String[] {
                pageUuid
        }, null, null, null, null);
        DynamicPage dynamicPage = null;
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int pageTitleColumnIndex = cursor.getColumnIndexOrThrow("Page_Title");
        int pageLayoutColumnIndex = cursor.getColumnIndex("Page_Layout");
        int buttonLayoutColumnIndex = cursor.getColumnIndexOrThrow("Button_Layout");
        int isLobbyColumnIndex = cursor.getColumnIndexOrThrow("IsLobby");
        int backgroundColorColumnIndex = cursor.getColumnIndexOrThrow("Background_Color");
        int backgroundImageColumnIndex = cursor.getColumnIndexOrThrow("Background_Image");
        int backgroundImageLayoutColumnIndex = cursor.getColumnIndexOrThrow("Background_Image_Layout");
        int columnModeColumnIndex = cursor.getColumnIndexOrThrow("ColumnMode");
        int columnWidthsColumnIndex = cursor.getColumnIndex("ColumnWidths");
        int hasNavbarColumnIndex = cursor.getColumnIndexOrThrow("HasNavbar");
        int hasToolbarColumnIndex = cursor.getColumnIndexOrThrow("HasToolbar");
        int hasHomeColumnIndex = cursor.getColumnIndexOrThrow("HasHome");
        int pageInsetsColumnIndex = cursor.getColumnIndexOrThrow("PageInsets");
        int contentSpacingColumnIndex = cursor.getColumnIndexOrThrow("ContentSpacing");
        int errorMessageColumnIndex = cursor.getColumnIndexOrThrow("ErrorMessage");
        int successMessageColumnIndex = cursor.getColumnIndexOrThrow("SuccessMessage");
        int hasHelpColumnIndex = cursor.getColumnIndex("HasHelp");
        int isModalColumnIndex = cursor.getColumnIndex("IsModal");
        int hasSettingsColumnIndex = cursor.getColumnIndex("HasSettings");
        int returnableForSearchColumnIndex = cursor.getColumnIndex("ReturnableForSearch");

        if (cursor.moveToFirst()) {
            dynamicPage = new DynamicPage();
            dynamicPage.setPuuid(cursor.getString(uuidColumnIndex));
            dynamicPage.setPageTitle(cursor.getString(pageTitleColumnIndex));
            dynamicPage.setButtonLayout(cursor.getString(buttonLayoutColumnIndex));
            dynamicPage.setLobby(cursor.getInt(isLobbyColumnIndex) == 1);
            dynamicPage.setBackgroundColor(cursor.getString(backgroundColorColumnIndex));
            dynamicPage.setBackgroundURL(cursor.getString(backgroundImageColumnIndex));
            dynamicPage.setBackgroundImageLayout(cursor.getInt(backgroundImageLayoutColumnIndex));
            dynamicPage.setColumnMode(cursor.getInt(columnModeColumnIndex));

            dynamicPage.setNavbar(cursor.getInt(hasNavbarColumnIndex) == 1);
            dynamicPage.setToolbar(cursor.getInt(hasToolbarColumnIndex) == 1);
            dynamicPage.setHome(cursor.getInt(hasHomeColumnIndex) == 1);
            dynamicPage.setInset(cursor.getString(pageInsetsColumnIndex));
            dynamicPage.setContentSpacing(cursor.getInt(contentSpacingColumnIndex));
            dynamicPage.setErrorMessage(cursor.getString(errorMessageColumnIndex));
            dynamicPage.setSuccessMessage(cursor.getString(successMessageColumnIndex));

            if (pageLayoutColumnIndex != -1) {
                dynamicPage.setPageLayout(cursor.getString(pageLayoutColumnIndex));
            }

            if (hasHelpColumnIndex != -1) {
                dynamicPage.setHelp(cursor.getInt(hasHelpColumnIndex) == 1);
            }

            if (isModalColumnIndex != -1) {
                dynamicPage.setModal(cursor.getInt(isModalColumnIndex) == 1);
            }

            if (hasSettingsColumnIndex != -1) {
                dynamicPage.setSettings(cursor.getInt(hasSettingsColumnIndex) == 1);
            }

            if (returnableForSearchColumnIndex != -1) {
                dynamicPage.setReturnableForSearch(cursor.getInt(returnableForSearchColumnIndex) == 1);
            }

            // Elements are loaded through getDynamicElements while the page cursor is still open,
            // so any carousel among them re-enters getDynamicCarousel.
            List<DynamicElement> dynamicElements = getDynamicElements(db, dynamicPage.getPuuid());
            dynamicPage.setElements(dynamicElements);
        }

        cursor.close();
        return dynamicPage;
    }

    /**
     * The only writer of mPageUuid; it is called by isDynamicContentTable.
     */
    private static void setPageUuid(String puuid) {
        mPageUuid = puuid;
    }

    /**
     * Scans DynPages in query order and returns true at the first page that has a Table row. As a
     * side effect mPageUuid is left holding that page's UUID, or null when no page has one,
     * because each check clears it first. The cursor is closed on both exits.
     */
    public static boolean checkDynamicPagesForTableExistance(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.query("DynPages", null, null, null, null, null, null, null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        if (cursor.moveToFirst()) {
            do {
                String uuid = cursor.getString(uuidColumnIndex);

                if (isDynamicContentTable(sqLiteDatabase, uuid)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return false;
    }

    /**
     * Queries DynContent children whose ParentUUID is the given UUID, in DisplayOrder, and returns
     * a new DynamicSuperSearch in every case; nothing from the row is stored on it here.
     */
    public static DynamicSuperSearch getDynamicSuperSearch(SQLiteDatabase db, String menuUUID) {
        DynamicSuperSearch ssSearch = new DynamicSuperSearch();
        Cursor cursor = db.query("DynContent", null, "ParentUUID=?", new String[] {
                menuUUID
        }, null, null, "DisplayOrder", null);
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");

        if (cursor.moveToFirst()) {
            String contentType = cursor.getString(contentTypeColumnIndex);

            if (contentType.equalsIgnoreCase("SuperSearch")) { }
        }

        cursor.close();
        return ssSearch;
    }

    /**
     * Counts the Table rows of the page: a count above zero returns true and records the page in
     * mPageUuid. A SQLException, such as a missing DynContent table, returns false. The finally
     * block closes the cursor on every exit, including both returns.
     */
    public static Boolean isDynamicContentTable(SQLiteDatabase db, String uuid) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select count(*) from DynContent where PageUUID=? AND ContentType=?", new String[] {
                    uuid, "Table"
            });

            // mPageUuid is cleared before counting, so after a check that ends false it is always
            // null, whatever page an earlier check recorded.
            setPageUuid(null);
            cursor.moveToFirst();

            if (cursor.getInt(0) > 0) {
                setPageUuid(uuid);
                return true;
            }

            return false;
        } catch (SQLException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the menus of a page for one side: "0" for left, "1" for right. It first drops that
     * side's hash so LoadContentForParent starts a new one, which makes this the entry point for
     * loading a side. When the page has no menu at the position, the side's default menu is used
     * instead, if one exists.
     */
    public static List<DynamicMenu> loadPageMenus(SQLiteDatabase db, String pageUUID, String whichSide) {
        List<DynamicMenu> menuItems = new ArrayList<DynamicMenu>();

        if (whichSide.equals("0")) {
            if (leftItemsHash != null) {
                leftItemsHash.clear();
                leftItemsHash = null;
            }
        }

        if (whichSide.equals("1")) {
            if (rightItemsHash != null) {
                rightItemsHash.clear();
                rightItemsHash = null;
            }
        }

        // The LEFT JOIN links each menu to the page through DynPageMenus, and Position is read
        // from that link (T2), not from the menu row.
        String MY_QUERY = "SELECT T1.MenuUUID AS MenuUUID, Title, T2.Position AS Position, AnimationFlags, Duration, Width, IconURL, ImageURL, IsDefaultMenu, ItemHeight" + " FROM DynMenus AS T1 LEFT JOIN DynPageMenus AS T2 ON T1.MenuUUID=T2.MenuUUID" + " WHERE PageUUID =? AND T2.Position = " + whichSide;
        Cursor cursor = db.rawQuery(MY_QUERY, new String[] {
                pageUUID
        });

        int menuUUIDColumnIndex = cursor.getColumnIndexOrThrow("MenuUUID");
        int titleColumnIndex = cursor.getColumnIndexOrThrow("Title");
        int positionColumnIndex = cursor.getColumnIndexOrThrow("Position");
        int durationColumnIndex = cursor.getColumnIndexOrThrow("Duration");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int IconURLColumnIndex = cursor.getColumnIndexOrThrow("IconURL");
        int ImageURLColumnIndex = cursor.getColumnIndexOrThrow("ImageURL");
        int IsDefaultMenuColumnIndex = cursor.getColumnIndex("IsDefaultMenu");
        int ItemHeightColumnIndex = cursor.getColumnIndex("ItemHeight");

        // The shared child list is cleared once for the whole call, not once per menu.
        if (childItemsList != null && childItemsList.size() > 0) {
            childItemsList.clear();
        }

        boolean haveMenus = false;

        while (cursor.moveToNext()) {
            haveMenus = true;
            DynamicMenu dynamicMenu = new DynamicMenu();
            String menuUUID = cursor.getString(menuUUIDColumnIndex);
            int position = cursor.getInt(positionColumnIndex);
            // Duration and Width are read as whole numbers and widened to double, so a stored 300
            // becomes 300.0.
            Double duration = (double) cursor.getLong(durationColumnIndex);
            Double width = (double) cursor.getLong(widthColumnIndex);
            String iconURL = cursor.getString(IconURLColumnIndex);
            String imageURL = cursor.getString(ImageURLColumnIndex);
            int isdefaultmenu = cursor.getInt(IsDefaultMenuColumnIndex);
            int itemHeight = cursor.getInt(ItemHeightColumnIndex);
            String title = cursor.getString(titleColumnIndex);

            dynamicMenu.setMenuUuid(menuUUID);
            dynamicMenu.setTitle(title);
            dynamicMenu.setPosition(position);
            dynamicMenu.setDuration(duration);
            dynamicMenu.setWidth(width);
            dynamicMenu.setIconUrl(iconURL);
            dynamicMenu.setImageUrl(imageURL);
            dynamicMenu.setIsDefalutMenu(isdefaultmenu);
            dynamicMenu.setItemHeight(itemHeight);

            // The map returned is the side's shared hash rather than a new map, so menus loaded
            // for the same side in one call hold the same map object and see the same entries.
            HashMap<String, List<DynamicElement>> elementHash = LoadContentForParent(db, menuUUID, whichSide, "Menu_Headers");
            dynamicMenu.setMenuItems(elementHash);
            if (childItemsList != null && childItemsList.size() > 0) {
                dynamicMenu.setChildMenuItems(childItemsList);
            }

            menuItems.add(dynamicMenu);
        }

        cursor.close();

        DynamicMenu mainMenu = new DynamicMenu();
        if (! haveMenus) {
            DynamicMenu menu = LoadDefaultMenuForPosition(db, whichSide);
            // A default menu is added only when one exists for the position, which
            // LoadDefaultMenuForPosition signals by leaving the menu UUID null otherwise.
            if (menu.getMenuUuid() != null) {
                menuItems.add(menu);
            }
        }

        return menuItems;
    }

    /**
     * Reads the children of a parent from DynContent in DisplayOrder, stores them in the side's
     * hash under childItemsHeader, and returns that hash. ButtonList children recurse, so nesting
     * is followed to any depth. A side value other than "0" or "1" creates no hash, stores nothing
     * and returns null.
     */
    public static HashMap<String, List<DynamicElement>> LoadContentForParent(SQLiteDatabase db, String menuUUID, String whichSide, String childItemsHeader) {
        HashMap<String, List<DynamicElement>> elementForParent = null;

        if (whichSide.equals("0")) {
            if (leftItemsHash == null) {
                leftItemsHash = new HashMap<String, List<DynamicElement>>();
            }
        }

        if (whichSide.equals("1")) {
            if (rightItemsHash == null) {
                rightItemsHash = new HashMap<String, List<DynamicElement>>();
            }
        }

        List<DynamicElement> itemsList = new ArrayList<DynamicElement>();

        Cursor cursor = db.query("DynContent", null, "ParentUUID=?", new String[] {
                menuUUID
        }, null, null, "DisplayOrder", null);
        int uuidColumnIndex = cursor.getColumnIndexOrThrow("UUID");
        int contentTypeColumnIndex = cursor.getColumnIndexOrThrow("ContentType");

        while (cursor.moveToNext()) {
            DynamicElement dynamicElement = null;
            String contentType = cursor.getString(contentTypeColumnIndex);
            String uuid = cursor.getString(uuidColumnIndex);

            // Only ButtonList, Button and SuperSearch rows are collected; every other content type
            // is skipped.
            if (contentType.equalsIgnoreCase("ButtonList")) {
                dynamicElement = getDynamicButton(db, uuid);
                // child items are stored in the side's hash under the button's text
                if (dynamicElement != null) {
                    // The recursive call stores the button's children before this level's list is
                    // stored, so the nested entry enters the hash first.
                    LoadContentForParent(db, uuid, whichSide, ((DynamicButton) dynamicElement).getDisplayText());
                }
                itemsList.add(dynamicElement);
            }

            if (contentType.equalsIgnoreCase("Button")) {
                dynamicElement = getDynamicButton(db, uuid);
                itemsList.add(dynamicElement);
            }

            if (contentType.equalsIgnoreCase("SuperSearch")) {
                dynamicElement = getDynamicSuperSearch(db, uuid);
                itemsList.add(dynamicElement);
            }
        }
        cursor.close();

        // put replaces an existing entry with the same header, so two ButtonLists both displaying
        // "More" leave only the later one's children under that key.
        if (whichSide.equals("0")) {
            leftItemsHash.put(childItemsHeader, itemsList);
            elementForParent = leftItemsHash;
        } else if (whichSide.equals("1")) {
            rightItemsHash.put(childItemsHeader, itemsList);
            elementForParent = rightItemsHash;
        }

        return elementForParent;
    }

    /**
     * Returns the first default menu (IsDefaultMenu = 1) stored for the position, with the
     * position bound as a query argument. A DynamicMenu is always returned; when no default exists
     * its menu UUID stays null, which callers test. Its items go into the same side hash used by
     * loadPageMenus, because the position doubles as the side value.
     */
    public static DynamicMenu LoadDefaultMenuForPosition(SQLiteDatabase db, String position) {
        DynamicMenu mainMenu = new DynamicMenu();

        String MY_QUERY = "SELECT MenuUUID, Title, Position, AnimationFlags, Duration, Width, IconURL, ImageURL, IsDefaultMenu, ItemHeight" + " FROM DynMenus WHERE IsDefaultMenu = 1 AND Position=? LIMIT 1";
        Cursor cursor = db.rawQuery(MY_QUERY, new String[] {
                position
        });

        int menuUUIDColumnIndex = cursor.getColumnIndexOrThrow("MenuUUID");
        int titleColumnIndex = cursor.getColumnIndexOrThrow("Title");
        int positionColumnIndex = cursor.getColumnIndexOrThrow("Position");
        int durationColumnIndex = cursor.getColumnIndexOrThrow("Duration");
        int widthColumnIndex = cursor.getColumnIndexOrThrow("Width");
        int IconURLColumnIndex = cursor.getColumnIndexOrThrow("IconURL");
        int ImageURLColumnIndex = cursor.getColumnIndexOrThrow("ImageURL");
        int IsDefaultMenuColumnIndex = cursor.getColumnIndex("IsDefaultMenu");
        int ItemHeightColumnIndex = cursor.getColumnIndex("ItemHeight");

        // As in loadPageMenus, the shared child list is cleared before the default menu is read.
        if (childItemsList != null && childItemsList.size() > 0) {
            childItemsList.clear();
        }

        if (cursor.moveToFirst()) {
            String menuUUID = cursor.getString(menuUUIDColumnIndex);
            int retrievedPosition = cursor.getInt(positionColumnIndex);
            Double duration = (double) cursor.getLong(durationColumnIndex);
            Double width = (double) cursor.getLong(widthColumnIndex);
            String iconURL = cursor.getString(IconURLColumnIndex);
            String imageURL = cursor.getString(ImageURLColumnIndex);
            int isdefaultmenu = cursor.getInt(IsDefaultMenuColumnIndex);
            int itemHeight = cursor.getInt(ItemHeightColumnIndex);
            String title = cursor.getString(titleColumnIndex);

            mainMenu.setMenuUuid(menuUUID);
            mainMenu.setPosition(retrievedPosition);
            mainMenu.setDuration(duration);
            mainMenu.setWidth(width);
            mainMenu.setIconUrl(iconURL);
            mainMenu.setImageUrl(imageURL);
            mainMenu.setIsDefalutMenu(isdefaultmenu);
            mainMenu.setItemHeight(itemHeight);
            mainMenu.setTitle(title);

            // The position string is passed as the side, so "0" and "1" fill the left and right
            // hashes, while any other position gets a null map.
            HashMap<String, List<DynamicElement>> elementHash = LoadContentForParent(db, menuUUID, position, "Menu_Headers");
            mainMenu.setMenuItems(elementHash);

            if (childItemsList != null && childItemsList.size() > 0) {
                mainMenu.setChildMenuItems(childItemsList);
            }
        }

        cursor.close();
        return mainMenu;
    }
}
