/*
 * Holds one SKDP record: its number, service name, control date, doctor and linked referral
 * number, all as strings. It extends BaseEntity, so it is Serializable.
 */
package com.jaldavex.hidok.entity;

public class Skdp extends BaseEntity {
    private String noSkdp;
    private String namaLayanan;
    private String tglKontrol;
    private String dokterDPJP;
    private String nomorRujukan;

    public Skdp(){
        //Default Constructor
    }

    /**
     * Every argument is a String, so the compiler cannot catch a wrong order. The referral number
     * comes last.
     */
    public Skdp(String noSkdp, String namaLayanan, String tglKontrol, String dokterDPJP, String nomorRujukan) {
        this.noSkdp = noSkdp;
        this.namaLayanan = namaLayanan;
        this.tglKontrol = tglKontrol;
        this.dokterDPJP = dokterDPJP;
        this.nomorRujukan = nomorRujukan;
    }

    public String getNoSkdp(){
        return noSkdp;
    }

    public void setNoSkdp(String noSkdp){
        this.noSkdp = noSkdp;
    }

    public String getNamaLayanan(){
        return namaLayanan;
    }

    public void setNamaLayanan(String namaLayanan){
        this.namaLayanan = namaLayanan;
    }

    public String getTglKontrol(){
        return tglKontrol;
    }

    public void setTglKontrol(String tglKontrol){
        this.tglKontrol = tglKontrol;
    }

    public String getDokterDPJP(){
        return dokterDPJP;
    }

    public void setDokterDPJP(String dokterDPJP){
        this.dokterDPJP = dokterDPJP;
    }

    public String getNomorRujukan(){
        return nomorRujukan;
    }

    public void setNomorRujukan(String nomorRujukan){
        this.nomorRujukan = nomorRujukan;
    }
}
