/*
 * Holds a signed-in account: googleId, email, first and last name, and a photo URL, each stored as
 * given.
 */
package com.jaldavex.hidok.entity;

public class User extends BaseEntity {

    private String googleId;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Unlike photoUrl in Bed, Doctor and DoctorAndHostpital, this one has no "" default, so it is
     * null until set.
     */
    private String photoUrl;

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
