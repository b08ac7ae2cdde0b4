/*
 * Implements the WebService contract by posting form-encoded bodies to paths under the shared
 * RequestParam service URL. Each reply is either parsed by XMLParser or streamed as a whole
 * database file into a feature's helper, whose cursors are then mapped row by row into model
 * objects. The validating paths turn any Smpk-StatusCode header other than empty, "0" or "-1" into
 * a ResponseException. Feature reads use the helper that their load method creates, so the load
 * must run first; close() deletes those databases and the document files listed in files. Static
 * fields such as instance, requestParams and the push token are shared by every caller.
 */
package com.galbenix.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.lang.User;
import com.galbenix.model.Advertisement;
import com.galbenix.model.AmenityService;
import com.galbenix.model.AmenityServiceReservarionResult;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityXml;
import com.galbenix.model.Delivery;
import com.galbenix.model.Favorite;
import com.galbenix.model.Feedback;
import com.galbenix.model.Order;
import com.galbenix.model.OrderHistory;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.amenityservice.DateSlotList;
import com.galbenix.model.calendars.CalendarEvent;
import com.galbenix.model.calendars.CommunityCalendarEvent;
import com.galbenix.model.calendars.GenericCalendarEvent;
import com.galbenix.model.calendars.PersonalCalendarEvent;
import com.galbenix.model.dining.Area;
import com.galbenix.model.dining.City;
import com.galbenix.model.dining.Neighborhood;
import com.galbenix.model.dining.Reservation;
import com.galbenix.model.dining.Restaurant;
import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicDateTime;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.model.dyncontent.DynamicTextField;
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
import com.galbenix.model.profile.ProfileUserInformation;
import com.galbenix.model.valet.ServiceRecurrence;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.model.valet.VehicleRequestStatus;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.utils.HtmlUtils;
import com.galbenix.utils.StreamUtilities;
import com.galbenix.webservice.calendarsdb.CalendarsDatabaseHelper;
import com.galbenix.webservice.calendarsdb.CommunityCalendarEventsTable;
import com.galbenix.webservice.calendarsdb.GenericCalendarEventsTable;
import com.galbenix.webservice.calendarsdb.PersonalCalendarEventsTable;
import com.galbenix.webservice.diningdb.DiningDatabaseHelper;
import com.galbenix.webservice.diningdb.DiningLocationsDatabaseHelper;
import com.galbenix.webservice.diningdb.RestaurantsTable;
import com.galbenix.webservice.flowersdb.DeliveryDatesTable;
import com.galbenix.webservice.flowersdb.FlowersDatabaseHelper;
import com.galbenix.webservice.flowersdb.ProductListTable;
import com.galbenix.webservice.groupsdb.SocialGroupsDatabaseHelper;
import com.galbenix.webservice.maindb.MainDatabaseHelper;
import com.galbenix.webservice.moviesdb.MoviesDatabaseHelper;
import com.galbenix.webservice.parser.XMLParser;
import com.galbenix.webservice.productsdb.ProductsDatabaseHelper;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * Web service backed by HTTP requests and downloaded databases.
 */
public class WebServiceStub implements WebService {

    /** Date format used in dates passed to the movies database request. */
    private static final CharSequence DATE_FORMAT_EUROPEAN = "yyyy-MM-dd";

    /** Date and time format used in dates passed to GetVehicleLater.aspx requests. */
    private static final CharSequence DATE_TIME_FORMAT_EUROPEAN = "yyyyMMddHHmm";

    /** Date format used in dates passed to movies, dining and flowers requests. */
    private static final CharSequence DATE_FORMAT_AMERICAN = "MMddyyyy";

    /**
     * Twelve-hour clock with seconds and an AM/PM marker, used only for the Time field of the
     * dining database request. loadDiningDatabase formats one millisecond value with both this
     * pattern and DATE_FORMAT_AMERICAN, so the date and time it sends describe the same instant in
     * the device's time zone.
     */
    private static final CharSequence TIME_FORMAT_AMERICAN = "hh:mm:ss aaa";

    /** Date format used in dates passed to dynamic forms. */
    private static final CharSequence DYN_FORMS_DATE_FORMAT = "yyyy/MM/dd";

    /** Time format used in dates passed to dynamic forms. */
    private static final CharSequence DYN_FORMS_TIME_FORMAT = "h:mm:ss a";

    /** Date and time format used in dates passed to dynamic forms. */
    private static final CharSequence DYN_FORMS_DATE_TIME_FORMAT = "yyyy/MM/dd h:mm:ss a";

    /** Request params for next web service request. */
    public static RequestParam requestParams;

    /**
     * Created lazily by getInstance from the first context it receives. Every later caller gets
     * this same object, together with the context, application and preference handles captured by
     * its constructor.
     */
    private static WebService instance;

    /** Main Database Helper. */
    private MainDatabaseHelper mainDBHelper;

    /** Social Groups Database Helper. */
    private SocialGroupsDatabaseHelper socialGroupsDBHelper;

    /** Movies Tickets Database Helper. **/
    private MoviesDatabaseHelper moviesDBHelper;

    /** Flowers Database Helper. **/
    private FlowersDatabaseHelper flowersDBHelper;

    /** Dining Database Helper. **/
    private DiningDatabaseHelper diningDBHelper;

    /** Dining Locations Database Helper. **/
    private DiningLocationsDatabaseHelper diningLocationsDBHelper;

    /** Calendars Database Helper. **/
    private CalendarsDatabaseHelper calendarsDBHelper;

    /**
     * Set by loadProductsDatabase and set to null by its task on any failure. While it is
     * non-null, httpRequestValidateResponse opens it after writing every validated response,
     * whichever database that response was for.
     */
    private ProductsDatabaseHelper productsDBHelper ;

    /**
     * Only ever assigned false in this class. When true, each load method opens its helper's
     * current database without contacting the server, loadProductsDatabase returns null after
     * opening, and getAmenityDateSlots parses a built-in sample instead of requesting slots.
     */
    private boolean isTestMode = false;

    /**
     * Files handed out by the document methods, recorded so that close() can delete them. A path
     * is added each time a file is returned, including a cached file that is reused, so one path
     * may appear several times. close() deletes each listed path but never empties the list.
     */
    private List<File> files;

    /**
     * Context passed at construction. It is kept for GalbenixStorageImpl lookups of language and
     * last property UUID, and for the localized strings in HttpRequestValidTask. Because the
     * instance is a singleton, this stays the first caller's context.
     */
    private Context mContext;

    /**
     * Application object, read for the device unique id and for the current user (getUser_2) when
     * push tokens are registered and end users are created.
     */
    private TC2Application app;

    /**
     * Private "PROFILE_DATA" preferences, taken from the static application context rather than
     * from the constructor argument.
     */
    private SharedPreferences pref;

    /**
     * Editor held for the whole life of the instance; createEndUser writes PROFILE_USER_UUID
     * through it and commits at once.
     */
    private SharedPreferences.Editor editor;

    /** Message list. **/
    public List<MessageBox> messageList;

    /**
     * Gets singleton of the WebService.
     *
     * @param context GeneralActivity context.
     * @return WebService instance.
     */
    public static WebService getInstance(Context context) {
        // The object is created only on the first call. The constructor also rewrites the static
        // requestParams, so creating a WebServiceStub directly, outside this method, replaces the
        // shared request parameters too.
        if (instance == null) {
            instance = new WebServiceStub(context);
        }
        return instance;
    }

