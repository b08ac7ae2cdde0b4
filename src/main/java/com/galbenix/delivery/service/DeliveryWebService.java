/*
 * Android bound service that sends form-encoded POST requests to a delivery web service and saves
 * the response bodies through DataStorage or a caller-supplied stream. Clients bind, which loads
 * the default request headers, and then call the load, cart and order methods. Each of these
 * URL-encodes its parameters, appends an endpoint path to serviceUrl and hands off to post, which
 * merges headers, executes the request, rejects server error codes and copies the body to the
 * stream. The generic path runs get, then load, then getHttpResponse and searchException, and
 * writes the body to the file named by the HttpPost object.
 */
package com.galbenix.delivery.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.CartMenuItem;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.ProcessOrder;
import com.galbenix.delivery.model.ResultAdding;
import com.galbenix.delivery.model.WebService;
import com.galbenix.model.ResponseException;
import com.galbenix.utils.StreamUtilities;
import com.galbenix.webservice.RequestParam;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.HeaderGroup;

/**
 * Holds no request state between calls apart from the default headers, so each method builds a
 * fresh HttpPost and client.
 */
public class DeliveryWebService extends Service implements WebService {

	// Properties
	private DataStorage dataStorage;
	/**
	 * The same binder instance is returned to every client, so all bound clients share this one
	 * service object.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * True from onBind until onUnbind; only the binding callbacks change it.
	 */
	private boolean isActing;
	/**
	 * Stays null until initRequestHeader runs, and every request copies it first, so requests
	 * depend on a prior bind or a direct initRequestHeader call.
	 */
	private HeaderGroup defaultHeaders;
	/**
	 * Endpoint paths are concatenated straight onto this value, so it must end with the path
	 * separator for the joined URL to be valid.
	 */
	private String serviceUrl;
	
	/**
	 * Runs before any binding, so serviceUrl and dataStorage are set by the time a client can call
	 * a request method.
	 */
	public void onCreate() { 
		super.onCreate();
		serviceUrl = getString(R.string.delivery_service_url);
		dataStorage = new DataStorage(this.getApplicationContext());
	}
	
	/**
	 * Reads the headers each time it is called, so a rebind picks up any change in RequestParam.
	 */
	public void initRequestHeader(){
		defaultHeaders = RequestParam.getInstance(this.getApplicationContext()).getHeaders();
	}
	
