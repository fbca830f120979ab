/*
 * Holds one class and ward pairing's bed figures and a photo URL as plain strings. The fields have
 * no access modifier, so classes in this package can read and write them without the accessors.
 */
package com.jaldavex.hidok.entity;

public class BedDetil{
    String kelasId;
    String kelasName;
    String bangsalId;
    String bangsalName;
    /**
     * The bed counts are stored as text; this class neither parses them nor checks them against
     * each other, so callers must convert them before doing arithmetic.
     */
    String bedCount;
    String occupied;
    String available;
    String dirty;
    String broken;
    String photoUrl;

    public String getKelasId() {
        return kelasId;
    }

    public void setKelasId(String kelasId) {
        this.kelasId = kelasId;
    }

    public String getKelasName() {
        return kelasName;
    }

    public void setKelasName(String kelasName) {
        this.kelasName = kelasName;
    }

    public String getBangsalId() {
        return bangsalId;
    }

    public void setBangsalId(String bangsalId) {
        this.bangsalId = bangsalId;
    }

    public String getBangsalName() {
        return bangsalName;
    }

    public void setBangsalName(String bangsalName) {
        this.bangsalName = bangsalName;
    }

    public String getBedCount() {
        return bedCount;
    }

    public void setBedCount(String bedCount) {
        this.bedCount = bedCount;
    }

    public String getOccupied() {
        return occupied;
    }

    public void setOccupied(String occupied) {
        this.occupied = occupied;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getDirty() {
        return dirty;
    }

    public void setDirty(String dirty) {
        this.dirty = dirty;
    }

    public String getBroken() {
        return broken;
    }

    public void setBroken(String broken) {
        this.broken = broken;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
