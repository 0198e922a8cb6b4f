/*
 * Stores one point of a vehicle's track as strings: position, time, speed, angle and oil, each
 * kept as received. It is Serializable but declares no serialVersionUID, so the runtime derives
 * one from the class structure and any field change makes records serialized earlier unreadable.
 */
package com.control.oil.pojo;

import java.io.Serializable;

/**
 * 车辆轨迹记录
 */

public class RecordPojo implements Serializable {
    private String LatiTude;//纬度
    private String LongiTude;//经度
    private String RTime;//时间
    private String Speed;//实时速度
    private String Angle;//车的角度
    private String Oil;//实时油量

    public RecordPojo(){}

    /**
     * Latitude comes before longitude here; every parameter is a String, so swapping them at a
     * call site still compiles.
     */
    public RecordPojo(String latiTude, String longiTude, String RTime, String speed, String angle, String oil) {
        LatiTude = latiTude;
        LongiTude = longiTude;
        // RTime needs this because the parameter shares the field's name.
        this.RTime = RTime;
        Speed = speed;
        Angle = angle;
        Oil = oil;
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

    public String getLatiTude() {
        return LatiTude;
    }

    public void setLatiTude(String latiTude) {
        LatiTude = latiTude;
    }

    public String getLongiTude() {
        return LongiTude;
    }

    public void setLongiTude(String longiTude) {
        LongiTude = longiTude;

    }

    public String getRTime() {
        return RTime;
    }

    public void setRTime(String RTime) {
        this.RTime = RTime;
    }
}
