/*
 * Declares one callback that receives a description string and an id.
 */
package com.jaldavex.hidok.activity;

public interface InformasiPopUpInterface {
    void notifikasiPopup(String deskripsi, String id);
}
