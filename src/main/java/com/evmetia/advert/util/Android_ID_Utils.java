/*
 * Static checks that look at different device traits, namely radio and sensor presence, build
 * strings, the hardware name, device files and system properties. Each returns true when its trait
 * looks like an emulator. They share no state, can be called in any order, and leave it to the
 * caller how to combine the results.
 */
package com.evmetia.advert.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 设备检测：各方法返回 true 表示疑似模拟器或非真机
 */
public class Android_ID_Utils {
    // 模拟器的 qemu 管道与文件
    private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/sys/qemu_trace",
            "/system/bin/qemu-props", "/system/lib/libc_malloc_debug_qemu.so", "/dev/goldfish_pipe"};

    /**
     * 没有蓝牙
     */
    public static boolean notHasBlueTooth() {
        return BluetoothAdapter.getDefaultAdapter() == null;
    }

    /**
     * 没有光线传感器
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts as having no sensor, so either kind of null gives true.
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * 系统编译信息带有模拟器特征
     */
    public static boolean isFeatures() {
        // Any one clause is enough. toLowerCase makes the vbox and test-keys tests ignore case,
        // while the MODEL and MANUFACTURER tests are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys") || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || "google_sdk".equals(Build.PRODUCT)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * 硬件为模拟器的板子
     */
    public static boolean checkIsNotRealPhone() {
        String hardware = Build.HARDWARE.toLowerCase();
        // Lower-casing first makes all three matches ignore case.
        return hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86");
    }

    /**
     * 存在 qemu 管道或文件
     */
    public static boolean checkPipes() {
        // Stops at the first path that exists. A path that cannot be reached counts as absent,
        // because exists returns false for it.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 模拟器的系统属性或运营商名
     */
    public static boolean isSimulator(Context context) {
        if ("1".equals(property("ro.kernel.qemu")) || "1".equals(property("ro.boot.qemu"))) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager gives false here, unlike the null SensorManager above, which
        // gives true.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    // 读系统属性（SystemProperties 不在公开 SDK 中）
    private static String property(String key) {
        try {
            // Calls SystemProperties.get(key) by reflection. Any failure returns an empty string,
            // which never equals "1" in the checks above.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
