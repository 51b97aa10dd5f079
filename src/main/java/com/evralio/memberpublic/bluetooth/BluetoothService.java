/*
 * Runs a started service that opens one RFCOMM socket to the address in its start intent. A
 * background thread reads framed reports from that socket and turns each valid frame into an
 * app-local broadcast, while commands broadcast by the app are written to the same socket. mSocket
 * and mOutputStream are shared by the connect thread, the write receiver and onDestroy, and every
 * access to them holds the service's monitor. A new start closes the previous socket first, and a
 * connect thread whose socket is no longer current exits without a failure broadcast or stopSelf.
 * The write receiver lives from onCreate to onDestroy.
 */
package com.evralio.memberpublic.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evralio.core.logger.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 血压计蓝牙服务：以经典蓝牙 SPP 连接血压计，把界面广播来的命令写给设备，解析设备上报的帧并广播给界面。
 * <p>
 * 帧格式（两个方向相同）：CC 80 | 02 | LEN | TYPE CMD DATA... | XOR。LEN = TYPE、CMD、DATA 的字节数，
 * XOR = 从 02 到最后一个数据字节的异或，例如启动测量 cc 80 02 03 01 02 00 02。
 * <p>
 * 设备上报（多字节数值高字节在前）：
 * 01 01 st —— 连接血压计应答，st=00 成功（ACTION_BLUETOOTH_CONNECT2 true，否则 false）；
 * 04 04 mV(2) —— 电量（ACTION_BLUETOOTH_POWER，"power"）；
 * 01 05 P(2) —— 测量中的袖带压力 mmHg（ACTION_BLUETOOTH_RUNNING，"running"）；
 * 01 06 SYS(2) DIA(2) PUL(2) —— 测量结果（ACTION_BLUETOOTH_DATA_READ，"result"）；
 * 01 07 code —— 测量出错（ACTION_ERROR_MEASURE）。其它帧（如启动/停止的应答）忽略。
 */
public class BluetoothService extends Service {

    private static final String TAG = "BluetoothService";

    /** SPP 串口服务 UUID */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String EXTRA_ADDRESS = "PREFS_BLUETOOTH_PRE_ADDR_STRING";
    public static final String ACTION_CONNECT = "com.action.ACTION_BLUETOOTH_CONNECT";
    public static final String ACTION_CONNECT2 = "com.action.ACTION_BLUETOOTH_CONNECT2";
    public static final String EXTRA_CONNECT = "com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN";
    public static final String ACTION_RUNNING = "com.action.ACTION_BLUETOOTH_RUNNING";
    public static final String ACTION_POWER = "com.action.ACTION_BLUETOOTH_POWER";
    public static final String ACTION_DATA_READ = "com.action.ACTION_BLUETOOTH_DATA_READ";
    public static final String ACTION_ERROR_MEASURE = "com.action.ACTION_ERROR_MEASURE";
    public static final String ACTION_DATA_WRITE = "com.action.ACTION_BLUETOOTH_DATA_WRITE";
    public static final String EXTRA_DATA_WRITE = "com.action.ACTION_BLUETOOTH_DATA_EXTRA_BYTEARRAY";

    public static final int HEAD_1 = 0xCC;
    public static final int HEAD_2 = 0x80;
    public static final int VERSION = 0x02;

