/*
 * Holds the same three prescription fields as Resep, for a thumbnail listing.
 */
package com.jaldavex.hidok.entity;

public class ResepThumb{
    private String urlImgObat;
    private String namaObat;
    private String caraPakai;

    /**
     * This is the only constructor, so all three values must be supplied when it is created.
     */
    public ResepThumb(String urlImgObat, String namaObat, String caraPakai) {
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
