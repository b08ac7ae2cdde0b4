/*
 * Contract for the delivery backend calls: loading providers, menu categories and subcategories,
 * managing the shopping cart, validating an order and paying for it. Most methods return nothing
 * and report failure with ResponseException; besides the isActing flag, only addShoppingCart and
 * loadProcessOrder return a result object.
 */
package com.galbenix.delivery.model;

import com.galbenix.model.ResponseException;

import java.util.List;

public interface WebService {

	boolean isActing();
	
	void loadProviderList(String categoryId, String address) throws ResponseException;
	
	void loadMenuCategories(String providerId) throws ResponseException;
	
	void loadMenuSubCategories(String menuCategoryId, String menuCategoryHref, int displayOrder) throws ResponseException;

	ResultAdding addShoppingCart(String providerId, String menuItemId, int quantity, String itemChoiceCSV, String itemChoiceCSVQuantity) throws ResponseException;

	void updateItems(List<CartMenuItem> itemList) throws ResponseException;

	void loadValidateOrder(Order order) throws ResponseException;

	void loadCheckoutPayment(String providerId, String cartUuid, String creditCard) throws ResponseException;

	void loadShoppingCart() throws ResponseException;

	void clearShoppingCart() throws ResponseException;

	void initRequestHeader();

	ProcessOrder loadProcessOrder(Order order) throws ResponseException;
}
