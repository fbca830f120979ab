/*
 * Stores one patient registration record: identity, contact and medical-record numbers, queue
 * number, clinic and doctor names, and a registered flag. It extends BaseEntity, so it is
 * Serializable, and every field type it holds (String, Date, Boolean) is serializable too. The
 * getters and setters return and replace fields directly, with no validation or defaults.
 * getIconId supplies a drawable resource id for displaying the record.
 */
package com.jaldavex.hidok.entity;

import com.jaldavex.hidok.R;

import java.util.Date;

public class PatientHistory extends BaseEntity {

    private String userrID;
    private String userrPersonID;
    private String noUrut;
    private String name;
    private String address;
    /**
     * The Date object itself is stored and returned, so a caller that mutates it changes this
     * record.
     */
    private Date dateOfBirth;
    private String handphone;
    private String noMr;
    private String bpjsIdNumber;
    private String barcodeID;
    private String rsid;
    private String noAntrian;
    private String namaPoli;
    private String namaDokter;
    /**
     * Boxed; it stays null until setIsDaftar is called.
     */
    private Boolean isDaftar;

    public String getUserrID() {
        return userrID;
    }

    public void setUserrID(String userrID) {
        this.userrID = userrID;
    }

    public String getUserrPersonID() {
        return userrPersonID;
    }

    public void setUserrPersonID(String userrPersonID) {
        this.userrPersonID = userrPersonID;
    }

    public String getNoUrut() {
        return noUrut;
    }

    public void setNoUrut(String noUrut) {
        this.noUrut = noUrut;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getHandphone() {
        return handphone;
    }

    public void setHandphone(String handphone) {
        this.handphone = handphone;
    }

    public String getNoMr() {
        return noMr;
    }

    public void setNoMr(String noMr) {
        this.noMr = noMr;
    }

    public String getBpjsIdNumber() {
        return bpjsIdNumber;
    }

    public void setBpjsIdNumber(String bpjsIdNumber) {
        this.bpjsIdNumber = bpjsIdNumber;
    }

    public String getBarcodeID() {
        return barcodeID;
    }

    public void setBarcodeID(String barcodeID) {
        this.barcodeID = barcodeID;
    }

    /**
     * The getter and setter named for a project ID read and write the rsid field; no accessor
     * carries that field's own name.
     */
    public String getProjectID() {
        return rsid;
    }

    public void setProjectID(String projectID) {
        this.rsid = projectID;
    }

    public String getNoAntrian() {
        return noAntrian;
    }

    public void setNoAntrian(String noAntrian) {
        this.noAntrian = noAntrian;
    }

    public String getNamaPoli() {
        return namaPoli;
    }

    public void setNamaPoli(String namaPoli) {
        this.namaPoli = namaPoli;
    }

    public Boolean getIsDaftar() {
        return isDaftar;
    }

    public void setIsDaftar(Boolean isDaftar) {
        this.isDaftar = isDaftar;
    }

    public String getNamaDokter() {
        return namaDokter;
    }

    public void setNamaDokter(String namaDokter) {
        this.namaDokter = namaDokter;
    }

    /**
     * Returns the same drawable resource id for every instance, whatever the field values are.
     */
    public int getIconId() {
        return R.drawable.ic_reservation;
    }
}
