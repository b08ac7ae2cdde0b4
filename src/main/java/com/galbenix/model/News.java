/*
 * Abstract news item whose subclasses supply a title, a short description and a long description.
 */
package com.galbenix.model;

public abstract class News
{
    public abstract String getTitle();

    public abstract String getShortDescription();

    public abstract String getLongDescription();
}
