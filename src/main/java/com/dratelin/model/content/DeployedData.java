package com.dratelin.model.content;

/**
 * The contents deployed on a beacon or geofence, as the remote API answers them.
 */
public class DeployedData {
}
