/*
 * Describes one schedule slot: its id, date, capacity, number booked, full, closed and
 * pending-open flags, and start and end times as strings. It extends BaseEntity, so it is
 * Serializable.
 */
package com.jaldavex.hidok.entity;

import java.util.Date;

public class Schedule extends BaseEntity {

    private Long id;
    private Date date;
    /**
     * limit and booked are plain values; isFull is stored separately and is never computed from
     * them here, so a caller must set it. For example, limit 20 with booked 20 still leaves isFull
     * null until it is set.
     */
    private Integer limit;
    private Integer booked;
    private Boolean isFull;
    private Boolean closed;
    private String jamMulai;
    /**
     * A second start-time string kept alongside jamMulai; this class never derives one from the
     * other.
     */
    private String jamMulaiReal;
    private String jamSelesai;
    private Boolean isPendingOpen;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getBooked() {
        return booked;
    }

    public void setBooked(Integer booked) {
        this.booked = booked;
    }

    public Boolean getIsFull() {
        return isFull;
    }

    public void setIsFull(Boolean isFull) {
        this.isFull = isFull;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public String getJamMulai(){
        return jamMulai;
    }

    public void setJamMulai(String jamMulai){
        this.jamMulai = jamMulai;
    }

    public String getJamMulaiReal(){
        return jamMulaiReal;
    }

    public void setJamMulaiReal(String jamMulaiReal){
        this.jamMulaiReal = jamMulaiReal;
    }

    public String getJamSelesai(){
        return jamSelesai;
    }

    public void setJamSelesai(String jamSelesai){
        this.jamSelesai = jamSelesai;
    }

    /**
     * Boxed, so it can return null.
     */
    public Boolean getPendingOpen() {
        return isPendingOpen;
    }

    public void setPendingOpen(Boolean pendingOpen) {
        isPendingOpen = pendingOpen;
    }
}
