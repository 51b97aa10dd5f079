/*
 * Scans for a Bluetooth LE blood glucose meter, connects to it by its advertised name, sends it a
 * time-sync command and turns the reading it notifies into a value shown on a detail screen.
 * getBluetoothData prepares the adapter and a BluetoothLeClass with two listeners. onResume, and
 * mStateReceiver once the adapter is on, start a ten-second scan, and mLeScanCallback connects on
 * a name match. Service discovery then reaches displayGattServices, which enables notifications
 * and schedules the time-sync write, and onCharacteristicChanged parses each frame. Every log line
 * goes into logSB, which BluetoothLeClass also receives, and it is saved to a file on destroy
 * unless a reading was delivered.
 */
package com.evralio.memberpublic.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bluetooth.BluetoothLeClass;
import com.evralio.memberpublic.bluetooth.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取蓝牙连接与蓝牙上报的数据
 */
public class BloodGlucoseActivity extends BaseMemberActivity {

    private static final String TAG = "BloodGlucose";

    /** 蓝牙工具类 */
    private BluetoothLeClass mBLE;

    /**
     * Shared log buffer: log() appends here, and the same instance is passed to BluetoothLeClass,
     * so both write into one text that onDestroy saves.
     */
    private StringBuffer logSB = new StringBuffer();

    /**
     * Set only when a type "03" frame has been turned into a result; while it stays false,
     * onDestroy writes logSB to the day's log file.
     */
    private boolean isSuccess = false;//是否采集数据成功
    /** 记录本地蓝牙 */
    private BluetoothAdapter mBluetoothAdapter;
    /** 是否正在扫描附近的蓝牙 */
    private boolean mScanning;
    /** 用于延时执行任务 */
    private Handler mHandler;
    /** 扫描10秒后自动停止扫描 */
    private static final long SCAN_PERIOD = 10000;
    /** 向终端写的UUID Key */
    private static final String UUID_KEY_WRITE = "00001001-0000-1000-8000-00805f9b34fb";
    /** 从终端读（通知）的UUID Key */
    private static final String UUID_KEY_READ = "00001002-0000-1000-8000-00805f9b34fb";

    /** 设备的名称 */
    private static final String DEVICE_NAME = "Bioland-BGM";

    /**
     * Shows the connection progress; mLeScanCallback updates it when it starts connecting to the
     * matched device.
     */
    private TextView tv_device_connect_state;
    /**
     * Clickable link that opens the device purchase page (see initListener).
     */
    private TextView tv_purchase_facility;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {

        // Main-thread handler that runs the delayed scan stop and the delayed time-sync write.
        mHandler = new Handler();

        ((TextView) F(R.id.tv_title_text)).setText("血糖测量");

        // Both views must be bound before getBluetoothData and initListener use them.
        tv_device_connect_state = (TextView) findViewById(R.id.tv_device_connect_state);
        tv_purchase_facility = (TextView) findViewById(R.id.tv_purchase_facility);

        // Only sets up the adapter and listeners; scanning itself starts in onResume.
        getBluetoothData();
    }

