/*
 * Drives a Bluetooth blood-pressure measurement screen: it makes sure the adapter is on, scans for
 * devices, takes the first one whose name starts with "RBP" or "MTK", and gives its address to
 * BluetoothService. Every command to the meter leaves as a hex-decoded byte array on the
 * DATA_WRITE broadcast. The CONNECT, CONNECT2, POWER, RUNNING, DATA_READ and ERROR_MEASURE
 * broadcasts move the screen through two handshakes, a battery check, a live readout and the
 * result. The start/stop button's text serves as the measurement state, and a finished reading is
 * passed on to a detail screen before this one closes.
 */
package com.evralio.memberpublic.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bluetooth.BluetoothService;
import com.evralio.memberpublic.bluetooth.MeasurementResult;

import java.util.ArrayList;
import java.util.List;

// 血压
public class BloodPressureActivity extends BaseMemberActivity {
	private static final String TAG = "BluetoothActiityDebug";
	private TextView tv_change_number;
	private TextView tv_connect_state_text;
	private TextView tv_equipment_power;
	private TextView tv_start_measure;

	private MyBluetoothReceiver myReceiver;

	/**
	 * setBluetooth treats a null default adapter as missing Bluetooth hardware and finishes the
	 * screen.
	 */
	private BluetoothAdapter _bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * Holds "name\naddress" entries for matching devices from the current scan; only the first
	 * entry is used when discovery finishes.
	 */
	private List<String> deviceList = new ArrayList<String>();
	/**
	 * Text before the 17-character MAC in the chosen entry, trailing newline included; used only
	 * in the connect toasts.
	 */
	public String deviceName;
	/**
	 * Set when enable() fails, so that onRestart checks Bluetooth and scans again, once.
	 */
	private boolean backFromSetting = false;
	private boolean connect = false;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		TextView title = (TextView) F(R.id.tv_title_text);
		title.setText("血压测量");
		tv_change_number = (TextView) findViewById(R.id.tv_change_number);
		tv_connect_state_text = (TextView) findViewById(R.id.tv_connect_state_text);
		tv_equipment_power = (TextView) findViewById(R.id.tv_equipment_power);
		tv_start_measure = (TextView) findViewById(R.id.tv_start_measure);
		// When Bluetooth is off this starts the system enable request, whose answer arrives in
		// onActivityResult under request code 1.
		setBluetooth();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_blood_pressure;
	}

	@Override
	public void initData() throws Exception {
		searchBlueTooth();
	}

	private void searchBlueTooth() {

		// Scans only if Bluetooth is already on; otherwise the scan starts from onActivityResult
		// once the user agrees to turn Bluetooth on.
		if (_bluetoothAdapter.isEnabled()) {
			// Posts the discovery one second later on the calling thread's looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isDoDiscovery();
				}
			}, 1000);
		}
	}

	private void isDoDiscovery() {
		// If enable() reports failure, no scan starts: the button is disabled with a connecting
		// message, and backFromSetting makes onRestart try again.
		if (_bluetoothAdapter.enable()) {
			doDiscovery();
		} else {
			tv_start_measure.setText("正在连接......");
			tv_start_measure.setEnabled(false);
			if (deviceList != null) {
				deviceList.clear();
			}
			backFromSetting = true;
		}
	}

	/*** 实现搜索动作 */
	private void doDiscovery() {
		if (!_bluetoothAdapter.isEnabled()) {
			Toast.makeText(BloodPressureActivity.this, "蓝牙连接中断",
					Toast.LENGTH_SHORT).show();
		} else {
			// 如果正在搜索，则先停止搜索
			if (_bluetoothAdapter.isDiscovering()) {
				// Cancelling a running scan first means startDiscovery always begins a fresh one.
				_bluetoothAdapter.cancelDiscovery();
			}
			// 搜索蓝牙设备，在BroadcastReceiver显示结果
			_bluetoothAdapter.startDiscovery();
		}
	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		tv_start_measure.setOnClickListener(this);
	}

	@Override
	public void fillView() throws Exception {
		// One receiver instance is registered with two filters, and the single unregisterReceiver
		// call in onDestroy removes both registrations.
		myReceiver = new MyBluetoothReceiver();
		IntentFilter filter1 = new IntentFilter(
				"com.action.ACTION_BLUETOOTH_CONNECT");
		filter1.addAction("com.action.ACTION_BLUETOOTH_CONNECT2");
		filter1.addAction("com.action.ACTION_BLUETOOTH_DATA_READ");
		filter1.addAction("com.action.ACTION_BLUETOOTH_RUNNING");
		filter1.addAction("com.action.ACTION_BLUETOOTH_POWER");
		// action_ERROR_MEASURE 测量错误
		filter1.addAction("com.action.ACTION_ERROR_MEASURE");
		// 以上只收本应用（BluetoothService）发的；系统的蓝牙广播另行登记
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(myReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter1);
		}
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(myReceiver, filter2);
		// Sends the start-measure command as soon as the receivers are in place.
		sendData(hex2byte("cc80020301020002".getBytes()));// 发送启动测量指令

	}

	@Override
	protected void onButtonClick(View view) {

		super.onButtonClick(view);
		try {
			if (view.getId() == R.id.tv_start_measure) {
				dealStopMeasureBtn();
			} else if (view.getId() == R.id.rl_back) {
				finishActivity();
			}

		} catch (Exception e) {
			exception(e);
		}
	}

	// 处理停止或开始按钮
	private void dealStopMeasureBtn() {
		// The label is the state: "停止测量" means measuring, so a stop is sent and the label becomes
		// "重新测量"; "继续测量" restarts without clearing the counter; any other label resets the counter
		// to 0 and starts again.
		if (tv_start_measure.getText().toString().equals("停止测量")) {
			if (deviceList != null) {
				deviceList.clear();
			}
			sendData(hex2byte("cc80020301030003".getBytes()));
			MLog.v(TAG, "发送停止测量指令：cc80020301030003");
			tv_start_measure.setText("重新测量");
		} else if (tv_start_measure.getText().toString().equals("继续测量")) {
			tv_start_measure.setText("停止测量");
			sendData(hex2byte("cc80020301020002".getBytes()));
			MLog.v(TAG, "发送启动测量指令：cc80020301020002");
		} else {
			tv_change_number.setText("0");
			tv_start_measure.setText("停止测量");
			sendData(hex2byte("cc80020301020002".getBytes()));
			MLog.v(TAG, "发送启动测量指令：cc80020301020002");
		}
	}

	// 十六进制字符串的字节转byte数组
	public static byte[] hex2byte(byte[] b) {
		byte[] b2 = null;
		// An odd-length input cannot be split into pairs, so the method returns null instead of an
		// array.
		if ((b.length % 2) != 0) {
			System.out.println("ERROR: 转化失败" + "  le= " + b.length
					+ " b:" + b.toString());
		} else {
			b2 = new byte[b.length / 2];

			// Each pair of ASCII hex digits becomes one byte; for example the bytes of "0aff" give
			// the pairs "0a" and "ff", parsed to 10 and 255 and cast to 10 and -1; a non-hex
			// character makes parseInt throw NumberFormatException.
			for (int n = 0; n < b.length; n += 2) {
				String item = new String(b, n, 2);
				b2[n / 2] = (byte) Integer.parseInt(item, 16);
			}
		}
		return b2;
	}

	private void sendData(byte[] bytes) {
		// Commands go out as an implicit broadcast carrying the bytes in an extra; the activity
		// never writes to the device directly.
		Intent mIntentReadData = new Intent(
				"com.action.ACTION_BLUETOOTH_DATA_WRITE");
		mIntentReadData.putExtra(
				"com.action.ACTION_BLUETOOTH_DATA_EXTRA_BYTEARRAY", bytes);
		sendBroadcast(mIntentReadData);
	}

	// 定义广播接收者
	public class MyBluetoothReceiver extends BroadcastReceiver {

		// 接收广播后做的事情
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// First handshake: on success the connect-meter command is sent, and the second
			// handshake's result arrives as CONNECT2; on failure the button offers a retry.
			if ("com.action.ACTION_BLUETOOTH_CONNECT".equals(action)) {
				boolean flag = intent
						.getBooleanExtra(
								"com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN",
								false);
				if (flag) {
					// 第一次握手成功后 发送第二个握手指令
					sendData(hex2byte("cc80020301010001".getBytes()));
					MLog.v(TAG, "发送连接血压计指令：cc80020301010001");
				} else {
					tv_start_measure.setText("重新测量");
				}
			} else if ("com.action.ACTION_ERROR_MEASURE".equals(action)) {
				Toast.makeText(BloodPressureActivity.this, "测量失败",
						Toast.LENGTH_SHORT).show();
				tv_start_measure.setText("重新测量");
				sendData(hex2byte("cc80020301030003".getBytes()));
				MLog.v(TAG, "测量失败    发送停止测量指令：cc80020301030003");
			} else if ("com.action.ACTION_BLUETOOTH_CONNECT2"
					.equals(action)) {
				// The second handshake's result is kept in connect and passed to addView, which
				// requests the battery level.
				connect = intent
						.getBooleanExtra(
								"com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN",
								false);
				if (connect) {
					Toast.makeText(BloodPressureActivity.this,
							deviceName + "已连接", Toast.LENGTH_SHORT).show();
					MLog.v(TAG, "第二次握手成功（连接血压计）");
				} else {
					Toast.makeText(BloodPressureActivity.this, "无法连接设备"
							+ deviceName, Toast.LENGTH_SHORT).show();
					MLog.v(TAG, "第二次握手失败（连接血压计）");
				}
				addView(connect);

			} else if ("com.action.ACTION_BLUETOOTH_RUNNING".equals(action)) {
				// The running value is shown as received, with no parsing.
				String running = intent
						.getStringExtra("running");
				tv_change_number.setText(running);
			} else if ("com.action.ACTION_BLUETOOTH_POWER".equals(action)) {
				String power = intent
						.getStringExtra("power");
				setPower(power);
			} else if ("com.action.ACTION_BLUETOOTH_DATA_READ"
					.equals(action)) {
				MLog.v(TAG, "测量结束，结果显示");
				postDataReadAction(intent);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Each found device is turned into "name\naddress"; the first three characters,
				// taken from the name, decide whether it is a blood-pressure meter.
				String device_info = device.getName() + "\n"
						+ device.getAddress();
				MLog.v(TAG, "搜索到的设备：" + device_info);
				String info = device_info.substring(0, 3);
				// check returns false once an equal entry is present, so repeated found events for
				// the same device don't add duplicates.
				if (check(device_info)) {
					if (info.equals("RBP") || info.equals("MTK")) {
						deviceList.add(device_info);
						// 停止搜索
						if (_bluetoothAdapter.isDiscovering()) {
							// Cancelling after the first match ends the scan early, which fires
							// ACTION_DISCOVERY_FINISHED and starts the connection step below.
							_bluetoothAdapter.cancelDiscovery();
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// An empty scan re-enables the button so the user can search again.
				if (deviceList.size() == 0) {
					Toast.makeText(BloodPressureActivity.this,
							"未搜索到蓝牙设备,请先确认蓝牙设备处于可连接状态！",
							Toast.LENGTH_SHORT).show();
					tv_start_measure.setText("重新测量");
					tv_start_measure.setEnabled(true);
				} else if (deviceList.size() >= 1) {
					String info = deviceList.get(0);
					MLog.i(TAG, "----info-->" + info);
					// MAC地址字符串长度为17
					String address = info.substring(info.length()
							- 17);
					MLog.i(TAG, "----address-->" + address);
					deviceName = info.substring(0, info.length()
							- 17);
					Intent mIntent = new Intent(getApplicationContext(),
							BluetoothService.class);
					mIntent.putExtra(
							"PREFS_BLUETOOTH_PRE_ADDR_STRING",
							address);
					// The service receives only the address; the connection progress that follows
					// arrives as the CONNECT and CONNECT2 broadcasts handled above.
					startService(mIntent);
				}
			} else if (action
					.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				// An ACL disconnect resets the counter, state text and battery text, and turns the
				// button into a retry.
				tv_change_number.setText("0");
				tv_connect_state_text.setText("未连接");
				tv_equipment_power.setText("0");
				tv_start_measure.setEnabled(true);
				tv_start_measure.setText("重新测量");
			}
		}
	}

	// 发送连接血压计指令之后
	private void addView(boolean connect) {
		if (connect) {
			tv_start_measure.setText("停止测量");
			tv_start_measure.setEnabled(true);
			tv_connect_state_text.setText("已连接");
			// 发送查询电量命令
			sendData(hex2byte("cc80020304040001".getBytes()));
			MLog.v(TAG, "发送查询电量指令：cc80020304040001");
		}
	}

	// 接收血压测量电量的值
	private void setPower(String power) {
		// For example, "3700" shows "3700mv" and sends the start command, while "3600" or less
		// shows the low-battery text and sends nothing; a non-numeric value throws
		// NumberFormatException.
		if (Integer.valueOf(power) > 3600) {
			tv_equipment_power.setText(power + "mv");
			// 发送第三个指令 启动测量
			sendData(hex2byte("cc80020301020002".getBytes()));
			MLog.v(TAG, "发送启动测量指令：cc80020301020002");
		} else {
			tv_equipment_power.setText("血压计电量不足,请及时充电");
		}
	}

	// 检测数组中有无同样的值
	protected boolean check(String str) {
		boolean bool = true;
		int length = deviceList.size();
		for (int i = 0; i < length; i++) {
			// Entries are full "name\naddress" strings, so endsWith on the same text matches an
			// exact repeat.
			if (deviceList.get(i).endsWith(str)) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	// 接收
	public void postDataReadAction(Intent intent) {
		try {
			MeasurementResult mResult = (MeasurementResult) intent.getExtras()
					.getSerializable("result");
			// 测量完成后发送停止测量指令
			sendData(hex2byte("cc80020301030003".getBytes()));
			MLog.v(TAG, "发送停止测量指令：cc80020301030003");

			Bundle mbundle = new Bundle();
			mbundle.putSerializable("result",
					mResult);
			// The detail screen's class is loaded by name from the package name; if loading fails,
			// exception(e) handles it and this screen stays open.
			Intent mInatent = new Intent(BloodPressureActivity.this,
					Class.forName(getPackageName()
							+ ".activity.ShowBloodPressureDetailActivity"));
			mInatent.putExtras(mbundle);
			startActivity(mInatent);
			// Closing here also runs onDestroy, which sends the stop command once more and
			// unregisters the receiver.
			finishActivity();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deviceList != null) {
			deviceList.clear();
		}
		// 发送停止测量指令
		sendData(hex2byte("cc80020301030003".getBytes()));
		MLog.v(TAG, "发送停止测量指令：cc80020301030003");
		// 恢复成 重新测量
		tv_start_measure.setText("重新测量");
		// Unregistering comes last so that broadcasts arriving while the earlier steps run still
		// reach the receiver.
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a restart after a failed enable() retries; the flag is cleared so the retry happens
		// once.
		if (backFromSetting) {
			setBluetooth();
			searchBlueTooth();
			backFromSetting = false;
		}
	}


	private void setBluetooth() {
		if (_bluetoothAdapter == null) {
			showToast("本机没有找到蓝牙硬件或驱动！");
			finish();
		} else {
			// 查看蓝牙是否已经开启，如果没有启用，会提示用户打开
			if (!_bluetoothAdapter.isEnabled()) {
				Intent mIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(mIntent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {// 第一个参数是表明哪个activity返回
		case 1:
			// 第二个参数是被调用activity 中setResult方法传递过来的，用来区分同一activity 中不同事件返回的结果
			switch (resultCode) {
			// RESULT_OK means the user turned Bluetooth on, so the scan can start; any other
			// result turns the adapter off if it is on and closes the screen.
			case RESULT_OK:

				// 打开蓝牙，进行搜索
				searchBlueTooth();
				break;
			default:
				if (_bluetoothAdapter.isEnabled()) {
					_bluetoothAdapter.disable();
				}

				finish();
				break;
			}
		}
	}

}
