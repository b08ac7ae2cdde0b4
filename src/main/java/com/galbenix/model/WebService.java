/*
 * Declares the app's calls to its back-end service, grouped by feature: button and ad tracking,
 * forms, messages, orders, favorites, profiles, push tokens, dining, flowers, movies, amenities,
 * social groups, calendars, cameras and valet vehicle requests. Several features pair a void
 * load...Database method that declares ResponseException with is...Loaded checks and get...
 * accessors that declare none. A server failure can therefore only be reported from the load call,
 * never from the accessors. Other methods send one request and return the server's answer
 * directly.
 */
package com.galbenix.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.galbenix.model.amenityservice.DateSlotList;
import com.galbenix.model.calendars.CalendarEvent;
import com.galbenix.model.dining.Area;
import com.galbenix.model.dining.City;
import com.galbenix.model.dining.Neighborhood;
import com.galbenix.model.dining.Reservation;
import com.galbenix.model.dining.Restaurant;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.model.flowers.FlowerCategory;
import com.galbenix.model.flowers.FlowerColor;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.FlowerPurchase;
import com.galbenix.model.flowers.Location;
import com.galbenix.model.flowers.PriceRange;
import com.galbenix.model.groups.SocialGroup;
import com.galbenix.model.groups.SocialGroupAlbum;
import com.galbenix.model.groups.SocialGroupDocument;
import com.galbenix.model.groups.SocialGroupEvents;
import com.galbenix.model.groups.SocialGroupFolder;
import com.galbenix.model.groups.SocialGroupNews;
import com.galbenix.model.groups.SocialGroupPhoto;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieGenre;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.PaymentAndPricesInformation;
import com.galbenix.model.movies.PrePurchaseInformation;
import com.galbenix.model.movies.PurchaseInformation;
import com.galbenix.model.movies.ShowTime;
import com.galbenix.model.movies.TicketPrice;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.model.valet.ServiceRecurrence;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.model.valet.VehicleRequestStatus;
import com.galbenix.ui.GeneralActivity;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface WebService {
	
	/**
	 * As an interface field this is implicitly public static final, so every implementing class
	 * inherits it; its value is the simple name "WebService".
	 */
	final String LOG_TAG = WebService.class.getSimpleName();
	
	public void close();
	
	/**
	 * Declares no ResponseException, unlike most calls here, so implementations must deal with any
	 * failure themselves.
	 */
	public void recordButtonAction(String buttonUuid, String type, String event, String text);
	
	public String getFormXml(DynamicPage page, Map<DynamicElement, Object> formElements, String dsUuid);
	public String getDiningId();
	public String getFlowersId();
	public String getMoviesId();
	
	/**
	 * Paging values and search text are passed as Strings, not ints, so callers convert page
	 * numbers to text.
	 */
	public List<SuperSearchProducts> loadProductsDatabase(String pageNo, String pageSize, String searchText);
	
	/**
	 * The setter accepts any Object while the getter returns List<MessageBox>, so the compiler
	 * does not check what is stored and an implementation must cast it when returning.
	 */
	public void setMessageList(Object messageList);
	public List<MessageBox> getMessageList();
	
	public List<Order> getOrders() throws ResponseException;
	public List<OrderHistory> getOrderHistory(String orderId) throws ResponseException;
	
	public List<Delivery> getDeliveries() throws ResponseException;
	public List<Favorite> getFavorites() throws ResponseException;
	/**
	 * The checked counterpart of getMessageList: this one declares ResponseException.
	 */
	public List<MessageBox> getMessages() throws ResponseException;
	/**
	 * A message is identified by both its box UUID and its own UUID; deleteMessage takes the same
	 * pair.
	 */
	public void readMessage(String boxUuid, String messageUuid) throws ResponseException;
	public void deleteMessage(String boxUuid, String messageUuid) throws ResponseException;
	
	public void updateUserProfile(String emailUuid, String firstName, String lastName, String email) throws ResponseException;
	public void createEndUser(String userUuid, String firstName, String lastName, String email) throws ResponseException;
	public void updateEndUserPreferences(String uuid, String favoriteStores, String interests, String subscriptions) throws ResponseException;
	public void sendFeedback(String propertyUuid, Feedback feedback) throws ResponseException;
	
	public String addToFavorites(String vendor) throws ResponseException;
	public String removeFavorite(String vendor) throws ResponseException;
	
	/**
	 * Needs a Context alongside the attachment UUID and yields the result as a File.
	 */
	public File loadNewsDocument(Context context, String attachmentUuid) throws ResponseException;
	
	/**
	 * The disable flag lets the same call be used both to register and to turn off push delivery
	 * for the given token.
	 */
	public void registerPushNotificationToken(String pushToken, boolean disable, String c2dmAppID, Context context);
	
	public void formSubmit(String data) throws ResponseException;
	
	/**
	 * Unlike loadNewsDocument, this declares no ResponseException.
	 */
	public File getDocument(Context context, String url, String name);
	public Advertisement getAdvertisement(GeneralActivity activity, String adUuid) throws ResponseException;
	public void recordAdvertisementAction(String adUuid, String event);
	
	public boolean isDiningLocationsDatabaseLoaded();
	public void loadDiningLocationsDatabase() throws ResponseException;
	public List<Area> getDiningAreas();
	public List<City> getDiningCities(int areaId);
	public List<Neighborhood> getDiningNeighborhoods(int areaId, int cityId);

	/**
	 * areaId, cityId and neighborhoodId are boxed Integer, unlike the int parameters, so null
	 * can be passed for them.
	 */
	public void loadDiningDatabase(long date, int partySize, int searchMiles,
			String zipCode, Integer areaId, Integer cityId, Integer neighborhoodId,
			int startRow, int endRow) throws ResponseException;
	/**
	 * Takes no filters; the date, party size, distance, location and row range are given only to
	 * loadDiningDatabase.
	 */
	public List<Restaurant> getDiningRestaurants();
	/**
	 * The reservation date is a long while the time is a separate String.
	 */
	public Reservation sendDiningReservation(long date, String time, int partySize,
			int restaurantID, String firstName, String lastName, String phoneNumber, String emailAddress,
			String specialRequests, String securityKey, String resultKey)
			throws ResponseException;
	public Reservation cancelDiningReservation(String reservationId)
			throws ResponseException;
	
	public boolean isFlowersDatabaseLoaded();
	public void loadFlowersDatabase() throws ResponseException;
	public List<FlowerCategory> getFlowerCategories();
	public List<FlowerColor> getFlowerColors();
	public List<PriceRange> getFlowerPrices();
	public List<FlowerOccasion> getFlowerOccasions();
	public List<FlowerOccasion> getFlowerOccasionCategories();
	/**
	 * These four overloads differ only in filter type, so a call written as getFlowers(null) is
	 * ambiguous and will not compile without a cast.
	 */
	public List<FlowerProduct> getFlowers(FlowerCategory category);
	public List<FlowerProduct> getFlowers(FlowerColor color);
	public List<FlowerProduct> getFlowers(PriceRange priceRange);
	public List<FlowerProduct> getFlowers(FlowerOccasion occasion);
	public List<Location> getFlowerDeliveryLocations();
	public List<Long> getFlowerDeliveryDates();
	/**
	 * Returns a boxed Boolean, so it may be null; unboxing a null into a boolean throws
	 * NullPointerException.
	 */
	public Boolean checkPaymentMethodsFlowers() throws ResponseException;
	public List<PaymentMethod> getPaymentMethods();
	/**
	 * Quantity, price, total and every address and payment field are passed as Strings, with only
	 * the date as a long.
	 */
	public FlowerPurchase sendFlowerPurchase(long date, String productId, String productName,
			String productQuantity, String productPrice, String productTotal, String occasion, String priceRangeId,
			String firstName, String lastName, String addr, String addr2, String city, String state,
			String zip, String country, String phone, String email, String message,
			String instructions, String payment_method, String cvv) throws ResponseException;
	
	public String getFoodDeliveryUuid();
	public boolean isMoviesDatabaseLoaded();
	/**
	 * The theater list, genres and movies read afterwards come from the zip code and date given
	 * here.
	 */
	public void loadMoviesDatabase(String zipcode, long date) throws ResponseException;
	public List<MovieGenre> getMovieGenres();
	public List<Movie> getMovies(MovieGenre movieGenre, MovieTheater movieTheater);
	public MovieTheater getMovieTheater(int theaterId);
	public List<MovieTheater> getMovieTheaters();
	public List<ShowTime> getMovieShowTimes(int movieId, MovieTheater movieTheater);
	/**
	 * The tickets map pairs each TicketPrice with an Integer; unlike its neighbours this method
	 * declares no ResponseException.
	 */
	public PrePurchaseInformation getMoviePrePurchaseInformation(int movieId, int theaterId,
			long date, String time, String paymentUuid, String cvv2, String ticketSurcharge,
			String performanceId, Map<TicketPrice, Integer> tickets);
	public PaymentAndPricesInformation getPaymentAndPricesInformation(int movieId, int theaterId,
			long date, String time) throws ResponseException;
	public PurchaseInformation getMoviePurchaseInformation(String trackingId,
			String paymentUuid) throws ResponseException;
	
	public List<AmenityXml> getAmenitiesList() throws ResponseException;
	/**
	 * Amenity and service ids are Strings here, while social-group ids below are ints.
	 */
	public List<AmenityService> getAmenityServices(String amenityId);
	public AmenityService getAmenityService(String amenityId, String serviceId);
	public List<AmenityServiceXml> getAmenityServicesUsingXml(String xmlInput) throws ResponseException;
	
	public void loadSocialGroupsDatabase() throws ResponseException;
	public String joinSocialGroup(int groupId);
	public List<SocialGroup> getSocialGroups();
	public List<SocialGroupEvents> getSocialGroupEvents(int groupId);
	public List<SocialGroupNews> getSocialGroupNews(int groupId);
	public File loadSocialGroupDocument(Context ctx, SocialGroupDocument doc) throws ResponseException;
	public List<SocialGroupDocument> getSocialGroupDocuments(int folderId);
	public List<SocialGroupFolder> getSocialGroupFolders(int groupId);
	public List<SocialGroupAlbum> getSocialGroupAlbums(int groupId);
	public List<SocialGroupPhoto> getSocialGroupPhotos(int albumId);
	public boolean isSocialGroupsDatabaseLoaded();
	/**
	 * Takes the group id as a String, whereas joinSocialGroup and the other group accessors take
	 * an int.
	 */
	public SocialGroup getSocialGroup(String groupId);
	
	public AmenityServiceReservarionResult makeAmenityServiceReservation(String xml) throws ResponseException;
	
	/**
	 * The wildcard lets callers read elements as CalendarEvent but not add to the list;
	 * calendarTemplate is passed alongside the name and date.
	 */
	public List<? extends CalendarEvent> getCalendarEvents(String calendarName, Calendar date, String calendarTemplate);
	public void loadCalendarsDatabase() throws ResponseException;
	
	public Bitmap getCameraImage(int cameraId);
	
	/**
	 * The later request returns a String, while sendVehicleNowRequest returns a VehicleRequest
	 * that cancelVehicleRequest and getVehicleRequestStatus then accept.
	 */
	public String sendVehicleLaterRequest(int vehicleId, int serviceId, long date, ServiceRecurrence recurrence)
			throws ResponseException;
	public VehicleRequest sendVehicleNowRequest(int vehicleId, int serviceId, String valetTicket)
			throws ResponseException;
	public void cancelVehicleRequest(VehicleRequest vehicleRequest) throws ResponseException;
	public VehicleRequestStatus getVehicleRequestStatus(VehicleRequest vehicleRequest)
			throws ResponseException;
	public List<VehicleRequest> getVehicleRequests() throws ResponseException;
	
	/**
	 * The date is a long, and the answer is a DateSlotList carrying availability along with its
	 * slots.
	 */
	public DateSlotList getAmenityDateSlots(String amenityId, String serviceId,
			long date) throws ResponseException;
	
}
