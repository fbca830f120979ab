/*
 * Holds one payment record's id, virtual-account code, amounts, date and examination name, all as
 * strings.
 */
package com.jaldavex.hidok.entity;

public class HistoryPayment{
    private String id;
    private String kodeVA;
    private String amount;
    private String tanggal;
    private String payAmount;
    private String pemeriksaan;

    public HistoryPayment(){
        //Default constructor
    }

    /**
     * id is the first argument even though it is assigned third, so callers must pass it first.
     */
    public HistoryPayment(String id, String kodeVA, String amount, String tanggal, String payAmount, String pemeriksaan) {
        this.kodeVA = kodeVA;
        this.amount = amount;
        this.tanggal = tanggal;
        this.id = id;
        this.payAmount = payAmount;
        this.pemeriksaan = pemeriksaan;
    }

    public String getID(){
        return id;
    }

    public void setID(String id){
        this.id = id;
    }

    public String getKodeVA(){
        return kodeVA;
    }

    public void setKodeVA(String kodeVA){
        this.kodeVA = kodeVA;
    }

    public String getAmount(){
        return amount;
    }

    public void setAmount(String amount){
        this.amount = amount;
    }

    public String getTanggal(){
        return tanggal;
    }

    public void setTanggal(String tanggal){
        this.tanggal = tanggal;
    }

    /**
     * Reads payAmount, a value separate from amount; the two are never compared or derived from
     * each other here.
     */
    public String getPaymentAmount(){
        return payAmount;
    }

    public void setPaymentAmount(String payAmount){
        this.payAmount = payAmount;
    }

    public String getPemeriksaan(){
        return pemeriksaan;
    }

    public void setPemeriksaan(String pemeriksaan){
        this.pemeriksaan = pemeriksaan;
    }
}
