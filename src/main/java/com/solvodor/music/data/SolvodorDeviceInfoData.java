package com.solvodor.music.data;

import org.json.JSONException;
import org.json.JSONObject;

// WiFi设备信息对象类
public class SolvodorDeviceInfoData {
    /**
     * A missing key leaves the matching field null. A JSONException is only printed, so the object
     * can come back partly filled: fields read before the failing key keep their values.
     */
    public SolvodorDeviceInfoData(JSONObject json) {
        try {
            // 设备名称
            if (json.has("name")) {
                deviceName = json.getString("name");
            }

            // 设备IP
            if (json.has("ip")) {
                deviceIP = json.getString("ip");
            }

            // 设备Mac地址
            if (json.has("mac")) {
                deviceMac = json.getString("mac");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    /**
     * @return the ip
     */
    public String getDeviceIP() {
        return deviceIP;
    }

    /**
     * @param ip
     *            the ip to set
     */
    public void setDeviceIP(String ip) {
        this.deviceIP = ip;
    }

    /**
     * @return the mac
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * @param mac
     *            the mac to set
     */
    public void setDeviceMac(String mac) {
        this.deviceMac = mac;
    }

    // 设备名称
    private String deviceName;

    // 设备IP
    private String deviceIP;

    // 设备MAC地址
    private String deviceMac;
}
