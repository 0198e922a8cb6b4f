/*
 * Holds one firm record as six strings, filled by the full constructor or the setters and returned
 * unchanged, with no checks on any value.
 */
package com.control.oil.pojo;

public class FirmPojo {
    private String FirmId;
    private String FirmName;
    private String LastFirmId;
    private String One;
    private String Three;
    private String zero;

    public FirmPojo(){}

    /**
     * Assigns each argument to the field in the same position; with the no-argument constructor
     * all six fields stay null.
     */
    public FirmPojo(String firmId, String firmName, String lastFirmId, String one, String three, String zero) {
        this.FirmId = firmId;
        this.FirmName = firmName;
        this.LastFirmId = lastFirmId;
        this.One = one;
        this.Three = three;
        this.zero = zero;
    }

    public String getFirmId() {
        return FirmId;
    }

    public void setFirmId(String firmId) {
        FirmId = firmId;
    }

    public String getFirmName() {
        return FirmName;
    }

    public void setFirmName(String firmName) {
        FirmName = firmName;
    }

    public String getLastFirmId() {
        return LastFirmId;
    }

    public void setLastFirmId(String lastFirmId) {
        LastFirmId = lastFirmId;
    }

    public String getOne() {
        return One;
    }

    public void setOne(String one) {
        One = one;
    }

    public String getThree() {
        return Three;
    }

    public void setThree(String three) {
        Three = three;
    }

    public String getZero() {
        return zero;
    }

    /**
     * zero is the only lowercase field, and its setter needs this because the parameter shares its
     * name.
     */
    public void setZero(String zero) {
        this.zero = zero;
    }
}
