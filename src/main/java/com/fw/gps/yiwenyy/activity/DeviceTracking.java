package com.fw.gps.yiwenyy.activity;

import android.app.Activity;

public class DeviceTracking extends Activity {
}
