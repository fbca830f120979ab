/*
 * Holds one history entry: title, date, description, reference and booking ids, an int type, and
 * read and deleted flags that start false. The flags are plain booleans, so setDeleted(true) only
 * marks the entry and removes nothing. getIconId links the entry to a drawable from the app's R
 * class.
 */
package com.jaldavex.hidok.entity;

import com.jaldavex.hidok.R;

import java.util.Date;

public class History extends BaseEntity {

    private String id;
    private String title;
    /**
     * The Date object is stored and returned by reference, so changing the instance returned by
     * getDate also changes this entry.
     */
    private Date date;
    private String description;
    private String referenceId;
    private boolean read;
    private boolean deleted;
    private String bookingId;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the same reservation drawable for every entry; the type field is not consulted.
     */
    public int getIconId() {
        return R.drawable.ic_reservation;
    }
}
