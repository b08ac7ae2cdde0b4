/*
 * Declares the load operations a client offers for application, user and per-property data, plus
 * getStorage for the GalbenixStorage that holds data locally. Most calls take a property UUID and
 * return one model object, while loadAll batches several DataType kinds into a single map. Every
 * method here except getStorage, existPropertyGraphics and loadEventList declares
 * ResponseException, so callers of the rest must handle a failure that carries a status code and
 * message.
 */
package com.galbenix.model;

import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.DataUpdate;
import com.galbenix.lang.Eula;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.dining.RestaurantDetails;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.model.salesandevets.Sales;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GalbenixClient
{
    /**
     * Gives the GalbenixStorage used for locally kept data.
     */
    GalbenixStorage getStorage();

    Eula loadEula() throws ResponseException;

    com.galbenix.lang.Help loadHelp() throws ResponseException;

    /**
     * All four credential strings go in together in one call, and any failure reaches the caller
     * only as ResponseException.
     */
    AuthenticationDetails loadAuthenticationDetails(String login, String password, String zipcode, String userHash) throws ResponseException;

    UserDetails loadUserDetails() throws ResponseException;

    ApplicationDetails loadApplicationDetails() throws ResponseException;

    PropertyDetails loadPropertyDetails(String propertyUuid) throws ResponseException;

    PropertyGraphics loadPropertyGraphics(String propertyUuid) throws ResponseException;

    /**
     * Values in the returned map are typed Object, so a caller must cast each one to the type its
     * DataType key stands for.
     */
    Map<DataType, Object> loadAll(Collection<DataType> dataTypes, String propertyUuid) throws ResponseException;

    /**
     * Unlike most loads here, this takes the user hash and user UUID as well as the property UUID,
     * and returns a collection of DataUpdate for the requested set of types.
     */
    Collection<DataUpdate> loadUpdates(final Set<DataType> dataTypes, final String userHash, final String propertyUuid, final String userUuid) throws ResponseException;

    Sales loadSuperSearchSales(final String propertyUuid, final String query, int limit) throws ResponseException;

    Sales loadSales(final String propertyUuid) throws ResponseException;

    PropertyMap loadPropertyMap(String propertyUuid) throws ResponseException;

    public AirportDirectory loadAirportDirectory(final String propertyUuid) throws ResponseException;

    public Directory loadPropertyDirectory(final String propertyUuid) throws ResponseException;

    public Directory loadDirectory(final String propertyUuid) throws  ResponseException;

    RestaurantDetails loadRestaurantDetails(String restaurantUuid) throws ResponseException ;

    ArrayList<Offer> loadOfferList(final String propertyUuid) throws  ResponseException;

    ArrayList<DynamicPage> loadDynamicList(final String propertyUuid,String dynamicParam ) throws ResponseException;

    MovingPictureShow loadMovieList(final String propertyUuid,Calendar date) throws ResponseException;

    /**
     * With a Void return type, the only value a caller can receive from this method is null.
     */
    Void loadPropertyTurnByTurnMap(String propertyUuid) throws ResponseException;

    public String loadTerms(String vendorUUID)throws  ResponseException;

    public void updateTermsStatus(String vendorUUID)throws  ResponseException;

    public boolean existPropertyGraphics(String propertyUuid);

    /**
     * This has no throws clause, so an implementation cannot report failure here through the
     * checked ResponseException.
     */
    public List<Event> loadEventList(String propertyUuid);
    public List<Weather> loadWeather(String propertyUuid) throws ResponseException;

    /**
     * This and the four flight methods below return void, so any data they load is not handed back
     * to the caller.
     */
    public void loadParkingAvailability() throws ResponseException;

    public void loadFlightAlertData() throws ResponseException;

    public void loadProcessFlightAlertData() throws ResponseException;

    public void loadFlightMapPoints() throws  ResponseException;

    public void loadFlightTrackerData() throws  ResponseException;
}
