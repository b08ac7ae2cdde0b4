/*
 * Fetches per-property and per-user data from the web service by HTTP POST and hands it to
 * GalbenixStorageImpl. Most load methods open a storage output stream, post to an endpoint under
 * requestParam.getServiceUrl() with the shared default headers plus per-call headers such as
 * Smpk-PropertyUUID, close the stream, then read the parsed result back through the same storage.
 * A few calls instead take the response body as an InputStream and parse it with an XML handler.
 * Server errors arrive as Smpk-StatusCode response headers, which the post helpers turn into
 * ResponseException. The class also keeps shopping and favourites tables in per-property SQLite
 * files and uploads the flight alert file as multipart data.
 */
package com.galbenix.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.DataUpdate;
import com.galbenix.lang.Eula;
import com.galbenix.lang.Help;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.User;
import com.galbenix.lang.UserDetails;
import com.galbenix.lang.UserGraphics;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.ResponseException;
import com.galbenix.model.Weather;
import com.galbenix.model.WebService;
import com.galbenix.model.dining.RestaurantDetails;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.utils.StreamUtilities;
import com.galbenix.webservice.RequestParam;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.xml.DataUpdateHandler;
import com.galbenix.xml.HelpHandler;
import com.galbenix.xml.RestaurantDetailsHandler;
import com.galbenix.xml.TermsHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * Fetches server data over HTTP POST into files owned by GalbenixStorageImpl and reads it back
 * through that storage. It also keeps the per-property shopping and favourites tables.
 */
public class GalbenixClientImpl implements GalbenixClient {

	/**
	 * Taken from the interface rather than this class, so log entries are tagged with the
	 * interface's simple name.
	 */
	private static final String LOG_TAG = GalbenixClient.class.getSimpleName();

	/**
	 * Every load method writes into a stream obtained here and then reads the parsed result from
	 * this same object, so both ends refer to the same files.
	 */
	private final GalbenixStorageImpl storage;
	private Context context;

	/**
	 * Nothing in this class assigns this field; the post helper declares a local variable of the
	 * same name and returns that instead.
	 */
	public static Header[] responseHeaders = null;
	/**
	 * login, password and zipcode are remembered by loadAuthenticationDetails so that loadAll can
	 * repeat the login for AUTHENTICATION_DETAILS. They start as empty strings, so loadAll's null
	 * check passes even before any login has happened.
	 */
	private String login = "";
	private String password = "";
	private String zipcode = "";
	
	/**
	 * Singleton obtained from the application context; it supplies the service base URL and the
	 * default header set copied onto each HttpClient request.
	 */
	private RequestParam requestParam ;
	private String TAG = "GalbenixClientImpl";
	/**
	 * Source of the device unique id and device token headers used by the flight, parking and
	 * upload requests.
	 */
	private TC2Application app;

	/**
	 * Each client builds its own GalbenixStorageImpl on the same context, so the files it writes
	 * are the ones its storage reads.
	 */
	public GalbenixClientImpl(final Context context) {
		this.context = context;
		this.app = (TC2Application) context.getApplicationContext();
		storage = new GalbenixStorageImpl(context);
		requestParam = RequestParam.getInstance(context.getApplicationContext());
	}

	@Override
	public GalbenixStorage getStorage() {
		return storage;
	}

	/**
	 * Overload with no per-call headers; the body is written into output and the status headers
	 * are checked the same way.
	 */
	private Header[] post(final String url, final String params, final OutputStream output) throws ResponseException {
		return post(url, params, output, null);
	}

