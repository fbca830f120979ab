/*
 * Describes one entry of a combined doctor-or-hospital list, tagged by a type string that is fixed
 * at construction and has no setter. toString returns the name, which is what an
 * ArrayAdapter-backed list or autocomplete shows for each item.
 */
package com.jaldavex.hidok.entity;

public class DoctorAndHostpital {

    private String type;
    private String id;
    private String name;
    private String description;
    private String RSID;
    /**
     * Defaults to "" so getPhotoUrl is non-null until null is set.
     */
    private String photoUrl = "";

    public DoctorAndHostpital(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRSID() {
        return RSID;
    }

    public void setRSID(String RSID) {
        this.RSID = RSID;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String toString() {
        // Returns the raw name, so an entry with no name set gives null.
        return name;
    }
}
