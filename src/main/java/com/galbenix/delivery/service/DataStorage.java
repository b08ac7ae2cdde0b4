/*
 * Reads the delivery module's cached server responses from a shared Delivery directory, with the
 * app's private files directory as fallback. read sorts each file by its header: SQLite files are
 * opened as databases and turned into model lists by TableModel implementations in getObjectList,
 * while other files are returned as streams and parsed by SAX handlers in xmlParser. Several
 * getters share one file; for example, CheckoutPayment.xml feeds payments, tip cards and payment
 * methods. Delivery addresses are kept separately in the DELIVERY shared preferences, where a
 * searched address becomes the delivery address only after saveAddressDelivery copies it.
 */
package com.galbenix.delivery.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galbenix.TC2Application;
import com.galbenix.delivery.model.Address;
import com.galbenix.delivery.model.Cart;
import com.galbenix.delivery.model.CartMIAdvanced;
import com.galbenix.delivery.model.CartMenuItem;
import com.galbenix.delivery.model.CartProvider;
import com.galbenix.delivery.model.Category;
import com.galbenix.delivery.model.Charge;
import com.galbenix.delivery.model.MenuCategory;
import com.galbenix.delivery.model.MenuItem;
import com.galbenix.delivery.model.MenuItemMap;
import com.galbenix.delivery.model.MenuSubCategory;
import com.galbenix.delivery.model.Payment;
import com.galbenix.delivery.model.ProcessOrder;
import com.galbenix.delivery.model.Provider;
import com.galbenix.delivery.model.ResultAdding;
import com.galbenix.delivery.model.TipCard;
import com.galbenix.delivery.service.db.CartMIAdvancedTable;
import com.galbenix.delivery.service.db.CartMenuItemTable;
import com.galbenix.delivery.service.db.CartProviderTable;
import com.galbenix.delivery.service.db.CartTable;
import com.galbenix.delivery.service.db.CategoryTable;
import com.galbenix.delivery.service.db.MenuCategoryTable;
import com.galbenix.delivery.service.db.MenuItemMapTable;
import com.galbenix.delivery.service.db.MenuItemTable;
import com.galbenix.delivery.service.db.MenuSubCategoryTable;
import com.galbenix.delivery.service.db.ProviderTable;
import com.galbenix.delivery.service.db.TableModel;
import com.galbenix.delivery.service.xml.ChargeHandler;
import com.galbenix.delivery.service.xml.PaymentHandler;
import com.galbenix.delivery.service.xml.PercentTipsHandler;
import com.galbenix.delivery.service.xml.ProcessOrderHandler;
import com.galbenix.delivery.service.xml.ResultAddingHandler;
import com.galbenix.delivery.service.xml.TipCardHandler;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.webservice.parser.PaymentMethodListXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class DataStorage {
	
	/**
	 * Static, so it is resolved once per process and shared by every instance; a constructor
	 * recreates it only if it is missing or is not a directory.
	 */
	private static File deliveryDirectory;
	private Context context;
	
	public DataStorage(Context context) {
		this.context = context;
		
		// The application context must be a TC2Application, or this cast throws
		// ClassCastException.
		TC2Application app = (TC2Application)context.getApplicationContext();
		File appDirectory = app.getApplicationDirectory();
		
		if(deliveryDirectory == null || !deliveryDirectory.exists() || !deliveryDirectory.isDirectory()) {

			Log.d("DATA_STORAGE", "Create delivery directory");
			deliveryDirectory = new File(appDirectory,"Delivery");
			// mkdir creates only the last level of the path; if it fails, the result is only
			// logged, and read then falls back to the private files directory.
			boolean result = deliveryDirectory.mkdir();
			Log.d("DATA_STORAGE", "Result create delivery directory: " + result);
		}
	}
	
	/**
	 * Returns an open SQLiteDatabase, an open InputStream, or null when the file is missing, empty
	 * or cannot be opened; the caller owns the returned object and must close it.
	 */
	public Object read(Context context, String filename) {
		
		Object result = null;
		File file = new File(deliveryDirectory, filename);
		
		// A file is looked for first in the delivery directory, then under the same name in the
		// app's private files directory.
		if(file == null || !file.exists())
			file = context.getFileStreamPath(filename);
		
		// A zero-length file is treated the same as a missing one and yields null.
		if ( file.exists()  && file.length() != 0 ) {
			
			boolean isDatabase = false;
			
			try {
				isDatabase = isDatabase(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			if(isDatabase) {
				Log.d("DATA_STORAGE", "File '" + file.getPath() + "' contains database.");
				SQLiteDatabase db = null;
	        	try {
					// If opening fails, db stays null, so the method returns null even though the
					// file exists.
					db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
	        	result = db;
			} else {
				Log.d("DATA_STORAGE", "File '" + file.getPath() + "' contains xml or other text data.");
				InputStream input = null;
				// A failure here is ignored and gives a null result.
				try {
					input = new FileInputStream(file);
				} catch (FileNotFoundException e) {}
				result = input;
			}
		} else 
			Log.w("DATA_STORAGE", "File '" + file.getPath() + "' not found.");
		
		return result;
    }
	
	/**
	 * SQLite database files begin with an "SQLite format" header.
	 */
	public boolean isDatabase(File dbFile) throws IOException {

		// Reads up to the first 512 bytes, decodes them with the platform charset and checks for
		// the SQLite prefix; a text file that happens to begin with SQLite would also count as a
		// database.
		InputStream dbStream = new FileInputStream(dbFile);
		byte[] headerSQLiteFormat = new byte[512];
		dbStream.read(headerSQLiteFormat);
		dbStream.close();
		
		String s = new String(headerSQLiteFormat); 
		return s.startsWith("SQLite");
	}
	
	/**
	 * Writes into the delivery directory only, without read's private-directory fallback, and
	 * overwrites the file; returns null if the file cannot be created.
	 */
	public OutputStream getOutputStream(String filename) {         
        File newFile = new File(deliveryDirectory, filename);
        OutputStream outStream = null; 
        try {
			outStream = new FileOutputStream(newFile, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        return outStream;
    }

	/**
	 * Each XML getter builds an empty model, lets a SAX handler fill it from one cached response
	 * file and returns it; if the file is missing or cannot be parsed, the model comes back partly
	 * filled or unfilled rather than null.
	 */
	public ResultAdding getResponseAdding() {
		
		ResultAdding response = new ResultAdding();
		DefaultHandler handler = new ResultAddingHandler(response);
 
		xmlParser("ShoppingCartResponse.xml", handler);
		return response;
	}

	public List<Payment> getTypePayment() {
		
		List<Payment> payments = new ArrayList<Payment>();
		DefaultHandler handler = new PaymentHandler(payments);
		xmlParser("CheckoutPayment.xml", handler);
		return payments;
	}
	
	public List<TipCard> getTipCards() {
		
		List<TipCard> cards = new ArrayList<TipCard>();
		DefaultHandler handler = new TipCardHandler(cards);
		xmlParser("CheckoutPayment.xml", handler);
		return cards;
	}
	
	public PaymentMethod[] getPaymentMethods() {
		
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		DefaultHandler handler = new PaymentMethodListXmlHandler(paymentMethods);
		xmlParser("CheckoutPayment.xml", handler);
		// The array is sized to the parsed list, so a failed parse gives an empty array, not null.
		PaymentMethod[] pmArray = new PaymentMethod[paymentMethods.size()];
		paymentMethods.toArray(pmArray);
		return pmArray;
	}
	
	public Charge getCharge() {
		
		Charge charge = new Charge();
		DefaultHandler handler = new ChargeHandler(charge);
		xmlParser("ValidateOrder.xml", handler);
		return charge;
	}
	
	public double[] getPercentTips() {
		
		// Fixed at three slots that the handler fills in place; any slot it does not set stays
		// 0.0.
		double[] tips = new double[3];
		DefaultHandler handler = new PercentTipsHandler(tips);
		xmlParser("ValidateOrder.xml", handler);
		return tips;
	}
	
	public ProcessOrder getProcessOrder() {
		
		ProcessOrder order = new ProcessOrder();
		DefaultHandler handler = new ProcessOrderHandler(order);
		xmlParser("ProcessOrder.xml", handler);
		return order;
	}
	
	/**
	 * Connects a cached SQLite file to a model: the table model gets the open database, builds its
	 * result from params (several callers pass null), and the database is closed right after, so
	 * the model must not keep using it. Returns null when the file is missing or is not a
	 * database.
	 */
	public<T> T getObjectList(String fileName, TableModel<T> tableModel, Map<String,String> params) {
		
	    SQLiteDatabase db;
	    T result = null;

	    Object content = read(context, fileName);

	    if((content != null && content instanceof SQLiteDatabase)) {

	    	db = (SQLiteDatabase)content;
	        tableModel.setDatabase(db);
	        result = tableModel.getFilledModel(params);
	        db.close();
	    }
	    return result;
    }
	
	private void xmlParser(String fileName, DefaultHandler handler) {
		
		// fileName must name a text file, because read returns a database for SQLite files and
		// this cast would then throw outside the try blocks.
		InputStream in = (InputStream) read(context, fileName);
        SAXParserFactory parsFactory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills
        parsFactory.setNamespaceAware(true);
        
        // Do not resolve external entities from the parsed documents
        try {
        	parsFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	parsFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(Exception ex) {
            // If the parser does not support these features, the error is only printed and parsing
            // goes ahead with the defaults.
            ex.printStackTrace();
        }
        
        try {
        	SAXParser parser = parsFactory.newSAXParser();
            // A null stream from a missing file makes parse throw; this and any other parse or IO
            // error is printed and swallowed, leaving the model with whatever the handler had set
            // so far.
            parser.parse(in, handler);
            in.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the stream also when parsing fails before the close inside the try.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
	}
	
	public void deleteShoppingCart() {
		
		// Checks the same two locations as read, so after deletion the cart getters return null
		// until a new cart file is written.
		File file = new File(deliveryDirectory, "ShoppingCart.s3db");
		if(file == null || !file.exists() || !file.isFile()) {
			file = context.getFileStreamPath("ShoppingCart.s3db");
		}

		if(file.exists()) {
			file.delete();
		}
	}
	
	public void saveVisitedAddress(Address address) {
		
		// Stores the searched address under SEARCH_ keys only; the delivery address stays
		// unchanged until saveAddressDelivery runs. commit writes synchronously.
		SharedPreferences share = context.getSharedPreferences("DELIVERY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("SEARCH_ADDRESS1", address.getAddress1());
		editor.putString("SEARCH_ADDRESS2", address.getAddress2());
		editor.putString("SEARCH_ZIPCODE", address.getZipcode());
		editor.commit();
	}
	
	public void saveAddressDelivery() {
		
		SharedPreferences share = context.getSharedPreferences("DELIVERY", Context.MODE_PRIVATE);
		// Keys that are missing default to empty strings, so copying before any search saves empty
		// fields.
		String address1 = share.getString("SEARCH_ADDRESS1", "");
		String address2 = share.getString("SEARCH_ADDRESS2", "");
		String zipcode = share.getString("SEARCH_ZIPCODE", "");
		SharedPreferences.Editor editor = share.edit();
		editor.putString("ADDRESS1", address1);
		editor.putString("ADDRESS2", address2);
		editor.putString("ZIPCODE", zipcode);
		editor.commit();
	}
	
	public Address getAddressDelivery() {
		
		SharedPreferences share = context.getSharedPreferences("DELIVERY", Context.MODE_PRIVATE);
		// Fields that were never saved come back as empty strings.
		Address address = new Address();
		address.setAddress1(share.getString("ADDRESS1", ""));
		address.setAddress2(share.getString("ADDRESS2", ""));
		address.setZipcode(share.getString("ZIPCODE", ""));
		return address;
	}

	public List<Provider> getProviderList(String categoryId) {
		
		Log.d("DATA_STORAGE", "Get provider list for categoryId " + categoryId);
		Map<String,String> params = new HashMap<String,String>();
		// Providers and categories both come from ProviderList.s3db; providers are filtered by
		// CategoryID.
		params.put("CategoryID", categoryId);
		
		return getObjectList("ProviderList.s3db", new ProviderTable(), params);

    }
	
	public List<Category> getCategoryList(String address) {
		// The address appears only in the log; categories are not filtered by it.
		Log.d("DATA_STORAGE", "Get category list " + address);
		return getObjectList("ProviderList.s3db", new CategoryTable(), null);
    }
	
	public List<MenuCategory> getMenuCategoryList(){
		Log.d("DATA_STORAGE", "Get menu category list");
		return getObjectList("MenuCategories.s3db", new MenuCategoryTable(), null);
	}
	
	public List<MenuSubCategory> getMenuSubCategoryList() {
		Log.d("DATA_STORAGE", "Get menu subcategory list");
		return getObjectList("MenuSubcategory.s3db", new MenuSubCategoryTable(), null);
	}
	
	public List<MenuItem> getMenuItems(String menuSubCategoryId) {
		Log.d("DATA_STORAGE", "Get menus items and sub category " + menuSubCategoryId);
		Map<String,String> params = new HashMap<String,String>();
		// Items are read from the same MenuSubcategory.s3db as the subcategory list and filtered
		// by MenuSubCategoryID.
		params.put("MenuSubCategoryID", menuSubCategoryId);
		return getObjectList("MenuSubcategory.s3db", new MenuItemTable(), params);
	}
	
	public List<CartMIAdvanced> getCartMIAdvanced() {
		Log.d("DATA_STORAGE", "Get advanced menu item from cart");
		return getObjectList("ShoppingCart.s3db", new CartMIAdvancedTable(), null);
	}
	
	public List<CartMenuItem> getCartMenuItem() {
		Log.d("DATA_STORAGE", "Get menu item from cart");
		return getObjectList("ShoppingCart.s3db", new CartMenuItemTable(), null);
	}
	
	public MenuItemMap getMenuItemMap(String menuSubCategoryId, String menuItemId) {
		Log.d("DATA_STORAGE", "Get all infirmation about menu item " + menuItemId + " from subcategory " + menuSubCategoryId);
		// Filters by both subcategory and item id to gather one item together with its option
		// groups and their choices.
		Map<String,String> params = new HashMap<String,String>();
		params.put("MenuSubCategoryID", menuSubCategoryId);
		params.put("MenuItemID", menuItemId);
		return getObjectList("MenuSubcategory.s3db", new MenuItemMapTable(), params);
	}
	
	public List<Cart> getCart() {
		Log.d("DATA_STORAGE", "Get card");
		
		// The cart, its providers and its items are separate views over ShoppingCart.s3db, which
		// deleteShoppingCart removes.
		return getObjectList("ShoppingCart.s3db", new CartTable(), null);
	}
	
	public List<CartProvider> getCartProvider() {
		Log.d("DATA_STORAGE", "Get provider from card");
		return getObjectList("ShoppingCart.s3db", new CartProviderTable(), null);
	}
}
