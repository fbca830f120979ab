/*
 * Holds one examination's id, name, fee and the id and name of its hospital, all as strings.
 */
package com.jaldavex.hidok.entity;

public class Pemeriksaan{
    private String id;
    private String namaPemeriksaan;
    private String tarif;
    private String rsid;
    private String rsname;

    public Pemeriksaan(){
        //Default Constructor
    }

    /**
     * Argument order is id, name, fee, rsid, rsname. rsid and rsname are both Strings, so swapping
     * them still compiles.
     */
    public Pemeriksaan(String id, String namaPemeriksaan, String tarif, String rsid, String rsname) {
        this.id = id;
        this.namaPemeriksaan = namaPemeriksaan;
        this.tarif = tarif;
        this.rsname = rsname;
        this.rsid = rsid;
    }

    public String getID(){
        return id;
    }

    public void setID(String id){
        this.id = id;
    }

    public String getNamaPemeriksaan(){
        return namaPemeriksaan;
    }

    public void setNamaPemeriksaan(String namaPemeriksaan){
        this.namaPemeriksaan = namaPemeriksaan;
    }

    public String getTarif(){
        return tarif;
    }

    public void setTarif(String tarif){
        this.tarif = tarif;
    }

    public String getRsID(){
        return rsid;
    }

    public void setRsID(String rsid){
        this.rsid = rsid;
    }

    public String getRsName(){
        return rsname;
    }

    public void setRsName(String rsname){
        this.rsname = rsname;
    }
}
