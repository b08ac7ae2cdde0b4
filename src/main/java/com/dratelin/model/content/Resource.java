package com.dratelin.model.content;

/**
 * A content resource of the deployed data; only its type is read by the SDK.
 */
public class Resource {

    public enum Type {
    }
}
