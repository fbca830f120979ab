/*
 * Ties a reservation id and code to a Doctor, a Hospital and a Patient, plus two Date values, date
 * and schedule. The doctor and the hospital are held separately, so nothing here makes the
 * hospital match the doctor's own hospital.
 */
package com.jaldavex.hidok.entity;

import java.util.Date;

public class Reservation extends BaseEntity {

    private String id;
    private String code;
    private Date date;
    private Doctor doctor;
    private Hospital hospital;
    private Patient patient;
    /**
     * A second Date, set independently of date; neither value is derived from the other.
     */
    private Date schedule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Date getSchedule() {
        return schedule;
    }

    public void setSchedule(Date schedule) {
        this.schedule = schedule;
    }
}
