/*
 * Preference file name and default server host and ports, held as static fields.
 */
package com.control.oil.data;

public class ServerConfig {
    public static final String prefsName = "com.controloil.ui";
    public static String serverIp = "203.0.113.163";
    public static int serverPort=12802;
    public static int backupPort=12801;
}
