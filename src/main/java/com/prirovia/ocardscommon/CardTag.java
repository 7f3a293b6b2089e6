/*
 * Plain holder that pairs a numeric tag id with its text.
 */
package com.prirovia.ocardscommon;

public final class CardTag {
    
    public int tagId;
    public String tagText;
}
