package com.galbenix.ui.maps;

/**
 * The Class PointD.
 */
public class PointD {

  /** The x and y coordinates. */
  protected double x, y;

  /**
   * Instantiates a new point d.
   *
   * @param x the x
   * @param y the y
   */
  public PointD(double x, double y) {
    // Stores the pair exactly as given, with no range or NaN check.
    super();
    this.x = x;
    this.y = y;
  }
  
}
