/*
 * Declares the local store the client reads from: login and EULA state, language and
 * recent-property preferences, and cached per-property content such as directories, sales, events,
 * offers, maps, movies, graphics and parking data. Many getters that take a property UUID have a
 * matching exist... check, so a caller can test for cached data before reading it. Some lookups
 * chain: getRouteId yields a route ID of the kind getTurnByTurnInformation takes. getDatabase
 * gives raw SQLiteDatabase access by file name.
 */
package com.galbenix.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.galbenix.delivery.model.Steps;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.Eula;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.model.maps.Retailer;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.model.parking.Lot;
import com.galbenix.model.parking.Terminal;
import com.galbenix.model.salesandevets.Sales;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local persistence for login state, preferences and per-property data.
 */
public interface GalbenixStorage {

    boolean isAutoLogin();

    boolean isPasswordSaved();

    /**
     * Auto-login, username and password are set together in this one call, while the
     * password-saved flag has its own setter below.
     */
    void setLoginInfo(boolean autoLogin, String username, String password);

    String getUsername();

    String getPassword();

    void setPasswordSaved(boolean passwordSaved);

    void setUuidForLanguage(String languageUuid);

    AuthenticationDetails getAuthenticationDetails();

    boolean isEulaAccepted();

    /**
     * Acceptance is kept as its own boolean flag, separate from the Eula object returned by
     * getEula.
     */
    void setEulaAccepted(boolean eulaAccepted);

    Eula getEula();

    void setLanguage(String language);

    String getLanguage();

    void setLastPropertyUuid(String propertyUuid);

    /**
     * This holds a single last property UUID; getRecentPropertyUuids and addRecentPropertyUuid
     * keep a separate list of property UUIDs.
     */
    String getLastPropertyUuid();

    UserDetails getUserDetails();

    ApplicationDetails getApplicationDetails();

    boolean existSalesDatabase(String propertyUuid);

    /**
     * Takes a full file path rather than a property UUID, unlike the exist... checks around it.
     */
    boolean checkForFileAvailability(String fullFilePath);

    PropertyDetails getPropertyDetails(String propertyUuid);

    boolean existMovies(String propertyUuid);

    MovingPictureShow getPropertyMovies(String propertyUuid);

    boolean existPropertyMaps(String propertyUuid);

    boolean existPropertyMapDirections(String propertyUuid);

    PropertyMap getPropertyMap(String propertyUuid);

    /**
     * Returns a raw SQLiteDatabase for one database file name.
     */
    SQLiteDatabase getDatabase(String fileName);

    boolean existPropertyGraphics(String propertyUuid);

    PropertyGraphics getPropertyGraphics(String propertyUuid);

    void clearCachedGraphics();

    /**
     * Graphics drawables and colors are looked up by an int ID rather than by property UUID.
     */
    Drawable getGraphicsDrawable(int id);

    Integer getGraphicsColor(int id);

    void deleteAllData();

    boolean isWelcomePageDisplayed();

    void setWelcomePageDisplayed(boolean welcomePageDisplayed);

    boolean getProfileSignUpOneTime();

    void setProfileSignUpOneTime(boolean status);

    /**
     * Returns the category IDs as one String, not as a list, for one category name within a
     * property.
     */
    String getCategoryIDSofCategory(String propertyUuid, String category);

    List<DirectoryWithOffer> getDirectoryItemsForCategory(String propertyUuid, String categoryName);

    /**
     * Favourites are passed as an array of directory item IDs and come back as DirectoryWithOffer
     * entries.
     */
    List<DirectoryWithOffer> getAllFavDirectoryItems(String propertyUuid, String[] favDirectoryItemIDs);

    List<String> getCategoriesNames(String propertyId);

    Sales getSalesForCategory(String propertyUuid, String offerCategory);

    Retailer getRetailerByretailerID(String propertyUuid, String retailerID);

    Sales getSales(String propertyUuid);

    List<Event> getEventList(final String propertyUuid);

    /**
     * Both favourite lookups take an array of IDs; this one returns Sales and the next returns a
     * List of Event.
     */
    Sales getFavSales(String propertyUuid, String[] favIds);

    List<Event> getFavEvents(String propertyUuid, String[] favIds);

    boolean existPropertyDirectory(String propertyUuid);

    /**
     * Maps a list of Offer objects to DirectoryItem entries within one property.
     */
    ArrayList<DirectoryItem> getDirectoryNameByRetailrID(ArrayList<Offer> offers, String propertyUuid);

    AirportDirectory getAirportDirectory(String propertyUuid);

    Directory getDirectory(String propertyUuid);

    List<String> getDistinctDirectoryIDs(String propertyUuid);

    boolean existPropertyDetails(String propertyUuid);

    List<Event> getDistinctStartDates(String propertyUuid);

    DirectoryItem getDirectoryByDirectoryId(String propertyUuid, String directoryId);

    List<String> getDistinctDirectoryItemNames(String propertyUuid);

    DynamicFrame getDynamicFrame(String frameUuid);

    List<DynamicButtonFrameTarget> getButtonFrameTarget(String buttonId);

    ArrayList<Offer> getDistinctRetailerIDs(String propertyUuid);

    ArrayList<Offer> getOfferList(String propertyUuid);

    /**
     * Parking data is keyed by an int terminal ID, and getAllTerminals takes no property UUID,
     * unlike most lookups here.
     */
    List<Lot> getParkingAvailabilityForTerminal(int terminalId);

    ArrayList<Offer> getOfferListByRetailerID(String propertyUuid, String retailerId);

    List<Terminal> getAllTerminals();

    /**
     * Takes a start zone ID and an end zone ID; the String it returns is the kind of route ID that
     * getTurnByTurnInformation takes as its first argument.
     */
    String getRouteId(String startZoneID, String endZoneID, String propertyUuid);

    boolean existEula();

    List<Steps> getTurnByTurnInformation(String routeId, String propertyUuid);

    PropertyList getPropertyList();

    String getPropertyName(String propertyId);

    List<String> getRecentPropertyUuids();

    void addRecentPropertyUuid(String propertyUuid);

    String getLastUserUuid();

    Map<String, Integer> getPreCachingUrl(String propertyUuid);

    boolean existApplicationDetails();

    boolean existFacebookPosts(String propertyUuid);

    List<DirectoryItem> getDirectoryByDisplayId(String propertyUuid, String displayId);

    /**
     * Stores an int code version; getLastCodeVersiont returns an int of the same kind.
     */
    void setNewCodeVersion(int codeVersion);

    int getLastCodeVersiont();

    /**
     * Takes a whole DirectoryItem object rather than its ID to find a zone ID within the property.
     */
    String getzoneId(DirectoryItem selectedDirectoryItem, String propertyUuid);

    List<DirectoryItem> getDirectoryItemsByTerminal(String pageId, String propertyUuid);

    String[] getSalesCategoryNames(String directoryID, String propertyUuid);

    /**
     * Query and limit are passed with the property UUID. The result is Sales.
     */
    Sales getSuperSearchSales(final String propertyUuid, final String query,  int limit);

    /**
     * There are three variants keyed by page ID: unsorted above, sorted here, and sorted with an
     * extra filter string below.
     */
    List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrder(String pageId, String propertyUuid);

    List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrderAndFilter(String pageId, String propertyUuid, String filter);
}
