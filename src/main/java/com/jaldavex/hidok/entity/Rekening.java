/*
 * Holds one record of ID, nama, jenis, namaRek and noRek strings, all null until set.
 */
package com.jaldavex.hidok.entity;

public class Rekening extends BaseEntity {

    /**
     * Spelled upper-case ID with getID and setID, unlike the id of the other entities, so callers
     * and any name-based mapping must use this spelling.
     */
    private String ID;
    private String nama;
    private String jenis;
    private String namaRek;
    private String noRek;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public String getNamaRek() {
        return namaRek;
    }

    public void setNamaRek(String namaRek) {
        this.namaRek = namaRek;
    }

    public String getNoRek() {
        return noRek;
    }

    public void setNoRek(String noRek) {
        this.noRek = noRek;
    }
}