    /**
     * Bound to the main looper, so broadcasts produced on the reader thread are sent from the main
     * thread, in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    /** 界面要发给设备的命令 */
    private final BroadcastReceiver mWriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // write ignores a null array, so an intent without the extra does nothing. Before a
            // connection completes mOutputStream is null and the command is dropped, not queued.
            write(intent.getByteArrayExtra(EXTRA_DATA_WRITE));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_DATA_WRITE);
        // The RECEIVER_NOT_EXPORTED flag exists only from API level 33, and with it only this
        // app's broadcasts reach the receiver; older levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mWriteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWriteReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without the address extra leaves any existing connection as it is.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_ADDRESS);
        if (address != null) {
            connect(address.trim());
        }
        // If the process is killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWriteReceiver);
        // Closing the socket makes the reader thread's blocking read fail. Because closeSocket has
        // already cleared mSocket, that thread then neither closes again nor calls stopSelf.
        closeSocket();
    }

    /** 在后台线程连接设备，连上后（第一次握手）广播 ACTION_BLUETOOTH_CONNECT 并开始读帧 */
    private synchronized void connect(final String address) {
        // Clearing mSocket here is what marks an older connect thread as superseded; that thread
        // checks mSocket against its own socket before acting.
        closeSocket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.cancelDiscovery();
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothService.this) {
                        mSocket = socket; // 连接中的 socket 也记下，服务停止或改连别的地址时由 closeSocket 关掉
                    }
                    // The blocking connect runs outside the lock, so closeSocket on another thread
                    // can close this socket and make connect throw.
                    socket.connect();
                    synchronized (BluetoothService.this) {
                        // A different or null mSocket means closeSocket or a newer connect ran
                        // during the connect, so this connection is discarded silently.
                        if (mSocket != socket) {
                            closeQuietly(socket);
                            return;
                        }
                        mOutputStream = socket.getOutputStream();
                    }
                    MLog.i(TAG, "已连接血压计：" + address);
                } catch (Exception e) {
                    MLog.e(TAG, "连接血压计失败：" + e);
                    closeQuietly(socket);
                    // socket is still null only when the failure came before the socket existed,
                    // for example when getRemoteDevice rejects a malformed address; that case is
                    // always reported as a failed connection.
                    synchronized (BluetoothService.this) {
                        if (socket != null && mSocket != socket) {
                            return; // 连接途中已被关掉：不再通知界面，也不停掉服务
                        }
                    }
                    send(new Intent(ACTION_CONNECT).putExtra(EXTRA_CONNECT, false));
                    stopSelf();
                    return;
                }
                // Success is broadcast only after the output stream is stored, so commands sent in
                // reply to it can be written.
                send(new Intent(ACTION_CONNECT).putExtra(EXTRA_CONNECT, true));
                try {
                    // Returns at end of stream, or throws once the socket is closed from another
                    // thread.
                    readFrames(socket.getInputStream());
                } catch (IOException e) {
                    MLog.i(TAG, "蓝牙连接断开：" + e);
                }
                synchronized (BluetoothService.this) {
                    // Only the thread of the current connection tears it down and stops the
                    // service; a superseded thread leaves the newer connection alone.
                    if (mSocket == socket) {
                        closeSocket();
                        stopSelf();
                    }
                }
            }
        }, TAG).start();
    }

    /** 从流中找帧头（CC 80 02）、取整帧，校验通过的交给 handleFrame */
    private void readFrames(InputStream in) throws IOException {
        // buf carries unconsumed bytes across reads, so a frame split over several reads is
        // reassembled.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] tmp = new byte[256];
        int n;
        while ((n = in.read(tmp)) != -1) {
            buf.write(tmp, 0, n);
            byte[] data = buf.toByteArray();
            int pos = 0;
            // Five bytes is the smallest possible frame: three header bytes, LEN and the checksum,
            // with no payload.
            while (data.length - pos >= 5) {
                if ((data[pos] & 0xFF) != HEAD_1 || (data[pos + 1] & 0xFF) != HEAD_2
                        || (data[pos + 2] & 0xFF) != VERSION) {
                    // Not a header here, so resynchronise one byte further on.
                    pos++;
                    continue;
                }
                int len = data[pos + 3] & 0xFF;
                // For the start command cc 80 02 03 01 02 00 02, LEN is 3 and total is 3 + 5 = 8
                // bytes.
                int total = len + 5;
                // An incomplete frame stays in buf from pos onward and is tried again after the
                // next read.
                if (data.length - pos < total) {
                    break;
                }
                int xor = 0;
                // XOR from the version byte up to the last payload byte; for the example
                // 02^03^01^02^00 = 02, which equals the final byte.
                for (int i = pos + 2; i < pos + total - 1; i++) {
                    xor ^= data[i] & 0xFF;
                }
                // len >= 2 guarantees handleFrame can read TYPE and CMD. A bad checksum or a
                // shorter payload skips only the first header byte, so a real frame starting
                // inside the rejected bytes is still found.
                if (len >= 2 && xor == (data[pos + total - 1] & 0xFF)) {
                    byte[] payload = new byte[len];
                    System.arraycopy(data, pos + 4, payload, 0, len);
                    handleFrame(payload);
                    pos += total;
                } else {
                    pos++;
                }
            }
            // Keeps only the bytes from pos onward; everything before pos was a handled frame or
            // noise.
            buf.reset();
            buf.write(data, pos, data.length - pos);
        }
    }

    /** payload = TYPE CMD DATA... */
    private void handleFrame(byte[] p) {
        // The branches that read values first check the payload length, so a frame that is too
        // short matches nothing and is ignored.
        int type = p[0] & 0xFF;
        int cmd = p[1] & 0xFF;
        if (type == 0x01 && cmd == 0x01 && p.length >= 3) {
            // A status byte of 0 is broadcast as true, any other value as false.
            send(new Intent(ACTION_CONNECT2).putExtra(EXTRA_CONNECT, p[2] == 0));
        } else if (type == 0x04 && cmd == 0x04 && p.length >= 4) {
            // Values go out as decimal strings; power bytes 0F A0 become "4000".
            send(new Intent(ACTION_POWER).putExtra("power", String.valueOf(u16(p, 2))));
        } else if (type == 0x01 && cmd == 0x05 && p.length >= 4) {
            send(new Intent(ACTION_RUNNING).putExtra("running", String.valueOf(u16(p, 2))));
        } else if (type == 0x01 && cmd == 0x06 && p.length >= 8) {
            // Three big-endian values in the order SYS, DIA, PUL, at payload offsets 2, 4 and 6.
            MeasurementResult result = new MeasurementResult(u16(p, 2), u16(p, 4), u16(p, 6));
            MLog.i(TAG, "测量结果：" + result);
            send(new Intent(ACTION_DATA_READ).putExtra("result", result));
        } else if (type == 0x01 && cmd == 0x07) {
            MLog.e(TAG, "测量错误：" + Utils.bytesToHexString(p));
            send(new Intent(ACTION_ERROR_MEASURE));
        }
    }

    private static int u16(byte[] p, int i) {
        // Unsigned big-endian 16 bits: bytes 01 2C give 1 * 256 + 44 = 300.
        return ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
    }

    /**
     * Holding the monitor keeps a write from running while closeSocket clears the stream; a failed
     * write is only logged.
     */
    private synchronized void write(byte[] bytes) {
        if (bytes == null || mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.write(bytes);
            mOutputStream.flush();
        } catch (IOException e) {
            MLog.e(TAG, "发送命令失败：" + e);
        }
    }

    /** 广播在主线程发出，只发给本应用 */
    private void send(final Intent intent) {
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    private synchronized void closeSocket() {
        // closeQuietly accepts null, so calling this with nothing connected only clears the
        // fields.
        closeQuietly(mSocket);
        mSocket = null;
        mOutputStream = null;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
