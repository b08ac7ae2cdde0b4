package com.dratelin.notifications.ui;

public enum MRAIDContainer$PlacementType
{
    INTERSTITIAL, 
    INLINE
}
