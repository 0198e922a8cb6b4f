/*
 * Carries one report row for a terminal: track, refuelling and leak durations, refuelled, consumed
 * and leaked volumes, a status and a position, all as strings. Values are set through the
 * ten-argument constructor or the setters and returned unchanged, with no checks. It is
 * Serializable without a declared serialVersionUID, so the runtime computes one from the class
 * structure, and changing the fields stops older serialized rows from being read.
 */
package com.control.oil.pojo;

import java.io.Serializable;

//报表类
public class ReportPojo implements Serializable {
    private String TerminalId;//设备ID
    private String TimeGps;//总轨迹时间（小时）
    private String TimeAddOil;//加油时间（小时）
    private String TimeReduOil;//漏油时间（小时）
    private String OilAdd;//加油量（升）
    private String OilConsum;//油耗（升）
    private String OilRedu;//漏油量（升）
    private String type;//状态
    private String LongiTude;//经度
    private String LatiTude;//纬度

    public ReportPojo(){}

    /**
     * The last two parameters are longitude then latitude; because they share the field names,
     * this is needed to assign them, and since every argument is a String a swapped order still
     * compiles.
     */
    public ReportPojo(String terminalId, String timeGps, String timeAddOil, String timeReduOil, String oilAdd,
                      String oilConsum, String oilRedu, String type, String LongiTude, String LatiTude) {
        TerminalId = terminalId;
        TimeGps = timeGps;
        TimeAddOil = timeAddOil;
        TimeReduOil = timeReduOil;
        OilAdd = oilAdd;
        OilConsum = oilConsum;
        OilRedu = oilRedu;
        this.type = type;
        this.LongiTude = LongiTude;
        this.LatiTude = LatiTude;

    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getTimeGps() {
        return TimeGps;
    }

    public void setTimeGps(String timeGps) {
        TimeGps = timeGps;
    }

    public String getTimeAddOil() {
        return TimeAddOil;
    }

    public void setTimeAddOil(String timeAddOil) {
        TimeAddOil = timeAddOil;
    }

    public String getTimeReduOil() {
        return TimeReduOil;
    }

    public void setTimeReduOil(String timeReduOil) {
        TimeReduOil = timeReduOil;
    }

    public String getOilAdd() {
        return OilAdd;
    }

    public void setOilAdd(String oilAdd) {
        OilAdd = oilAdd;
    }

    public String getOilConsum() {
        return OilConsum;
    }

    public void setOilConsum(String oilConsum) {
        OilConsum = oilConsum;
    }

    public String getOilRedu() {
        return OilRedu;
    }

    public void setOilRedu(String oilRedu) {
        OilRedu = oilRedu;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLongiTude() {
        return LongiTude;
    }

    /**
     * The parameter name differs from the field here, so the plain assignment reaches the field
     * without this.
     */
    public void setLongiTude(String longiTude) {
        LongiTude = longiTude;
    }

    public String getLatiTude() {
        return LatiTude;
    }

    public void setLatiTude(String latiTude) {
        LatiTude = latiTude;
    }
}
