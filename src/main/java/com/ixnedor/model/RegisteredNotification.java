/*
 * Pairs a notification with a calendar time and a user-erased flag that starts false, and orders
 * such records newest first by comparing the other record's time against this one's.
 */
package com.ixnedor.model;

import com.dratelin.model.content.Notification;

import java.util.Calendar;

public class RegisteredNotification implements Comparable<RegisteredNotification>{
	public Notification notification;
	public Calendar calendar;
	public Boolean erasedByUser;
	
	public RegisteredNotification(Notification notification_){
		notification = notification_;
		calendar = Calendar.getInstance();
		erasedByUser = false;
	}
	public RegisteredNotification(Notification notification_,Calendar calendar_){
		notification = notification_;
		calendar = calendar_;
		erasedByUser = false;
	}
	
	@Override
	public int compareTo(RegisteredNotification another) {
		int result = 0;
		try{
			// Reversing the operands makes sorting descending by time; a null argument or calendar
			// throws inside the try and yields 0, so the pair counts as equal.
			result = another.calendar.compareTo(this.calendar);
		} catch (Exception e){
			result = 0;
		}
		return result;
	}

}
