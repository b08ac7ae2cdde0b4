/*
 * A single level that carries only the inherited name and bay counts.
 */
package com.ixnedor.parking.indect;

public class IndectLevel extends CarParkModel {	
}
