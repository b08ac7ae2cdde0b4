/*
 * Callback for the flight alert tasks: fetchAlerts receives grouped alert elements and
 * getTotalAlerts receives the saved-alert count.
 */
package com.galbenix.task.flighttracker;

import com.galbenix.model.dyncontent.DynamicElement;

import java.util.HashMap;
import java.util.List;

public interface AlertsDisplayer {

	public int fetchAlerts(HashMap<String, List<DynamicElement>> dispalyAlerts);

	public void getTotalAlerts(int totalAlerts);
}
