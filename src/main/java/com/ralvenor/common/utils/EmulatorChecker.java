package com.ralvenor.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Emulator Detection Utility Class
 * Detects emulators using multiple methods and returns a simple boolean result
 *
 */
public class EmulatorChecker {

    private static final String TAG = "EmulatorChecker";

    // Known QEMU pipe files
    private static final String[] KNOWN_PIPES = {
        "/dev/socket/qemud",
        "/dev/qemu_pipe"
    };

    /**
     * Collect and log CPU ABIs (internal helper)
     */
    private static String getCpuInfo() {
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi).append(',');
        }
        Log.v(TAG, "CPU ABIs: " + sb);
        return sb.toString();
    }
    
    /**
     * Get system property value via reflection
     */
    private static String getProperty(String propName) {
        String value = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            value = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, propName);
            if (value != null) {
                return value;
            }
        } catch (Throwable ignored) {
            // Reflection failed, return null
        }
        return null;
    }

    /**
     * Check QEMU system property
     */
    private static boolean checkQemuProperty() {
        String qemuProperty = getProperty("ro.kernel.qemu");
        boolean isQemu = "1".equals(qemuProperty);
        if (isQemu) {
            Log.d(TAG, "ro.kernel.qemu=1, emulator detected");
        }
        return isQemu;
    }

    /**
     * Check hardware feature via Build.HARDWARE and ro.hardware
     */
    private static boolean checkHardwareFeature() {
        String buildHardware = Build.HARDWARE.toLowerCase();

        // Check known emulator hardware names
        if (buildHardware.contains("goldfish") || buildHardware.contains("ranchu")
            || buildHardware.contains("vbox") || buildHardware.contains("nox")
            || buildHardware.startsWith("cancro") || buildHardware.equals("android_x86")) {
            Log.d(TAG, "Build.HARDWARE indicates emulator: " + buildHardware);
            return true;
        }

        // Also check ro.hardware property
        String roHardware = getProperty("ro.hardware");
        if (roHardware != null) {
            roHardware = roHardware.toLowerCase();
            if (roHardware.contains("goldfish") || roHardware.contains("ranchu")
                || roHardware.contains("vbox") || roHardware.contains("nox")
                || roHardware.startsWith("cancro") || roHardware.equals("android_x86")) {
                Log.d(TAG, "ro.hardware indicates emulator: " + roHardware);
                return true;
            }
        }

        return false;
    }

    /**
     * Check if device has light sensor
     */
    private static Boolean notHasLightSensorManager(Context context) {
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                Log.w(TAG, "SensorManager is null");
                return true; // Consider this as suspicious
            }
            
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (null == sensor) {
                Log.d(TAG, "Light sensor not found");
                return true; // No light sensor, possibly emulator
            }
            
            Log.v(TAG, "Light sensor found");
            return false; // Light sensor exists, less likely to be emulator
            
        } catch (Exception e) {
            Log.e(TAG, "notHasLightSensorManager failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Check device features indicating emulator
     */
    private static boolean isFeatures() {
        try {
            // Check fingerprint patterns
            String buildFingerprint = Build.FINGERPRINT;
            if (buildFingerprint == null) {
                return false;
            }

            if (buildFingerprint.startsWith("generic")) {
                Log.d(TAG, "Device features indicate emulator: Fingerprint starts with 'generic'");
                return true;
            }

            if (buildFingerprint.toLowerCase().contains("vbox")) {
                Log.d(TAG, "Device features indicate emulator: Fingerprint contains 'vbox'");
                return true;
            }

            if (buildFingerprint.toLowerCase().contains("test-keys")) {
                Log.d(TAG, "Device features indicate emulator: Fingerprint contains 'test-keys'");
                return true;
            }
            
            // Check model patterns
            if (Build.MODEL != null) {
                if (Build.MODEL.contains("google_sdk")) {
                    Log.d(TAG, "Device features indicate emulator: Model contains 'google_sdk'");
                    return true;
                }

                if (Build.MODEL.contains("Emulator")) {
                    Log.d(TAG, "Device features indicate emulator: Model contains 'Emulator'");
                    return true;
                }

                if (Build.MODEL.contains("Android SDK built for x86")) {
                    Log.d(TAG, "Device features indicate emulator: Model is Android SDK x86");
                    return true;
                }
            }
            
            // Check manufacturer
            if (Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Genymotion")) {
                Log.d(TAG, "Device features indicate emulator: Manufacturer is Genymotion");
                return true;
            }

            // Check brand and device
            if (Build.BRAND != null && Build.DEVICE != null) {
                if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
                    Log.d(TAG, "Device features indicate emulator: Brand and Device both start with 'generic'");
                    return true;
                }
            }

            // Check product
            if ("google_sdk".equals(Build.PRODUCT)) {
                Log.d(TAG, "Device features indicate emulator: Product is 'google_sdk'");
                return true;
            }
            
            return false;
        } catch (Exception e) {
            Log.e(TAG, "isFeatures failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Check if this is not a real phone based on CPU info
     */
    private static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();

        // Check for Intel or AMD CPUs
        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            Log.d(TAG, "CPU is Intel/AMD - emulator detected");
            return true;
        }

        if (!cpuInfo.isEmpty()) {
            Log.v(TAG, "CPU is ARM-based - likely real device");
        }

        return false;
    }

    /**
     * Read CPU info from /proc/cpuinfo
     */
    private static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer output = new StringBuffer();
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            while ((line = reader.readLine()) != null) {
                output.append(line);
            }

            reader.close();

            result = output.toString().toLowerCase();
            Log.v(TAG, "CPU info read successfully");
        } catch (IOException e) {
            Log.w(TAG, "Failed to read CPU info: " + e.getMessage());
        }
        return result;
    }

    /**
     * Check for QEMU pipe files
     */
    private static boolean checkPipes() {
        for (String pipe : KNOWN_PIPES) {
            try {
                File pipeFile = new File(pipe);
                if (pipeFile.exists()) {
                    Log.w(TAG, "QEMU pipe detected: " + pipe);
                    return true;
                }
            } catch (SecurityException e) {
                // Security exception, continue checking other files
                Log.w(TAG, "SecurityException checking pipe " + pipe + ": " + e.getMessage());
            }
        }
        Log.v(TAG, "No QEMU pipes found");
        return false;
    }

    /**
     * Check for mixed CPU architecture (x86 + ARM)
     */
    private static boolean isYeshenEmulator() {
        String cpuAbi = getCpuInfo(); // Always returns string, never null
        if (cpuAbi.isEmpty()) {
            return false;
        }

        boolean isX86 = cpuAbi.contains("x86_64") || cpuAbi.contains("x86");
        boolean isArm = cpuAbi.contains("armeabi") || cpuAbi.contains("armeabi-v7a")
            || cpuAbi.contains("arm64-v8a");

        // If both x86 and ARM are present, likely emulator
        if (isX86 && isArm) {
            Log.d(TAG, "Both x86 and ARM architectures detected - likely emulator");
            return true;
        }

        return false;
    }

    /**
     * Check QEMU boot property
     */
    private static boolean checkQemuBoot() {
        try {
            String qemuProperty = getProperty("ro.boot.qemu");
            return "1".equals(qemuProperty);
        } catch (Exception e) {
            Log.w(TAG, "checkQemuBoot failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Check sensor count (fewer than 3 sensors is treated as an emulator)
     */
    private static boolean checkSensorCount(Context context) {
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return false;
            }

            java.util.List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            int sensorCount = sensors.size();

            if (sensorCount < 3) {
                Log.d(TAG, "Sensor count too low: " + sensorCount);
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.w(TAG, "checkSensorCount failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Check /proc/tty/drivers for goldfish driver
     */
    private static boolean checkTtyDrivers() {
        try {
            String[] args = {"/system/bin/cat", "/proc/tty/drivers"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer output = new StringBuffer();
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            while ((line = reader.readLine()) != null) {
                output.append(line);
            }

            reader.close();

            String driversInfo = output.toString().toLowerCase();
            boolean hasGoldfish = driversInfo.contains("goldfish");

            if (hasGoldfish) {
                Log.d(TAG, "goldfish driver found in /proc/tty/drivers");
            }

            return hasGoldfish;
        } catch (Exception e) {
            Log.w(TAG, "checkTtyDrivers failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Main method to check if the current device is an emulator
     * Returns true if emulator is detected, false otherwise
     */
    public static boolean isEmulator(Context context) {
        try {
            // Check light sensor first
            if (notHasLightSensorManager(context)) {
                Log.w(TAG, "Detected emulator: No light sensor detected");
                return true;
            }

            // Check device features indicating emulator
            if (isFeatures()) {
                Log.w(TAG, "Detected emulator: Device features match emulator fingerprint");
                return true;
            }

            // Check hardware feature via Build.HARDWARE and ro.hardware
            if (checkHardwareFeature()) {
                Log.w(TAG, "Detected emulator: Hardware property matches known emulator");
                return true;
            }

            // Check QEMU system property
            if (checkQemuProperty()) {
                Log.w(TAG, "Detected emulator: ro.kernel.qemu=1");
                return true;
            }

            // Check if CPU is Intel/AMD
            if (checkIsNotRealPhone()) {
                Log.w(TAG, "Detected emulator: CPU is Intel or AMD (not ARM)");
                return true;
            }

            // Check for QEMU pipe files
            if (checkPipes()) {
                Log.w(TAG, "Detected emulator: QEMU pipes detected");
                return true;
            }

            // Check for mixed CPU architecture (x86 + ARM)
            if (isYeshenEmulator()) {
                Log.w(TAG, "Detected emulator: Both x86 and ARM CPU architectures detected");
                return true;
            }

            // Check QEMU boot property
            if (checkQemuBoot()) {
                Log.w(TAG, "Detected emulator: ro.boot.qemu=1");
                return true;
            }

            // Check sensor count (fewer than 3)
            if (checkSensorCount(context)) {
                Log.w(TAG, "Detected emulator: sensor count too low");
                return true;
            }

            // Check /proc/tty/drivers for goldfish
            if (checkTtyDrivers()) {
                Log.w(TAG, "Detected emulator: goldfish driver in /proc/tty/drivers");
                return true;
            }

            Log.d(TAG, "Not an emulator - all checks passed");
            return false;

        } catch (Exception e) {
            Log.e(TAG, "isEmulator check failed: " + e.getMessage());
            return false;
        }
    }
}
