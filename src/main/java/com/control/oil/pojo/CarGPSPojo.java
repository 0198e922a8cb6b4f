/*
 * Holds one real-time GPS reading for a terminal as plain strings: position, speed, angle, oil and
 * a time value, set through the full constructor or the setters. No parsing or checking is done,
 * so values stay exactly as given, and every field is null after the no-argument constructor.
 */
package com.control.oil.pojo;

//车辆的实时GPS参数
public class CarGPSPojo {
    private String TerminalId;//设备ID
    private String LongiTude;
    private String LatiTude;
    private String Speed;
    private String Angle;
    private String Oil;
    private String UTime;

    public CarGPSPojo(){}

    /**
     * Arguments are assigned in order; UTime needs this because the parameter has the same name as
     * the field.
     */
    public CarGPSPojo(String terminalId, String longiTude, String latiTude, String speed, String angle, String oil, String UTime) {
        TerminalId = terminalId;
        LongiTude = longiTude;
        LatiTude = latiTude;
        Speed = speed;
        Angle = angle;
        Oil = oil;
        this.UTime = UTime;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getLongiTude() {
        return LongiTude;
    }

    public void setLongiTude(String longiTude) {
        LongiTude = longiTude;
    }

    public String getLatiTude() {
        return LatiTude;
    }

    public void setLatiTude(String latiTude) {
        LatiTude = latiTude;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public String getAngle() {
        return Angle;
    }

    public void setAngle(String angle) {
        Angle = angle;
    }

    public String getOil() {
        return Oil;
    }

    public void setOil(String oil) {
        Oil = oil;
    }

    public String getUTime() {
        return UTime;
    }

    public void setUTime(String UTime) {
        this.UTime = UTime;
    }
}
