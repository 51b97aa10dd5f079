/*
 * Wraps one BluetoothGatt client. Call initialize first to get the adapter, then connect. When a
 * connection is made, the callback starts service discovery, and the discover listener receives
 * the GATT. After that, reads, writes and notification changes go through the same mBluetoothGatt.
 * Their results come back through mGattCallback to the data listener. disconnect keeps the GATT
 * object so connect can reuse it for the same address, while close releases it. Every log line
 * goes both to the shared StringBuffer and to MLog.
 */
package com.evralio.memberpublic.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.evralio.core.logger.MLog;

import java.util.List;
import java.util.UUID;

/**
 * 血糖仪 BLE 连接：连接设备、发现服务、读写特征、开启通知，并把 GATT 回调转给监听者。
 * 诊断信息同时写入构造时传入的日志缓冲。
 */
public class BluetoothLeClass {

    private static final String TAG = "BluetoothLeClass";

    /** 开启通知要写的客户端特征配置描述符 */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    /**
     * The buffer belongs to the caller, who can read it to show connection progress. A null buffer
     * is replaced by a private one, so log never has to null-check.
     */
    private final StringBuffer mLog;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Remembered together with mBluetoothGatt so that connect can tell whether a call is a
     * reconnect to the same device.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    /** 发现服务回调 */
    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    /** 数据读、写、通知回调 */
    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public BluetoothLeClass(Context context, StringBuffer log) {
        mContext = context;
        mLog = log != null ? log : new StringBuffer();
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    /**
     * The system calls this from a Bluetooth thread rather than the UI thread, so listener code
     * must switch threads before it touches views.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is started automatically on every connect. The boolean only says
                // whether the request was queued, and the services arrive later in
                // onServicesDiscovered.
                log("已连接 GATT 服务，开始发现服务：" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("GATT 连接断开，status=" + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log("发现服务成功");
                // The listener is read when the callback fires, so setting it after connect still
                // works as long as discovery has not finished.
                if (mOnServiceDiscoverListener != null) {
                    mOnServiceDiscoverListener.onServiceDiscover(gatt);
                }
            } else {
                log("发现服务失败，status=" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is only logged. The listener's onCharacteristicWrite gets no status, so
            // it cannot tell success from failure.
            log("写特征 " + characteristic.getUuid() + " status=" + status);
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
            }
        }
    };

    /**
     * 取得本机蓝牙适配器
     *
     * @return 没有蓝牙服务或适配器时 false
     */
    public boolean initialize() {
        // The manager is fetched once and cached, but the adapter is fetched again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                log("无法获取 BluetoothManager");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            log("无法获取 BluetoothAdapter");
            return false;
        }
        return true;
    }

    /**
     * 连接指定地址的 BLE 设备；同一地址已有连接对象时重连
     */
    public boolean connect(String address) {
        // Returns false without logging the address when initialize has not succeeded.
        if (mBluetoothAdapter == null || address == null) {
            log("适配器未初始化或地址为空");
            return false;
        }
        // A reconnect is chosen only when both the address matches and a GATT still exists. After
        // close, the address is null, so a fresh connection is made.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            log("使用已有的 BluetoothGatt 重连：" + address);
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device;
        try {
            // A malformed address string throws here, and the code turns that into a false return.
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            log("设备地址无效：" + address);
            return false;
        }
        // The previous GATT client is closed before a new one is made. Otherwise the old client
        // would stay registered with the system.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        log("开始连接设备：" + address);
        // With autoConnect false the call tries a direct connection now instead of waiting in the
        // background for the device.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // A non-null GATT only means the attempt started. The real result comes through
        // onConnectionStateChange.
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Only drops the link. mBluetoothGatt and the address are kept, so a later connect with
        // the same address takes the reconnect path.
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Clearing both fields forces the next connect to build a new GATT even for the same
        // address.
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Does nothing when not connected, and the value arrives later through
        // onCharacteristicRead.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /** 写入特征当前的值（调用方先 setValue） */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            log("写特征失败：未连接");
            return;
        }
        // Returns as soon as the request is handed to the stack. The outcome is reported later
        // through onCharacteristicWrite.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 开关特征通知，并写客户端特征配置描述符让设备开始/停止上报
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            log("设置通知失败：未连接");
            return;
        }
        // This only enables local delivery of onCharacteristicChanged. The device starts sending
        // only after the descriptor write below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // If the characteristic has no configuration descriptor, only the local flag changes and
        // nothing is written to the device.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // This is an asynchronous GATT operation, so a write or read issued right after it may
            // be refused while it is still pending.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /** 已发现的服务；未连接时 null */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        // Empty until onServicesDiscovered has run for this connection.
        return mBluetoothGatt.getServices();
    }

    /**
     * StringBuffer is synchronized, so appending from GATT callback threads and reading from the
     * UI does not corrupt it.
     */
    private void log(String str) {
        mLog.append(str).append("\n");
        MLog.i(TAG, str);
    }
}
