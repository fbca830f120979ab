/*
 * Holds one bed record as plain fields, read and written through getters and setters that store
 * values as given, with no checks or conversion.
 */
package com.jaldavex.hidok.entity;

public class Bed extends BaseEntity {

    private String id;
    private String nama;
    private String deskripsi;
    private String total;
    /**
     * total and kosong are kept as String, so any counting or comparison with them needs parsing
     * first.
     */
    private String kosong;
    /**
     * Starts as "" rather than null, so getPhotoUrl returns a non-null value until setPhotoUrl is
     * given null.
     */
    private String photoUrl = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public void setDeskripsi(String deskripsi) {
        this.deskripsi = deskripsi;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getKosong() {
        return kosong;
    }

    public void setKosong(String kosong) {
        this.kosong = kosong;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
