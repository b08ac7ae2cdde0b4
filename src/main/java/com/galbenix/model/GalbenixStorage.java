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
 * Local persistence for login state, preferences and per-property data. Many query methods take a
 * database file name rather than a property UUID, so the caller chooses which file to read.
 */
public interface GalbenixStorage {

    boolean isAutoLogin();

    boolean isPasswordSaved();

    /**
     * Stores the auto-login flag and both credentials in one call.
     */
    void setLoginInfo(boolean autoLogin, String username, String password);

    String getUsername();

    String getPassword();

    void setPasswordSaved(boolean passwordSaved);

    void setUuidForLanguage(String languageUuid);

    AuthenticationDetails getAuthenticationDetails();

    boolean isEulaAccepted();

    void setEulaAccepted(boolean eulaAccepted);

    Eula getEula();

    void setLanguage(String language);

    String getLanguage();

    void setLastPropertyUuid(String propertyUuid);

    String getLastPropertyUuid();

    UserDetails getUserDetails();

    ApplicationDetails getApplicationDetails();

    boolean existSalesDatabase(String propertyUuid);

    boolean checkForFileAvailability(String fullFilePath);

    PropertyDetails getPropertyDetails(String propertyUuid);

    boolean existMovies(String propertyUuid);

    MovingPictureShow getPropertyMovies(String propertyUuid);

    boolean existPropertyMaps(String propertyUuid);

    boolean existPropertyMapDirections(String layerId);

    PropertyMap getPropertyMap(String propertyUuid);

    /**
     * Returns a raw SQLiteDatabase for one property UUID.
     */
    SQLiteDatabase getDatabase(String propertyUuid);

    boolean existPropertyGraphics(String propertyUuid);

    PropertyGraphics getPropertyGraphics(String propertyUuid);

    void clearCachedGraphics();

    Drawable getGraphicsDrawable(int color);

    /**
     * getGraphicsColor returns a boxed Integer, so an implementation can return null where it
     * holds no value for the given key.
     */
    Integer getGraphicsColor(int color);

    void deleteAllData();

    boolean isWelcomePageDisplayed();

    void setWelcomePageDisplayed(boolean welcomePageDisplayed);

    boolean getProfileSignUpOneTime();

    void setProfileSignUpOneTime(boolean status);

    String getCategoryIDSofCategory(String dbFileName, String name);

    List<DirectoryWithOffer> getDirectoryItemsForCategory(String dbFileName, String id);

    List<DirectoryWithOffer> getAllFavDirectoryItems(String dbFileName, String[] getAllFavId);

    List<String> getCategoriesNames(String propertyId);

    Sales getSalesForCategory(String dbFileName, String id);

    Retailer getRetailerByretailerID(String dbFileName, String id);

    Sales getSales(String dbFileName);

    List<Event> getEventList(final String dbFileName);

    Sales getFavSales(String dbFileName, String[] favIds);

    List<Event> getFavEvents(String dbFileName, String[] favGetIds);

    boolean existPropertyDirectory(String propertyUuid);

    ArrayList<DirectoryItem> getDirectoryNameByRetailrID(ArrayList<Offer> retailIds, String dbFileName);

    AirportDirectory getAirportDirectory(String dbFileName);

    Directory getDirectory(String dbFileName);

    List<String> getDistinctDirectoryIDs(String propertyUuid);

    boolean existPropertyDetails(String propertyUuid);

    List<Event> getDistinctStartDates(String eventListDb);

    DirectoryItem getDirectoryByDirectoryId(String propertyDb, String directoryDisplayId);

    List<String> getDistinctDirectoryItemNames(String propertyDb);

    DynamicFrame getDynamicFrame(String pageName);

    List<DynamicButtonFrameTarget> getButtonFrameTarget(String mDynamicButtonId);

    ArrayList<Offer> getDistinctRetailerIDs(String offerDir);

    ArrayList<Offer> getOfferList(String offerDB);

    /**
     * Parking lots are keyed by an int terminal ID, unlike the string keys used elsewhere in this
     * interface.
     */
    List<Lot> getParkingAvailabilityForTerminal(int terminalId);

    ArrayList<Offer> getOfferListByRetailerID(String offerListDB, String idRetailer);

    List<Terminal> getAllTerminals();

    String getRouteId(String propertyDb, String from, String to);

    boolean existEula();

    List<Steps> getTurnByTurnInformation(String propertyDb, String routeId);

    PropertyList getPropertyList();

    String getPropertyName(String idProperty);

    List<String> getRecentPropertyUuids();

    void addRecentPropertyUuid(String uuidProperty);

    String getLastUserUuid();

    /**
     * Keyed by string with Integer values, for one property UUID.
     */
    Map<String, Integer> getPreCachingUrl(String propertyUuid);

    boolean existApplicationDetails();

    boolean existFacebookPosts(String idProperty);

    List<DirectoryItem> getDirectoryByDisplayId(String propertyDb, String directorDisplayId);

    /**
     * getLastCodeVersiont is spelled as declared, and implementers must match that spelling
     * exactly to override it.
     */
    void setNewCodeVersion(int codeVersion);

    int getLastCodeVersiont();

    String getzoneId(DirectoryItem pickedSelectedDirectoryItem, String directorDisplayId);

    List<DirectoryItem> getDirectoryItemsByTerminal(String mDirectoryDB, String directorDisplayId);

    String[] getSalesCategoryNames(String salesDb, String key);

    /**
     * Query and limit are passed with the database file name. The result is Sales.
     */
    Sales getSuperSearchSales(final String dbFileName, final String query,  int limit);

    List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrder(String directoryDb, String directorDisplayId);

    /**
     * Same arguments as the sorted variant above, plus a filter string.
     */
    List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrderAndFilter(String directoryDb, String directorDisplayId, String filter);
}
