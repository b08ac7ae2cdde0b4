/*
 * Serializable type with no fields or methods of its own.
 */
package com.galbenix.model;

import java.io.Serializable;

public class ShoppingBean implements Serializable {
}
