package com.jaldavex.hidok.activity;

public interface InformasiPopUpInterface {
    void notifikasiPopup(String title, String url);
}
