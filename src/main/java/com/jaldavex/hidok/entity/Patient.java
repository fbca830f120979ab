/*
 * Holds the details of one patient: name, address, phone number, date of birth, and the two
 * identifier strings bpjsIdNumber and noMr. All fields start null and are stored without checks.
 */
package com.jaldavex.hidok.entity;

import java.util.Date;

public class Patient extends BaseEntity {

    private String name;
    private String address;
    private String handphone;
    /**
     * The Date is kept by reference, so a caller changing that Date after setDateOfBirth also
     * changes this patient's value.
     */
    private Date dateOfBirth;
    private String bpjsIdNumber;
    private String noMr;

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

    public String getHandphone() {
        return handphone;
    }

    public void setHandphone(String handphone) {
        this.handphone = handphone;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getBpjsIdNumber() {
        return bpjsIdNumber;
    }

    public void setBpjsIdNumber(String bpjsIdNumber) {
        this.bpjsIdNumber = bpjsIdNumber;
    }

    public String getNoMr() {
        return noMr;
    }

    public void setNoMr(String noMr) {
        this.noMr = noMr;
    }
}