    /**
     * 蓝牙初始化工作
     */
    private void getBluetoothData() throws Exception {

        // finish() does not return from this method, so the adapter checks below still run after
        // this message.
        if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
            logSB.append("设备不支持蓝牙4.0，请更换设备后再进行测量");
            Toast.makeText(this, "设备不支持蓝牙4.0，请更换设备后再进行测量", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 初始化设备蓝牙
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in a field because scanLeDevice and mLeScanCallback start and stop scans through
        // it.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // device 没有蓝牙数据传输功能
        if (mBluetoothAdapter == null) {
            logSB.append("该设备不支持蓝牙数据传输功能，请更换设备后进行测量");
            Toast.makeText(this, "该设备不支持蓝牙数据传输功能，请更换设备后进行测量", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Turns the adapter on. This is asynchronous: a scan started while it is still off
            // finds nothing, so mStateReceiver scans again once it is on.
            mBluetoothAdapter.enable();

            // 初始化 蓝牙工具类
            mBLE = new BluetoothLeClass(this, logSB);
            // On failure the activity finishes without listeners, so no discovery or data events
            // are handled.
            if (!mBLE.initialize()) {
                log("不能初始化蓝牙设备");
                finish();
                Toast.makeText(this, "初始化蓝牙失败", Toast.LENGTH_LONG).show();
            } else {
                log("初始化 BLE 成功。");
                // These two listeners are the only route from GATT events back into this activity:
                // discovery leads to displayGattServices, and notifications lead to
                // onCharacteristicChanged.
                mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
                mBLE.setOnDataAvailableListener(mOnDataAvailable);
            }
        }
    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

        // Registers the back area with the base class click handling, which ends up in
        // onButtonClick.
        C(R.id.rl_back);
        // The click work runs on a new thread, which also covers the installed-package scan in
        // isAppInstalled.
        tv_purchase_facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //购买设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Chooses between an explicit intent into the installed shopping app
                            // and a plain VIEW intent that any browser can take.
                            boolean isAppInstalled = isAppInstalled(BloodGlucoseActivity.this, "com.taobao.taobao");
                            if (isAppInstalled) {
                                try {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse("https://shop.example");
                                    i.setData(content_url);
                                    // Targets one specific activity of that app; if starting it
                                    // throws, the catch below opens the same address with a
                                    // generic VIEW intent instead.
                                    i.setClassName("com.taobao.taobao", "com.taobao.tao.shop.router.ShopUrlRouterActivity");
                                    startActivity(i);
                                } catch (Exception e) {
                                    //手机安装了淘宝，但是版本不同或其他原因
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("https://shop.example");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            } else {
                                //否则跳转到网页
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("https://shop.example");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Failures in the fallback path also end up here rather than crashing
                            // the thread.
                            exception(e);
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 判断app是否安装
     */
    public boolean isAppInstalled(Context context, String packageName) throws Exception {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<>();
        // 从pinfo中将包名保存到pName中
        if (pinfo != null) {
            // Copies every installed package name so that the single contains() check below can
            // decide the result; a null package list gives false.
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    /**
     * 扫描蓝牙设备
     *
     * @param enable true 开始扫描
     *               false 停止扫描
     */
    private void scanLeDevice(final boolean enable) throws Exception {
        // Called with true from onResume and from mStateReceiver, and with false from onPause.
        log("-------是否扫描蓝牙设备【true扫描  false停止扫描】------>" + enable);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            log("-------【开始扫描设备】------>");
            // 开始扫描
            mScanning = true;
            // Results arrive in mLeScanCallback, which stops the scan itself as soon as the named
            // device is seen.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            log("-------【停止扫描设备】------>");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // Asks the framework to rebuild the options menu after the scan state changes.
        invalidateOptionsMenu();
    }


    /**
     * Fired by BluetoothLeClass after connecting and discovering services; it hands the device's
     * services to displayGattServices, which sets up notification and the first write.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            log("-------【恭喜    搜索到BLE终端服务的事件】------>");
            try {
                displayGattServices(mBLE.getSupportedGattServices());
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    /**
     * 接受BLE返回数据事件
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only logs the value and its descriptors; readings are taken from
                    // notifications in onCharacteristicChanged, not from reads.
                    log("读取成功：" + gatt.getDevice().getName() + " read " + characteristic.getUuid().toString() + " -> " + Utils.bytesToHexString(characteristic.getValue()));

                    List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();

                    for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                        String descriptValue = "";
                        byte[] desData = gattDescriptor.getValue();
                        if (desData != null && desData.length > 0)
                            descriptValue = new String(desData);
                        log("读取成功  yyggccddff-->GattDescriptor uuid:" + gattDescriptor.getUuid() + " permission=" + Utils.getDescPermission(gattDescriptor.getPermissions()) + " value=" + descriptValue);
                    }
                } else {
                    log("读取失败");
                }
            } catch (Exception e) {
                exception(e);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log("成功写入数据： " + gatt.getDevice().getName() + " write " + characteristic.getUuid().toString() + " -> " + new String(characteristic.getValue()));
        }

        // Handles each notified frame. The value is rendered as a hex string, so every byte takes
        // two characters and byte k sits at characters 2k to 2k+2.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                String dataStr = Utils.bytesToHexString(characteristic.getValue());

                log("状态改变：" + gatt.getDevice().getName() + " read " + characteristic.getUuid().toString() + " -> " + dataStr);

                // Bytes 9 and 10 of the frame hold the reading, low byte first; swapping them
                // yields a big-endian four-digit hex string. For example, bytes b4 00 give "00b4".
                // A frame shorter than 11 bytes makes substring throw, and the exception handler
                // below swallows that frame.
                String tempValue1 = dataStr.substring(18, 20);
                String tempValue2 = dataStr.substring(20, 22);
                String tempHexResult = tempValue2 + tempValue1;


                String endStatus = dataStr;
                // The first byte is compared with "55" and the third byte is the frame type used
                // for both decisions below.
                String status = endStatus.substring(0, 2);//开始预留码（55）
                String type = endStatus.substring(4, 6);//命令码

                // For type "00" or "03" frames that start with "55", the device gets a fresh
                // time-sync command on every characteristic matching UUID_KEY_WRITE across all
                // services.
                if (status.equals("55") && (type.equals("00") || type.equals("03"))) {

                    List<BluetoothGattService> gattServices = gatt.getServices();
                    for (BluetoothGattService gattService : gattServices) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                        for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_WRITE)) {
                                String sendData = getCurrentTime();
                                log("向特征写入数据：" + sendData);
                                // The command string is hex text, so hex2byte packs each pair of
                                // characters into one byte before writing.
                                gattCharacteristic.setValue(hex2byte(sendData.getBytes()));
                                mBLE.writeCharacteristic(gattCharacteristic);
                            }
                        }
                    }
                }

                // A type "03" frame is treated as the final reading: its value, with the phone's
                // current date and time, is passed to the detail screen and this activity
                // finishes.
                if ("03".equals(type)) {
                    String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                    String timeDetail = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));

                    Bundle bundle = new Bundle();
                    // hexStringToFloatString turns the swapped hex into the displayed value, e.g.
                    // "00b4" = 180, divided by 18 gives "10.0".
                    bundle.putString("result", hexStringToFloatString(tempHexResult));
                    bundle.putString("date", time);
                    bundle.putString("time", timeDetail);
                    // Set before the screen change, so onDestroy skips saving the log for this
                    // run.
                    isSuccess = true;
                    // The target class is looked up by name under this app's package.
                    Intent intent = new Intent(BloodGlucoseActivity.this, Class.forName(getPackageName() + ".activity.BloodGlucoseShowDetailActivity"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finishActivity();
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    /** 蓝牙扫描设备回调 */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Called for every advertisement seen during the scan, possibly many times per device.
            log("扫描到设备：" + device.getName() + " , " + device.getAddress());
            // The view update and connect run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device == null)
                        return;

                    String name = device.getName();

                    // Only an exact match with DEVICE_NAME is used; the scan stops first so that
                    // no second result starts another connect.
                    if (DEVICE_NAME.equals(name)) {
                        if (mScanning) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            mScanning = false;
                        }

                        // Connects by address; service discovery then arrives through
                        // mOnServiceDiscover.
                        mBLE.connect(device.getAddress());
                        tv_device_connect_state.setText("设备连接成功，获取数据中......");
                    }
                }
            });
        }
    };

    /**
     * 解析服务
     *
     * @param gattServices 该连接设备所支持的服务集合
     */

    private void displayGattServices(List<BluetoothGattService> gattServices) throws Exception {
        // Called with the services reported by BluetoothLeClass; a null list means nothing to set
        // up.
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            int type = gattService.getType();
            log("yyggccddff-->service uuid:" + gattService.getUuid() + "-->includedServices size:" + gattService.getIncludedServices().size() + "-->service type:" + Utils.getServiceType(type) + "-->instance id=" + gattService.getInstanceId());

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                String value = "null";
                if (gattCharacteristic.getValue() != null && gattCharacteristic.getValue().length > 0) {
                    value = new String(gattCharacteristic.getValue());
                }

                // Logs every characteristic's UUID, properties, permissions and value, for
                // diagnosis in the saved log.
                log("yyggccddff-->characteristic uuid:" + gattCharacteristic.getUuid
                        ().toString() + "  properties=" + Utils
                        .getCharPropertie(gattCharacteristic.getProperties()) + " " +
                        "value=" + value + "  permission=" + Utils.getCharPermission(gattCharacteristic.getPermissions()) + "  PROPERTY_READ=" + gattCharacteristic.PROPERTY_READ + "  PROPERTY_WRITE=" + gattCharacteristic.PROPERTY_WRITE);

                // UUIDs are compared as lowercase strings, which matches the lowercase form of the
                // constants.
                if(gattCharacteristic.getUuid().toString().equals(UUID_KEY_WRITE)){
                    // The write runs one second later on the main handler, after this loop has
                    // finished and notification on UUID_KEY_READ has been requested in the same
                    // pass.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String sendData = getCurrentTime();
                                log("向特征写入数据：" + sendData);

                                gattCharacteristic.setValue(hex2byte(sendData.getBytes()));

                                mBLE.writeCharacteristic(gattCharacteristic);
                            } catch (Exception e) {
                                exception(e);
                            }
                        }
                    }, 1000);
                }else if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_READ)){
                    // Enabling notification on this characteristic is what makes
                    // onCharacteristicChanged receive the meter's frames.
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                }
            }
        }
    }

    /**
     * 每2个16进制字符 变成 1个byte
     * String str="0abc"
     * 变为 byte[] b=0x0a 0xbc
     */
    private byte[] hex2byte(byte[] b) throws Exception {
        // Input is the ASCII bytes of a hex string, not raw data; each two characters become one
        // byte, e.g. "1a2b" becomes 0x1a 0x2b.
        byte[] b2;
        // An odd length cannot be split into pairs, so null is returned after logging.
        if ((b.length % 2) != 0) {
            log("ERROR: 转化失败  le= " + b.length + " b:" + b.toString());
            b2 = null;
        } else {
            b2 = new byte[b.length / 2];
            for (int n = 0; n < b.length; n += 2) {
                String item = new String(b, n, 2);
                log("---int--->" + Integer.parseInt(item, 16));
                // parseInt gives 0 to 255 for two hex digits, and the cast to byte keeps the low
                // eight bits, so "ff" is stored as -1.
                b2[n / 2] = (byte) Integer.parseInt(item, 16);
            }
        }
        return b2;
    }


    //生成带当前时间的时间同步命令
    private String getCurrentTime() throws Exception {
        // Builds the time-sync command as a hex string: the fixed header, then one byte each for
        // year minus 2000, month, day, hour and minute, then a three-byte checksum.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sff = sf.format(new Date(System.currentTimeMillis()));
        log("==============获取到的当前时间===============>" + sff);
        String[] year_month_day_hour_branch_list = sff.split(" ");

        String[] year_month_day_list = year_month_day_hour_branch_list[0].split("-");
        String[] hour_branch_list = year_month_day_hour_branch_list[1].split(":");
        String yearStr = year_month_day_list[0];
        // Counting years from 2000 keeps the value within one byte for the two-digit field.
        int year = Integer.parseInt(yearStr) - 2000;
        int month = Integer.parseInt(year_month_day_list[1]);
        int day = Integer.parseInt(year_month_day_list[2]);
        int hour = Integer.parseInt(hour_branch_list[0]);
        int branch = Integer.parseInt(hour_branch_list[1]);

        StringBuffer sb = new StringBuffer();
        sb.append("5A0B05");//命令头
        // toHexString uses lowercase and drops leading zeros, so strLengthIsTwo pads each field to
        // exactly two characters, e.g. 9 becomes "09".
        String yearHex = getHexStringByIntTwo(year);
        yearHex = strLengthIsTwo(yearHex);
        String monthHex = getHexStringByIntTwo(month);
        monthHex = strLengthIsTwo(monthHex);
        String dayHex = getHexStringByIntTwo(day);
        dayHex = strLengthIsTwo(dayHex);
        String hourHex = getHexStringByIntTwo(hour);
        hourHex = strLengthIsTwo(hourHex);
        String branchHex = getHexStringByIntTwo(branch);
        branchHex = strLengthIsTwo(branchHex);

        log("年月日转换前后对比" + "  ［年：" + yearHex + " , " + year + "］" + "［月：" + monthHex + " , " + month + "］" + "［日：" + dayHex + " , " + day + "］" + "［小时：" + hourHex + " , " + hour + "］" + "［分：" + branchHex + " , " + branch + "］");
        sb.append(yearHex);
        sb.append(monthHex);
        sb.append(dayHex);
        sb.append(hourHex);
        sb.append(branchHex);

        // 校验和
        int total = 106 + year + month + day + hour + branch;
        String totalHex = getHexStringByIntTwo(total);
        String totalHexStr = "";
        log("total：" + total + "   totalHex：" + totalHex);
        // Left-pads the hex sum to six characters; for example, a sum of 300 is "12c", which
        // becomes "00012c".
        switch (totalHex.length()) {
            case 1:
                totalHexStr = "00000" + totalHex;
                break;
            case 2:
                totalHexStr = "0000" + totalHex;
                break;
            case 3:
                totalHexStr = "000" + totalHex;
                break;
            case 4:
                totalHexStr = "00" + totalHex;
                break;
            case 5:
                totalHexStr = "0" + totalHex;
                break;
        }

        StringBuffer totalHexSb = new StringBuffer();
        // The three padded byte pairs are appended in reverse order, low byte first, so "00012c"
        // is sent as "2c0100".
        totalHexSb.append("00".equals(totalHexStr.substring(4, 6)) ? "00" : totalHexStr.substring(4, 6));
        totalHexSb.append("00".equals(totalHexStr.substring(2, 4)) ? "00" : totalHexStr.substring(2, 4));
        totalHexSb.append("00".equals(totalHexStr.substring(0, 2)) ? "00" : totalHexStr.substring(0, 2));

        log("总和转十六进制：" + totalHex + "   拼接后的结果：" + totalHexStr + "  转换后的最终结果：" + totalHexSb.toString());
        sb.append(totalHexSb.toString());

        log("--------------最后结果----------------->" + sb.toString());
        return sb.toString();
    }

    /**
     * Pads a one-character hex string with a leading zero; an empty or null input yields null, and
     * longer strings are returned unchanged.
     */
    private String strLengthIsTwo(String hexString) throws Exception {
        if (TextUtils.isEmpty(hexString)) {
            hexString = null;
        } else {
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
        }
        return hexString;
    }

    /**
     * 4位十六进制字符串 转成 数值，除以18后转成字符串
     *
     * @param hexString 例如 "00b4"
     * @return 不是4位时返回 "0.0"
     */
    private String hexStringToFloatString(String hexString) throws Exception {

        // Returned unchanged for empty input or input that is not exactly four characters.
        String result = "0.0";
        if (TextUtils.isEmpty(hexString) || hexString.length() != 4) {
            return result;
        }
        double totalInt = 0;
        // Each character adds its digit value times its positional weight from getInt, e.g. "00b4"
        // gives 0 + 0 + 11*16 + 4 = 180.
        for (int i = 0; i < hexString.length(); i++) {
            String jie = hexString.substring(i, i + 1);
            int jieInt = getHexInt(jie);
            double tempInt = getInt(jieInt, i);
            totalInt += tempInt;
        }
        // The value is divided by 18 before formatting; for example, 200 gives 11.111...
        double resultInt = totalInt / 18;
        result = getStringByDouble(resultInt);
        return result;
    }

    /**
     * Returns the digit's weight in a four-digit hex number: 16^3 for position 0, down to 1 for
     * position 3 and any higher position.
     */
    private int getInt(int jieInt, int i) throws Exception {
        int reuslt = 0;
        switch (i) {
            case 0:
                reuslt = jieInt * 16 * 16 * 16;
                break;
            case 1:
                reuslt = jieInt * 16 * 16;
                break;
            case 2:
                reuslt = jieInt * 16;
                break;
            default:
                reuslt = jieInt;
                break;
        }
        return reuslt;
    }

    /**
     * 小数点后有两位及以上时保留一位小数（按第二位小数进位），
     * 第一位小数为0且不进位时去掉小数部分
     */
    private String getStringByDouble(double resultInt) throws Exception {
        // Works on the text of the double. A value with one decimal, such as "10.0", is returned
        // as it is; longer decimals are cut or rounded to one place below.
        String resultStr = resultInt + "";
        if (resultStr.indexOf(".") > 0 && resultStr.substring(resultStr.indexOf(".") + 1).length() >= 2) {
            // If the second decimal is 5 or more, the value is cut to one decimal and 0.1 is added
            // using BigDecimal. For example, 5.5555... becomes 5.5 + 0.1 = 5.6.
            if (Integer.parseInt(resultStr.substring(resultStr.indexOf(".") + 2, resultStr.indexOf(".") + 3)) >= 5) {
                double _result = Double.parseDouble((String) resultStr.subSequence(0, resultStr.indexOf(".") + 2));
                BigDecimal b1 = new BigDecimal(_result + "");
                BigDecimal b2 = new BigDecimal("0.1");
                _result = new Double(b1.add(b2).doubleValue());
                resultStr = _result + "";
            } else {
                // Otherwise the value is cut to one decimal, e.g. 11.111... becomes "11.1", or to
                // the integer part when that decimal is 0.
                if (Integer.parseInt((String) resultStr.subSequence(resultStr.indexOf(".") + 1, resultStr.indexOf(".") + 2)) != 0) {
                    resultStr = Double.parseDouble((String) resultStr.subSequence(0, resultStr.indexOf(".") + 2)) + "";
                } else {
                    resultStr = Integer.parseInt((String) resultStr.subSequence(0, resultStr.indexOf("."))) + "";
                }
            }
        }
        return resultStr;
    }

    /**
     * Maps one hex character, in either case, to its value; "0" and any non-hex character both
     * yield 0.
     */
    private int getHexInt(String jie) throws Exception {
        if (jie.equals("1")) {
            return 1;
        } else if (jie.equals("2")) {
            return 2;
        } else if (jie.equals("3")) {
            return 3;
        } else if (jie.equals("4")) {
            return 4;
        } else if (jie.equals("5")) {
            return 5;
        } else if (jie.equals("6")) {
            return 6;
        } else if (jie.equals("7")) {
            return 7;
        } else if (jie.equals("8")) {
            return 8;
        } else if (jie.equals("9")) {
            return 9;
        } else if (jie.toLowerCase().equals("a")) {
            return 10;
        } else if (jie.toLowerCase().equals("b")) {
            return 11;
        } else if (jie.toLowerCase().equals("c")) {
            return 12;
        } else if (jie.toLowerCase().equals("d")) {
            return 13;
        } else if (jie.toLowerCase().equals("e")) {
            return 14;
        } else if (jie.toLowerCase().equals("f")) {
            return 15;
        } else {
            return 0;
        }
    }

    /**
     * Returns lowercase hex without leading zeros, e.g. 10 gives "a"; callers pad the result
     * themselves.
     */
    private String getHexStringByIntTwo(int result) throws Exception {
        String hexString = Integer.toHexString(result);
        return hexString;
    }

    /**
     * 日志打印
     */
    private void log(String str) {
        // Every line goes into logSB as well as the logger, so it can be written to a file when
        // onDestroy runs after an unsuccessful session.
        logSB.append(str);
        logSB.append("\n");
        MLog.e(TAG, str);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_glucose;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    /** 蓝牙打开后开始扫描 */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the adapter reaching STATE_ON, which covers a scan started in
            // onResume while enable() was still switching the adapter on.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                try {
                    scanLeDevice(true);
                } catch (Exception e) {
                    exception(e);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered here and unregistered in onPause, so the receiver is only active while
            // the activity is in the foreground.
            registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            scanLeDevice(true);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Must match the registration in onResume; the scan is also stopped and the GATT link
            // dropped whenever the activity leaves the foreground.
            unregisterReceiver(mStateReceiver);
            scanLeDevice(false);
            mBLE.disconnect();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the BluetoothLeClass connection resources after the disconnect done in onPause.
        mBLE.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the collected log only when no reading was delivered.
        if (!isSuccess) {
            try {
                LogInfo.saveToDayLogToFile(logSB.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
