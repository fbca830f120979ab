/*
 * Holds one hospital: id, name, address, phone, its City and a coordinate pair, each stored as
 * given by its setter.
 */
package com.jaldavex.hidok.entity;

public class Hospital extends BaseEntity {

    private String id;
    private String name;
    private String address;
    private String phone;
    private City city;
    /**
     * latitude and longitude are boxed Double, so they are null until set, and unboxing an unset
     * one into a double throws a NullPointerException.
     */
    private Double latitude;
    private Double longitude;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
