package com.fw.gps.yiwenyy.activity;

import android.app.Activity;

public class DeviceHistory extends Activity {
}
