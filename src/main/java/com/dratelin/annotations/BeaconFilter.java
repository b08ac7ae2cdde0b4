/*
 * Runtime-retained method annotation listing beacon event types; leaving types out lists both
 * BEACON_DISCOVERY and BEACON_TIMEOUT.
 */
package com.dratelin.annotations;

import com.dratelin.ble.BeaconEvent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface BeaconFilter {
	BeaconEvent.Type[] types() default {BeaconEvent.Type.BEACON_DISCOVERY, BeaconEvent.Type.BEACON_TIMEOUT};
}
