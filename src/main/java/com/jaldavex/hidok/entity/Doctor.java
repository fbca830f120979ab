/*
 * Holds one doctor: identity, photo, social-contact handles, profile text, references to a
 * Specialization and a Hospital, a list of Schedule entries, and whether video calls are offered
 * and at what tariff. Every setter stores its value as given. The video-call flag and the tariff
 * are set separately, so nothing in this class keeps them consistent with each other.
 */
package com.jaldavex.hidok.entity;

import java.util.ArrayList;
import java.util.List;

public class Doctor extends BaseEntity {

    private String id;
    private String name;
    /**
     * Starts as "" so getPhotoUrl stays non-null until null is set.
     */
    private String photoUrl = "";
    private String facebook;
    private String instagram;
    private String whatsapp;
    private String bbm;
    private String profile;
    private Specialization specialization;
    private Hospital hospital;
    /**
     * Created empty and never replaced, since there is no setter; getSchedules hands out this same
     * list, so schedules are added by changing the returned list.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private boolean isVcall;
    private String tarifVcall;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public void setBbm(String bbm) {
        this.bbm = bbm;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public Specialization getSpecialization() {
        return specialization;
    }

    public void setSpecialization(Specialization specialization) {
        this.specialization = specialization;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * Named getIsVcall rather than isVcall, so JavaBeans-style introspection reports the property
     * as "isVcall", not "vcall".
     */
    public boolean getIsVcall() {
        return isVcall;
    }

    public void setIsVcall(boolean isVcall) {
        this.isVcall = isVcall;
    }

    public String getTarifVcall() {
        return tarifVcall;
    }

    public void setTarifVcall(String tarifVcall) {
        this.tarifVcall = tarifVcall;
    }
}