    /**
     * Constructs WebServiceStub.
     *
     * @param context GeneralActivity context.
     */
    public WebServiceStub(Context context) {
        // Assigns the static requestParams that every request method reads for the service URL and
        // the shared headers. The most recently constructed instance therefore decides which
        // RequestParam all instances use.
        requestParams = RequestParam.getInstance(context);
        files = new ArrayList<File>();
        mContext = context;
        // The cast requires the application class to be TC2Application; any other application
        // class makes construction fail with ClassCastException.
        app = (TC2Application) context.getApplicationContext();
        pref = TC2Application.getAppContext().getSharedPreferences("PROFILE_DATA", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /** Sends request to the server.
     *
     * @param request HttpUriRequest
     * @param responseHeaders HeaderGroup
     * @return InputStream Input stream with server response
     * @throws ClientProtocolException
     * @throws IOException
     */
    private InputStream httpRequest(HttpUriRequest request, HeaderGroup responseHeaders)
            throws ClientProtocolException, IOException {

        // Raw send with no status-header check: a fresh DefaultHttpClient runs the request and the
        // body stream is returned unchanged. When responseHeaders is given, its contents are
        // replaced by every header of the response, so the caller can read status headers itself,
        // as joinSocialGroup does.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(request);

        if (responseHeaders != null) {
            responseHeaders.setHeaders(httpResponse.getAllHeaders());
        }

        InputStream responseInStream = null;

        try {
            // A failure to open the body is only logged, and the method then returns null, so
            // callers treat an unreadable body like no response. The caller owns any stream
            // returned and must close it.
            responseInStream = httpResponse.getEntity().getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseInStream;
    }

    /** Sends request to the server and validate response.
     *
     * @param request the request to send
     * @param outStream the output stream to write response data
     * @throws ClientProtocolException
     * @throws IOException
     * @throws ResponseException
     */
    private void httpRequestValidateResponse(HttpPost request,
            OutputStream outStream) throws ClientProtocolException, IOException, ResponseException {

        // Headers are logged before sending. Status headers are checked before any body byte is
        // written, so a server-reported error leaves outStream untouched and the caller can
        // discard it.
        logHttpPost(request);

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(request);

        Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");

        // Each Smpk-StatusCode header is checked in order, and the first value that is not empty,
        // "0" or "-1" raises. Example: codes "0" then "17" pass the first check and fail on the
        // second, whose message is looked up at index 1 of the Smpk-StatusMessage headers.
        for (int i = 0; i < headersCode.length; i++) {
            String code = headersCode[i].getValue();
            if (!code.equals("") && !code.equals("0") && !code.equals("-1")) {
                Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
                String message = null;
                // Messages pair with codes by position. With fewer message headers than codes, the
                // last message header is used; with none at all, a fixed English text stands in.
                // Unlike post, this method accepts blank messages as they are.
                if (i < headersMessage.length) {
                    message = headersMessage[i].getValue();
                } else {
                    Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
                    if (headerMessage != null) {
                        message = headerMessage.getValue();
                    } else {
                        message = "Server send error code, but without error message.";
                    }
                }
                throw new ResponseException(code, message);
            }
        }

        try {
            // Copies the whole response body into the caller's stream. The caller opens and closes
            // that stream, which is usually a helper's database file or a document file.
            httpResponse.getEntity().writeTo(outStream);
            if (productsDBHelper != null) {
                productsDBHelper.openDatabase();
                productsDBHelper.isEmpty();
            }
            httpResponse.getEntity().getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // IOExceptions are logged and then rethrown, so each loader decides by its own rule
            // whether to set its helper to null or keep it.
            throw e;
        }
    }

    /** Sends request to the server and validate response.
     *
     * @param url the request url
     * @param data the request data
     * @param outStream output stream to write response data
     * @throws ClientProtocolException
     * @throws IOException
     * @throws ResponseException
     */
    private void httpRequestValidateResponse(String url,
            String data, OutputStream outStream)
            throws ClientProtocolException, IOException, ResponseException {

        // Overload for callers that hold only a URL and a form body. It copies the shared headers,
        // attaches the body only when it is non-null and non-empty, and reuses the validating send
        // above, so status errors still raise ResponseException.
        HttpPost method = new HttpPost(url);
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        if (data != null && !data.equals("")) {
            try {
                method.setEntity(new StringEntity(data));
            } catch (UnsupportedEncodingException e) {
                // An encoding failure leaves the request without a body, and the request is still
                // sent.
                e.printStackTrace();
            }
        }

        httpRequestValidateResponse(method, outStream);
    }

    /** Sends the request on the calling thread (callers run in the background).
     *
     * @param url String Server URL
     * @param params String Request parameters
     * @return the server's answer, or null when the request failed
     * @throws ResponseException
     */
    private String httpRequestValid(String url, String params) throws ResponseException {

        String response = null;

        // The task is used only as a plain object. doInBackground is called directly rather than
        // through execute(), so its result returns here at once. responseError is the only way a
        // server-reported error gets out, because doInBackground cannot throw checked exceptions.
        HttpRequestValidTask task = new HttpRequestValidTask();
        try {
            response = task.doInBackground(url, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A server error takes precedence over the result. A network failure sets no error and
        // gives a null result, so callers see null rather than an exception; most callers below
        // turn that null into a null return.
        if (task.responseError != null) {
            throw task.responseError;
        }

        return response;
    }

    /** Sends request to the server.
     *
     * @param url Server url.
     * @param params Request params.
     * @return Response Server response.
     * @throws ResponseException
     */
    private InputStream post(
            String url,
            String params,
            HeaderGroup responseHeaders) throws ResponseException {
        // responseHeaders works in both directions. Its headers are first added to the request;
        // after the call it is cleared and refilled with the response headers.
        HttpPost method = new HttpPost(url);
        HeaderGroup hg = requestParams.getHeaders();
        method.setHeaders(hg.getAllHeaders());

        if (responseHeaders != null) {
            for (Header header : responseHeaders.getAllHeaders()) {
                // Shared headers win: a caller header is added only when no shared header has the
                // same name. HeaderGroup compares the names without regard to case.
                if (!hg.containsHeader(header.getName())) {
                    method.addHeader(header);
                }
            }
        }

        if (params != null && !params.equals("")) {
            try {
                method.setEntity(new StringEntity(params));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        logHttpPost(method);

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = null;

        try {
            // Transport failures return null without logging or raising, so only server-reported
            // errors reach the caller as exceptions.
            httpResponse = httpClient.execute(method);
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        if (responseHeaders != null) {
            // Cleared before it is refilled, so the caller ends up with only the response headers
            // and none of those it sent.
            responseHeaders.clear();
            responseHeaders.setHeaders(httpResponse.getAllHeaders());
        }

        // Same status rule as the validating send, but message lookup skips blank values. It tries
        // the Smpk-StatusMessage at the code's index, then the last Smpk-StatusMessage, then the
        // last Smpk-Exceptionmessage, and only then the fixed English text.
        Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");

        for (int i = 0; i < headersCode.length; i++) {
            String code = headersCode[i].getValue();
            if (!code.equals("") && !code.equals("0") && !code.equals("-1")) {
                Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
                String message = null;
                if (i < headersMessage.length
                        && !headersMessage[i].getValue().trim().equals("")) {
                    message = headersMessage[i].getValue();
                } else {
                    Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
                    if (headerMessage != null && !headerMessage.getValue().trim().equals("")) {
                        message = headerMessage.getValue();
                    } else {
                        Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
                        if (exceptionHeader != null && !exceptionHeader.getValue().trim().equals("")) {
                            message = exceptionHeader.getValue();
                        } else {
                            message = "Server send error code, but without error message.";
                        }
                    }
                }
                throw new ResponseException(code, message);
            }
        }

        InputStream inStream = null;

        try {
            // An unreadable body gives null silently; the caller owns any stream returned and must
            // close it.
            inStream = httpResponse.getEntity().getContent();
        } catch (IOException e) {
        }

        return inStream;
    }

    /** Sends request to server.
     *
     * @param url
     * @param data
     * @return String response as String
     */
    private String httpRequest(String url, String data) {
        // Returns the whole body as a string without checking status headers. Server errors
        // therefore come back as ordinary text for the parser, and the result is null only when
        // the request or the body read fails.
        String response = null;

        HttpPost method = new HttpPost(url);
        method.setHeaders(requestParams.getHeaders().getAllHeaders());


        // The property UUID from storage is added only when the shared headers lack one, so an
        // existing shared value always wins.
        if (method.getHeaders("Smpk-PropertyUUID").length == 0) {
            method.addHeader(new BasicHeader("Smpk-PropertyUUID", TC2Application
                    .getStorage().getLastPropertyUuid()));
        }

        if (data != null && !data.equals("")) {
            try {
                method.setEntity(new StringEntity(data));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        logHttpPost(method);

        InputStream inStream = null;

        try {
            inStream = httpRequest(method, null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inStream != null) {
            // StreamUtilities.toString reads the body to its end; the stream is not used again.
            response = StreamUtilities.toString(inStream);
        }

        return response;
    }

    /**
     * Prints log message for HttpPost request.
     *
     * @param request
     *            HttpPost request instance.
     */
    private void logHttpPost(HttpPost request) {
        // Only the URL and the headers are logged. The body is never read here, so it does not
        // appear in the log.
        Log.d(LOG_TAG, "Url: " + request.getURI());
        Log.d(LOG_TAG, "Headers: " + headersString(request.getAllHeaders()));
    }

    @Override
    public void close() {
        // Each helper is closed before its database is deleted. mainDBHelper and moviesDBHelper
        // keep their objects, while the others are set to null. isFlowersDatabaseLoaded and
        // isDiningLocationsDatabaseLoaded therefore report false afterwards, and their feature
        // reads need a fresh load.
        if (mainDBHelper != null) {
            mainDBHelper.close();
            mainDBHelper.delete();
        }
        if (socialGroupsDBHelper != null) {
            socialGroupsDBHelper.close();
            socialGroupsDBHelper.delete();
            socialGroupsDBHelper = null;
        }
        if (moviesDBHelper != null) {
            moviesDBHelper.close();
            moviesDBHelper.delete();
        }
        if (flowersDBHelper != null) {
            flowersDBHelper.close();
            flowersDBHelper.delete();
            flowersDBHelper = null;
        }
        if (diningDBHelper != null) {
            diningDBHelper.close();
            diningDBHelper.delete();
            diningDBHelper = null;
        }
        if (diningLocationsDBHelper != null) {
            diningLocationsDBHelper.close();
            diningLocationsDBHelper.delete();
            diningLocationsDBHelper = null;
        }
        if (calendarsDBHelper != null) {
            calendarsDBHelper.close();
            calendarsDBHelper.delete();
            calendarsDBHelper = null;
        }
        if (productsDBHelper != null) {
            productsDBHelper.close();
            productsDBHelper.delete();
            productsDBHelper = null;
        }

        // Deletes every tracked document file. The list keeps its entries, so a later close tries
        // the same paths again.
        for (File file: files) {
            file.delete();
        }
    }

    /**
     * Returns instance of MainDatabaseHelper.
     *
     * @return
     */
    private MainDatabaseHelper getMainDBHelper() {
        // Created once and then reused. The emptiness test below runs on every call, so the
        // download repeats whenever the database is empty, for example after close() has deleted
        // it.
        if (mainDBHelper == null) {
            mainDBHelper = new MainDatabaseHelper();
        }
        if (mainDBHelper.isEmpty()) {
            // Fetched as the other content databases are (Databases/GetDatabase.aspx, ID 2), on a
            // worker thread, since the amenity screens ask for it on the UI thread.
            Thread load = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream outStream = mainDBHelper.createDatabaseOutputStream();
                        try {
                            // Uses the URL-and-body overload with only the shared headers. Unlike
                            // the social groups and calendars loads, it adds no language header.
                            httpRequestValidateResponse(requestParams.getServiceUrl() + "Databases/GetDatabase.aspx", "ID=2", outStream);
                        } finally {
                            // Closed in finally, so the database file is released even when the
                            // request throws.
                            outStream.close();
                        }
                    } catch (Exception e) {
                        // Any failure, including a ResponseException, is only logged. The caller
                        // still receives the helper, opened on whatever the download wrote.
                        e.printStackTrace();
                    }
                }
            });
            load.start();
            try {
                // join() blocks the caller until the download thread ends, so this method returns
                // only after the attempt has finished or failed.
                load.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mainDBHelper.openDatabase();
        }
        return mainDBHelper;
    }

    @Override
    public Bitmap getCameraImage(int cameraId) {
        Bitmap bmp = null;

        // The body is a single field; for example, cameraId 7 gives "ID=7".
        String data = "ID=" + cameraId;

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "Graphics/GetCameraImage.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        InputStream inStream = null;

        try {
            // Goes through the raw send, so a status error is not raised. An error body simply
            // fails to decode, and the method returns a null bitmap.
            inStream = httpRequest(method, null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inStream != null) {
            // Decoded straight from the network stream. The stream is then closed whether or not
            // decoding produced a bitmap.
            bmp = BitmapFactory.decodeStream(inStream);
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }

    @Override
    public void formSubmit(String data) throws ResponseException {
        // The reply text is discarded. Only a ResponseException from the server reaches the
        // caller; a network failure passes silently.
        httpRequestValid(
                requestParams.getServiceUrl() + "SubmitForm.aspx",
                data);
    }

    @Override
    public List<AmenityService> getAmenityServices(String amenityId) {

        List<AmenityService> list = new ArrayList<AmenityService>();

        // Triggers the main database download when that database is empty, so the first call may
        // block for the whole transfer.
        Cursor cursor = getMainDBHelper().getAmenityServices(amenityId);

        try {
            // One AmenityService is built per row. Each flag column counts as true only when it
            // holds exactly 1.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                AmenityService item = new AmenityService();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                item.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("ParentID")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                item.setReservable(cursor.getInt(cursor.getColumnIndexOrThrow("Reservable")) == 1 ? true : false);
                item.setAvailable(cursor.getInt(cursor.getColumnIndexOrThrow("Available")) == 1 ? true : false);
                item.setReason(cursor.getString(cursor.getColumnIndexOrThrow("Reason")));
                item.setAdvanced(cursor.getInt(cursor.getColumnIndexOrThrow("Advanced")) == 1 ? true: false);
                item.setMinimum(cursor.getInt(cursor.getColumnIndexOrThrow("Minimum")));
                item.setMaximum(cursor.getInt(cursor.getColumnIndexOrThrow("Maximum")));
                item.setIncrement(cursor.getInt(cursor.getColumnIndexOrThrow("Increment")));
                item.setUnits(cursor.getInt(cursor.getColumnIndexOrThrow("Units")));
                item.setAdvanceMinUnits(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMinUnits")));
                item.setAdvanceMinimum(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMinimum")));
                item.setAdvanceMaxUnits(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMaxUnits")));
                item.setAdvanceMaximum(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMaximum")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")));
                item.setAttachmentId(cursor.getInt(cursor.getColumnIndexOrThrow("AttachmentID")));
                item.setAttachmentName(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentName")));
                item.setAttachmentUrl(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentURL")));
                item.setAttachmentText(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentText")));
                // Descriptions are stored as HTML and reduced to plain text with Html.fromHtml
                // before they reach the model.
                item.setDescription(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))).toString());
                item.setTerms(cursor.getString(cursor.getColumnIndexOrThrow("Terms")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public AmenityService getAmenityService(String amenityId, String serviceId) {

        // Only the first row is read. If the cursor is empty, the first getter throws and the
        // exception is logged, so a default AmenityService with no fields set is returned rather
        // than null.
        Cursor cursor = getMainDBHelper().getAmenityService(amenityId, serviceId);

        AmenityService result = new AmenityService();

        try {
            cursor.moveToFirst();
            result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
            result.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("ParentID")));
            result.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
            result.setReservable(cursor.getInt(cursor.getColumnIndexOrThrow("Reservable")) == 1 ? true : false);
            result.setAvailable(cursor.getInt(cursor.getColumnIndexOrThrow("Available")) == 1 ? true : false);
            result.setReason(cursor.getString(cursor.getColumnIndexOrThrow("Reason")));
            result.setAdvanced(cursor.getInt(cursor.getColumnIndexOrThrow("Advanced")) == 1 ? true: false);
            result.setMinimum(cursor.getInt(cursor.getColumnIndexOrThrow("Minimum")));
            result.setMaximum(cursor.getInt(cursor.getColumnIndexOrThrow("Maximum")));
            result.setIncrement(cursor.getInt(cursor.getColumnIndexOrThrow("Increment")));
            result.setUnits(cursor.getInt(cursor.getColumnIndexOrThrow("Units")));
            result.setAdvanceMinUnits(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMinUnits")));
            result.setAdvanceMinimum(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMinimum")));
            result.setAdvanceMaxUnits(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMaxUnits")));
            result.setAdvanceMaximum(cursor.getInt(cursor.getColumnIndexOrThrow("AdvanceMaximum")));
            result.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")));
            result.setAttachmentId(cursor.getInt(cursor.getColumnIndexOrThrow("AttachmentID")));
            result.setAttachmentName(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentName")));
            result.setAttachmentUrl(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentURL")));
            result.setAttachmentText(cursor.getString(cursor.getColumnIndexOrThrow("AttachmentText")));
            result.setDescription(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))).toString());
            result.setTerms(cursor.getString(cursor.getColumnIndexOrThrow("Terms")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean isSocialGroupsDatabaseLoaded() {
        // Loaded means a helper exists and its database holds data. A helper left behind by a
        // failed load does not count as loaded.
        if (socialGroupsDBHelper != null && socialGroupsDBHelper.isEmpty() == false) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadSocialGroupsDatabase() throws ResponseException {
        // Each call replaces the helper, so all reads afterwards use only the new database.
        socialGroupsDBHelper = new SocialGroupsDatabaseHelper();

        if (isTestMode) { // Fake
            socialGroupsDBHelper.openDatabase();
            return;
        }

        // The ID selects which database GetDatabase.aspx returns. The language header sent below
        // lets the server choose the language of the content.
        String data = "ID=3";

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "Databases/GetDatabase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());
        GalbenixStorageImpl storage = new GalbenixStorageImpl(mContext);
        method.addHeader(new BasicHeader("Smpk-language", storage.getLanguage()));

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e) {
            socialGroupsDBHelper = null;
            e.printStackTrace();
        }

        OutputStream outStream = socialGroupsDBHelper.createDatabaseOutputStream();

        try {
            // Transport failures set the helper to null and return quietly, so callers learn of
            // them only through isSocialGroupsDatabaseLoaded. A ResponseException also sets the
            // helper to null but is rethrown.
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            socialGroupsDBHelper = null;
            e.printStackTrace();
            return;
        } catch (IOException e) {
            socialGroupsDBHelper = null;
            e.printStackTrace();
            return;
        } catch (ResponseException e) {
            socialGroupsDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after the download succeeded, so the database opened here is complete.
        socialGroupsDBHelper.openDatabase();
    }

    @Override
    public List<SocialGroup> getSocialGroups() {
        List<SocialGroup> list = new ArrayList<SocialGroup>();
        // Guards against a database without the SocialGroups table by returning an empty list
        // instead of running the query.
        if (socialGroupsDBHelper.isTableExists("SocialGroups")) {

            Cursor cursor = socialGroupsDBHelper.getSocialGroups();

            try {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // The photos, news, events and folders columns hold counts. Each becomes a
                    // flag that is true when its count is above zero, so a group with 0 photos
                    // gets photos=false.
                    SocialGroup item = new SocialGroup(
                            cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                            Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))).toString(),
                            cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailImage")),
                            cursor.getString(cursor.getColumnIndexOrThrow("MediumImage")),
                            cursor.getString(cursor.getColumnIndexOrThrow("CreatedOn")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("IAmMember")) == 1,
                            cursor.getInt(cursor.getColumnIndexOrThrow("photos")) > 0,
                            cursor.getInt(cursor.getColumnIndexOrThrow("news")) > 0,
                            cursor.getInt(cursor.getColumnIndexOrThrow("events")) > 0,
                            cursor.getInt(cursor.getColumnIndexOrThrow("folders")) > 0
                    );
                    list.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    @Override
    public SocialGroup getSocialGroup(String groupId) {
        // Returns null when no row matches or a column is missing, because the exception is caught
        // before result is assigned.
        Cursor cursor = socialGroupsDBHelper.getSocialGroup(groupId);
        SocialGroup result = null;
        try {
            cursor.moveToFirst();
            result = new SocialGroup(
                    cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                    Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))).toString(),
                    cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailImage")),
                    cursor.getString(cursor.getColumnIndexOrThrow("MediumImage")),
                    cursor.getString(cursor.getColumnIndexOrThrow("CreatedOn")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("IAmMember")) == 1,
                    cursor.getInt(cursor.getColumnIndexOrThrow("photos")) > 0,
                    cursor.getInt(cursor.getColumnIndexOrThrow("news")) > 0,
                    cursor.getInt(cursor.getColumnIndexOrThrow("events")) > 0,
                    cursor.getInt(cursor.getColumnIndexOrThrow("folders")) > 0
                    );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<SocialGroupAlbum> getSocialGroupAlbums(int groupId) {
        List<SocialGroupAlbum> list = new ArrayList<SocialGroupAlbum>();

        // Albums of one group, mapped with their photo and view counts.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupAlbums(groupId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupAlbum item = new SocialGroupAlbum(
                        cursor.getInt(cursor.getColumnIndexOrThrow("AlbumID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("PhotoCount")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ViewCount"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<SocialGroupPhoto> getSocialGroupPhotos(int albumId) {
        List<SocialGroupPhoto> list = new ArrayList<SocialGroupPhoto>();

        // Photos of one album, each carrying image URLs in three sizes and the upload time as a
        // string.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupPhotos(albumId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupPhoto item = new SocialGroupPhoto(
                        cursor.getInt(cursor.getColumnIndexOrThrow("PhotoID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("AlbumID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Caption")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ViewCount")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailImage")),
                        cursor.getString(cursor.getColumnIndexOrThrow("MediumImage")),
                        cursor.getString(cursor.getColumnIndexOrThrow("LargeImage")),
                        cursor.getString(cursor.getColumnIndexOrThrow("UploadedOn"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<SocialGroupFolder> getSocialGroupFolders(int groupId) {
        List<SocialGroupFolder> list = new ArrayList<SocialGroupFolder>();

        // Document folders of one group, each with its document count.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupFolders(groupId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupFolder item = new SocialGroupFolder(
                        cursor.getInt(cursor.getColumnIndexOrThrow("FolderID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("DocumentCount"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<SocialGroupDocument> getSocialGroupDocuments(int folderId) {
        List<SocialGroupDocument> list = new ArrayList<SocialGroupDocument>();

        // Documents of one folder; Featured counts as true only for the value 1.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupDocuments(folderId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupDocument item = new SocialGroupDocument(
                        cursor.getInt(cursor.getColumnIndexOrThrow("DocumentID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("FolderID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("File")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Size")),
                        cursor.getString(cursor.getColumnIndexOrThrow("UploadedOn")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("Featured")) == 1
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<SocialGroupNews> getSocialGroupNews(int groupId) {
        List<SocialGroupNews> list = new ArrayList<SocialGroupNews>();

        // News pages of one group; Public counts as true only for 1. Content and description are
        // passed on without HTML stripping.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupNews(groupId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupNews item = new SocialGroupNews(
                        cursor.getInt(cursor.getColumnIndexOrThrow("PageID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Description")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Content")),
                        cursor.getString(cursor.getColumnIndexOrThrow("CreatedOn")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("Public")) == 1
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<SocialGroupEvents> getSocialGroupEvents(int groupId) {
        List<SocialGroupEvents> list = new ArrayList<SocialGroupEvents>();

        // Events of one group; start, end and creation dates stay as the database strings.
        Cursor cursor = socialGroupsDBHelper.getSocialGroupEvents(groupId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                SocialGroupEvents item = new SocialGroupEvents(
                        cursor.getInt(cursor.getColumnIndexOrThrow("EventID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SocialGroupID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("StartDate")),
                        cursor.getString(cursor.getColumnIndexOrThrow("EndDate")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Description")),
                        cursor.getString(cursor.getColumnIndexOrThrow("CreatedOn"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public String joinSocialGroup(int groupId) {

        // For example, groupId 12 gives "socialGroupID=12".
        String data = "socialGroupID=" + groupId;

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "SocialGroups/JoinSocialGroup.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HeaderGroup responseHeaders = new HeaderGroup();
        String response = null;

        try {
            // The body stream is not read. The answer is the first Smpk-StatusMessage header of
            // the response, or null when the server sends none or the request fails.
            httpRequest(method, responseHeaders);

            if (responseHeaders != null) {
                Header header = responseHeaders.getFirstHeader("Smpk-StatusMessage");
                if (header != null) {
                    response = header.getValue();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public String getMoviesId() {
        // Fixed identifier, returned without any request.
        return "529ce553-2711-11df-a62c-2e3eaba127dc";
    }

    @Override
    public boolean isMoviesDatabaseLoaded() {
        // Always false, so a caller that checks before loading downloads the movie database again
        // each time.
        return false;
    }

    @Override
    public void loadMoviesDatabase(String zipcode, long date) throws ResponseException {

        moviesDBHelper = new MoviesDatabaseHelper();

        if (isTestMode) { // Fake
            moviesDBHelper.openDatabase();
            return;
        }

        // zipcode is sent unencoded and the date is written as yyyy-MM-dd in the device's time
        // zone. For example, zipcode 12345 gives "zipcode=12345&date=" followed by the formatted
        // day.
        String data = "zipcode=" + zipcode + "&date=" + DateFormat.format(DATE_FORMAT_EUROPEAN, date);

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "VendorServices/MovieTickets/GetDatabase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        OutputStream outStream = moviesDBHelper.createDatabaseOutputStream();

        try {
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            // Transport failures are only logged, so the helper stays set and openDatabase below
            // still runs on whatever was written. A ResponseException, by contrast, sets the
            // helper to null and is rethrown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            moviesDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        moviesDBHelper.openDatabase();
    }

    @Override
    public List<MovieGenre> getMovieGenres() {
        List<MovieGenre> list = new ArrayList<MovieGenre>();
        Cursor cursor = moviesDBHelper.getGenres();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                MovieGenre item = new MovieGenre(
                        cursor.getString(cursor.getColumnIndexOrThrow("genre")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<MovieTheater> getMovieTheaters() {
        List<MovieTheater> list = new ArrayList<MovieTheater>();
        Cursor cursor = moviesDBHelper.getTheaters();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Theater names are HTML-unescaped. Ticketing is true only for "Y", in either
                // case.
                MovieTheater item = new MovieTheater(
                        cursor.getInt(cursor.getColumnIndexOrThrow("theater_id")),
                        HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("theater_name"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_address")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_city")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_state")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_zip")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_phone")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("miles")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_ticketing")).equalsIgnoreCase("Y") ? true : false
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public MovieTheater getMovieTheater(int theaterId) {
        Cursor cursor = moviesDBHelper.getTheater(theaterId);
        MovieTheater item = null;
        try {
            // Returns null when no theater matches, because the row is read only after moveToFirst
            // succeeds.
            if (cursor.moveToFirst()) {
                item = new MovieTheater(
                        cursor.getInt(cursor.getColumnIndexOrThrow("theater_id")),
                        HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("theater_name"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_address")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_city")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_state")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_zip")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_phone")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("miles")),
                        cursor.getString(cursor.getColumnIndexOrThrow("theater_ticketing")).equalsIgnoreCase("Y") ? true : false
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    @Override
    public List<Movie> getMovies(MovieGenre genre, MovieTheater theater) {
        List<Movie> list = new ArrayList<Movie>();
        Cursor cursor;
        // Genre takes precedence: when both filters are given, only the genre is used. With
        // neither filter, all movies are listed.
        if (genre != null) {
            cursor = moviesDBHelper.getMoviesByGenre(genre.getName());
        } else if (theater != null) {
            cursor = moviesDBHelper.getMoviesByTheater(theater.getId());
        } else {
            cursor = moviesDBHelper.getMovies();
        }

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Title and synopsis are HTML-unescaped; the other columns pass through as stored
                // strings.
                Movie item = new Movie(
                        cursor.getInt(cursor.getColumnIndexOrThrow("movie_id")),
                        HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("title"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("photos")),
                        cursor.getString(cursor.getColumnIndexOrThrow("rating")),
                        cursor.getString(cursor.getColumnIndexOrThrow("advisory")),
                        cursor.getString(cursor.getColumnIndexOrThrow("genre")),
                        cursor.getString(cursor.getColumnIndexOrThrow("running_time")),
                        HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("synopsis")))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public List<ShowTime> getMovieShowTimes(int movieId, MovieTheater theater) {
        List<ShowTime> list = new ArrayList<ShowTime>();
        Integer theaterId = null;
        // A null theater leaves theaterId null, and that null is handed to the helper unchanged.
        if (theater != null) {
            theaterId = theater.getId();
        }
        Cursor cursor = moviesDBHelper.getDailyShowtimes(movieId, theaterId);

        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                ShowTime item = new ShowTime(
                        cursor.getInt(cursor.getColumnIndexOrThrow("daily_showtimes_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("show_date")),
                        cursor.getString(cursor.getColumnIndexOrThrow("showtime")),
                        cursor.getString(cursor.getColumnIndexOrThrow("military_showtime")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("movie_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("theater_id"))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public PaymentAndPricesInformation getPaymentAndPricesInformation(
            int movieId, int theaterId, long date, String time) throws ResponseException {

        // Fields are joined without encoding. The date uses MMddyyyy, and the time is sent exactly
        // as the caller gives it.
        String data = "movie_id=" + movieId + "&theater_id=" + theaterId
                + "&date=" + DateFormat.format(DATE_FORMAT_AMERICAN, date)
                + "&time=" + time;

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "VendorServices/MovieTickets/GetPaymentAndPricesInformation.aspx", data);

        // The raw reply is logged at error level before parsing.
        Log.e("WebServiceStub", "xml=" + xml);

        // A null reply from a network failure returns null without parsing.
        return (xml == null) ? null : XMLParser.processPaymentAndPricesInfo(xml);
    }

    @Override
    public List<PaymentMethod> getPaymentMethods() {
        // Raw string request, so server status codes are not checked, and a null reply is passed
        // straight to the parser.
        String xml = httpRequest(requestParams.getServiceUrl()
                +  "VendorServices/GetPaymentMethods.aspx",
                null);

        Log.e("WebServiceStub", "xml=" + xml);

        return XMLParser.processPaymentList(xml);
    }

    @Override
    public PrePurchaseInformation getMoviePrePurchaseInformation(int movieId, int theaterId,
            long date, String time, String paymentUuid, String cvv2, String ticketSurcharge,
            String performanceId, Map<TicketPrice, Integer> tickets) {

        // Builds one self-closing ticket element per map entry, in the map's iteration order.
        // Example: an Adult ticket with id 1, value 10.00 and quantity 2 gives <tickets><ticket
        // name="Adult" id="1" value="10.00" quantity="2" /></tickets>. Attribute values are
        // inserted without XML escaping.
        StringBuilder ticketsXml = new StringBuilder("<tickets>");
        for (Map.Entry<TicketPrice, Integer> entry: tickets.entrySet()) {
            TicketPrice ticket = entry.getKey();
            Integer quantity = entry.getValue();
            ticketsXml.append("<ticket name=\"" + ticket.getName() + "\" id=\"" + ticket.getId()
                    + "\" value=\"" + ticket.getValue() + "\" quantity=\"" + quantity + "\" />");
        }
        ticketsXml.append("</tickets>");

        // The whole tickets document is form-encoded as one field. The movie and theater ids and
        // the date are sent unencoded; every other value goes through formValue.
        String data = "movie_id=" + movieId + "&theater_id=" + theaterId
                + "&date=" + DateFormat.format(DATE_FORMAT_AMERICAN, date)
                + "&time=" + formValue(time) + "&payment_uuid=" + formValue(paymentUuid)
                + "&cvv2=" + formValue(cvv2) + "&ticket_surcharge=" + formValue(ticketSurcharge)
                + "&performance_id=" + formValue(performanceId)
                + "&tickets=" + formValue(ticketsXml.toString());

        // Uses the raw string request, so server status codes are not raised here, and an error
        // reply reaches the parser as text.
        String xml = httpRequest(requestParams.getServiceUrl()
                + "VendorServices/MovieTickets/PrePurchaseTickets.aspx", data);

        return (xml == null) ? null : XMLParser.processMoviePrePurchaseInformation(xml);
    }

    @Override
    public PurchaseInformation getMoviePurchaseInformation(String trackingId, String paymentUuid) throws ResponseException {

        // Both values are concatenated without encoding.
        String data = "tracking_id=" + trackingId + "&payment_uuid=" + paymentUuid;

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "VendorServices/MovieTickets/FinalizePurchaseTickets.aspx", data);

        return (xml == null) ? null : XMLParser.processMoviePurchaseInformation(xml);
    }

    @Override
    public String getFlowersId() {
        return "50c7237e-2712-11df-a62c-2e3eaba127dc";
    }

    @Override
    public boolean isFlowersDatabaseLoaded() {
        // True whenever a helper exists. A load whose transfer failed on the network keeps its
        // helper, so this can report true for a database that did not finish downloading.
        return flowersDBHelper != null;
    }

    @Override
    public void loadFlowersDatabase() throws ResponseException {
        flowersDBHelper = new FlowersDatabaseHelper();

        if (isTestMode) { // Fake
            flowersDBHelper.openDatabase();
            return;
        }

        // No body is sent; the shared headers alone accompany the request.
        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "VendorServices/FieldOfFlowers/GetDatabase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        OutputStream outStream = flowersDBHelper.createDatabaseOutputStream();

        try {
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            flowersDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        flowersDBHelper.openDatabase();
    }

    @Override
    public List<FlowerColor> getFlowerColors() {
        List<FlowerColor> list = new ArrayList<FlowerColor>();
        Cursor cursor = flowersDBHelper.getFlowerColors();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerColor item = new FlowerColor();
                // Each color row supplies its description, id and image URL, all read as strings.
                item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Color_Description")));
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Color_ID")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerOccasion> getFlowerOccasions() {
        List<FlowerOccasion> list = new ArrayList<FlowerOccasion>();
        Cursor cursor = flowersDBHelper.getOccasions();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerOccasion item = new FlowerOccasion();
                // Occasion rows map the Name and ID columns directly.
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerOccasion> getFlowerOccasionCategories() {
        List<FlowerOccasion> list = new ArrayList<FlowerOccasion>();
        Cursor cursor = flowersDBHelper.getOccasionCategories();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerOccasion item = new FlowerOccasion();
                // Categories reuse FlowerOccasion: Description becomes the name and Category_ID
                // the id.
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Category_ID")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<PriceRange> getFlowerPrices() {
        List<PriceRange> list = new ArrayList<PriceRange>();
        Cursor cursor = flowersDBHelper.getPriceRanges();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                PriceRange item = new PriceRange();
                item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                // MinPrice and MaxPrice become the inclusive bounds that getFlowers(PriceRange)
                // later filters with.
                item.setMaxPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("MaxPrice")));
                item.setMinPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("MinPrice")));
                item.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerCategory> getFlowerCategories() {
        List<FlowerCategory> list = new ArrayList<FlowerCategory>();
        Cursor cursor = flowersDBHelper.getFlowerCategories();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerCategory item = new FlowerCategory();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Product_ID")));
                item.setDescription(
                        HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("Product_Description")))
                );
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public String getDiningId() {
        return "150529c3-2711-11df-a62c-2e3eaba127dc";
    }

    private String headersString(Header[] headers) {
        // Writes one "Name: value" line per header; the result is used only for logging.
        StringBuilder sb = new StringBuilder();
        for(Header h: headers) {
            sb.append(h.getName()).append(": ").append(h.getValue()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void loadDiningDatabase(long date, int partySize, int searchMiles,
            String zipCode, Integer areaId, Integer cityId, Integer neighborhoodId,
            int startRow, int endRow) throws ResponseException {
        diningDBHelper = new DiningDatabaseHelper();

        if (isTestMode) { // Fake
            diningDBHelper.openDatabase();
            return;
        }

        // Date and Time are both formatted from the same millisecond value, and a missing zip or
        // location id becomes an empty field. EndRow carries a row count rather than an end index:
        // startRow 21 and endRow 40 send EndRow=20 (40 - 21 + 1).
        String data = "Date=" + DateFormat.format(DATE_FORMAT_AMERICAN, date)
                + "&Time=" + DateFormat.format(TIME_FORMAT_AMERICAN, date)
                + "&PartySize=" + partySize
                + "&SearchMiles=" + searchMiles
                + "&ZipCode=" + ((zipCode == null) ? "" : zipCode)
                + "&AreaID=" + ((areaId == null) ? "" : areaId)
                + "&CityID=" + ((cityId == null) ? "" : cityId)
                + "&NeighborhoodID=" + ((neighborhoodId == null) ? "" : neighborhoodId)
                + "&StartRow=" + startRow
                + "&EndRow=" + (endRow - startRow + 1);

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "VendorServices/OpenTable/GetTablesDatabase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        OutputStream outStream = diningDBHelper.createDatabaseOutputStream();

        try {
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            // As with movies, transport failures keep the helper, and it is opened below. Only a
            // ResponseException sets it to null and propagates.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            diningDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        diningDBHelper.openDatabase();
    }

    @Override
    public boolean isDiningLocationsDatabaseLoaded() {
        // Same rule as flowers: only the presence of the helper is checked.
        return diningLocationsDBHelper != null;
    }

    @Override
    public void loadDiningLocationsDatabase() throws ResponseException {
        diningLocationsDBHelper = new DiningLocationsDatabaseHelper();

        if (isTestMode) { // Fake
            diningLocationsDBHelper.openDatabase();
            return;
        }

        // Area, city and neighborhood lookups come from this separate database, which is requested
        // without a body.
        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "VendorServices/OpenTable/GetAreasDataBase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());

        OutputStream outStream = diningLocationsDBHelper.createDatabaseOutputStream();

        try {
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            diningLocationsDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        diningLocationsDBHelper.openDatabase();
    }

    @Override
    public List<Area> getDiningAreas() {
        List<Area> list = new ArrayList<Area>();
        Cursor cursor = diningLocationsDBHelper.getAreas();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Area item = new Area();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("areaid")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("areaname")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<City> getDiningCities(int areaId) {
        List<City> list = new ArrayList<City>();
        // Cities inside one area, each keeping its area id.
        Cursor cursor = diningLocationsDBHelper.getCities(areaId);
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                City item = new City();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("cityid")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("cityname")));
                item.setAreaId(cursor.getInt(cursor.getColumnIndexOrThrow("areaid")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<Neighborhood> getDiningNeighborhoods(int areaId, int cityId) {
        List<Neighborhood> list = new ArrayList<Neighborhood>();
        // Neighborhoods filtered by both area and city.
        Cursor cursor = diningLocationsDBHelper.getNeighborhoods(areaId, cityId);
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Neighborhood item = new Neighborhood();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("neighborhoodid")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("neighborhood_name")));
                item.setAreaId(cursor.getInt(cursor.getColumnIndexOrThrow("areaid")));
                item.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("cityid")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<Restaurant> getDiningRestaurants() {
        List<Restaurant> list = new ArrayList<Restaurant>();
        Cursor cursor = diningDBHelper.getRestaurants();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {

                Restaurant item = new Restaurant();

                item.setAreaId(cursor.getInt(cursor.getColumnIndexOrThrow("areaid")));
                item.setAreaName(cursor.getString(cursor.getColumnIndexOrThrow("areaname")));
                item.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("cityid")));
                item.setCityName(cursor.getString(cursor.getColumnIndexOrThrow("cityname")));
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                // The name is HTML-unescaped. The available times and their security ids are each
                // stored as one string, which RestaurantsTable splits into the model's lists.
                item.setName(HtmlUtils.unescape(cursor.getString(cursor.getColumnIndexOrThrow("name"))));
                item.setNeighborhoodId(cursor.getInt(cursor.getColumnIndexOrThrow("neighborhoodid")));
                item.setNeighborhoodName(cursor.getString(cursor.getColumnIndexOrThrow("neighborhoodname")));
                item.setPriceIndicator(cursor.getString(cursor.getColumnIndexOrThrow("priceindicator")));
                item.setPriceRange(cursor.getString(cursor.getColumnIndexOrThrow("pricerange")));
                item.setPrimaryFoodType(cursor.getString(cursor.getColumnIndexOrThrow("primaryfoodtype")));
                item.setRestaurantId(cursor.getInt(cursor.getColumnIndexOrThrow("restaurantid")));
                item.setResultKey(cursor.getString(cursor.getColumnIndexOrThrow("resultkey")));
                item.setTimes(RestaurantsTable.getTimes(cursor.getString(cursor.getColumnIndexOrThrow("times"))));
                item.setTimeSecurityIDs(RestaurantsTable.getTimeSecurityIDs(cursor.getString(cursor.getColumnIndexOrThrow("timesecurityids"))));

                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public Reservation sendDiningReservation(long date, String time, int partySize, int restaurantID,
            String firstName, String lastName, String phoneNumber, String emailAddress,
            String specialRequests, String securityKey, String resultKey) throws ResponseException {

        // The restaurant id, date and party size are sent raw. The text fields go through
        // formValue, so a null name becomes the literal text "null".
        String data = "restaurantid=" + restaurantID
                + "&date=" + DateFormat.format(DATE_FORMAT_AMERICAN, date)
                + "&time=" + formValue(time)
                + "&partysize=" + partySize
                + "&phonenumber=" + formValue(phoneNumber)
                + "&email=" + formValue(emailAddress)
                + "&firstname=" + formValue(firstName)
                + "&lastname=" + formValue(lastName)
                + "&securitykey=" + formValue(securityKey)
                + "&resultkey=" + formValue(resultKey);

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "VendorServices/OpenTable/MakeReservations.aspx", data);

        return (xml == null) ? null : XMLParser.processDiningReservationDetails(xml);
    }

    @Override
    public Reservation cancelDiningReservation(String reservationId) throws ResponseException {

        // The reservation id is sent without encoding.
        String data = "ReservationID=" + reservationId;

        String xml = httpRequestValid(
                requestParams.getServiceUrl() + "VendorServices/OpenTable/CancelReservation.aspx", data);

        return (xml == null) ? null : XMLParser.processDiningCancelReservation(xml);
    }

    @Override
    public List<FlowerProduct> getFlowers(PriceRange priceRange) {
        List<FlowerProduct> list = new ArrayList<FlowerProduct>();
        Cursor cursor = flowersDBHelper.getFlowers();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerProduct item = new FlowerProduct();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Product_ID")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("Small_Image")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Product_Name")));
                item.setShowPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("Price_As_Shown")));

                List<Double> listPrices = new ArrayList<Double>();
                List<String> listPriceDescriptions = new ArrayList<String>();
                // Walks the price columns and their description columns in parallel by index, so
                // COLUMNS_PRICE_DESCRIPTIONS must be at least as long as COLUMNS_PRICES.
                for (int i = 0; i < ProductListTable.COLUMNS_PRICES.length; i++) {
                    String columnPrice = ProductListTable.COLUMNS_PRICES[i];
                    String columnPriceDescription = ProductListTable.COLUMNS_PRICE_DESCRIPTIONS[i];

                    double price = cursor.getDouble(cursor.getColumnIndexOrThrow(columnPrice));
                    String priceDescription = cursor.getString(cursor.getColumnIndexOrThrow(columnPriceDescription));

                    // Inclusive range test. Example: a range of 25 to 50 with column prices 19.99,
                    // 39.99 and 50.00 keeps 39.99 and 50.00.
                    if (price >= priceRange.getMinPrice() && price <= priceRange.getMaxPrice()) {
                        listPrices.add(price);
                        // A null description becomes empty so the two arrays stay aligned, with
                        // one description for each kept price.
                        if (priceDescription == null) {
                            priceDescription = "";
                        }
                        listPriceDescriptions.add(priceDescription);
                    }
                }
                double[] prices = new double[listPrices.size()];
                for (int i = 0; i < prices.length; i++) {
                    prices[i] = listPrices.get(i);
                }
                item.setPrices(prices);

                String[] priceDescriptions = listPriceDescriptions.toArray(new String[0]);
                item.setPriceDescriptions(priceDescriptions);

                // Products with no price inside the range are left out of the result.
                if (prices.length > 0) {
                    list.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerProduct> getFlowers(FlowerOccasion occasion) {
        List<FlowerProduct> list = new ArrayList<FlowerProduct>();
        // Same mapping as the price-range variant, but the query filters by occasion and the kept
        // tiers follow a different rule.
        Cursor cursor = flowersDBHelper.getFlowers(occasion);
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerProduct item = new FlowerProduct();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Product_ID")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("Small_Image")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Product_Name")));
                item.setShowPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("Price_As_Shown")));

                List<Double> listPrices = new ArrayList<Double>();
                List<String> listPriceDescriptions = new ArrayList<String>();
                for (int i = 0; i < ProductListTable.COLUMNS_PRICES.length; i++) {
                    String columnPrice = ProductListTable.COLUMNS_PRICES[i];
                    String columnPriceDescription = ProductListTable.COLUMNS_PRICE_DESCRIPTIONS[i];

                    double price = cursor.getDouble(cursor.getColumnIndexOrThrow(columnPrice));
                    String priceDescription = cursor.getString(cursor.getColumnIndexOrThrow(columnPriceDescription));

                    // A zero price marks an unused tier here: column prices 29.99, 0 and 49.99
                    // become the array {29.99, 49.99}, and their descriptions shift to match.
                    if (price != 0) {
                        listPrices.add(price);
                        if (priceDescription == null) {
                            priceDescription = "";
                        }
                        listPriceDescriptions.add(priceDescription);
                    }
                }
                double[] prices = new double[listPrices.size()];
                for (int i = 0; i < prices.length; i++) {
                    prices[i] = listPrices.get(i);
                }
                item.setPrices(prices);

                String[] priceDescriptions = listPriceDescriptions.toArray(new String[0]);
                item.setPriceDescriptions(priceDescriptions);

                if (prices.length > 0) {
                    list.add(item);
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerProduct> getFlowers(FlowerColor color) {
        List<FlowerProduct> list = new ArrayList<FlowerProduct>();
        // Color-filtered variant; price tiers are kept the same way, dropping zero prices.
        Cursor cursor = flowersDBHelper.getFlowers(color);
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerProduct item = new FlowerProduct();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Product_ID")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("Small_Image")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Product_Name")));
                item.setShowPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("Price_As_Shown")));

                List<Double> listPrices = new ArrayList<Double>();
                List<String> listPriceDescriptions = new ArrayList<String>();
                for (int i = 0; i < ProductListTable.COLUMNS_PRICES.length; i++) {
                    String columnPrice = ProductListTable.COLUMNS_PRICES[i];
                    String columnPriceDescription = ProductListTable.COLUMNS_PRICE_DESCRIPTIONS[i];

                    double price = cursor.getDouble(cursor.getColumnIndexOrThrow(columnPrice));
                    String priceDescription = cursor.getString(cursor.getColumnIndexOrThrow(columnPriceDescription));

                    if (price != 0) {
                        listPrices.add(price);
                        if (priceDescription == null) {
                            priceDescription = "";
                        }
                        listPriceDescriptions.add(priceDescription);
                    }
                }
                double[] prices = new double[listPrices.size()];
                for (int i = 0; i < prices.length; i++) {
                    prices[i] = listPrices.get(i);
                }
                item.setPrices(prices);

                String[] priceDescriptions = listPriceDescriptions.toArray(new String[0]);
                item.setPriceDescriptions(priceDescriptions);

                if (prices.length > 0) {
                    list.add(item);
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<FlowerProduct> getFlowers(FlowerCategory category) {
        List<FlowerProduct> list = new ArrayList<FlowerProduct>();
        // Category-filtered variant with the same zero-price rule.
        Cursor cursor = flowersDBHelper.getFlowers(category);
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                FlowerProduct item = new FlowerProduct();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Product_ID")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("Small_Image")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Product_Name")));
                item.setShowPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("Price_As_Shown")));

                List<Double> listPrices = new ArrayList<Double>();
                List<String> listPriceDescriptions = new ArrayList<String>();
                for (int i = 0; i < ProductListTable.COLUMNS_PRICES.length; i++) {
                    String columnPrice = ProductListTable.COLUMNS_PRICES[i];
                    String columnPriceDescription = ProductListTable.COLUMNS_PRICE_DESCRIPTIONS[i];

                    double price = cursor.getDouble(cursor.getColumnIndexOrThrow(columnPrice));
                    String priceDescription = cursor.getString(cursor.getColumnIndexOrThrow(columnPriceDescription));

                    if (price != 0) {
                        listPrices.add(price);
                        if (priceDescription == null) {
                            priceDescription = "";
                        }
                        listPriceDescriptions.add(priceDescription);
                    }
                }
                double[] prices = new double[listPrices.size()];
                for (int i = 0; i < prices.length; i++) {
                    prices[i] = listPrices.get(i);
                }
                item.setPrices(prices);

                String[] priceDescriptions = listPriceDescriptions.toArray(new String[0]);
                item.setPriceDescriptions(priceDescriptions);

                if (prices.length > 0) {
                    list.add(item);
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<Long> getFlowerDeliveryDates() {
        List<Long> list = new ArrayList<Long>();
        Cursor cursor = flowersDBHelper.getDeliveryDates();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Date strings are converted into Long values by DeliveryDatesTable.getDate.
                Long item = DeliveryDatesTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("Date")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<Location> getFlowerDeliveryLocations() {
        List<Location> list = new ArrayList<Location>();
        Cursor cursor = flowersDBHelper.getDeliveryLocations();
        try {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Location item = new Location();
                // Each delivery location supplies a description and an id, both strings.
                item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public FlowerPurchase sendFlowerPurchase(long date, String productId, String productName,
            String productQuantity, String productPrice, String productTotal, String occasion,
            String priceRangeId, String firstName, String lastName, String addr, String addr2,
            String city, String state, String zip, String country, String phone, String email,
            String message, String instructions, String payment_method,
            String cvv) throws ResponseException {

        // Only the date is sent raw, as MMddyyyy. Every other value goes through formValue, so
        // spaces become + and & becomes %26 inside addresses and messages.
        String data = "date=" + DateFormat.format(DATE_FORMAT_AMERICAN, date)
                + "&prodid=" + formValue(productId)
                + "&product=" + formValue(productName)
                + "&qty=" + formValue(productQuantity)
                + "&price=" + formValue(productPrice)
                + "&total=" + formValue(productTotal)
                + "&occasion=" + formValue(occasion)
                + "&type=" + formValue(priceRangeId)
                + "&fname=" + formValue(firstName)
                + "&lname=" + formValue(lastName)
                + "&addr=" + formValue(addr)
                + "&addr2=" + formValue(addr2)
                + "&city=" + formValue(city)
                + "&state=" + formValue(state)
                + "&zip=" + formValue(zip)
                + "&country=" + formValue(country)
                + "&phone=" + formValue(phone)
                + "&email=" + formValue(email)
                + "&msg=" + formValue(message)
                + "&inst=" + formValue(instructions)
                + "&pm_uuid=" + formValue(payment_method)
                + "&cvv=" + formValue(cvv);

        String xml = httpRequestValid(
                requestParams.getServiceUrl() + "VendorServices/FieldOfFlowers/PurchaseFlowers.aspx", data);

        return (xml == null) ? null : XMLParser.processFlowerPurchase(xml);
    }

    @Override
    public List<Order> getOrders() throws ResponseException {
        // Empty body; the request headers identify the user.
        String xml = httpRequestValid(
                requestParams.getServiceUrl() + "VendorServices/Order/GetOrdersByEndUser.aspx", "");

        return (xml == null) ? null : XMLParser.processOrderList(xml);
    }


    @Override
    public List<OrderHistory> getOrderHistory(String orderId) throws ResponseException {

        // The order id is sent without encoding.
        String data = "order_uuid=" + orderId;

        String xml = httpRequestValid(
                requestParams.getServiceUrl() + "VendorServices/Order/GetOrderHistory.aspx", data);

        return (xml == null) ? null : XMLParser.processOrderHistory(xml);
    }

    @Override
    public List<Favorite> getFavorites() throws ResponseException {
        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "VendorServices/GetFavorites.aspx", "");

        return (xml == null) ? null : XMLParser.processFavorites(xml);
    }

    @Override
    public String removeFavorite(String vendor) throws ResponseException {
        String data = "vendor=" + vendor;
        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "VendorServices/RemoveFavorite.aspx", data);
        // The reply is passed to the parser even when it is null.
        return XMLParser.processAddRemoveFavorite(xml);
    }

    @Override
    public String addToFavorites(String vendor) throws ResponseException {
        String data = "vendor=" + vendor;
        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "VendorServices/AddToFavorites.aspx", data);
        return XMLParser.processAddRemoveFavorite(xml);
    }

    //
    // Calendars
    //

    @Override
    public void loadCalendarsDatabase() throws ResponseException {
        calendarsDBHelper = new CalendarsDatabaseHelper();

        if (isTestMode) { // Fake
            calendarsDBHelper.openDatabase();
            return;
        }

        // Same download scheme as social groups: a language header is added, and every failure
        // sets the helper to null.
        String data = "ID=4";

        HttpPost method = new HttpPost(requestParams.getServiceUrl()
                + "Databases/GetDatabase.aspx");
        method.setHeaders(requestParams.getHeaders().getAllHeaders());
        GalbenixStorageImpl storage = new GalbenixStorageImpl(mContext);
        method.addHeader(new BasicHeader("Smpk-language", storage.getLanguage()));

        try {
            method.setEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e) {
            calendarsDBHelper = null;
            e.printStackTrace();
        }

        OutputStream outStream = calendarsDBHelper.createDatabaseOutputStream();

        try {
            httpRequestValidateResponse(method, outStream);
            outStream.close();
        } catch (ClientProtocolException e) {
            // Transport failures set the helper to null and return quietly; a ResponseException
            // also sets it to null and is rethrown.
            calendarsDBHelper = null;
            e.printStackTrace();
            return;
        } catch (IOException e) {
            calendarsDBHelper = null;
            e.printStackTrace();
            return;
        } catch (ResponseException e) {
            calendarsDBHelper = null;
            throw e;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        calendarsDBHelper.openDatabase();
    }

    @Override
    public List<? extends CalendarEvent> getCalendarEvents(String calendarName, Calendar date, String calendarTemplate) {
        List<? extends CalendarEvent> list = null;

        // Both comparisons ignore case. Example: template "fsr" with name "personal" reads
        // personal events. Any other template, even with the name "Community Calendar", reads
        // generic events filtered by that name.
        if (calendarTemplate.equalsIgnoreCase("FSR")) {
            if (calendarName.equalsIgnoreCase("Community Calendar")) {
                list = getCommunityCalendarEvents(date);
            } else if (calendarName.equalsIgnoreCase("Personal")) {
                list = getPersonalCalendarEvents(date);
            } else {
                list = getGenericCalendarEvents(calendarName, date);
            }
        } else {
            list = getGenericCalendarEvents(calendarName, date);
        }
        return list;
    }

    private List<CommunityCalendarEvent> getCommunityCalendarEvents(Calendar date) {
        List<CommunityCalendarEvent> list = new ArrayList<CommunityCalendarEvent>();
        Cursor cursor = calendarsDBHelper.getCommunityCalendarEvents(date);
        try {
            // A null cursor gives an empty list.
            if (cursor != null) {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {
                    CommunityCalendarEvent item = new CommunityCalendarEvent();
                    // Event dates arrive as strings and are converted by the table class's
                    // getDate.
                    item.setDate(CommunityCalendarEventsTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("Date"))));
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                    item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("Notes")));
                    item.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                    item.setAttachments(cursor.getString(cursor.getColumnIndexOrThrow("Attachments")));
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private List<PersonalCalendarEvent> getPersonalCalendarEvents(Calendar date) {
        List<PersonalCalendarEvent> list = new ArrayList<PersonalCalendarEvent>();
        Cursor cursor = calendarsDBHelper.getPersonalCalendarEvents(date);
        try {
            if (cursor != null) {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {
                    PersonalCalendarEvent item = new PersonalCalendarEvent();
                    item.setDate(PersonalCalendarEventsTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("Date"))));
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                    item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("Notes")));
                    item.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                    // Cancellable and Cancelled count as true only for 1; the other columns are
                    // copied as stored.
                    item.setCancellable(cursor.getInt(cursor.getColumnIndexOrThrow("Cancellable")) == 1);
                    item.setCancelled(cursor.getInt(cursor.getColumnIndexOrThrow("Cancelled")) == 1);
                    item.setRestaurantName(cursor.getString(cursor.getColumnIndexOrThrow("RestaurantName")));
                    item.setServiceId(cursor.getInt(cursor.getColumnIndexOrThrow("ServiceID")));
                    item.setVehicleId(cursor.getInt(cursor.getColumnIndexOrThrow("VehicleID")));
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private List<GenericCalendarEvent> getGenericCalendarEvents(String calendarName, Calendar date) {
        List<GenericCalendarEvent> list = new ArrayList<GenericCalendarEvent>();
        Cursor cursor = calendarsDBHelper.getGenericCalendarEvents(calendarName, date);
        try {
            if (cursor != null) {
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {
                    GenericCalendarEvent item = new GenericCalendarEvent();
                    // Generic rows use different column names: EventDate, Title and Description
                    // map to date, name and notes, and the type is the requested calendar name.
                    item.setDate(GenericCalendarEventsTable.getDate(cursor.getString(cursor.getColumnIndexOrThrow("EventDate"))));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
                    item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                    item.setType(calendarName);
                    cursor.getString(cursor.getColumnIndexOrThrow("CalendarUUID"));
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Requests the message list from the server.
     *
     * @return
     * @throws ResponseException
     */
    @Override
    public List<MessageBox> getMessages() throws ResponseException {
        // Empty body; the shared headers identify the user.
        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Messages/GetMessages.aspx", "");

        if (xml == null) return null;

        // The parsed list is cached in messageList for getMessageList. A failed request returns
        // null and keeps the previous cache.
        messageList = XMLParser.processMessages(xml);

        return messageList;
    }

    private void changeMessageStatus(String boxUuid, String messageUuid, int status) throws ResponseException {
        // Example: box "b1", message "m1" and status 2 give "boxID=b1&messageID=m1&status=2".
        // Values are not encoded, and the reply is discarded.
        String data = "boxID=" + boxUuid + "&messageID=" + messageUuid + "&status=" + status;

        httpRequestValid(
                requestParams.getServiceUrl() + "Messages/ChangeMessageStatus.aspx",
                data);
    }

    @Override
    public void readMessage(String boxUuid, String messageUuid) throws ResponseException {
        // Sends status 2 for this message.
        changeMessageStatus(boxUuid, messageUuid, 2);
    }

    @Override
    public void deleteMessage(String boxUuid, String messageUuid) throws ResponseException {
        // Sends status 3 for this message.
        changeMessageStatus(boxUuid, messageUuid, 3);
    }

    @Override
    public List<Delivery> getDeliveries() throws ResponseException {

        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Deliveries/GetDeliveries.aspx", "");

        return (xml == null) ?  null : XMLParser.processDeliveries(xml);
    }

    /**
     * Amenities
     */
    @Override
    public List<AmenityXml> getAmenitiesList() throws ResponseException {

        // Credential, property and company fields are sent empty. The user and property travel in
        // the headers that HttpRequestValidTask adds.
        String username = "";
        String password = "";
        String propertyID =  "";
        String companyText = "";

        // Only the version is filled, from requestParams; the device type is a fixed literal.
        String data = "username=" + username + "&password=" + password
                + "&propertyID=" + propertyID
                + "&version=" + requestParams.getVersion()
                + "&companyText=" + companyText
                + "&deviceType=iPhone";

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "Amenities/GetAmenities.aspx", data);


        return (xml == null) ?  null : XMLParser.processAmenity(xml);
    }

    @Override
    public List<AmenityServiceXml> getAmenityServicesUsingXml(String xmlInput) throws ResponseException {
        String username = "";
        String password = "";
        String propertyID =  "";
        String companyText = "";

        // Same fields as getAmenitiesList plus xmlInput, which is appended without URL encoding.
        String data = "username=" + username + "&password=" + password
                + "&propertyID=" + propertyID
                + "&version=" + requestParams.getVersion()
                + "&companyText=" + companyText
                + "&deviceType=iPhone"
                + "&xmlInput=" + xmlInput;

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "Amenities/GetAmenityServices.aspx", data);

        return (xml == null) ?  null : XMLParser.processAmenityServiceXml(xml);
    }

    @Override
    public AmenityServiceReservarionResult makeAmenityServiceReservation(String xmlInput) throws ResponseException {
        String username = "";
        String password = "";
        String propertyID =  "";
        String companyText = "";

        String data = "username=" + username + "&password=" + password
                + "&propertyID=" + propertyID
                + "&version=" + requestParams.getVersion()
                + "&companyText=" + companyText
                + "&deviceType=iPhone"
                + "&xmlInput=" + xmlInput;

        String xml = httpRequestValid(requestParams.getServiceUrl()
                + "Amenities/MakeReservation.aspx", data);

        Log.e("Result", "xml=" + xml);

        // The reply is logged and then parsed even when it is null.
        return XMLParser.processAmenityServiceReservationXml(xml);

    }


    /**
     * Valet
     */

    @Override
    public List<VehicleRequest> getVehicleRequests() throws ResponseException {
        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Valet/GetVehicleRequestList.aspx", "");

        // Empty body; a null reply returns null without parsing.
        return (xml == null) ? null : XMLParser.processVehicleRequests(xml);
    }

    @Override
    public VehicleRequestStatus getVehicleRequestStatus(VehicleRequest vehicleRequest)
            throws ResponseException {

        // The request id is sent raw.
        String data = "requestID=" + vehicleRequest.getId();

        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Valet/GetVehicleRequestStatus.aspx", data);

        return (xml == null) ? null : XMLParser.processVehicleRequestStatus(xml);
    }

    @Override
    public VehicleRequest sendVehicleNowRequest(int vehicleId, int serviceId, String valetTicket) throws ResponseException {
        // valetTicket is optional: vehicle 5, service 9 and a null ticket give
        // "vehicleID=5&serviceID=9".
        String data = "vehicleID=" + vehicleId
                + "&serviceID=" + serviceId
                + ((valetTicket != null) ? "&valetTicket=" + valetTicket : "");

        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Valet/GetVehicleNow.aspx", data);

        if (xml == null) return null;

        VehicleRequest vr = XMLParser.processVehicleNowRequest(xml);

        // The parsed request gets an empty description and the service id from the argument, as a
        // string.
        vr.setDescription("");
        vr.setServiceId(Integer.toString(serviceId));

        return vr;
    }

    @Override
    public String sendVehicleLaterRequest(int vehicleId, int serviceId, long date,
            ServiceRecurrence recurrence) throws ResponseException {

        // SimpleDateFormat uses the device's default time zone, so the request date is local time
        // written as year, month, day, hour and minute with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT_EUROPEAN.toString());

        String dateString = sdf.format(new Date(date));

        // The recurrence is sent as its id. Here the service key is spelled serviceId, and no
        // value is encoded.
        String data = "vehicleID=" + vehicleId + "&serviceId=" + serviceId
                + "&requestDate=" + dateString + "&recurrence=" + recurrence.getId();

        String xml = httpRequestValid(requestParams.getServiceUrl()
                +  "Valet/GetVehicleLater.aspx", data);

        return (xml == null) ? null : XMLParser.processVehicleLaterRequest(xml);
    }

    @Override
    public void cancelVehicleRequest(VehicleRequest vehicleRequest)
            throws ResponseException {

        String data = "requestID=" + vehicleRequest.getId();

        // The reply is discarded; only server errors surface.
        httpRequestValid(requestParams.getServiceUrl()
                +  "Valet/CancelVehicleRequest.aspx", data);
    }

    @Override
    public Advertisement getAdvertisement(GeneralActivity activity, String adUuid) throws ResponseException {
        String data = "AdUUID=" + adUuid;
        HeaderGroup responseHeaders = new HeaderGroup();
        // An empty HeaderGroup adds nothing to the request. It is then refilled with the response
        // headers that carry the ad metadata.
        InputStream adStream = post(
                requestParams.getServiceUrl() + "Advertisement/GetAdvertisement.aspx",
                data,
                responseHeaders
        );
        Bitmap banner = BitmapFactory.decodeStream(adStream);
        if (adStream != null) {
            try {
                adStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Advertisement ad = new Advertisement();
        // Uuid, action and value are set only when all three headers are present. The banner is
        // set regardless, so a response without them still yields an ad that holds only an image.
        if (responseHeaders.containsHeader("Smpk-Aduuid")
                && responseHeaders.containsHeader("Smpk-AdAction")
                && responseHeaders.containsHeader("Smpk-AdValue")
           ) {
            ad.setUuid(responseHeaders.getFirstHeader("Smpk-Aduuid").getValue());
            ad.setAction(responseHeaders.getFirstHeader("Smpk-AdAction").getValue());
            ad.setValue(responseHeaders.getFirstHeader("Smpk-AdValue").getValue());
        }
        ad.setBanner(banner);
        Log.d(LOG_TAG, ad.toString());
        return ad;
    }

    @Override
    public void recordAdvertisementAction(String adUuid, String event) {
        // Source "1" with empty type and text; recordAction posts the record in the background.
        recordAction(
                "1", // Source
                adUuid, // UUID
                "", // Type
                event, // Event
                "" // Text
                );
    }

    @Override
    public void recordButtonAction(String buttonUuid, String type, String event, String text) {

        // A null label is replaced by an empty string before it reaches the analytics parameter
        // and the URL encoding in recordAction.
        if (text == null) { text = ""; }

        // The analytics event is sent only when enabled. It is sent before the server record, and
        // neither depends on the other's result.
        if (TC2Application.isMaaSAnalyticsEnabled()) {
            PwAnalyticsModule.addEventWithParameters(
                    TC2Application.getAppContext(),
                    "Button Pressed",
                    TC2Application.buildParameter("Button Name", text));
        }


        // Source "2" with the caller's type, event and label.
        recordAction(
                "2", // Source
                buttonUuid, // UUID
                type, // Type
                event, // Event
                text // Text
                );


    }

    public void recordAction(String source, String uuid, String type, String event, String text) {
        // Only Text is URL-encoded, with the platform default charset; the other fields are joined
        // raw.
        final String data = "Source=" + source
            + "&UUID=" + uuid
            + "&Type=" + type
            + "&Event=" + event
            + "&Text=" + URLEncoder.encode(text);

        GalbenixStorageImpl storage = new GalbenixStorageImpl(mContext);
        final HeaderGroup header = new HeaderGroup();
        // The stored property UUID is offered as an extra header, but post skips it when the
        // shared headers already hold one.
        header.addHeader(new BasicHeader("Smpk-PropertyUUID", storage.getLastPropertyUuid()));

        // Fire-and-forget: the post runs on a new thread, server errors are swallowed, and the
        // returned stream is never read.
        Thread responseThread = new Thread() {
            @Override
            public void run() {
                try {
                    post(
                            requestParams.getServiceUrl()
                            + "RecordActionEnhanced.aspx", // Web service URL
                            data,
                            header
                    );
                } catch (ResponseException e) {
                }
            };
        };
        responseThread.start();
    }

    @Override
    public DateSlotList getAmenityDateSlots(String amenityId, String serviceId, long date)
            throws ResponseException {

        // Asks for one day's slots by passing the same date as both start and end, with no custom
        // fields.
        String data = "xmlInput=" + buildMakeReserveXML(
                amenityId, serviceId, date, date, null, null);

        String xml = null;

        // Test mode parses a fixed sample document instead of calling the server.
        if (isTestMode) {
            xml = "<availability_list count='3' success='1'>" +
                    "<available_slots date='20090330' slot_length='30' count='16' available='1' " +
                    "available_reason='Maximum reservation per day exceeded.' >" +
                    "<slot index='0' time='0900' available='1' mine='0'/>" +
                    "<slot index='1' time='0930' available='0' mine='0'/>" +
                    "<slot index='2' time='1000' available='0' mine='1'/>" +
                    "<slot index='3' time='1030' available='0' mine='1'/>" +
                    "<slot index='15' time='1630' available='1' mine='0'/></available_slots></availability_list>";
        } else {
            xml = httpRequestValid(requestParams.getServiceUrl()
                    +  "Amenities/GetTimeSlotsByService.aspx", data);
        }

        return (xml == null) ?  null : XMLParser.processAmenityDateSlots(xml);
    }

    /**
     * Returns an XML String for make a new reservation. Example:
     * <xml_input version=\"1.0\">
     *  <amenity_id> Amenity ID </amenity_id>
     * <service_id> Service ID </service_id>
     * <start_date> 20081214 </start_date> //yyyyMMdd
     * <end_date> 20081214 </end_date>
     * <current_client_utc> 1830 </current_client_utc> //HHmm
     * <custom_fields>
     * <field id="1"> field value </field>
     * <field id="2"> field value </field>
     * </custom_fields>
     * </xml_input>
     *
     * @param startDate
     * @param endData
     * @param identifiers
     * @param inputValues
     * @return
     */
    private String buildMakeReserveXML(String amenityID, String serviceID,
            long startDate, long endData, Vector<String> identifiers,
            Vector<String> inputValues) {

        String preAmble = "<xml_input version=\"1.0\">\n";
        String elementID_OPEN = "<amenity_id>";
        String elementID_CLOSED = "</amenity_id>\n";
        String elementServiceID_OPEN = "<service_id>";
        String elementServiceID_CLOSED = "</service_id>\n";
        String elementStartDate_OPEN = "<start_date>";
        String elementStartDate_CLOSED = "</start_date>\n";
        String elementEndDate_OPEN = "<end_date>";
        String elementEndDate_CLOSED = "</end_date>\n";
        String elementClientUTC_OPEN = "<current_client_utc>";
        String elementClientUTC_CLOSED = "</current_client_utc>\n";
        String elementCustomFields_OPEN = "<custom_fields>\n";
        String elementCustomFields_CLOSE = "</custom_fields>\n";
        // Both formats use the device's default time zone, so the client time element holds the
        // current local hour and minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat utcFormat = new SimpleDateFormat("HHmm");
        String postAmble = "</xml_input>";

        StringBuffer xmlDoc = new StringBuffer();

        xmlDoc.append(preAmble);
        xmlDoc.append(elementID_OPEN);
        xmlDoc.append(amenityID);
        xmlDoc.append(elementID_CLOSED);
        xmlDoc.append(elementServiceID_OPEN);
        xmlDoc.append(serviceID);
        xmlDoc.append(elementServiceID_CLOSED);
        xmlDoc.append(elementStartDate_OPEN);
        xmlDoc.append(dateFormat.format(startDate));
        xmlDoc.append(elementStartDate_CLOSED);
        xmlDoc.append(elementEndDate_OPEN);
        xmlDoc.append(dateFormat.format(endData));
        xmlDoc.append(elementEndDate_CLOSED);
        xmlDoc.append(elementClientUTC_OPEN);
        xmlDoc.append(utcFormat.format(System.currentTimeMillis()));
        xmlDoc.append(elementClientUTC_CLOSED);

        //add in all the custom fields
        if (identifiers != null && inputValues != null && identifiers.size() > 0) {
            xmlDoc.append(elementCustomFields_OPEN);
            for (int i = 0; i < identifiers.size(); i++) {
                xmlDoc.append("<field id=\"");
                xmlDoc.append(identifiers.elementAt(i).toString());
                xmlDoc.append("\">");
                xmlDoc.append(inputValues.elementAt(i).toString().trim());
                xmlDoc.append("</field>\n");
            }
            xmlDoc.append(elementCustomFields_CLOSE);
        }
        xmlDoc.append(postAmble);
        return xmlDoc.toString();
    }

    @Override
    public Boolean checkPaymentMethodsFlowers()throws ResponseException {
        // A null body means no entity is attached. The reply is logged, then parsed even when it
        // is null.
        String xml =  httpRequestValid(requestParams.getServiceUrl()
                + "VendorServices/HasPaymentMethods.aspx",
                null);

        Log.e("WebServiceStub", "xml=" + xml);

        return XMLParser.processCheckPaymentMethodFlowers(xml);
    }

    @Override
    public String getFormXml(DynamicPage page, Map<DynamicElement, Object> formElements, String dsUuid) {
        // Elements are written in the map's iteration order. Only the page uuid and each element's
        // uuid identify them to the server.
        StringBuilder buffer = new StringBuilder("<form uuid=\"" + page.getPuuid() + "\">");
        for (Map.Entry<DynamicElement, Object> formElementPair: formElements.entrySet()) {
            DynamicElement element = formElementPair.getKey();
            Object value = formElementPair.getValue();
            // Text values are XML-escaped, and a null value becomes the text "null" through
            // String.valueOf.
            if (element instanceof DynamicTextField) {
                buffer.append("<DynTextField uuid=\"").append(element.getUuid()).append("\">");
                buffer.append(xmlEncode(String.valueOf(value))).append("</DynTextField>");
            } else if (element instanceof DynamicTextArea) {
                buffer.append("<DynTextArea uuid=\"").append(element.getUuid()).append("\">");
                buffer.append(xmlEncode(String.valueOf(value))).append("</DynTextArea>");
            } else if (element instanceof DynamicCheckbox) {
                buffer.append("<DynCheckbox uuid=\"").append(element.getUuid()).append("\" ");
                // selected is "1" only when the value equals Boolean true; anything else writes
                // "0".
                buffer.append("selected=\"").append((value.equals(true)) ? "1" : "0").append("\" />");
            } else if (element instanceof DynamicChoice) {
                buffer.append("<DynChoice uuid=\"").append(element.getUuid());
                // The choice value is written as it is, without escaping.
                buffer.append("\" selection=\"").append(value).append("\" />");
            } else if (element instanceof DynamicDateTime) {
                DynamicDateTime dt = (DynamicDateTime) element;
                // Type codes 1, 2 and 3 pair with the date, time and date-time formats, and a null
                // value leaves the date attribute empty. Example: a DATE element writes type="1"
                // with the date formatted as yyyy/MM/dd from its Long value.
                switch (dt.getType()) {
                case DATE: {
                    buffer.append("<DynDateTime uuid=\"").append(element.getUuid()).append("\" ");
                    buffer.append("type=\"1\" date=\"");
                    if (value != null) {
                        buffer.append(DateFormat.format(DYN_FORMS_DATE_FORMAT, (Long)value));
                    }
                    buffer.append("\" />");
                } break;
                case TIME: {
                    buffer.append("<DynDateTime uuid=\"").append(element.getUuid()).append("\" ");
                    buffer.append("type=\"2\" date=\"");
                    if (value != null) {
                        buffer.append(DateFormat.format(DYN_FORMS_TIME_FORMAT, (Long)value));
                    }
                    buffer.append("\" />");
                } break;
                case DATE_TIME: {
                    buffer.append("<DynDateTime uuid=\"").append(element.getUuid()).append("\" ");
                    buffer.append("type=\"3\" date=\"");
                    if (value != null) {
                        buffer.append(DateFormat.format(DYN_FORMS_DATE_TIME_FORMAT, (Long)value));
                    }
                    buffer.append("\" />");
                } break;
                }
            }
        }
        // Every form ends with an empty ThirdPartyForm marker and the data source uuid. Elements
        // of any other type add nothing to the document.
        buffer.append("<ThirdPartyForm /><DataSourceUUID value=\"").append(dsUuid).append("\"/></form>");
        return buffer.toString();
    }

    /**
     * Validating request used by httpRequestValid. The params are the URL, the form body and a
     * third value that is never read.
     */
    private class HttpRequestValidTask extends AsyncTask<String, Void, String> {

        /**
         * Set when the server reports an error, and read by httpRequestValid right after
         * doInBackground returns.
         */
        private ResponseException responseError;

        @Override
        protected String doInBackground(String... params) {

            HttpPost method = new HttpPost(params[0]);

            GalbenixStorageImpl storage = new GalbenixStorageImpl(mContext);
            method.setHeaders(requestParams.getHeaders().getAllHeaders());
            // Language and property UUID are appended with addHeader, so they are sent in addition
            // to any shared headers of the same name.
            method.addHeader(new BasicHeader("Smpk-language", storage.getLanguage()));
            method.addHeader(new BasicHeader("Smpk-PropertyUUID", storage.getLastPropertyUuid()));

            String data = params[1];

            if (data != null && !data.equals("")) {
                try {
                    method.setEntity(new StringEntity(data));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            logHttpPost(method);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;

            try {
                httpResponse = httpClient.execute(method);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");

            for (int i = 0; i < headersCode.length; i++) {
                String code = headersCode[i].getValue();
                if (!code.equals("") && !code.equals("0") && !code.equals("-1")) {
                    Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
                    String message = null;
                    if (i < headersMessage.length && !headersMessage[i].getValue().trim().equals("")) {
                        message = headersMessage[i].getValue();

                        // Two known server messages are swapped for localized resources by exact
                        // case-insensitive match. This happens only when the message comes from
                        // the header at the code's index.
                        if (message.equalsIgnoreCase("We were unable to process your request, please try again later.")) {
                            message = mContext.getResources().getString(R.string.unable_to_process_request);
                        } else if (message.equalsIgnoreCase("Success")) {
                            message = mContext.getResources().getString(R.string.success);
                        }

                    } else {
                        Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
                        if (headerMessage != null && !headerMessage.getValue().trim().equals("")) {
                            message = headerMessage.getValue();
                        } else {
                            Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
                            if (exceptionHeader != null && !exceptionHeader.getValue().trim().equals("")) {
                                message = exceptionHeader.getValue();
                            } else {
                                message = "Server send error code, but without error message.";
                            }
                        }
                    }


                    // The exception is created only to be logged and stored, because
                    // doInBackground cannot throw a checked exception.
                    try {
                        throw new ResponseException(code, message);
                    } catch (ResponseException e) {
                        e.printStackTrace();
                        responseError = e;
                        return null;
                    }


                }
            }

            String result = null;

            try {
                // The whole body is read into a string and logged with the URL at debug level.
                result =  StreamUtilities.toString(httpResponse.getEntity().getContent());
                Log.d(LOG_TAG, "Url: " + params[0]);
                Log.d(LOG_TAG, "Response: " + result);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            return result;

        }

        @Override
        protected void onProgressUpdate(Void... unused) {

        }

        @Override
        protected void onPostExecute(String sResponse) {
        }

    }

    @Override
    public List<SuperSearchProducts> loadProductsDatabase(String pageNo, String pageSize, String searchText) {
        List<SuperSearchProducts> list = null ;
        // A new helper is created on each call; the task below sets it to null on any failure.
        productsDBHelper = new ProductsDatabaseHelper();

        if (isTestMode) {
            productsDBHelper.openDatabase();
            return list;
        }


        try {
            // get() blocks the calling thread until the background download finishes; the task's
            // Boolean result is ignored.
            new loadProductsDBTask().execute(pageNo,pageSize,searchText).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A list is returned only for a non-empty search text and a helper that survived;
        // otherwise the result is null. pageSize is passed on to the helper's query.
        if (searchText != null) {
            if (searchText.length() > 0) {
                if (productsDBHelper != null) {
                    list = productsDBHelper.getSuperSearchProducts(pageSize);
                }
            }
        }

        return list;
    }

    private class loadProductsDBTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // Only the search text is URL-encoded; page and pageSize go in raw. Example: page 1,
            // size 20 and "red shoes" end with "&page=1&pageSize=20&search=red+shoes".
            String data = "searchType=product&provider=retailigence&page=" + params[0] +"&pageSize=" + params[1] +"&search=" + URLEncoder.encode(params[2]);

            HttpPost method = new HttpPost(requestParams.getServiceUrl()
                    + "SuperSearch.aspx");
            HeaderGroup hg = requestParams.getHeaders();
            method.setHeaders(hg.getAllHeaders());
            // Property UUID and language from storage are added only when the shared headers lack
            // them.
            if (!hg.containsHeader("Smpk-PropertyUUID")) {
                method.addHeader(new BasicHeader("Smpk-PropertyUUID", TC2Application.getStorage().getLastPropertyUuid()));
            }
            if (!hg.containsHeader("Smpk-language")) {
                method.addHeader(new BasicHeader("Smpk-language", TC2Application.getStorage().getLanguage()));
            }

            try {
                method.setEntity(new StringEntity(data));
            } catch (UnsupportedEncodingException e1) {
                productsDBHelper = null;
                e1.printStackTrace();
            }

            OutputStream outStream = productsDBHelper.createDatabaseOutputStream();


            try {
                // The validating send also opens productsDBHelper after writing the body; this
                // task never calls openDatabase itself.
                httpRequestValidateResponse(method, outStream);
            } catch (ClientProtocolException e) {
                productsDBHelper = null;
                e.printStackTrace();
            } catch (IOException e) {
                productsDBHelper = null;
                e.printStackTrace();
            } catch (ResponseException e) {
                // A ResponseException is rethrown into a local catch only to log it. It does not
                // reach loadProductsDatabase, which sees only a null helper.
                productsDBHelper = null;
                try {
                    throw e;
                } catch (ResponseException e1) {
                    e1.printStackTrace();
                }
            }
            finally {

                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returns true in every case; success is signalled through productsDBHelper instead.
            return true;

        }

        @Override
        protected void onProgressUpdate(Void... unused) {

        }


    }

    @Override
    public List<MessageBox> getMessageList() {
        // Returns the list cached by getMessages or setMessageList, which may be null.
        return messageList;
    }

    @Override
    public void setMessageList(Object messageBoxList) {
        // Unchecked cast; the argument replaces the cached list.
        messageList = (List<MessageBox>) messageBoxList;

    }

    @Override
    public String getFoodDeliveryUuid() {
        // Fixed identifier, returned without any request.
        return "d1b7a7bf-6902-11df-8ea7-cb9ba77144fe";
    }

    /**
     * Last push token and app id given to registerPushNotificationToken, kept so that
     * createEndUser can register again once a user UUID exists.
     */
    public static String mPushToken = null;
    public static String mC2dmAppID = null;

    @Override
    public void registerPushNotificationToken(final String pushToken,
                                              final boolean disable,
                                              final String c2dmAppID,
                                              final Context context)
    {
        // Saved before the background thread starts, so a createEndUser that runs right after can
        // reuse them.
        mPushToken = pushToken;
        mC2dmAppID = c2dmAppID;

        Thread responseThread = new Thread() {
            @Override
            public void run() {
                try {
                    HeaderGroup additionalHeaders = new HeaderGroup();


                    // Disable is sent as "true" or "false"; no value is encoded.
                    String data = "PushToken=" + pushToken
                            + "&Disable=" + disable
                            + "&C2DM=" + c2dmAppID;

                    additionalHeaders.addHeader(
                            new BasicHeader(
                                    "Smpk-DeviceUniqueId",
                                    app.getDeviceUniqueId()
                            )
                    );

                    additionalHeaders.addHeader(
                            new BasicHeader("Smpk-PropertyUUID", TC2Application
                                    .getStorage().getLastPropertyUuid())
                    );

                    // The current user's UUID is preferred, and otherwise the last stored user
                    // UUID is used. Either way it is also written into requestParams, so later
                    // requests carry it too.
                    if (app.getUser_2() != null && !TextUtils.isEmpty(app.getUser_2().getUuid())) {
                        additionalHeaders.removeHeader(
                                additionalHeaders.getFirstHeader(
                                        "SMPK-userUUID")
                        );

                        requestParams.setUserUUID(app.getUser_2().getUuid());

                        additionalHeaders.addHeader(
                                new BasicHeader(
                                        "SMPK-userUUID",
                                        app.getUser_2().getUuid()
                                )
                        );

                    } else if (TC2Application.getStorage().getLastUserUuid() != null &&
                            TC2Application.getStorage().getLastUserUuid().length() > 0){
                        requestParams.setUserUUID(
                                TC2Application.getStorage().getLastUserUuid()
                        );

                        additionalHeaders.addHeader(
                                new BasicHeader(
                                        "SMPK-userUUID",
                                        TC2Application.getStorage().getLastUserUuid()
                                )
                        );

                    }

                    // The token is stored in requestParams before posting, so it is recorded even
                    // if the post fails.
                    requestParams.setDeviceToken(pushToken);
                    // Added headers are dropped when the shared set already has the name, compared
                    // without regard to case. Errors are swallowed, and the reply is not read.
                    post(
                            requestParams.getServiceUrl() + "Alerts/RegisterPushNotificationToken.aspx",
                            data,
                            additionalHeaders
                    );

                } catch (ResponseException e) {
                }
            };
        };
        responseThread.start();
    }


    //
    // Feedback section.
    //

    /**
     * Sends user feedback to a server.
     *
     * @param propertyUuid property universal unique identifier.
     * @param feedback feedback object.
     * @throws ResponseException might happen.
     */
    @Override
    public void sendFeedback (
            String propertyUuid,
            final Feedback feedback
            ) throws ResponseException
            {
        Log.d(LOG_TAG, "Send feedback with uuid="+ feedback.getUuid()
                + ", rating=" + feedback.getRating()
                + ", email="+feedback.getEmail()
                + ", comments="+feedback.getComment()
                + " (property uuid: " + propertyUuid +").");

        // MessageFormat fills the placeholders {0} to {3} below. The leading "response=" makes the
        // XML the value of a single form field.
        StringBuffer xmlToSend = new StringBuffer("response=");
        xmlToSend.append("<feedback uuid=\"{0}\">");
        xmlToSend.append("<rating value=\"{1}\"/>");
        xmlToSend.append("<comments value=\"{2}\"/>");
        xmlToSend.append("<email value=\"{3}\"/>");
        xmlToSend.append("</feedback>");

        MessageFormat msg = new MessageFormat(xmlToSend.toString());

        // Comment and email are URL-encoded before insertion; uuid and rating are formatted by
        // MessageFormat as given.
        Object[] msgArgs = new Object[] {
                feedback.getUuid(),
                feedback.getRating(),
                URLEncoder.encode(feedback.getComment()),
                URLEncoder.encode(feedback.getEmail())
        };

        Log.d(LOG_TAG, "Decode comment in XML: " + URLEncoder.encode(feedback.getComment()));

        final HeaderGroup header = new HeaderGroup();
        header.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

        Log.d(LOG_TAG, "Send feedback XML:" + msg.format(msgArgs));
        // Four-argument post: no response headers are collected, and the property UUID header is
        // added only when the shared headers lack one. The reply stream is not read.
        post(
                requestParams.getServiceUrl() + "SubmitFeedbackForm.aspx",
                msg.format(msgArgs),
                null,
                header
        );
            }

    @Override
    public File loadSocialGroupDocument(Context context, SocialGroupDocument document) throws ResponseException {
        File tempFile = null;
        FileOutputStream fos = null;
        String data = "documentID=" + document.getId();
        // The file name comes from the document id; for example, id 42 gives group_42.pdf in the
        // application directory.
        tempFile = getFileDirectory(context, "group_"+document.getId()+".pdf");
        if (tempFile == null) {
            return null;
        }
        // An existing file is reused without downloading, so each document is fetched once per
        // name until close() deletes it.
        if (tempFile.exists()) {
            files.add(tempFile);
            return tempFile;
        }
        try {
            fos = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (fos == null) {
            return null;
        }
        boolean loaded = false;
        try {
            // A server error propagates as a ResponseException after the finally block has deleted
            // the partial file. Transport failures return null instead.
            httpRequestValidateResponse(requestParams.getServiceUrl() + "SocialGroups/GetDocument.aspx", data, fos);
            // Tracked only after a successful download.
            files.add(tempFile);
            loaded = true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!loaded) {
                tempFile.delete();
            }
        }
        return tempFile;
    }

    @Override
    public File loadNewsDocument(Context context, String attachmentUuid) throws ResponseException {
        File tempFile = null;
        FileOutputStream fos = null;
        String data = "attachment=" + attachmentUuid;
        // Cached under news_ followed by the attachment uuid and .pdf.
        tempFile = getFileDirectory(context, "news_"+attachmentUuid+".pdf");
        if (tempFile == null) {
            return null;
        }
        if (tempFile.exists()) {
            files.add(tempFile);
            return tempFile;
        }
        try {
            fos = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (fos == null) {
            return null;
        }
        boolean loaded = false;
        try {
            // Tracked before the download, so a failed attempt leaves its path in files after the
            // partial file is deleted.
            files.add(tempFile);
            httpRequestValidateResponse(requestParams.getServiceUrl() + "Calendar/GetNewsDocument.aspx", data, fos);
            loaded = true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!loaded) {
                tempFile.delete();
            }
        }
        return tempFile;
    }

    private File getFileDirectory(Context context, String name) {
        // Resolves the name inside the application directory of the given context. The result is a
        // File object whether or not the file exists.
        TC2Application app = (TC2Application) context.getApplicationContext();
        File docTempDir = app.getApplicationDirectory();
        return new File(docTempDir, name);
    }

    @Override
    public File getDocument(Context context, String url, String name) {
        InputStream is = null;
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        File tempFile = null;
        try {
            // Plain GET through HttpURLConnection, with no shared headers and no status-header
            // check. A connection failure leaves is null, and the method then returns null.
            URL domainUrl = new URL(url);
            connection = (HttpURLConnection) domainUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is != null) {
            tempFile = getFileDirectory(context, name);
            if (tempFile != null) {
                // A file already present under this name is returned without reading the download.
                if (tempFile.exists()) {
                    files.add(tempFile);
                    connection.disconnect();
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return tempFile;
                }
                try {
                    fos = new FileOutputStream(tempFile);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return null;
                }

                if (fos != null) {
                    files.add(tempFile);
                    // Copies in 5 KB chunks. On a read or write failure the partial file is
                    // deleted and null is returned, though its path stays in files.
                    byte [] buffer = new byte[5 * 1024];
                    int  count;
                    try {
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        tempFile.delete();
                        tempFile = null;
                    }
                }
            }
        }
        // Stream and connection are released on every path that reaches this point.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (is != null) {
            connection.disconnect();
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    @Override
    public void createEndUser(String userUuid, String firstName, String lastName,
            String email) throws ResponseException{
        // Name and email are XML-escaped. Password and PIN are sent empty, and the email serves as
        // both the user name and the primary address.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" "
                + "?><CreateAccount>"
                + "<Authentication userName=\"" + xmlEncode(email) + "\" password=\"\" pinNumber=\"\" />"
                + "<Personal firstName=\"" + xmlEncode(firstName) + "\" lastName=\"" + xmlEncode(lastName) + "\"/>"
                + "<EmailList><Email address=\"" + xmlEncode(email) + "\" primary=\"1\"/></EmailList>"
                + "</CreateAccount>";

        try {
            // The XML is URL-encoded as the value of a single data field.
            data = "data=" + URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Raw string request, so server errors are not raised; a null reply skips the user update.
        String xml = httpRequest(requestParams.getServiceUrl()
                +  "UserManagement/CreateEndUser.aspx", data);

        if (xml != null) {
            ProfileUserInformation puInfo = XMLParser.processProfileUserCreationInformation(xml);
            // Only a non-empty returned UUID is applied. It replaces the current user's UUID when
            // they differ and is persisted under PROFILE_USER_UUID.
            if (!TextUtils.isEmpty(puInfo.getUserUuid())) {
                User user = app.getUser_2();
                if (user != null) {
                    if (TextUtils.isEmpty(user.getUuid()) || !user.getUuid().equals(puInfo.getUserUuid())) {
                        user.setUuid(puInfo.getUserUuid());
                    }
                }
                editor.putString("PROFILE_USER_UUID", puInfo.getUserUuid());
                editor.commit();

                // Registers the remembered push token again, with disable set to false, now that a
                // user UUID has been stored.
                if (mPushToken != null && mC2dmAppID != null) {
                    registerPushNotificationToken(mPushToken, false, mC2dmAppID, mContext);
                }
            }
        }
    }

    @Override
    public void updateEndUserPreferences(String uuid, String favoriteStores,
            String interests, String subscriptions) throws ResponseException {
        String favoriteStoreXMLElements = "";
        // Callers join the favourites without a trailing comma; the loop below ends each id at one.
        favoriteStores = favoriteStores.isEmpty() ? favoriteStores : favoriteStores + ",";
        int i;
        // Each comma ends one id: "a,b," emits a and leaves "b,", then emits b and leaves "".
        // After each cut, i is reset to 0, and the loop's increment resumes scanning at index 1.
        for (i=0;i<favoriteStores.length();i++) {
            if (favoriteStores.charAt(i)==',') {
                favoriteStoreXMLElements += "<Store id=\"" + xmlEncode(favoriteStores.substring(0,i)) + "\"/>";
                favoriteStores = favoriteStores.substring(i+1,favoriteStores.length());
                i=0;
                continue;
            }
        }

        String interestXMLElements = "";
        // No comma is appended for interests, so text after the last comma produces no element:
        // "golf,tennis" yields only golf.
        for (i=0;i<interests.length();i++) {
            if (interests.charAt(i)==',') {
                interestXMLElements += "<Item name=\"" + xmlEncode(interests.substring(0,i)) + "\"/>";
                interests = interests.substring(i+1,interests.length());
                i=0;
                continue;
            }
        }

        String subscriptionsXMLElements = "";
        for (i=0;i<subscriptions.length();i++) {
            if (subscriptions.charAt(i)==',') {
                // Subscriptions are written as Store elements and follow the same comma rule as
                // interests.
                subscriptionsXMLElements += "<Store id=\"" + xmlEncode(subscriptions.substring(0,i)) + "\"/>";
                subscriptions = subscriptions.substring(i+1,subscriptions.length());
                i=0;
                continue;
            }
        }

        // Wraps the three lists in one Preferences document; empty inputs give empty elements.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Preferences>"
                + "<Favorites>" + favoriteStoreXMLElements + "</Favorites>"
                + "<Interests>" + interestXMLElements + "</Interests>"
                + "<Subscriptions>" + subscriptionsXMLElements + "</Subscriptions>"
                + "</Preferences>";

        try {
            data = "data=" + URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The reply is discarded; only server errors surface.
        httpRequestValid(requestParams.getServiceUrl()
                +  "UserManagement/UpdateEndUserPreferences.aspx", data);
    }

    @Override
    public void updateUserProfile(String emailUuid, String firstName,
            String lastName, String email) throws ResponseException{
        RequestParam.getInstance(mContext);

        // Names and email are XML-escaped. emailUuid is inserted as it is, and middle is always
        // empty.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                + "<Profile><Personal firstName=\"" + xmlEncode(firstName)
                + "\" middle=\"\" last=\"" + xmlEncode(lastName) + "\"/>"
                + "<EmailList><Email UUID=\""+emailUuid+"\" email=\"" + xmlEncode(email) + "\" primary=\"1\"/>"
                + "</EmailList></Profile>";

        try {
            data = "data=" + URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The reply is discarded; only server errors surface.
        httpRequestValid(requestParams.getServiceUrl()
                + "UserManagement/UpdateUserProfile.aspx", data);
    }

    private static String formValue(String value) {
        try {
            // String.valueOf turns null into the text "null" before encoding. Example: "a b&c"
            // becomes "a+b%26c". The fallback uses the platform default charset.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(String.valueOf(value));
        }
    }

    public String xmlEncode(String value) {
        // Ampersands first so the entities added below are not escaped again
        value = value.replaceAll("&", "&amp;");
        // Example: a & "b" becomes a &amp; &quot;b&quot;.
        value = value.replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("<", "&lt;");
        return value;
    }

    /**
     * Works like the three-argument post, but the headers to add and the headers to collect are
     * separate groups. It also returns null when the response has no Smpk-StatusCode header at
     * all, so a body is handed back only after a status header has passed the check.
     */
    private InputStream post(
            String url,
            String params,
            HeaderGroup responseHeaders,
            HeaderGroup addHeaders) throws ResponseException {
        HttpPost method = new HttpPost(url);
        HeaderGroup hg = requestParams.getHeaders();
        method.setHeaders(hg.getAllHeaders());

        if (addHeaders != null) {
            for (Header header : addHeaders.getAllHeaders()) {
                if (!hg.containsHeader(header.getName())) {
                    method.addHeader(header);
                }
            }
        }

        if (params != null && !params.equals("")) {
            try {
                method.setEntity(new StringEntity(params));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        logHttpPost(method);

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = null;

        try {
            httpResponse = httpClient.execute(method);
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        if (responseHeaders != null) {
            responseHeaders.clear();
            responseHeaders.setHeaders(httpResponse.getAllHeaders());
        }

        InputStream inStream = null;

        Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");

        // No status header means no stream, even when the reply succeeded and carries a body.
        if (headersCode.length == 0) {
            inStream = null;
        } else {
            for (int i = 0; i < headersCode.length; i++) {
                String code = headersCode[i].getValue();
                if (!code.equals("") && !code.equals("0") && !code.equals("-1")) {
                    Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
                    String message = null;
                    if (i < headersMessage.length
                            && !headersMessage[i].getValue().trim().equals("")) {
                        message = headersMessage[i].getValue();
                    } else {
                        Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
                        if (headerMessage != null && !headerMessage.getValue().trim().equals("")) {
                            message = headerMessage.getValue();
                        } else {
                            Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
                            if (exceptionHeader != null && !exceptionHeader.getValue().trim().equals("")) {
                                message = exceptionHeader.getValue();
                            } else {
                                message = "Server send error code, but without error message.";
                            }
                        }
                    }
                    throw new ResponseException(code, message);
                }
            }

            // Failures while opening the body are swallowed and give null.
            try {
                inStream = httpResponse.getEntity().getContent();
            } catch (IllegalStateException e) {
            } catch (IOException e) {
            }
        }

        return inStream;
    }


}
