/*
 * Pairs a description string with a checked flag for one list row.
 */
package com.jaldavex.hidok.entity;

public class HistoryHome {
    private String keterangan;
    /**
     * Boxed, so it stays null after the no-arg constructor and unboxing it would throw.
     */
    private Boolean check;

    public HistoryHome() {
    }

    public HistoryHome(String keterangan, Boolean check) {
        this.keterangan = keterangan;
        this.check = check;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }
}
