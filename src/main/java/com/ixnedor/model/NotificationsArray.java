/*
 * Wraps a list of registered notifications in a public field; it starts empty unless a list is
 * passed in.
 */
package com.ixnedor.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationsArray {
	public List<RegisteredNotification> notificationsList = new ArrayList<>();

	public NotificationsArray(){
		
	}
	public NotificationsArray(List<RegisteredNotification> _notificationsList){
		notificationsList = _notificationsList;
	}
	
}
