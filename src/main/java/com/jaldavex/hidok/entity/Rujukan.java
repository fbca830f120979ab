/*
 * Describes one referral: its number, service, origin, referral and control dates, hospital or
 * doctor name, a schedule Date and an SKDP number with its flag. Values are stored exactly as
 * given, with no parsing or cross-checks.
 */
package com.jaldavex.hidok.entity;

import java.util.Date;

public class Rujukan {
    private String noRujukan;
    private String layanan;
    private String asalRujukan;
    /**
     * The referral and control dates are kept as text, while the separate date field is a Date and
     * has its own accessors.
     */
    private String tglRujukan;
    private String namaRSDokter;
    /**
     * Exposed through getDateJadwal and setDateJadwal, not getDate.
     */
    private Date date;
    private String rsid;
    /**
     * Boxed; it stays null after the no-arg constructor, and nothing here ties it to whether
     * noSKDP is set.
     */
    private Boolean isSKDP;
    private String noSKDP;
    private String tglKontrol;

    public Rujukan() {
    }

    /**
     * tglKontrol comes fifth, and noSKDP comes before isSKDP, which differs from the order the
     * fields are declared in.
     */
    public Rujukan(String noRujukan, String layanan, String asalRujukan, String tglRujukan,
                   String tglKontrol, String namaRSDokter, Date date, String rsid, String noSKDP, Boolean isSKDP) {
        this.noRujukan = noRujukan;
        this.layanan = layanan;
        this.asalRujukan = asalRujukan;
        this.tglRujukan = tglRujukan;
        this.namaRSDokter = namaRSDokter;
        this.date = date;
        this.rsid = rsid;
        this.isSKDP = isSKDP;
        this.noSKDP = noSKDP;
        this.tglKontrol = tglKontrol;
    }

    public String getNoRujukan() {
        return noRujukan;
    }

    public void setNoRujukan(String noRujukan){
        this.noRujukan = noRujukan;
    }

    public String getLayanan() {
        return layanan;
    }

    public void setLayanan(String layanan){
        this.layanan = layanan;
    }

    public String getAsalRujukan(){
        return asalRujukan;
    }

    public void setAsalRujukan(String asalRujukan){
        this.asalRujukan = asalRujukan;
    }

    public String getTglRujukan(){ return tglRujukan; }

    public void setTglRujukan(String tglRujukan){
        this.tglRujukan = tglRujukan;
    }

    public String getNamaRSDokter(){
        return namaRSDokter;
    }

    public void setNamaRSDokter(String namaRSDokter){
        this.namaRSDokter = namaRSDokter;
    }

    public Date getDateJadwal(){
        return date;
    }

    public void setDateJadwal(Date date){
        this.date = date;
    }

    public String getRSID(){
        return rsid;
    }

    public void setRSID(String rsid){
        this.rsid = rsid;
    }

    public Boolean getIsSKDP(){
        return isSKDP;
    }

    public void setIsSKDP(Boolean isSKDP){
        this.isSKDP = isSKDP;
    }

    public String getNoSKDP() { return noSKDP; }

    public void setNoSKDP(String noSKDP) { this.noSKDP = noSKDP; }

    public String getTglKontrol() { return tglKontrol; }

    public void setTglKontrol(String tglKontrol) { this.tglKontrol = tglKontrol; }
}
