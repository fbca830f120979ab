/*
 * Holds one prescription line: a medicine image URL, the medicine name and how to use it.
 */
package com.jaldavex.hidok.entity;

public class Resep{
    private String urlImgObat;
    private String namaObat;
    private String caraPakai;

    public Resep(){
        //Default Constructor
    }

    /**
     * Arguments are URL, name, usage, in that order.
     */
    public Resep(String urlImgObat, String namaObat, String caraPakai) {
        this.urlImgObat = urlImgObat;
        this.namaObat = namaObat;
        this.caraPakai = caraPakai;
    }

    public String getUrlImgObat(){
        return urlImgObat;
    }

    public void setUrlImgObat(String urlImgObat){
        this.urlImgObat = urlImgObat;
    }

    public String getNamaObat() {
        return namaObat;
    }

    public void setNamaObat(String namaObat) {
        this.namaObat = namaObat;
    }

    public String getCaraPakai() {
        return caraPakai;
    }

    public void setCaraPakai(String caraPakai) {
        this.caraPakai = caraPakai;
    }
}
