/*
 * Turns raw BLE values into readable text for debugging: a byte array into hex, a service type
 * into a name, and characteristic or descriptor bit masks into "|"-joined flag names. All three
 * mask methods run through flagsToString, which walks a flag table and a name table in step.
 */
package com.evralio.memberpublic.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * BLE 调试用的工具方法：字节转十六进制、服务类型、特征属性与权限的文字描述
 */
public class Utils {

    /**
     * Each flag must sit at the same index as its name in CHAR_PROPERTY_NAMES, because
     * flagsToString pairs them only by position; adding a flag means adding its name at the same
     * place.
     */
    private static final int[] CHAR_PROPERTIES = {BluetoothGattCharacteristic.PROPERTY_BROADCAST,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS};
    private static final String[] CHAR_PROPERTY_NAMES = {"BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE",
            "NOTIFY", "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS"};

    /** 特征与描述符的权限位相同 */
    private static final int[] PERMISSIONS = {BluetoothGattCharacteristic.PERMISSION_READ,
            BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED, BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM,
            BluetoothGattCharacteristic.PERMISSION_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM, BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM};
    private static final String[] PERMISSION_NAMES = {"READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM", "WRITE",
            "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM", "WRITE_SIGNED", "WRITE_SIGNED_MITM"};

    /**
     * 字节数组转小写十六进制字符串，每字节两个字符、无分隔符，如 {0x55, 0x0a} -> "550a"；null 返回 ""
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return "";
        }
        for (byte b : src) {
            // Masking with 0xFF first turns a negative byte into 0..255, so 0xF0 gives "f0" rather
            // than the sign-extended "fffffff0".
            String hv = Integer.toHexString(b & 0xFF);
            // toHexString drops leading zeros, so values below 16 come back as one digit (0x0a
            // gives "a") and are padded here to "0a".
            if (hv.length() < 2) {
                sb.append('0');
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public static String getServiceType(int type) {
        if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            return "PRIMARY";
        } else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
            return "SECONDARY";
        }
        // Any other value keeps its number, e.g. 5 gives "UNKNOWN(5)", so an unexpected type stays
        // visible.
        return "UNKNOWN(" + type + ")";
    }

    public static String getCharPropertie(int property) {
        return flagsToString(property, CHAR_PROPERTIES, CHAR_PROPERTY_NAMES);
    }

    public static String getCharPermission(int permission) {
        return flagsToString(permission, PERMISSIONS, PERMISSION_NAMES);
    }

    public static String getDescPermission(int permission) {
        return flagsToString(permission, PERMISSIONS, PERMISSION_NAMES);
    }

    /** 按位列出名称，以 "|" 连接；没有任何位时返回 "NONE" */
    private static String flagsToString(int value, int[] flags, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.length; i++) {
            // A flag counts if any of its bits is set, and names follow table order, not bit
            // order: READ plus NOTIFY gives "READ|NOTIFY". Bits with no table entry are ignored.
            if ((value & flags[i]) != 0) {
                // The separator goes in only before the second and later names, so the text never
                // starts or ends with "|".
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(names[i]);
            }
        }
        return sb.length() == 0 ? "NONE" : sb.toString();
    }
}
