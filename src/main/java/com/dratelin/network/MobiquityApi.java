/*
 * Declares the HTTP endpoints for Retrofit to implement: posting events, listing beacon regions
 * and geofences, and searching notifications, content and geo data tied to a beacon or geofence.
 * Each method returns the parsed body directly, so a call blocks the calling thread and reports
 * failure by throwing.
 */
package com.dratelin.network;

import com.dratelin.model.content.DeployedData;
import com.dratelin.model.content.GeoData;
import com.dratelin.model.content.Geofence;
import com.dratelin.model.content.Notification;
import com.dratelin.model.content.Region;
import com.dratelin.model.stats.TrackingEvent;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface MobiquityApi {

    @POST("/v1/events")
    Void postEvent(@Body TrackingEvent trackingEvent) throws BaseNetworkException;

    @GET("/v1/beaconregions")
    List<Region> getBeaconRegions() throws BaseNetworkException;

    /**
     * The beacon's UUID, major and minor fill the path segments, and the tracking event is sent as
     * the request body.
     */
    @POST("/v1/beacons/{UUID}/{major}/{minor}/notifications/search")
    List<Notification> searchNotifications(@Path("UUID") String beaconId, @Path("major") int major, @Path("minor") int minor, @Body TrackingEvent trackingEvent) throws BaseNetworkException;

    @POST("/v1/beacons/{UUID}/{major}/{minor}/contents/search")
    DeployedData searchContents(@Path("UUID") String beaconId, @Path("major") int major, @Path("minor") int minor, @Body TrackingEvent trackingEvent) throws BaseNetworkException;

    @POST("/v1/beacons/{UUID}/{major}/{minor}/geo/search")
    GeoData searchGeoData(@Path("UUID") String beaconId, @Path("major") int major, @Path("minor") int minor, @Body TrackingEvent trackingEvent) throws BaseNetworkException;

    @GET("/v1/geofences")
    List<Geofence> getGeofences() throws BaseNetworkException;

    /**
     * The geofence id fills {regionid}; the body is a tracking event, as in the beacon searches.
     */
    @POST("/v1/geofences/{regionid}/contents/search")
    DeployedData searchGeofenceContents(@Path("regionid") String geofenceId, @Body TrackingEvent trackingEvent) throws BaseNetworkException;
}
