/*
 * Per-property container for metadata, a list of dynamic pages and a feedback object, with its
 * UUID, ID and name strings starting out empty.
 */
package com.galbenix.model;

import com.galbenix.lang.Metadata;
import com.galbenix.model.dyncontent.DynamicPage;

import java.util.ArrayList;
import java.util.List;

public class PropertyDetails
{
    private Metadata metadata;
    private ArrayList<DynamicPage> pages = new ArrayList<DynamicPage>();
    private Feedback feedback = new Feedback();
    private String propertyUuid = "";
    private String propertyId = "";
    private String propertyName = "";



    /**
     * Replaces the contents of the existing list rather than the list itself, so a reference
     * obtained earlier from getPages sees the new pages.
     */
    public void setPages(List<DynamicPage> dynamicPages) {
        this.pages.clear();
        this.pages.addAll(dynamicPages);
    }
    /**
     * Returns the internal list itself, so any change a caller makes to it changes this object's
     * pages.
     */
    public ArrayList<DynamicPage> getPages(){
        return  pages;
    }


    public String getPropertyUuid() {
        return propertyUuid;
    }

    public void setPropertyUuid(String propertyUuid) {
        this.propertyUuid = propertyUuid;
    }



    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }



}