	/**
	 * Sends one POST, checks the status headers and copies the body into output, returning the
	 * response headers. Callers in this class ignore the return value and read results through
	 * storage. Params, when non-empty, are sent exactly as given, so callers must form-encode any
	 * values themselves.
	 */
	private Header[] post(final String url, final String params, final OutputStream output, final HeaderGroup addHeaders) throws ResponseException {
		final HttpPost postMethod = new HttpPost(url);
		postMethod.setHeaders(requestParam.getHeaders().getAllHeaders());

		// Each extra header replaces every default header of the same name, so a per-call
		// Smpk-PropertyUUID overrides a default one instead of being sent twice.
		if (addHeaders != null) {
			for (final Header header : addHeaders.getAllHeaders()) {
				if (postMethod.containsHeader(header.getName()))
					postMethod.removeHeaders(header.getName());
				postMethod.addHeader(header);
			}
		}

		// A null or empty params string sends the POST with no body at all.
		if (params != null && !params.equals("")) {
			try {
				postMethod.setEntity(new StringEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Logging happens before execute; StringEntity is repeatable, so reading its content for
		// the log leaves the body intact for sending.
		log(postMethod);

		// A new DefaultHttpClient is created for every call, so no connections are reused between
		// requests.
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(postMethod);
		} catch (final IOException e) {
			// Network failures become a ResponseException with a null code and the message of the
			// deepest cause.
			throw new ResponseException(null, getFirstCause(e));
		}

		//Get the server headers first
		final Header[] responseHeaders = httpResponse.getAllHeaders();
		// Every Smpk-StatusCode header is checked in order and the first failing one throws.
		// Example: codes "0" and "12" pass at index 0 and fail at index 1; the message is then the
		// second Smpk-StatusMessage if present and non-blank, else the last Smpk-StatusMessage,
		// else the last Smpk-Exceptionmessage, else the fixed text below.
		final Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");
		for (int i = 0; i < headersCode.length; i++) {
			final String code = headersCode[i].getValue();
			if (!code.equals("") && !code.equals("0") && !code.equals("-1")) { // Codes 0 and -1 are not treated as errors
				final Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
				final String message;

				// Status messages are paired with status codes by position, so a message at the
				// same index as the failing code is preferred.
				if (i < headersMessage.length && !headersMessage[i].getValue().trim().equals("")) {
					message = headersMessage[i].getValue();
				} else {
					final Header headerMessage;

					if (headersMessage != null && headersMessage.length > 0) {
						headerMessage = headersMessage[headersMessage.length - 1];
					} else {
						headerMessage = null;
					}

					if (headerMessage != null && !headerMessage.getValue().trim().equals(""))
						message = headerMessage.getValue();
					else {
						final Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
						if (exceptionHeader != null && !exceptionHeader.getValue().trim().equals(""))
							message = exceptionHeader.getValue();
						else
							message = "Server send error code, but without error message.";
					}
				}

				// Because this throws before the body is touched, output receives nothing for a
				// response that carries an error code.
				throw new ResponseException(code, message);
			}
		}

		//Only when we have success get the body from httpResponse
		Log.w(LOG_TAG, "ContentLength=" + httpResponse.getEntity().getContentLength());
		// HttpEntity reports a negative length when the length is unknown. Such a body is still
		// copied into output; only an empty body is skipped.
		try {
			final HttpEntity entity = httpResponse.getEntity();
			// A body of declared length zero is skipped, leaving output untouched.
			if (entity.getContentLength() != 0)
				entity.writeTo(output);
		} catch (final IOException e) {
			throw new ResponseException(null, getFirstCause(e));
		}

		// Only the local array from this response is returned; the static field of the same name
		// is not updated.
		return responseHeaders;
	}

	/**
	 * Posts version=0 with the property header, always closes the stream in finally even when post
	 * throws, and only on success reads the directory back from storage. Unlike
	 * loadPropertyDirectory it does not create the Favourites table.
	 */
	@Override
	public Directory loadDirectory(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getDirectoryStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";

		try {
			post(requestParam.getServiceUrl() + "GetDirectoryForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				// Close failures are swallowed; the result is read back through storage, not from
				// this stream.
				outStream.close();
			} catch (IOException e) {
			}
		}
		return storage.getDirectory(propertyUuid);
	}
	
	/**
	 * Sends the same request into the same directory stream as loadDirectory; only the storage
	 * reader that builds the result differs.
	 */
	@Override
	public AirportDirectory loadAirportDirectory(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getDirectoryStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";

		try {
			post(requestParam.getServiceUrl() + "GetDirectoryForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
		return storage.getAirportDirectory(propertyUuid);
	}

	/**
	 * Overload without per-call headers that returns the response body stream; the caller must
	 * close it.
	 */
	private InputStream post(final String url, final String params) throws ResponseException {
		return post(url, params, (HeaderGroup) null);
	}

	/**
	 * Unlike the post helpers, this appends extra headers without replacing defaults, does no
	 * logging, skips the status-header check and returns null on an IOException instead of
	 * throwing. The returned response's body is left unread.
	 */
	private HttpResponse getHttpResponse(final String url, final String params, final HeaderGroup additionalHeaders) {
		final HttpPost postMethod = new HttpPost(url);
		postMethod.setHeaders(requestParam.getHeaders().getAllHeaders());

		if (additionalHeaders != null) {
			for (final Header header : additionalHeaders.getAllHeaders()) {
				postMethod.addHeader(header);
			}
			// The caller's HeaderGroup is emptied after use, so it cannot be passed to a second
			// request.
			additionalHeaders.clear();
		}

		if (params != null && !params.equals("")) {
			try {
				postMethod.setEntity(new StringEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		HttpResponse httpResponse;
		try {
			final HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(postMethod);
		} catch (final IOException ex) {
			ex.printStackTrace();

			httpResponse = null;
		}

		return httpResponse;
	}

	/**
	 * Same request and status-header handling as the stream-writing post, but extra headers are
	 * appended rather than replacing defaults, and the live body stream is returned. The stream is
	 * backed by the connection, so the caller must parse it before closing it.
	 */
	private InputStream post(final String url, final String params, final HeaderGroup addHeaders) throws ResponseException {
		final HttpPost postMethod = new HttpPost(url);
		postMethod.setHeaders(requestParam.getHeaders().getAllHeaders());

		if (addHeaders != null) {
			for (final Header header : addHeaders.getAllHeaders()) {
				postMethod.addHeader(header);
			}
		}

		if (params != null && !params.equals("")) {
			try {
				postMethod.setEntity(new StringEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		log(postMethod);

		final HttpClient httpClient = new DefaultHttpClient();
		final HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(postMethod);
		} catch (final IOException e) {
			throw new ResponseException(null, getFirstCause(e));
		}

		final Header[] headersCode = httpResponse.getHeaders("Smpk-StatusCode");
		for (int i = 0; i < headersCode.length; i++) {
			final String code = headersCode[i].getValue();
			if (!code.equals("") && !code.equals("0") && !code.equals("-1")) { // Codes 0 and -1 are not treated as errors
				final Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
				final String message;

				if (i < headersMessage.length && !headersMessage[i].getValue().trim().equals("")) {
					message = headersMessage[i].getValue();
				} else {
					final Header headerMessage;

					if (headersMessage != null && headersMessage.length > 0) {
						headerMessage = headersMessage[headersMessage.length - 1];
					} else {
						headerMessage = null;
					}

					if (headerMessage != null && !headerMessage.getValue().trim().equals(""))
						message = headerMessage.getValue();
					else {
						final Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
						if (exceptionHeader != null && !exceptionHeader.getValue().trim().equals(""))
							message = exceptionHeader.getValue();
						else
							message = "Server send error code, but without error message.";
					}
				}

				throw new ResponseException(code, message);
			}
		}

		try {
			return httpResponse.getEntity().getContent();
		} catch (final IOException e) {
			// Unlike the other failure paths, this reports an empty code instead of null.
			throw new ResponseException("", getFirstCause(e));
		}
	}

	/**
	 * URL-encodes a value as UTF-8 for the form body, e.g. "a b&c" becomes "a+b%26c", so a literal
	 * & cannot split a field. Null stays null, and concatenation then sends the text "null". UTF-8
	 * is always supported, so the catch is only a formal fallback to the raw value.
	 */
	private static String formEncode(final String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Follows getCause until it reaches the root and returns that throwable's message, which may
	 * be null. Example: an IOException wrapping an UnknownHostException yields the host lookup
	 * message.
	 */
	public static String getFirstCause(Throwable throwable) {
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}

		return throwable.getMessage();
	}

	/**
	 * Debug-logs the URL, one header per line, and the body. The body is read from the entity,
	 * which works because the post helpers only set repeatable StringEntity bodies.
	 */
	private void log(final HttpPost post) {
		Log.d(LOG_TAG, "Url: " + post.getURI());

		final StringBuilder buffer = new StringBuilder();
		for (final Header header : post.getAllHeaders()) {
			buffer.append(header.getName()).append(": ").append(header.getValue()).append("\n");
		}
		Log.d(LOG_TAG, "Headers: " + buffer.toString());

		if (post.getEntity() != null) {
			try {
				// Mask passwords so they never reach the log
				final String body = String.valueOf(StreamUtilities.toString(post.getEntity().getContent()));
				// The pattern is case-insensitive and stops at the next &, e.g.
				// "Username=u&Password=x1&userHash=h" is logged as
				// "Username=u&Password=***&userHash=h".
				Log.d(LOG_TAG, "Body: " + body.replaceAll("(?i)(Password=)[^&]*", "$1***"));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Posts version=0 with no property header and reads the application details back from storage
	 * once the stream is closed.
	 */
	@Override
	public ApplicationDetails loadApplicationDetails() throws ResponseException {
		final OutputStream outStream = storage.getApplicationDetailsStream();
		boolean testDbLoaded = false;
		try {
			if (!testDbLoaded) {
				final String params = "version=0";
				post(requestParam.getServiceUrl() + "GetDetailsForApplication.aspx", params, outStream);
			}
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		return storage.getApplicationDetails();
	}

	/**
	 * The details request is the only one here whose failure reaches the caller. If it throws, the
	 * extra loads below are skipped; if it succeeds, they run before the details are read back
	 * from storage.
	 */
	@Override
	public PropertyDetails loadPropertyDetails(final String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getPropertyDetailsStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";
		try {
			post(requestParam.getServiceUrl() + "GetDetailsForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		// Failures inside these extra loads are only printed, so a successful details call can
		// leave some of the other per-property files unrefreshed.
		loadOtherRequiredDB(propertyUuid);
		return storage.getPropertyDetails(propertyUuid);
	}
	/**
	 * Load the movies, Facebook details, sales, events, directory and shopping list of the property
	 * @param propertyUuid
	 */
	private void loadOtherRequiredDB(String propertyUuid) {
		
		// Movies are always requested for the current day here.
		Calendar date = Calendar.getInstance();
		// Each fetch is wrapped in its own try, so one failure does not stop the ones after it.
		try {
			loadMovieList(propertyUuid, date);
		} catch (ResponseException e) {
			e.printStackTrace();
		}
		try {
			loadFacebookDetails(propertyUuid);
		} catch (ResponseException e) {
			e.printStackTrace();
		}
		try {
			loadSales(propertyUuid);
		} catch (ResponseException e) {
			e.printStackTrace();
		}
		// loadEventList and loadShoppingList declare no ResponseException, so they need no try
		// block here.
		loadEventList(propertyUuid);
		try {
			loadPropertyDirectory(propertyUuid);
		} catch (ResponseException e) {
			e.printStackTrace();
		}
		// Because the create methods drop and recreate an existing table, any saved shopping rows
		// are emptied whenever property details are loaded.
		loadShoppingList(propertyUuid);
	}

	/**
	 * Fetches one more per-property file into storage and returns nothing; the data is read
	 * through storage later.
	 */
	public void loadFacebookDetails(String propertyUuid) throws ResponseException{

		final OutputStream outStream = storage.getFBDetailsStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";
		try {
			post(requestParam.getServiceUrl() + "GetFacebookForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
	}
	

	@Override
	public MovingPictureShow loadMovieList(final String propertyUuid, final Calendar date) throws ResponseException {
		final OutputStream outStream = storage.getPropertyMoviesStream(propertyUuid);
		String strDate = DateFormat.format("yyyy-MM-dd", date).toString();
		Log.d(LOG_TAG, "Get movies for: " + strDate);

		final HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "Date="+strDate;
		try {
			post(requestParam.getServiceUrl() + "GetMoviesForProperty.aspx", params, outStream, headers);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}

		return storage.getPropertyMovies(propertyUuid);
	}
	
	@Override
	public ArrayList<DynamicPage> loadDynamicList(final String propertyUuid, final String dynamicParam) throws ResponseException {
		String tempPropertyId = "";
		if (propertyUuid == null) {
			tempPropertyId = "";
		} 
		else
		{
			tempPropertyId = propertyUuid;
		}
		final OutputStream outStream = storage.getDynamicListStream(tempPropertyId);

		final HeaderGroup headers = new HeaderGroup();
		
		if (tempPropertyId.length() > 0) {
			headers.addHeader(new BasicHeader("Smpk-PropertyUUID",tempPropertyId));
		}
		
		try {
			post(requestParam.getServiceUrl() + "SubmitFormToThirdParty.aspx", dynamicParam, outStream, headers);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}

		// The cast relies on storage returning an ArrayList.
		return (ArrayList<DynamicPage>) storage.getDynamicList(tempPropertyId);
	}

	/**
	 * Performs the login. It drops any previous user header, remembers the credentials, posts
	 * them, parses the reply and then restores a user UUID header for later requests. It also
	 * registers a push token when one is known, fetches the user graphics, and deletes any
	 * user-details file left from before.
	 */
	@Override
	public AuthenticationDetails loadAuthenticationDetails(final String login, final String password, final String zipcode, final String userHash) throws ResponseException {
		HeaderGroup headerData = requestParam.getHeaders();
		// HeaderGroup matches names ignoring case, so this finds the header whatever
		// capitalisation it was added with.
		Header header = headerData.getFirstHeader("SMPK-userUUID");
		if (header != null)
			headerData.removeHeader(header);

		this.login = login;
		this.password = password;
		this.zipcode = zipcode;
		final OutputStream outStream = storage.getAuthenticationDetailsStream();

		// Login and password are form-encoded, so a password "p&q" is sent as "p%26q"; userHash
		// and zipcode are appended as they are.
		String params = "Username=" + formEncode(login) + "&Password=" + formEncode(password) + "&userHash=" + userHash;

		if (zipcode != null && !zipcode.equals(""))
			params += "&zipcode=" + zipcode;
		HeaderGroup authHeader = new HeaderGroup();

		authHeader.addHeader(new BasicHeader("Smpk-language", storage.getLanguage()));
		try {
			post(requestParam.getServiceUrl()+"Login/AuthenticateUser.aspx", params, outStream, authHeader);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		
		final AuthenticationDetails details = storage.getAuthenticationDetails();
		// A reply that storage cannot parse becomes a ResponseException with an empty code.
		if (details == null)
			throw new ResponseException("", "Invalid response from server");

		final User user = details.getUser();
		// getUuid must not return null here. An empty UUID falls back to the last UUID kept in
		// storage instead of being stored as the new one.
		if (user.getUuid().length() > 0) {
			headerData.addHeader(new BasicHeader("SMPK-userUUID", user.getUuid()));
			requestParam.setUserUuid(user.getUuid());
			storage.setLastUserUuid(user.getUuid());
		} else {
			headerData.addHeader(new BasicHeader("SMPK-userUUID", TC2Application.getStorage().getLastUserUuid()));
			requestParam.setUserUuid(TC2Application.getStorage().getLastUserUuid());
		}
		
		// Registration runs only when both the push token and the app id are set.
		if (WebServiceStub.mPushToken != null && WebServiceStub.mC2dmAppID != null) {
			WebService ws =  WebServiceStub.getInstance(context.getApplicationContext());
			ws.registerPushNotificationToken(WebServiceStub.mPushToken, false, WebServiceStub.mC2dmAppID, context);
		}
		
		// A graphics failure is logged and does not fail the login, which has already succeeded.
		try {
			loadUserGraphics(user.getUuid());
		} catch (final ResponseException ex) {
			Log.w(LOG_TAG, "Graphics database was not loaded from web-service", ex);
		}
		final File file = context.getFileStreamPath(GalbenixStorageImpl.DBType.USER_DETAILS.filename);
		if (file.isFile()) {
			file.delete();
		}
		return details;
	}

	/**
	 * Posts with no body and only the language header added; the result is read back from storage.
	 */
	@Override
	public UserDetails loadUserDetails() throws ResponseException {
		final OutputStream outStream = storage.getUserDetailsStream();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-language",storage.getLanguage()));
		
		try {
			post(requestParam.getServiceUrl()+"Login/GetUserDetails.aspx", null, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
		
		return storage.getUserDetails();
	}

	/**
	 * Requests the database identified by ID=1 with the language header. userUuid is used only
	 * when reading the result from storage, not in the request.
	 */
	public UserGraphics loadUserGraphics(final String userUuid) throws ResponseException {
		final String params = "ID=1";
		final OutputStream outStream = storage.getUserGraphicsStream();
		final HeaderGroup additionalHeaders = new HeaderGroup();
		
		additionalHeaders.addHeader(new BasicHeader("Smpk-language",storage.getLanguage()));
		
		Log.d("loadUserGraphics", requestParam.getServiceUrl()+ "Databases/GetDatabase.aspx");
		try {
			post(requestParam.getServiceUrl()+ "Databases/GetDatabase.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
		
		return storage.getUserGraphics(userUuid);
	}

	/**
	 * Unlike the other loaders, every exception from the request is caught and printed. The method
	 * then still reads whatever graphics storage holds, so a failed request does not reach the
	 * caller.
	 */
	@Override
	public PropertyGraphics loadPropertyGraphics(final String propertyUuid) throws ResponseException {
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));
		
		final OutputStream outStream = storage.getGraphicsOutputStream(propertyUuid);
		
		try {
			post(requestParam.getServiceUrl()+ "GetGraphicsForProperty.aspx", null, outStream, additionalHeaders);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				outStream.close();
			} catch (IOException ex) {
			}
		}
		
		return storage.getPropertyGraphics(propertyUuid);
	}
	/**
	 * Makes the full graphics request through getHttpResponse, so status headers are not checked.
	 * It returns true only when a Content-Length header is present and is not "0". A network
	 * failure, or a response without that header such as a chunked one, gives false.
	 */
	@Override
	public boolean existPropertyGraphics(String propertyUuid) {
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));
		
		HttpResponse httpResponse = getHttpResponse(requestParam.getServiceUrl()+ "GetGraphicsForProperty.aspx", null, additionalHeaders);
		if (httpResponse != null) {
			Header headerContentLength = httpResponse.getLastHeader("Content-Length");
			if (( headerContentLength != null ) && 
				( !headerContentLength.getValue().equals("0") )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whenever a EULA is read back after the download, the stored acceptance flag is cleared. A
	 * null result leaves the flag untouched.
	 */
	@Override
	public Eula loadEula() throws ResponseException {
		final OutputStream outStream = storage.getEulaStream();

		try {
			post(requestParam.getServiceUrl()+ "GetEULADB.aspx", null, outStream);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		final Eula eula = storage.getEula();
		if (eula != null) {
			storage.setEulaAccepted(false);
		}
		return eula;
	}

	/**
	 * The storage stream and reader take no property UUID, so each call's result replaces the
	 * previous property's weather.
	 */
	@Override
	public List<Weather> loadWeather(final String propertyUuid) throws ResponseException {
		final OutputStream out = storage.getOutputWeather();

		final HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		try {
			post(requestParam.getServiceUrl()+ "GetWeatherForProperty.aspx", null, out, headers);
		} finally {
			try {
				out.close();
			} catch (final IOException e) {
			}
		}

		return storage.getWeather();
	}

	/**
	 * Posts a form such as "userHash=h&dataType=a,b" built from the type names and parses the
	 * reply directly as XML. With an empty set, the removed last character is the "=", leaving
	 * "userHash=h&dataType".
	 */
	@Override
	public Collection<DataUpdate> loadUpdates(final Set<DataType> dataTypes, final String userHash, final String propertyUuid, final String userUuid) throws ResponseException {
		final HeaderGroup additionalHeaders = new HeaderGroup();
		
		if (propertyUuid != null) {
			additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));
		}
		
		// The containsHeader check ignores case, so a default "SMPK-userUUID" set at login stops a
		// second user header from being added.
		if (userUuid != null && userUuid.length() != 0 && !requestParam.getHeaders().containsHeader("Smpk-UserUUID")) {
			additionalHeaders.addHeader(new BasicHeader("Smpk-UserUUID", userUuid));
		}

		final String s = userHash == null ? "" : userHash;
		final StringBuffer reqParams = new StringBuffer("userHash=" + s + "&dataType=");

		for (final DataType dataType : dataTypes) {
			reqParams.append(dataType.name).append(",");
		}

		// Strips the comma after the last type name.
		reqParams.setLength(reqParams.length() - ",".length());
		
		additionalHeaders.addHeader(new BasicHeader("Smpk-language",storage.getLanguage()));
		
		final InputStream inStream = post(requestParam.getServiceUrl()+"GetDatabaseVersion.aspx", reqParams.toString(), additionalHeaders);
		
		final DataUpdateHandler handler = new DataUpdateHandler();
		
		
		// The handler's result is cast without a type check to the declared collection type.
		Collection<DataUpdate> updates = (Collection) handler.parse(inStream);

		try {
			inStream.close();
		} catch (IOException e) {
		}
		
		return updates;
	}

	/**
	 * Loads each requested type in the collection's order, mapping it to its result; the TreeMap
	 * keeps entries in DataType's enum order. Types that yield null are left out, including the
	 * turn-by-turn map, which returns null, and FACEBOOK, which stores no object. The first
	 * ResponseException aborts the loop and discards everything loaded so far. A duplicated type
	 * is loaded twice and the later result is kept.
	 */
	@Override
	public Map<DataType, Object> loadAll(final Collection<DataType> dataTypes, final String propertyUuid) throws ResponseException {
		final Map<DataType, Object> data = new TreeMap<DataType, Object>();

		for (final DataType dataType : dataTypes) {
			Object obj = null;
			switch (dataType) {
			case APPLICATION_DETAILS:
				obj = loadApplicationDetails();
				break;
			case EULA:
				obj = loadEula();
				break;
			case PROPERTY_DETAILS:
				obj = loadPropertyDetails(propertyUuid);
				break;
			case PROPERTY_GRAPHICS:
				obj = loadPropertyGraphics(propertyUuid);
				break;
			case PROPERTY_DIRECTORY:
				obj = loadPropertyDirectory(propertyUuid);
				break;
			case PROPERTY_SALES:
				obj = loadSales(propertyUuid);
				break;
			case PROPERTY_MAPS:
				obj = loadPropertyMap(propertyUuid);
				break;
			case PROPERTY_MAP_DIRECTIONS:
				obj = loadPropertyTurnByTurnMap(propertyUuid);
				break;
			case AUTHENTICATION_DETAILS:
				// Repeats the login with the remembered credentials and an empty userHash.
				if(login!=null && password!=null){
					obj = loadAuthenticationDetails(login, password, zipcode,"");
				}				
				break;
			case FACEBOOK:
				
				loadFacebookDetails(propertyUuid);
				break;
			default:
				break;
			}
			if (obj != null) {
				data.put(dataType, obj);
			}
		}

		return data;
	}

	@Override
	public Help loadHelp() throws ResponseException {
		final InputStream inStream = post(requestParam.getServiceUrl()+ "Help/GetHelp.aspx", null);
		final HelpHandler handler = new HelpHandler();
		Help help = handler.parse(inStream);

		try {
			inStream.close();
		} catch (IOException e) {
		}

		return help;
	}
	
	@Override
	public RestaurantDetails loadRestaurantDetails(String restaurantId) throws ResponseException{
		final String url = requestParam.getServiceUrl()+ "VendorServices/OpenTable/GetRestaurantDetails.aspx";
		final String params = "restaurant="+restaurantId;
		requestParam.setDataType("xml");
		final InputStream inStream;
		try {
			inStream = post(url, params); 
		} finally {
			requestParam.setDataType("sqlite");
		}
		final RestaurantDetailsHandler handler = new RestaurantDetailsHandler();
		RestaurantDetails details = handler.parse(inStream);

		try {
			inStream.close();
		} catch (IOException e) {
		}

		return details;
	}
	
	/**
	 * The vendor field is sent under the name exactly as spelled in params, and the parsed terms
	 * string is logged in full at info level.
	 */
	@Override
	public String loadTerms(String vendorUUID) throws ResponseException{
		Log.d(LOG_TAG, "Load Terms for vendor "+vendorUUID);
		final String url = requestParam.getServiceUrl()+ "VendorServices/Delivery/ValidateUser.aspx";
		final String params = "vendor_UUUID="+vendorUUID;
		final InputStream inStream = post(url, params); 
		final TermsHandler handler = new TermsHandler();
		
		String terms = handler.parse(inStream);

		try {
			inStream.close();
		} catch (IOException e) {
		}
		
		Log.i(LOG_TAG, "Terms:\n"+terms);

		return terms;
	}
	
	@Override
	public void updateTermsStatus(String vendorUUID) throws ResponseException{
		Log.d(LOG_TAG, "Update Terms Status for vendor "+vendorUUID);
		final String url = requestParam.getServiceUrl()+ "Util/ThirdParty/UpdateTermsStatus.aspx";
		final String params = "vendor_UUID="+vendorUUID;
		final InputStream inStream = post(url, params);

		try {
			inStream.close();
		} catch (IOException e) {
		}
	}

	@Override
	public Sales loadSales(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getSalesStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";

		try {
			post( requestParam.getServiceUrl() + "GetSalesForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
				Log.e("Loading SALES", e.getMessage());
			}
		}
		return storage.getSales(propertyUuid);
	}
	
	@Override
	public Sales loadSuperSearchSales(String propertyUuid, String stringToSearch, int limit) throws ResponseException {
		final OutputStream outStream = storage.getSalesStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID",
				propertyUuid));

		final String params = "version=0";

		try {
			post(requestParam.getServiceUrl() + "GetSalesForProperty.aspx", params,
					outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
				Log.e("Loading SALES", e.getMessage());
			}
		}
		return storage.getSuperSearchSales(propertyUuid, stringToSearch, limit);
	}
	
	@Override
	public Void loadPropertyTurnByTurnMap(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getPropertyTurnByTurnMapStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";
		
		try {
			post(requestParam.getServiceUrl() + "GetTurnByTurnDB.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		
		return null;
	}

	@Override
	public Directory loadPropertyDirectory(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getDirectoryStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0";

		try {
			post(requestParam.getServiceUrl() + "GetDirectoryForProperty.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		createFavouritesTable(propertyUuid);
		return storage.getDirectory(propertyUuid);
	}
	
	@Override
	public PropertyMap loadPropertyMap(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getPropertyMapStream(propertyUuid);
		
		final HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));
		
		final String params = "version=0";
		
		try {
			post(requestParam.getServiceUrl() + "GetMapForProperty.aspx", params, outStream, headers);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
	
		return GalbenixStorageImpl.getPropertyMap(context,propertyUuid);
	}
	
	@Override
	public ArrayList<Offer> loadOfferList(String propertyUuid) throws ResponseException {
		final OutputStream outStream = storage.getPropertyOffersStream(propertyUuid);

		final HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Smpk-PropertyUUID",propertyUuid));

		final String params = "version=0";
		try {
			post(requestParam.getServiceUrl()+ "GetSalesForProperty.aspx", params, outStream, headers);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
		
		return storage.getOfferList(propertyUuid);
	}
	
	@Override
	public List<Event> loadEventList(String propertyUuid) {
		final OutputStream outStream = storage.getPropertyEventStream(propertyUuid);

		final HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Smpk-PropertyUUID",propertyUuid));
		try{
			post(requestParam.getServiceUrl()+ "GetEventsOnlyForProperty.aspx", null, outStream, headers);
		}catch (ResponseException e) {
			e.printStackTrace();
		}			
		try {
			outStream.close();
		} catch (final IOException e) {
		}
		return storage.getEventList(propertyUuid);
	}
	
	/**
	 * The params string, including its trailing space, is sent unchanged to the generic database
	 * endpoint.
	 */
	public void loadJobDetails(String propertyUuid) throws ResponseException{

		final OutputStream outStream = storage.getJobDetailsStream(propertyUuid);

		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUuid));

		final String params = "version=0&dbtype=1000 ";
		try {
			post(requestParam.getServiceUrl() + "GetGenericDatabase.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
	}
	
	/**
	 * Creates an empty Favourites table with a text _id primary key in the property's directory
	 * database. If the table already exists, it is dropped and created again, so saved favourites
	 * are lost on each call. Other SQLite errors are ignored, and other exceptions are only
	 * printed.
	 */
	public void createFavouritesTable(String propertyUuid) {
	 	final String DATABASE_FAVOURITES_CREATE =  "create table Favourites(_id text not null primary key ); ";
	 	SQLiteDatabase db = null;
        try
        {
        	// String.replace substitutes the property UUID for every "?" in the filename pattern.
        	String dirDBFilename = GalbenixStorageImpl.DBType.DIRECTORY.filename.replace("?", propertyUuid);
            db = storage.getDatabase(dirDBFilename);
            db.execSQL(DATABASE_FAVOURITES_CREATE); 

        } catch (SQLiteException sqliteEx)
        {
        	
        	//if table already exists then delete and create table again
        	if( sqliteEx.getMessage().contains("already exists") ) {
        		db.execSQL("DROP TABLE IF EXISTS Favourites");
        		db.execSQL(DATABASE_FAVOURITES_CREATE);
        	}
        }catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        finally{
        	// The database is closed here, so the storage reader opens its own handle afterwards.
        	if(db !=null)
        		db.close();
        }		
	}
	
	/**
	 * Opens or creates the shopping database file directly, then creates both tables on that one
	 * handle and closes it. A SQLite error in the open is logged, and the tables are then not
	 * created.
	 */
	public void loadShoppingList(String propertyUuid) {
		final File fileTarget = context.getFileStreamPath(GalbenixStorageImpl.DBType.SHOPPING_LIST.filename.replace("?", propertyUuid));

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(fileTarget.getAbsolutePath(), null);
			createShoppingTable(propertyUuid, db);
			createShoppingProductsTable(propertyUuid,db);
		} catch (SQLiteException sqliteEx) {
			Log.e("MobilStorageImpl", sqliteEx.getMessage(), sqliteEx);
		} finally {
			if(db !=null)
				db.close();
		}
	}
	
	/**
	 * The caller owns db and closes it. An existing Shopping table is dropped and recreated, which
	 * empties it; other SQLite errors are ignored.
	 */
	public void createShoppingTable(String propertyUuid, SQLiteDatabase db) {
	 	final String DATABASE_SHOPPING_CREATE =  "create table Shopping(item text not null primary key ,ids text not null ); ";
        try
        {
            db.execSQL(DATABASE_SHOPPING_CREATE); 

        } catch (SQLiteException sqliteEx)
        {
        	
        	//if table already exists then delete and create table again
        	if( sqliteEx.getMessage().contains("already exists") ) {
        		db.execSQL("DROP TABLE IF EXISTS Shopping");
        		db.execSQL(DATABASE_SHOPPING_CREATE);
        	}
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }        
	}
	
	/**
	 * Same drop-and-recreate rule as the Shopping table. All ten columns are NOT NULL text, and
	 * ProductID is the primary key.
	 */
	public void createShoppingProductsTable(String propertyUuid, SQLiteDatabase db) {
	 	final String DATABASE_SHOPPING_CREATE =  "create table ShoppingProducts(ProductID text not null primary key,DirectoryItemID text not null,Title text not null,Store text not null,Description text not null,Brand text not null, Price text not null,Thumbnail text not null,Availability text not null,Currency text not null); ";
        try
        {
            db.execSQL(DATABASE_SHOPPING_CREATE); 

        } catch (SQLiteException sqliteEx)
        {
        	
        	//if table already exists then delete and create table again
        	if( sqliteEx.getMessage().contains("already exists") ) {
        		db.execSQL("DROP TABLE IF EXISTS ShoppingProducts");
        		db.execSQL(DATABASE_SHOPPING_CREATE);
        	}
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }        
	}
	
	/**
	 * Returns the new row id from insert. It is -1 when insert fails, for example a second product
	 * with the same ProductID or a null field hitting a NOT NULL column. It is 0 if an exception
	 * is thrown before insert runs.
	 */
	public long insertShoppingProducts(SuperSearchProducts superSearch, String propertyUuid) {

		long rowInserted = 0;
		String shoppingDBFileName = GalbenixStorageImpl.DBType.SHOPPING_LIST.filename.replace("?", propertyUuid);
		// Each shopping method opens its own handle through storage and closes it in finally, so
		// handles are never shared between calls.
		SQLiteDatabase db = storage.getDatabase(shoppingDBFileName);
		
		try {
			ContentValues cv = new ContentValues();
			cv.put("ProductID", superSearch.getProductID());
			cv.put("DirectoryItemID", superSearch.getDirectoryItemID());
			cv.put("Title", superSearch.getTitle());
			cv.put("Store", superSearch.getStore());
			cv.put("Description", superSearch.getDescription());
			cv.put("Brand", superSearch.getBrand());
			cv.put("Price", superSearch.getPrice());
			cv.put("Thumbnail", superSearch.getThumbNail());
			cv.put("Availability", superSearch.getAvailability());
			cv.put("Currency", superSearch.getCurrency());
			// Price is stored in a text column, whatever value type the getter returns.
			rowInserted = db.insert("ShoppingProducts",null, cv);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		return rowInserted;
	}
	
	/**
	 * Deletes rows whose ProductID equals productId, passed as a bound argument. A product that is
	 * not present is a no-op.
	 */
	public void deleteShoppingProducts(String productId, String propertyUuid) {
		
		String shoppingDBFileName = GalbenixStorageImpl.DBType.SHOPPING_LIST.filename.replace("?", propertyUuid);
		SQLiteDatabase db = storage.getDatabase(shoppingDBFileName);
		
		try {
			db.delete("ShoppingProducts", "ProductID= ?", new String []{productId});
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		return;
	}

	/**
	 * Reads every ShoppingProducts row, in whatever order SQLite returns without ORDER BY. Any
	 * exception is printed, and the rows built up to that point are returned. A missing required
	 * column throws before the loop, giving an empty list.
	 */
	public List<SuperSearchProducts> getSuperSearchProducts(String propertyUuid) {

		List<SuperSearchProducts> superSearchList = new ArrayList<SuperSearchProducts>();
		String shoppingDBFileName = GalbenixStorageImpl.DBType.SHOPPING_LIST.filename.replace("?", propertyUuid);
		SQLiteDatabase db = storage.getDatabase(shoppingDBFileName);
		Cursor cursor = null;
		try {
			if (db != null) {
				String query = "SELECT * FROM ShoppingProducts";
				
				cursor = db.rawQuery(query, null);
				int ProductID = cursor.getColumnIndexOrThrow("ProductID");
				int DirectoryItemID = cursor.getColumnIndexOrThrow("DirectoryItemID");
				int Title = cursor.getColumnIndexOrThrow("Title");
				int Store = cursor.getColumnIndexOrThrow("Store");
				int Description = cursor.getColumnIndexOrThrow("Description");
				int Brand = cursor.getColumnIndexOrThrow("Brand");
				// Price and Currency use getColumnIndex, which gives -1 for a missing column;
				// reading a row at -1 then throws inside the loop.
				int Price = cursor.getColumnIndex("Price");
				int Thumbnail = cursor.getColumnIndexOrThrow("Thumbnail");
				int Availability = cursor.getColumnIndexOrThrow("Availability");
				int Currency = cursor.getColumnIndex("Currency");
				
				// On an empty table moveToNext returns false at once, so the list stays empty.
				while (cursor.getCount() > 0 && cursor.moveToNext()) {
					SuperSearchProducts supersearch = new SuperSearchProducts();
					supersearch.setProductID((cursor.getString(ProductID)));
					supersearch.setDirectoryItemID(cursor.getString(DirectoryItemID));
					supersearch.setTitle(cursor.getString(Title));
					supersearch.setStore(cursor.getString(Store));
					supersearch.setDescription(cursor.getString(Description));
					supersearch.setBrand(cursor.getString(Brand));
					// Price is kept as text but read as a double; SQLite converts numeric text and
					// yields 0.0 for non-numeric text.
					supersearch.setPrice(cursor.getDouble(Price));
					supersearch.setThumbNail(cursor.getString(Thumbnail));
					supersearch.setAvailability(cursor.getString(Availability));
					supersearch.setCurrency(cursor.getString(Currency));
					
					superSearchList.add(supersearch);

				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return superSearchList;
	}
	
	/**
	 * Uploads the stored flight alert file to the ProcessFlightAlert endpoint. uploadFile writes
	 * the reply into the processed-alert stream, and storage then derives the Flight to show or
	 * hide and saves it. Every exception is caught and printed, so this method does not throw
	 * despite its signature.
	 */
	@Override
	public void loadProcessFlightAlertData() throws ResponseException {
		
		final OutputStream outStream = storage.getProcessFlightAlertDataStream();
		final String targetURL = requestParam.getServiceUrl()+"Alerts/ProcessFlightAlert.aspx";
		
		String propertyUUID = storage.getLastPropertyUuid();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUUID));
		additionalHeaders.addHeader(new BasicHeader("Smpk-DeviceUniqueId", app.getDeviceUniqueId()));
		additionalHeaders.addHeader(new BasicHeader("Smpk-DeviceToken", app.getDeviceToken()));
		final File file = context.getFileStreamPath(GalbenixStorageImpl.DBType.FLIGHT_ALERT_DATA.filename);
		Log.d("file path",""+file.getAbsolutePath());
		try {
			this.uploadFile(targetURL, file, outStream);
			
			Flight flight = storage.showOrHideAlert();
			storage.setFlight(flight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like the other flight and parking loaders below, this takes the property from storage's last
	 * property UUID rather than a parameter, so a property must have been chosen before.
	 */
	@Override
	public void loadFlightAlertData() throws ResponseException {
		
		final OutputStream outStream = storage.getFlightAlertDataStream();
		String propertyUUID = storage.getLastPropertyUuid();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUUID));
		additionalHeaders.addHeader(new BasicHeader("Smpk-DeviceUniqueId", app.getDeviceUniqueId()));
		
		try {
			post(requestParam.getServiceUrl()+"Alerts/GetFlightAlertData.aspx", null, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public void loadFlightTrackerData() throws ResponseException {
		
		final OutputStream outStream = storage.getFlightTrackerDataStream();
		String propertyUUID = storage.getLastPropertyUuid();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUUID));
		additionalHeaders.addHeader(new BasicHeader("Smpk-DeviceUniqueId", app.getDeviceUniqueId()));
		
		final String params = "version=0";
		
		try {
			post(requestParam.getServiceUrl()+"GetFlightTrackerDataBase.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Same endpoint as loadFlightTrackerData; MapPoints=true selects the map points, which are
	 * written to their own stream.
	 */
	@Override
	public void loadFlightMapPoints() throws ResponseException {
		
		final OutputStream outStream = storage.getFlightMapPointsStream();
		String propertyUUID = storage.getLastPropertyUuid();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUUID));
		additionalHeaders.addHeader(new BasicHeader("Smpk-DeviceUniqueId", app.getDeviceUniqueId()));
		
		final String params = "version=0&MapPoints=true";
		
		try {
			post(requestParam.getServiceUrl()+"GetFlightTrackerDataBase.aspx", params, outStream, additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public void loadParkingAvailability() throws ResponseException {
		
		final OutputStream outStream = storage.getParkingAvailabilityStream();
		String propertyUUID = storage.getLastPropertyUuid();
		
		final HeaderGroup additionalHeaders = new HeaderGroup();
		additionalHeaders.addHeader(new BasicHeader("Smpk-PropertyUUID", propertyUUID));
		
		final String params = "version=0";
		
		try {
			post(requestParam.getServiceUrl()+"GetParkingDB.aspx", params, outStream,additionalHeaders);
		} finally {
			try {
				outStream.close();
			} catch (final IOException e) {
			}
		}
	}
	
	/**
	 * Posts the file as a single multipart part over HttpURLConnection, with its own header set
	 * rather than requestParam's defaults. On HTTP 200 the reply is copied into output, which is
	 * then closed. Other codes throw inside the try, and every exception is caught and printed, so
	 * the caller sees no failure. The method returns null in every path.
	 */
	public String uploadFile(String targetURL, File file, OutputStream output) throws Exception {
		
		String response = null;
		// The parts are delimited by this text, so it must not occur inside the uploaded bytes.
		String BOUNDRY = "0xKhTmLbOuNdArY";

		HttpURLConnection conn = null;
		DataOutputStream dataOS = null;

		try {
			URL url = new URL(targetURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST"); // Use a post method.
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + BOUNDRY);

			TC2Application app = (TC2Application) context.getApplicationContext();

			String propertyUUID = storage.getLastPropertyUuid();

			conn.setRequestProperty("SMPK-DataType", context.getString(R.string.data_type));
			conn.setRequestProperty("Smpk-Version", requestParam.getVersion());
			conn.setRequestProperty("Smpk-Devicetype", requestParam.getDeviceType(context));
			conn.setRequestProperty("SMPK-OSVersion", "android " + Build.VERSION.RELEASE);
			conn.setRequestProperty("Smpk-DeviceToken", app.getDeviceToken());
			conn.setRequestProperty("Smpk-ApplicationUUID", context.getString(R.string.app_uuid_en));
			conn.setRequestProperty("Smpk-PropertyUUID", propertyUUID);
			conn.setRequestProperty("Smpk-Webid", "YOUR_WEB_ID");
			conn.setRequestProperty("Smpk-Webkey", "YOUR_WEB_KEY");
			conn.setRequestProperty("Smpk-DeviceUniqueId", app.getDeviceUniqueId());
			
			
			
			dataOS = new DataOutputStream(conn.getOutputStream());
			dataOS.writeBytes("--" + BOUNDRY + "\r\n");
			
			// The part's filename comes from the flight alert enum constant, not from the file
			// argument.
			dataOS.writeBytes("Content-Disposition: post-data; name=\"uploadedfile\"; filename=\"" + GalbenixStorageImpl.DBType.FLIGHT_ALERT_DATA.filename + "\"\r\n");
			dataOS.writeBytes("\r\n");
			// Read File

			FileInputStream fis = new FileInputStream(file);
			// The first read takes as many bytes as available() reports; later reads take at most
			// 1000 bytes into the same buffer. For an empty file the first read returns 0 and no
			// file bytes are written. Example: a 2500-byte file reporting 2500 is read in one go,
			// then available() gives 0 and the loop stops.
			int maxBufferSize = 1000;
			int bytesAvailable = fis.available();
			byte[] buffer = new byte[bytesAvailable];
			int bytesRead = fis.read(buffer, 0, bytesAvailable);
			while (bytesRead > 0) {
				dataOS.write(buffer, 0, bytesAvailable);
				bytesAvailable = Math.min(fis.available(), maxBufferSize);
				bytesRead = fis.read(buffer, 0, bytesAvailable);
			}

			dataOS.writeBytes("\r\n");
			dataOS.writeBytes("--" + BOUNDRY + "--" + "\r\n");

			fis.close();
			dataOS.flush();
			dataOS.close();
			
			// getResponseCode sends the request and blocks until the status line arrives.
			int responseCode = conn.getResponseCode();
			Log.d("responseCode", responseCode+"");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				final int bufferSize = 1024;
				final byte[] writeBuffer = new byte[bufferSize];
				int len;
				
				// Copies the reply into output in 1024-byte chunks until end of stream.
				while ((len = is.read(writeBuffer)) != -1) {
					output.write(writeBuffer, 0, len);
				}
				output.flush();
				output.close();

			}
			else
			{
				// Thrown inside the try, so the catch below logs it and the caller never receives
				// it.
				throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null) {
				// The connection is released in finally, on success and on failure alike.
				conn.disconnect();
			}
		}
		return response;

	}

}
