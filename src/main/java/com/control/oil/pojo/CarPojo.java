/*
 * Describes one vehicle: terminal and registration data, fuel calibration values, the latest GPS
 * reading, a display address, a list-selection flag and a state code. The nine-argument
 * constructor fills the registration and fuel fields, clears the GPS fields and sets placeholder
 * address text, so the GPS and address values are filled in later through the setters. The class
 * is Serializable with a fixed serialVersionUID, so serialized instances stay readable after
 * compatible field changes.
 */
package com.control.oil.pojo;

import java.io.Serializable;

/**
 * 车辆基本信息
 */

public class CarPojo implements Serializable {

    /**
     *  序列化标识
     */
    private static final long serialVersionUID = 1L;
    private long OrderNum;//序列号
    /**
     * Starts false under both constructors; it is a boxed Boolean, so setItemB can still make it
     * null.
     */
    private Boolean itemB = false;//item 图片选择
    private String TerminalId;//设备ID
    private String License;//车牌号
    private String Phone;//手机
    private String Speed;//最大速限
    private String CarType;//车型ID
    private String FirmId;//SIM卡事业部
    private String OilMax;//满油量
    private String Revise;//校准油量(升)
    private String Offset;//误差值
    private String GpsLongiTude;//最新GPS参数（经度）
    private String GpsLatiTude;//最新GPS参数（纬度）
    private String GpsSpeed;//最新GPS参数（速度）
    private String GpsAngle;//最新GPS参数（角度）
    private String GpsOil;//最新GPS参数（油量）
    private String GpsUTime;//最新GPS参数（时间）
    private String Address;//反查地址(模板显示)
    /**
     * Starts at 0 under both constructors and changes only through setState.
     */
    private int state = 0;//车辆状态

    /**
     * Leaves every String field null, Address included, unlike the nine-argument constructor;
     * OrderNum and state are 0.
     */
    public CarPojo(){}

    /**
     * OrderNum is not set here and stays 0 until setOrderNum is called.
     */
    public CarPojo(String terminalId, String license, String phone, String speed, String carType, String firmId,
                   String oilMax, String revise, String offset) {
        TerminalId = terminalId;
        License = license;
        Phone = phone;
        Speed = speed;
        CarType = carType;
        FirmId = firmId;
        OilMax = oilMax;
        Revise = revise;
        Offset = offset;
        GpsLongiTude = null;
        GpsLatiTude = null;
        GpsSpeed = null;
        GpsAngle = null;
        GpsOil = null;
        GpsUTime = null;
        Address = "点击进入地图查看位置";
        this.state = 0;
    }

    public long getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(long orderNum) {
        OrderNum = orderNum;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it gets a NullPointerException if
     * setItemB(null) was called.
     */
    public Boolean getItemB() {
        return itemB;
    }

    public void setItemB(Boolean itemB) {
        this.itemB = itemB;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getGpsLongiTude() {
        return GpsLongiTude;
    }

    public void setGpsLongiTude(String gpsLongiTude) {
        GpsLongiTude = gpsLongiTude;
    }

    public String getGpsLatiTude() {
        return GpsLatiTude;
    }

    public void setGpsLatiTude(String gpsLatiTude) {
        GpsLatiTude = gpsLatiTude;
    }

    public String getGpsSpeed() {
        return GpsSpeed;
    }

    public void setGpsSpeed(String gpsSpeed) {
        GpsSpeed = gpsSpeed;
    }

    public String getGpsAngle() {
        return GpsAngle;
    }

    public void setGpsAngle(String gpsAngle) {
        GpsAngle = gpsAngle;
    }

    public String getGpsOil() {
        return GpsOil;
    }

    public void setGpsOil(String gpsOil) {
        GpsOil = gpsOil;
    }

    public String getGpsUTime() {
        return GpsUTime;
    }

    public void setGpsUTime(String gpsUTime) {
        GpsUTime = gpsUTime;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getLicense() {
        return License;
    }

    public void setLicense(String license) {
        License = license;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public String getCarType() {
        return CarType;
    }

    public void setCarType(String carType) {
        CarType = carType;
    }

    public String getFirmId() {
        return FirmId;
    }

    public void setFirmId(String firmId) {
        FirmId = firmId;
    }

    public String getOilMax() {
        return OilMax;
    }

    public void setOilMax(String oilMax) {
        OilMax = oilMax;
    }

    public String getRevise() {
        return Revise;
    }

    public void setRevise(String revise) {
        Revise = revise;
    }

    public String getOffset() {
        return Offset;
    }

    public void setOffset(String offset) {
        Offset = offset;
    }
}