	/**
	 * A non-null additionalHeaders acts as both input and output: its headers are added to the
	 * request, it is emptied, and then it receives the response headers. ResponseException and
	 * IOException both reach the caller, and the body is written only when no error code is found.
	 */
	private void post(String url, String params, HeaderGroup additionalHeaders, OutputStream output) throws ResponseException, IOException{
		HttpPost postMethod = new HttpPost(url);
		// setHeaders replaces whatever the request had, so the defaults go first and the extra
		// headers are appended after them; a name present in both is sent twice.
		postMethod.setHeaders(defaultHeaders.getAllHeaders());
		if(additionalHeaders!=null){
			Header[] headers = additionalHeaders.getAllHeaders();
			for(Header header : headers){
				postMethod.addHeader(header);
			}
			additionalHeaders.clear();
		}
		// An empty or null parameter string sends a POST with no body.
		if(params!=null && !params.equals("")){
			try {
				// Parameters are URL-encoded before they get here, so they are plain ASCII and
				// StringEntity's default charset does not change them.
				postMethod.setEntity(new StringEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}	 
		logHttpPost(postMethod);
		
		HttpClient httpClient = new DefaultHttpClient();
		// Network failures throw IOException out of this method; nothing is written to output in
		// that case.
		HttpResponse httpResponse = httpClient.execute(postMethod);
		if(additionalHeaders!=null){
			additionalHeaders.setHeaders(httpResponse.getAllHeaders());
		}
		
		// a status code other than "", "0" or "-1" means the server reported an error
		Header[] headers = httpResponse.getHeaders("Smpk-StatusCode");
		// The first error code found decides the exception. Its message is paired by position, so
		// codes "0","12" with messages "","Bad zip" give code 12 and "Bad zip". Otherwise the last
		// non-blank status message is used, then the exception header, then fixed text.
		for(int i=0; i<headers.length; i++){
			String code = headers[i].getValue();
			if(!code.equals("") && !code.equals("0") && !code.equals("-1")){
				String message;
				Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
				if(i<headersMessage.length && !headersMessage[i].getValue().trim().equals("")){
					message = headersMessage[i].getValue();
				}else{
					Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
					if(headerMessage != null && !headerMessage.getValue().trim().equals("")){
						message = headerMessage.getValue();
					}else{
						Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
						if( exceptionHeader != null && !exceptionHeader.getValue().trim().equals("")){
							message = exceptionHeader.getValue();
						}else{
							message = "Server send error code, but without error message.";
						}
					}
				}
				throw new ResponseException(code, message);
			}
		}
		// Null output is allowed for calls whose body is not needed, such as clearing the cart.
		if(output != null)
			httpResponse.getEntity().writeTo(output);
	}
	
	/**
	 * StringEntity is repeatable, so reading its content here for the log still leaves the body
	 * intact for execution. Any read failure is ignored so that logging cannot stop the request.
	 */
	private void logHttpPost(HttpPost post){
		Log.d("WEB_SERVICE", "Url: "+post.getURI());
		Log.d("WEB_SERVICE", "Headers: "+headersString(post.getAllHeaders()));
		if(post.getEntity()!=null){
			try {
				String body = StreamUtilities.toString(post.getEntity().getContent());
				// card security codes must not reach the log
				Log.d("WEB_SERVICE", "Body: "+ (body != null ? body.replaceAll("cvv=[^&]*", "cvv=***") : null));
			} catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * A null argument becomes the text "null" through String.valueOf before encoding, and "a b&c"
	 * becomes "a+b%26c". UTF-8 is always available, so the catch only wraps an exception that
	 * cannot occur in practice.
	 */
	private static String encode(Object value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Produces one "Name: value" line per header, in request order.
	 */
	private String headersString(Header[] headers){
		StringBuilder buffer = new StringBuilder();
		for(Header header : headers)
			buffer.append(header.getName()).append(": ").append(header.getValue()).append("\n");
		return buffer.toString();
	}
	
	
	/**
	 * Lets clients in the same process call the service's public methods directly on the returned
	 * instance.
	 */
	public class LocalBinder extends Binder {
		public DeliveryWebService getService() {
            return DeliveryWebService.this;
        }
    }
	
    @Override
    public IBinder onBind(Intent intent) {
    	// Headers are reloaded on every bind before the binder is handed out, so bound clients
    	// never see a null defaultHeaders.
    	initRequestHeader();
    	isActing = true;
        return binder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	isActing = false;
    	return super.onUnbind(intent);
    }
    
    public boolean isActing(){
    	return isActing;
    }
	
	
	// metodo para obtener la lista de proveedores de delivery
	public void loadProviderList(String address, String zipCode) throws ResponseException{
		Log.d("WEB_SERVICE", "Load provider list: address - "+address +" zipcode - "+zipCode);
		// The stream is opened before the request, so the file is opened even when the request
		// then fails.
		OutputStream output = dataStorage.getOutputStream("ProviderList.s3db");
		String params = "Address="+encode(address)+"&Zipcode="+encode(zipCode);
		String finishURL = "vendorservices/delivery/GetDeliveryProviderListDB.aspx";
		try {
			try {
				// The inner finally closes the stream whether post succeeds or throws. IOException
				// is only logged here, but a server error still propagates as ResponseException.
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	//metodo para obtener el listado del menu, con sus categorias
	public void loadMenuCategories(String providerId )throws ResponseException{
		Log.d("WEB_SERVICE", "Load menus category for provider "+providerId );
		OutputStream output = dataStorage.getOutputStream("MenuCategories.s3db");
		String param = "ProviderID="+encode(providerId);
		String finishURL = "vendorservices/delivery/GetDeliveryProviderMenusDB.aspx";
		try {
			try {
				post(serviceUrl+finishURL, param, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	//metodo para obtener el listado de los items de las subcategorias del menu de un proveedor
	public void loadMenuSubCategories(String providerId,String menuCategoryId ,int version )throws ResponseException{
		Log.d("WEB_SERVICE", "Load menus subcategories for provider "+providerId+" and menu category "+ menuCategoryId);
		OutputStream output = dataStorage.getOutputStream("MenuSubcategory.s3db");
		// version is an int and is appended without encoding, since digits need none.
		String param = "ProviderID="+encode(providerId)+"&menuId="+encode(menuCategoryId)+"&version="+version;
		String finishURL = "vendorservices/delivery/GetDeliveryProviderMenuItemsDB.aspx";
		try {
			try {
				post(serviceUrl+finishURL, param, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	//metodo para agregar al carro de compras
	public ResultAdding addShoppingCart(String providerId, String itemId, int quantity, String notes, String checkedOption) throws ResponseException{
		Log.d("WEB_SERVICE", "Add: "+ itemId + " quantity: "+ quantity+" notes: "+notes);
		OutputStream output = dataStorage.getOutputStream("ShoppingCartResponse.xml");
		String finishURL = "VendorServices/Delivery/AddToShoppingCart.aspx";
		// Item id and option are encoded separately and joined with a literal bar, so item 12 with
		// option 3 gives "iitem_id=12|3"; a null option gives "12|null".
		String params = "iitem_id="+encode(itemId)+"|"+encode(checkedOption)+"&qty="+quantity+"&notes="+encode(notes)+"&vendor_UUID=YOUR_VENDOR_UUID"+
		"&merchantid="+encode(providerId);
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike the list loaders, an I/O failure here becomes a ResponseException whose code
			// is the exception's simple class name, so the caller never gets a result after a
			// failed request.
			throw new ResponseException(e.getClass().getSimpleName(), e.toString());
		}
		// Called only after the stream is closed, so it reads what the completed write left in
		// storage.
		return dataStorage.getResponseAdding();
	}
	//metodo para obtener el carro de compras
	public void loadShoppingCart()throws ResponseException{
		Log.d("WEB_SERVICE", "Load shopping cart");
		OutputStream output = dataStorage.getOutputStream("ShoppingCart.s3db");
		String finishURL = "VendorServices/Delivery/GetShoppingCart.aspx";
		String params = "vendor_UUID=YOUR_VENDOR_UUID";
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	public void clearShoppingCart()throws ResponseException{
		Log.d("WEB_SERVICE", "Clean shopping cart");
		String finishURL = "VendorServices/Delivery/CleanShoppingCart.aspx";
		String params = "vendor_UUID=YOUR_VENDOR_UUID";
		try {
			// No body is needed, so no output stream is passed.
			post(serviceUrl+finishURL, params, null, null);
			// post throws on any server error or I/O failure, so the local cart is deleted only
			// after the server accepted the clear.
			dataStorage.deleteShoppingCart();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	public void updateItems(List<CartMenuItem> menuItems)throws ResponseException{
		Log.d("WEB_SERVICE", "Update quantity items");
		// Writes to the same file as loadShoppingCart, so the response to the update replaces the
		// stored cart data.
		OutputStream output = dataStorage.getOutputStream("ShoppingCart.s3db");
		String finishURL = "vendorservices/delivery/UpdateShoppingCartItemQuantity.aspx";
		// One item with id 7 and quantity 2 gives
		// <Items><Item><internal_item_id>7</internal_item_id><qty>2</qty></Item></Items>; an empty
		// list sends <Items></Items>. The whole XML string is then URL-encoded as a single value.
		StringBuffer xmlItems = new StringBuffer("<Items>");
		for(CartMenuItem menuItem : menuItems){
			xmlItems.append("<Item>");
			xmlItems.append("<internal_item_id>").append(menuItem.getInternalId()).append("</internal_item_id>");
			xmlItems.append("<qty>").append(Integer.toString(menuItem.getQuantity())).append("</qty>");
			xmlItems.append("</Item>");
		}
		xmlItems.append("</Items>");
		String params = "Items="+encode(xmlItems.toString())+"&vendor_UUID=YOUR_VENDOR_UUID";
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	public void loadCheckoutPayment(String address1, String address2, String zip) throws ResponseException{
		Log.d("WEB_SERVICE", "Load check out payment:"+address1+" "+address2+" "+zip);
		OutputStream output = dataStorage.getOutputStream("CheckoutPayment.xml");
		String finishURL = "VendorServices/Delivery/GetCheckoutPaymentMethods.aspx";
		// The device's current local date and time are sent alongside the address.
		String localTime = DateFormat.format("yyyy/MM/dd kk:mm:ss", new Date()).toString();
		// Date, time, phone and email are sent as empty fields; only the address, zip and local
		// time carry values.
		String params = "vendor_UUID=YOUR_VENDOR_UUID&date=&time=&zip="+encode(zip)+"&phone=&address1="+
						encode(address1)+"&address2="+encode(address2)+"&localdatetime="+encode(localTime)+"&email=";
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e.getClass().getSimpleName(), e.toString());
		}	
	}
	public void loadValidateOrder(Order order) throws ResponseException{
		Log.d("WEB_SERVICE", "Load validate order");		
		OutputStream output = dataStorage.getOutputStream("ValidateOrder.xml");
		String finishURL = "vendorservices/delivery/ValidateOrder.aspx";
		String params = "vendor_UUID=YOUR_VENDOR_UUID&date="+encode(order.getDeliveryDate())+"&time="+encode(order.getDeliveryTime())+"&zip="+encode(order.getZipcode())+
			"&phone="+encode(order.getPhone())+"&address1="+encode(order.getAddress1())+"&address2="+encode(order.getAddress2())+"&localdatetime="+encode(order.getLocalTime())+"&email="+encode(order.getEmail())+
			"&pm_type="+encode(order.getPaymentType())+"&tip="+encode(order.getTip());
		// Card fields are added only when the payment type is exactly "cc"; a null type skips them
		// instead of throwing.
		if(order.getPaymentType()!=null && order.getPaymentType().equals("cc")){
			params =  params+"&pm_uuid="+encode(order.getPaymentUuid())+"&cvv="+encode(order.getCvv());
		}
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Sends the same fields as loadValidateOrder, but I/O failures are rethrown and the stored
	 * ProcessOrder is returned afterwards.
	 */
	public ProcessOrder loadProcessOrder(Order order) throws ResponseException{
		Log.d("WEB_SERVICE", "Load process oreder");
		OutputStream output = dataStorage.getOutputStream("ProcessOrder.xml");
		String finishURL = "vendorservices/delivery/ProcessOrder.aspx";
		String params = "vendor_UUID=YOUR_VENDOR_UUID&date="+encode(order.getDeliveryDate())+"&time="+encode(order.getDeliveryTime())+"&zip="+encode(order.getZipcode())+
			"&phone="+encode(order.getPhone())+"&address1="+encode(order.getAddress1())+"&address2="+encode(order.getAddress2())+"&localdatetime="+encode(order.getLocalTime())+"&email="+encode(order.getEmail())+
			"&pm_type="+encode(order.getPaymentType())+"&tip="+encode(order.getTip());
		if(order.getPaymentType()!=null && order.getPaymentType().equals("cc")){
			params =  params+"&pm_uuid="+encode(order.getPaymentUuid())+"&cvv="+encode(order.getCvv());
		}
		try {
			try {
				post(serviceUrl+finishURL, params, null, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e.getClass().getSimpleName(), e.toString());
		}	
		return dataStorage.getProcessOrder();
	}
	//**************************************************************/
	// generic http post methods
	
	public<T> T get(com.galbenix.ui.maps.HttpPost<T> httpPost) throws ResponseException{
		// Any ResponseException from load leaves this method before parsing.
		load(httpPost);
		Context context = TC2Application.getAppContext();
		// This parses whatever load stored. A failed request throws in load and never gets here; when
		// only writing the body failed, load deleted the download and this reads what was stored before.
		return httpPost.getLoadedObject(context);
	}
	
	public<T> void load(com.galbenix.ui.maps.HttpPost<T> httpPost) throws ResponseException{
		// getHttpResponse empties the HttpPost's header group after copying it into the request.
		HttpResponse httpResponse = getHttpResponse(serviceUrl+httpPost.getUrl(), httpPost.getParams(), httpPost.getHeaders());
		// A null response means the request failed. In that case nothing is written, the file is
		// neither renamed nor deleted, and a ResponseException reaches the caller.
		if(httpResponse==null){
			throw new ResponseException("IOException", "No response from server.");
		}
		// Server error codes are checked before any file is opened, so an error response is never
		// written.
		if(httpResponse!=null){
			searchException(httpResponse);
			try {
				OutputStream out = httpPost.getOutputStream(this);
				try {
					httpResponse.getEntity().writeTo(out);
				} finally {
					out.close();
				}
				// The rename happens only after the body is fully written and the stream closed,
				// so a partial download is never renamed.
				AuxStorage.renameForSuccessDownload(httpPost.getFile());			
			} catch (IOException ex) {
				ex.printStackTrace();
				// The exception is not rethrown, so the caller carries on as if the request had
				// succeeded.
				AuxStorage.deleteFile(httpPost.getFile());
			}
		}
	}
	
	/**
	 * Applies the same code and message rules as post, and returns normally when every status code
	 * is empty, "0" or "-1", or when the header is absent.
	 */
	public void searchException(HttpResponse httpResponse) throws ResponseException{
		Header[] headers = httpResponse.getHeaders("Smpk-StatusCode");
		for(int i=0; i<headers.length; i++){
			String code = headers[i].getValue();
			if(!code.equals("") && !code.equals("0") && !code.equals("-1")){
				String message;
				Header[] headersMessage = httpResponse.getHeaders("Smpk-StatusMessage");
				if(i<headersMessage.length && !headersMessage[i].getValue().trim().equals("")){
					message = headersMessage[i].getValue();
				}else{
					Header headerMessage = httpResponse.getLastHeader("Smpk-StatusMessage");
					if(headerMessage != null && !headerMessage.getValue().trim().equals("")){
						message = headerMessage.getValue();
					}else{
						Header exceptionHeader = httpResponse.getLastHeader("Smpk-Exceptionmessage");
						if( exceptionHeader != null && !exceptionHeader.getValue().trim().equals("")){
							message = exceptionHeader.getValue();
						}else{
							message = "Server send error code, but without error message.";
						}
					}
				}
				throw new ResponseException(code, message);
			}
		}
	}

	/**
	 * Builds the request like post, but catches IOException, logs it and returns null instead of
	 * throwing. It leaves status-code checking to the caller.
	 */
	public HttpResponse getHttpResponse(String url, String params, HeaderGroup additionalHeaders){
		HttpPost postMethod = new HttpPost(url);
		postMethod.setHeaders(defaultHeaders.getAllHeaders());
		if(additionalHeaders!=null){
			Header[] headers = additionalHeaders.getAllHeaders();
			for(Header header : headers){
				postMethod.addHeader(header);
			}
			// Emptied after use, so a caller reusing the same HeaderGroup does not send these
			// headers again.
			additionalHeaders.clear();
		}
		if(params!=null && !params.equals("")){
			try {
				postMethod.setEntity(new StringEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}	 
		logHttpPost(postMethod);
		HttpResponse httpResponse = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Each call creates a new client, so no connection or cookie state carries over
			// between requests.
			httpResponse = httpClient.execute(postMethod);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return httpResponse;

	}


	
}
