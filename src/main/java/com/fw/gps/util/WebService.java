/*
 * Calls one SOAP method on a configured server in a background thread and delivers its string
 * result to registered listeners. A caller builds an instance with a context, request id and
 * method name, adds listeners, then calls SyncGet or SyncGetReturnByThread with the parameters.
 * The worker thread shows a progress dialog when a message is set and runs Get. It then notifies
 * listeners either through a handler on the creating thread or directly on the worker thread. A
 * failure yields a null result and, for requests with a dialog, an error toast.
 */
package com.fw.gps.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.yw.gps.bbl.R;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	private static final String NAMESPACE = "http://tempuri.org/";

	private String Key = "YOUR_API_KEY";

	/**
	 * The endpoint comes from the webservice.url system property, with a built-in fallback.
	 */
	private String server = System.getProperty("webservice.url", "http://203.0.113.1:8080/openapiv3.asmx");

	private SoapSerializationEnvelope envelope;
	/**
	 * Written by the worker thread and read in mhandler after the message is posted.
	 */
	private String result = null;
	private Thread getThread = null;
	private boolean returnByThread;

	// 接口信息
	private String methodName;
	private Context context;
	private int id;

	/**
	 * One request object per instance; properties accumulate on it, so a second SyncGet sends the
	 * first call's parameters again along with the new ones.
	 */
	private SoapObject rpc;

	private Vector<WebServiceListener> WebServiceRepository = new Vector<WebServiceListener>();
	private Lock WebServiceRepositorylock = new ReentrantLock();

	private String dialog;
	private ProgressDialog loadingProgressDialog;

	/**
	 * 初始化接口信息
	 */
	public WebService(Context context, int id, String dialog, String method) {
		this.methodName = method;// 对应接口名
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.context = context;
		this.id = id;
		this.dialog = dialog;
	}

	/**
	 * 初始化接口信息
	 */
	public WebService(Context context, int id, boolean dialog, String method) {
		this.methodName = method;// 对应接口名
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.context = context;
		this.id = id;
		// With false, dialog stays null, so neither the progress dialog nor the error toast
		// appears.
		if (dialog)
			this.dialog = (String) context.getResources().getText(
					R.string.loading);
	}

	/**
	 * 在线程中访问接口，返回值通过主线程通知
	 */
	public void SyncGet(HashMap<String, Object> property) {
		// Adds the key to the caller's own map, so the map is changed by this call.
		property.put("Key", Key);
		Iterator<Map.Entry<String, Object>> iter = property.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			rpc.addProperty(entry.getKey(), entry.getValue());
		}
		getThread = new Thread(getRunnable);
		getThread.start();
	}

	/**
	 * 在线程中访问接口，返回时直接在该线程中通知
	 */
	public void SyncGetReturnByThread(HashMap<String, Object> property) {
		returnByThread = true;
		property.put("Key", Key);
		Iterator<Map.Entry<String, Object>> iter = property.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			rpc.addProperty(entry.getKey(), entry.getValue());
		}
		getThread = new Thread(getRunnable);
		getThread.start();
	}

	/**
	 * 获取接口返回的数据
	 */
	private String Get() {
		// The envelope is rebuilt on each call; dotNet makes ksoap2 encode the request as .NET
		// ASMX services expect, and MarshalBase64 lets byte-array properties be sent.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);

		HttpTransportSE ht = new HttpTransportSE(server);
		ht.debug = true;
		try {
			Log.i("WebService.Get", methodName);
			ht.call(NAMESPACE + methodName, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			Log.i("WebService.Get", result.toString());
			// The answer is read from the property named after the method plus "Result"; for
			// example, Login gives LoginResult.
			return result.getProperty(methodName + "Result").toString();
		} catch (Exception e) {
			// Any failure, including a missing result property, posts the error toast and makes
			// Get return null, and listeners are still called with that null.
			loadingErrorHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 添加监听器
	 * 
	 */
	public void addWebServiceListener(WebServiceListener listener) {
		// 加锁
		WebServiceRepositorylock.lock();
		try {
			// 加入队列
			WebServiceRepository.addElement(listener);
		} finally {
			// 释放锁
			WebServiceRepositorylock.unlock();
		}
	}

	/**
	 * 删除监听器
	 * 
	 */
	public void removeWebServiceListener(WebServiceListener listener) {
		// 加锁
		WebServiceRepositorylock.lock();
		try {
			// 移出队列
			WebServiceRepository.remove(listener);
		} finally {
			// 释放锁
			WebServiceRepositorylock.unlock();
		}
	}

	/**
	 * 通知监听器,更新返回值
	 */
	public void notifyGet(String method, int id, String result) {
		// An exception from a listener is caught here and stops the loop, so the listeners after
		// it are not called for this result.
		try {

			// 遍历监听队列的接口
			Enumeration<WebServiceListener> _enumeration = WebServiceRepository
					.elements();
			while (_enumeration.hasMoreElements()) {
				WebServiceListener l = _enumeration
						.nextElement();
				// 接口有消息返回
				l.onWebServiceReceive(method, id, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取接口返回信息的线程
	 */
	private Runnable getRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a message queue, which the Handler created below requires.
			Looper.prepare();
			if (dialog != null) {
				// The dialog is shown and dismissed through handlers bound to the creating thread,
				// because the worker thread does not touch views itself.
				loadingDialogHandler.sendEmptyMessage(0);
			}
			result = Get();
			if (!returnByThread)
				mhandler.sendEmptyMessage(0);
			else
				notifyGet(methodName, id, result);
			if (dialog != null) {
				loadingDialogDismissHandler.sendEmptyMessage(0);
			}
			// The looper is kept only while a toast that a listener showed on this thread may
			// need it (a long toast shows for 3.5 s); then the loop and the thread end.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			}, 5000);
			Looper.loop();
		}
	};

	/**
	 * 通知主线程更新返回值
	 */
	private Handler mhandler = new Handler() {
		// Runs on the thread that built this object, so for SyncGet listeners receive the result
		// on that thread.
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				notifyGet(methodName, id, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 显示等待对话框
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(context);
				loadingProgressDialog.setMessage(dialog);
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 关闭等待对话框
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null)
					loadingProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 显示网络出错信息
	 */
	private Handler loadingErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Only requests that use a loading dialog show this toast; requests without one
				// fail without a message.
				if (dialog != null)
					Toast.makeText(context, R.string.waring_internet_error,
							Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// 监听接口
	public interface WebServiceListener extends EventListener {
		/**
		 * Receives the method name, the id given to the constructor and the result string, which
		 * is null on failure.
		 */
		abstract void onWebServiceReceive(String method, int id, String result);
	}
}
