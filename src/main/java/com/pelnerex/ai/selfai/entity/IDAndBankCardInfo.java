/*
 * Plain mutable holder, filled field by field through setters and read back through getters, with
 * no validation or derived values.
 */
package com.pelnerex.ai.selfai.entity;

/**
 * What IdcardActivity hands its caller: the card's fields as confirmed on the form (gender "1"
 * male, "2" female), the images of both sides and of the live check, and whether it all passed.
 */
public class IDAndBankCardInfo {

    private String name;
    /**
     * Kept as a string code rather than an enum, so any value a setter is given is stored as is.
     */
    private String gender;
    private String idNumber;
    private String address;
    /**
     * Holds whatever validity text it is given; no format is checked here.
     */
    private String validDate;
    /**
     * The image fields hold file paths, not image data, so a reader must load the files itself.
     */
    private String frontPath;
    private String backPath;
    private String faceLivePath;
    /**
     * Starts as false, so an object whose flag was never set reads as not passed.
     */
    private boolean ocr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public void setFrontPath(String frontPath) {
        this.frontPath = frontPath;
    }

    public String getBackPath() {
        return backPath;
    }

    public void setBackPath(String backPath) {
        this.backPath = backPath;
    }

    public String getFaceLivePath() {
        return faceLivePath;
    }

    public void setFaceLivePath(String faceLivePath) {
        this.faceLivePath = faceLivePath;
    }

    public boolean isOcr() {
        return ocr;
    }

    public void setOcr(boolean ocr) {
        this.ocr = ocr;
    }
}
