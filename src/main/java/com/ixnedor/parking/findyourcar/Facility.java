package com.ixnedor.parking.findyourcar;

/**
 * Element of the search.json answer. The search is declared but never called, so no field is read.
 */
public class Facility {
}
