/*
 * Holds order details before a ticket purchase: show date and time, tracking, theater and movie
 * ids, totals and subtotals as strings, plus a count for each ticket type. Values arrive through
 * setters; only the tracking id, show date and time, total charge and the ticket map are read
 * back.
 */
package com.galbenix.model.movies;

import java.util.Map;
import java.util.TreeMap;

public class PrePurchaseInformation {
    private String showDate;
    private String showTime;
    private String trackingId;
    private String theaterId;
    private String movieId;
    private String totalTickets;
    private String totalCharge;
    private String surchargeSubtotal;
    private String ticketSubtotal;
    private String smpkSubtotal;
    /**
     * A TreeMap keeps ticket names in String order, so getTickets iterates "Adult" before "Child"
     * whichever was added first.
     */
    private Map<String, String> tickets = new TreeMap<String, String>();

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setTheaterId(String theaterId) {
        this.theaterId = theaterId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setSurchargeSubtotal(String surchargeSubtotal) {
        this.surchargeSubtotal = surchargeSubtotal;
    }

    public void setTicketSubtotal(String ticketSubtotal) {
        this.ticketSubtotal = ticketSubtotal;
    }

    public void setTotalTickets(String totalTickets) {
        this.totalTickets = totalTickets;
    }

    public void setSmpkSubtotal(String smpkSubtotal) {
        this.smpkSubtotal = smpkSubtotal;
    }

    public String getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(String totalCharge) {
        this.totalCharge = totalCharge;
    }

    /**
     * Stores one entry per call; a repeated name replaces the earlier count rather than adding to
     * it, so setTickets("Adult", "2") followed by setTickets("Adult", "1") leaves "1".
     */
    public void setTickets(String name, String count) {
        tickets.put(name, count);
    }

    /**
     * Returns the live map, not a copy, so a caller's edits change this object.
     */
    public Map<String, String> getTickets() {
        return tickets;
    }

}
