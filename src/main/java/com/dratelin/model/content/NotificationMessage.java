package com.dratelin.model.content;

import java.io.Serializable;

/**
 * The title and text of a notification in one language.
 */
public class NotificationMessage implements Serializable {

    private static final long serialVersionUID = -3187021935719312811L;

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
