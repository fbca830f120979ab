/*
 * Carries the reference number, participant number and three photo fields for one booking, plus a
 * verified flag. The three constants name document types; nothing in this class reads them, so
 * callers choose which photo field a code relates to.
 */
package com.jaldavex.hidok.entity;

public class Bpjs extends BaseEntity {

    /**
     * Public string codes that callers can compare against or send; their values are fixed here.
     */
    public static final String DOCUMENT_BPJS_REFERENCE = "V1";
    public static final String DOCUMENT_IDENTITY_CARD = "V2";
    public static final String DOCUMENT_BPJS_CARD = "V3";

    private String BookingID;
    private String NoSuratRujukan;
    private String NoPesertaBpjs;
    private String PhotoSuratRujukan;
    private String PhotoKartuBpjs;
    private String PhotoKtp;
    /**
     * Primitive, so it is false until setVerified is called. It is reached through isVerified and
     * setVerified, not through names matching the field.
     */
    private boolean IsVerified;

    public String getBookingID() {
        return BookingID;
    }

    public void setBookingID(String bookingID) {
        BookingID = bookingID;
    }

    public String getNoSuratRujukan() {
        return NoSuratRujukan;
    }

    public void setNoSuratRujukan(String noSuratRujukan) {
        NoSuratRujukan = noSuratRujukan;
    }

    public String getNoPesertaBpjs() {
        return NoPesertaBpjs;
    }

    public void setNoPesertaBpjs(String noPesertaBpjs) {
        NoPesertaBpjs = noPesertaBpjs;
    }

    public String getPhotoSuratRujukan() {
        return PhotoSuratRujukan;
    }

    public void setPhotoSuratRujukan(String photoSuratRujukan) {
        PhotoSuratRujukan = photoSuratRujukan;
    }

    public String getPhotoKartuBpjs() {
        return PhotoKartuBpjs;
    }

    public void setPhotoKartuBpjs(String photoKartuBpjs) {
        PhotoKartuBpjs = photoKartuBpjs;
    }

    public String getPhotoKtp() {
        return PhotoKtp;
    }

    public void setPhotoKtp(String photoKtp) {
        PhotoKtp = photoKtp;
    }

    public boolean isVerified() {
        return IsVerified;
    }

    public void setVerified(boolean verified) {
        IsVerified = verified;
    }
}
