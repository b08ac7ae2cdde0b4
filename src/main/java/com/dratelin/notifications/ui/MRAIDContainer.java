/*
 * Declares what a host for MRAID content must expose: version, state, viewability and placement,
 * plus open, expand, resize, close and event firing, with placement either interstitial or inline.
 */
package com.dratelin.notifications.ui;

public interface MRAIDContainer {

    public String getVersion();

    public void expand(String url);

    public String getState();

    public boolean isViewable();

    public PlacementType getPlacementType();

    public void close();

    public void open(String url);

    public void resize(int width, int height);

    public void fireEvent(String event);

    enum PlacementType
    {
        INTERSTITIAL, 
        INLINE
    }
}
