/*
 * Turns web-service XML replies into model objects and lists. Most public process methods create
 * an empty result object, pass it to a SAX handler built around that object, and run the parse
 * through processDefault. Because the handler fills the object the caller already holds, the
 * object must exist before the parse starts. When processDefault reports any failure, the method
 * returns null instead of a possibly half-filled result. convertCentsToDollars formats price text,
 * and processProfileUserCreationInformation only trims the raw reply.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.AmenityServiceReservarionResult;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityXml;
import com.galbenix.model.Delivery;
import com.galbenix.model.Favorite;
import com.galbenix.model.Order;
import com.galbenix.model.OrderHistory;
import com.galbenix.model.VoiceRecognitionResult;
import com.galbenix.model.amenityservice.DateSlotList;
import com.galbenix.model.dining.Reservation;
import com.galbenix.model.flowers.FlowerPurchase;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.model.movies.PaymentAndPricesInformation;
import com.galbenix.model.movies.PrePurchaseInformation;
import com.galbenix.model.movies.PurchaseInformation;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.model.profile.ProfileUserInformation;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.model.valet.VehicleRequestStatus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class XMLParser {

    /**
     * Formats a price for display. Null or blank input gives "0.00". Text holding '$' or '.'
     * counts as already in dollars, so only the '$' is removed: "$12.34" becomes "12.34". Any
     * other text is read as cents and gets a point before its last two characters: "5" becomes
     * "0.05", "45" becomes "0.45" and "1234" becomes "12.34".
     */
    public static String convertCentsToDollars(final String cents) {
	String value = null;

	if (cents == null) {
	    value = "0.00";
	} else {
	    boolean containsCurrencySymbol = cents.contains("$")
		    || cents.contains(".");
	    String theString = cents.replace("$", "");
	    // Trimming happens only in the cents branch, so a dollar value keeps its spaces: "$ 12.34"
	    // becomes " 12.34".
	    if (!containsCurrencySymbol) {
		theString = theString.trim();
		if (theString.length() == 0) {
		    theString = "0.00";
		} else if (theString.length() == 1) {
		    theString = "0.0" + theString;
		} else if (theString.length() == 2) {
		    theString = "0." + theString;
		} else {
		    // For "1234", substring(0, 2) gives "12" and the last two characters give "34",
		    // producing "12.34".
		    theString = theString.substring(0, theString.length() - 2)
			    + "." + theString.substring(theString.length() - 2,
				    theString.length());
		}
	    }
	    value = theString;
	}

	return value;
    }

    /**
     * Runs a namespace-aware SAX parse of the string and sends events to the given handler. It
     * returns false on any exception, including malformed XML, a handler error or a null xml,
     * because the StringReader is built inside the try block.
     */
    private static boolean processDefault(String xml,
	    DefaultHandler xmlHandler) {
	boolean res = true;

	try {
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    // The handlers match on localName, which only a namespace-aware parser fills
	    factory.setNamespaceAware(true);
	    SAXParser saxParser = factory.newSAXParser();
	    XMLReader xmlReader = saxParser.getXMLReader();

	    // Keep external entities from being resolved where the parser allows it
	    try {
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (SAXException featureEx) {
		// feature not supported by this parser
	    }

	    xmlReader.setContentHandler(xmlHandler);
	    xmlReader.parse(new InputSource(new StringReader(xml)));
	} catch (Exception ioEx) {
	    ioEx.printStackTrace();
	    res = false;
	}

	return res;
    }

    /**
     * Parses the same XML twice: first for prices, then for the payment method list.
     */
    public final static PaymentAndPricesInformation processPaymentAndPricesInfo(
	    String xml) {
	PaymentAndPricesInformation res = new PaymentAndPricesInformation();
	if (!processDefault(xml, new PaymentAndPricesInfoXmlHandler(res))) {
	    res = null;
	} else {
	    // If the second parse fails, the payment methods are set to null, but the prices object is
	    // still returned.
	    res.setPaymentMethods(XMLParser.processPaymentList(xml));
	}

	return res;
    }

    public static List<PaymentMethod> processPaymentList(String xml) {
	List<PaymentMethod> res = new ArrayList<PaymentMethod>();
	if (!processDefault(xml, new PaymentMethodListXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static PrePurchaseInformation processMoviePrePurchaseInformation(
	    String xml) {
	PrePurchaseInformation res = new PrePurchaseInformation();
	if (!processDefault(xml, new MoviePrePurchaseInfoXmlHandler(res))) {
	    res = null;
	}
	return res;
    }

    public static PurchaseInformation processMoviePurchaseInformation(
	    String xml) {
	PurchaseInformation res = new PurchaseInformation();
	if (!processDefault(xml, new MoviePurchaseInfoXmlHandler(res))) {
	    res = null;
	}
	return res;
    }

    public static Reservation processDiningReservationDetails(String xml) {
	Reservation res = new Reservation();
	if (!processDefault(xml, new DiningReservationXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static Reservation processDiningCancelReservation(String xml) {
	Reservation res = new Reservation();
	if (!processDefault(xml, new DiningCancelReservationXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static FlowerPurchase processFlowerPurchase(String xml) {
	FlowerPurchase res = new FlowerPurchase();
	if (!processDefault(xml, new FlowerPurchaseXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<Order> processOrderList(String xml) {
	List<Order> res = new ArrayList<Order>();
	if (!processDefault(xml, new OrderListXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<OrderHistory> processOrderHistory(String xml) {
	List<OrderHistory> res = new ArrayList<OrderHistory>();
	if (!processDefault(xml, new OrderHistoryXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<Favorite> processFavorites(String xml) {
	List<Favorite> res = new ArrayList<Favorite>();
	if (!processDefault(xml, new FavoritesXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    /**
     * A StringBuilder serves as the output buffer for the handler's text. It is turned into a
     * String only when the parse succeeds.
     */
    public static String processAddRemoveFavorite(String xml) {
	StringBuilder res = new StringBuilder();
	if (!processDefault(xml, new AddRemoveFavoriteXmlHandler(res))) {
	    res = null;
	}

	return res == null ? null : res.toString();
    }

    public static List<MessageBox> processMessages(String xml) {
	List<MessageBox> res = new ArrayList<MessageBox>();
	if (!processDefault(xml, new MessagesXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<Delivery> processDeliveries(String xml) {
	List<Delivery> res = new ArrayList<Delivery>();
	if (!processDefault(xml, new DeliveriesXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<AmenityXml> processAmenity(String xml) {
	List<AmenityXml> res = new ArrayList<AmenityXml>();
	if (!processDefault(xml, new AmenityXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<AmenityServiceXml> processAmenityServiceXml(String xml) {
	List<AmenityServiceXml> res = new ArrayList<AmenityServiceXml>();
	if (!processDefault(xml, new AmenityServiceXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static List<VehicleRequest> processVehicleRequests(String xml) {
	List<VehicleRequest> res = new ArrayList<VehicleRequest>();
	if (!processDefault(xml, new VehicleRequestsXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static VehicleRequestStatus processVehicleRequestStatus(
	    String xml) {
	VehicleRequestStatus res = new VehicleRequestStatus();
	if (!processDefault(xml, new VehicleRequestStatusXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static VehicleRequest processVehicleNowRequest(String xml) {
	VehicleRequest res = new VehicleRequest();
	if (!processDefault(xml, new VehicleNowRequestXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static String processVehicleLaterRequest(String xml) {
	StringBuilder res = new StringBuilder();
	if (!processDefault(xml, new VehicleLaterRequestXmlHandler(res))) {
	    res = null;
	}

	return res == null ? null : res.toString();
    }

    public static AmenityServiceReservarionResult 
    processAmenityServiceReservationXml(String xml) {
	AmenityServiceReservarionResult res = new AmenityServiceReservarionResult();
	if (!processDefault(xml, new AmenityServiceReservationXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    public static DateSlotList 
    processAmenityDateSlots(String xml) {
	DateSlotList res = new DateSlotList();
	if (!processDefault(xml, new AmenityDateSlotsXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    /**
     * Returns true for the text "1", false for "0", and null otherwise. Null covers a failed
     * parse, empty text, text with spaces or letters, and any other number such as "2".
     */
    public static Boolean processCheckPaymentMethodFlowers(String xml) {
	StringBuffer strRes = new StringBuffer("");
	Boolean res = null;
	try {
	    if (!processDefault(xml, new HasPaymentMethodsXmlHandler(strRes))) {
		strRes = null;
	    }

	    if (strRes != null) {
		// Integer.parseInt does not trim, so " 1" throws NumberFormatException and ends in null.
		int value = Integer.parseInt(strRes.toString(), 10);
		if (value == 0) {
		    res = false;
		} else if (value == 1) {
		    res = true;
		}
	    }
	} catch (NumberFormatException ex) {
	    res = null;
	}

	return res;
    }

    public static VoiceRecognitionResult processVoiceRecognitionResultXml(
	    String xml) {
	VoiceRecognitionResult res = new VoiceRecognitionResult();
	if (!processDefault(xml, new VoiceRecognitionResultXmlHandler(res))) {
	    res = null;
	}

	return res;
    }

    /**
     * Nothing is parsed here. The whole trimmed reply becomes the user UUID, and a null xml makes
     * trim() throw NullPointerException.
     */
    public static ProfileUserInformation processProfileUserCreationInformation(
	    String xml) {
	ProfileUserInformation res = new ProfileUserInformation();
	if (res != null) {
	    res.setUserUuid(xml.trim());
	}

	return res;
    }
}
