/*
 * Holds one video-call room entry as four strings, namaRS, dokter, room and tgl, stored without
 * parsing; unlike the entity classes it does not extend BaseEntity.
 */
package com.jaldavex.hidok.vcallmodel;

public class RoomChat {

    private String namaRS;
    private String dokter;
    private String room;
    private String tgl;

    public String getNamaRS() {
        return namaRS;
    }

    public void setNamaRS(String namaRS) {
        this.namaRS = namaRS;
    }

    public String getDokter() {
        return dokter;
    }

    public void setDokter(String dokter) {
        this.dokter = dokter;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }
}
