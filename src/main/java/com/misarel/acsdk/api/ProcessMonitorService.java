/*
 * Runs a background loop every 15 seconds that lists running processes of installed non-system
 * packages and asks a static NewProcessCaller about each uid-and-package pair not seen in the
 * previous round. runningMap holds the current round's pairs, marked "0" or "1". updateCache
 * carries forward "1" marks from cacheMap for pairs still running, then copies runningMap into
 * cacheMap for the next round's comparison. Pairs reported by findNewProcess are marked "1", and
 * isVirus is called for them on each later round while they keep running. onCreate seeds both
 * maps, onStart starts the loop, and onDestroy clears the flag the loop checks before each round.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.Stack;
import com.misarel.av.util.LogS;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * ProcessMonitorService.java
 * 
 * 类描述：新进程监听服务
 */
public class ProcessMonitorService extends Service {

	private Context ctx;

	// 保存进程信息的Map
	private final Map<String, String> runningMap = new HashMap<String, String>();

	// 用于缓存进程信息的Map
	private final Map<String, String> cacheMap = new HashMap<String, String>();

	// 用于保存运行的进程信息
	private final List<RunningAppProcessInfo> runThirdapps = new ArrayList<RunningAppProcessInfo>();

	// 检测到的病毒hash list
	private final Set<String> simHashList = new HashSet<String>();

	// 检测到的病毒hash list
	private final Set<String> pHashList = new HashSet<String>();

	// 标记运行状态
	private Boolean threadRunning = true;

	// 病毒程序
	private static final String VIRUSPRO = "1";

	// 正常程序
	private static final String SAFEPRO = "0";

	// 新进程回调类
	private static NewProcessCaller caller;

	// The scanning thread, so that a second onStart does not start another
	private Thread scanThread;

	public ProcessMonitorService() {
	}

	/**
	 * 获取当前处于正在运行的进程中的第三方进程 先获取设备上正在运行的进程列表生成RunningAppProcessInfo列表。之后取得该设备上所有程序信息。
	 * 在RunninfAppProcessInfo 列表中取出进程所对应的应用程序信息，当该应用程序信息与设备上应用程序信息比较，
	 * 不是系统程序时，添加到正在运行的第三方应用程序列表中。
	 */
	private void getRunningProcess() {
		// 获取运行进程
		if (runThirdapps != null && !runThirdapps.isEmpty()) {
			// runThirdapps and runningMap only gain entries together, so an empty list means the
			// map is already empty.
			runThirdapps.clear();
			runningMap.clear();
		}

		List<RunningAppProcessInfo> running = Stack.getRunningAppProcesses();

		boolean isSystemApp;// 记录进程对应的应用程序是否为第三方应用程序

		int uid;
		// 取得设备上的所有应用程序信息
		// Return a List of all packages that are installed on the device.
		List<PackageInfo> apps = Stack.getInstalledPackages();

		// Names of installed non-system packages; running packages not in this list are ignored.
		List<String> nameList = new ArrayList<String>();

		for (int i = 0; i < apps.size(); i++) {
			PackageInfo pi = apps.get(i);
			isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
			if (!isSystemApp) {
				nameList.add(pi.packageName);
			}
		}
		for (RunningAppProcessInfo psInfo : running) {
			uid = psInfo.uid;

			/**
			 * RunningAppProcessInfo的pkgList数组里保存了一个包含RunningAppProcessInfo.uid标识的
			 * 所有Package。
			 * 比较所有正在运行的进程对应的包与安装的所有应用程序，过滤掉属于系统应用的程序得到第三方应用程序及进程。
			 */
			for (String s : psInfo.pkgList) {
				if (nameList.contains(s)) {
					// The key joins uid and package name with no separator, e.g. uid 10123 and
					// "com.a" give "10123com.a".
					String key = String.valueOf(uid) + s;
					// 增加重复判断
					if (!runningMap.containsKey(key)) {
						// A process is added once for each of its packages that yields a new key,
						// so one process can appear more than once.
						runThirdapps.add(psInfo);
						runningMap.put(key, SAFEPRO);
					}
				}
			}

		}

	}

	private void init(Context ctx) {
		this.ctx = ctx;
		getRunningProcess();
		updateCache();
	}

	/**
	 * 设置回调函数
	 * 
	 * @param newProcessCaller
	 */
	public static void setProcessCaller(NewProcessCaller newProcessCaller) {
		// Static, so it is shared by every instance; while it is null, no new-process checks or
		// isVirus calls happen.
		caller = newProcessCaller;
	}

	/**
	 * 定时扫描新运行的应用
	 */
	private void startScanRunningApp() {
		// Returns early while an earlier scan thread is alive, so repeated onStart calls do not
		// start a second loop.
		if (scanThread != null && scanThread.isAlive()) {
			return;
		}
		// 定时检测的线程
		final Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// 是否继续扫描
					while (threadRunning) {
						// 监控进程
						LogS.d("thread", "process monitor is well running ...");
						getRunningProcess();

						// cacheMap
						for(Entry<String, String> entry : cacheMap.entrySet()){
							LogS.d("cache app ", entry.getKey() + "--->" + entry.getValue());
						}

						for (RunningAppProcessInfo psInfo : runThirdapps) {
							int uid = psInfo.uid;
							for (String s : psInfo.pkgList) {
								String key = String.valueOf(uid) + s;
								LogS.d("running app", s +" size = "+runThirdapps.size());
								// A key missing from cacheMap was not running in the previous
								// round; only findNewProcess returning true marks it "1".
								if (!cacheMap.containsKey(key)) {
									// check 是不是病毒
									LogS.d(" new " , s);
									if (caller != null && caller.findNewProcess(s)) {
										LogS.d("test", "发现外挂" +s);

										runningMap.put(key, VIRUSPRO);

									}else{
										LogS.d(" new ", "安全应用");
									}

								} else {
									// 已经存在
									if (cacheMap.get(key).equals(VIRUSPRO)) {
										LogS.d("test", "发现外挂" +s +"仍在运行");
										if(caller != null){
											caller.isVirus(s);
										}
									}
								}
							}

						}
						// 更新缓存
						updateCache();

						// 休眠
						sleep(15000L);
					}
				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					LogS.d("error", sw.toString());
				}
				LogS.d("test", "停止监听！！！！！");
			}
		};

		scanThread = t;
		t.start();
	}

	/**
	 * 更新cache
	 */
	private void updateCache() {

		// Only "1" marks are carried forward. Pairs no longer running are dropped, so a restarted
		// app is treated as new again.
		for (String key : cacheMap.keySet()) {
			if (cacheMap.get(key).equals(VIRUSPRO)) {
				if (runningMap.containsKey(key)) {
					runningMap.put(key, VIRUSPRO);
				}
			}
		}
		// 更新缓存
		writeAppCache(runningMap);

	}

	/**
	 * 用map的内容替换缓存
	 * 
	 * @param map
	 */
	private void writeAppCache(Map<String, String> map) {

		// Copies entry by entry, so later changes to runningMap do not alter cacheMap.
		Iterator<String> keys = map.keySet().iterator();

		// 清空原缓存
		cacheMap.clear();

		String key;
		String value;
		while (keys.hasNext()) {
			key = keys.next();
			value = map.get(key);

			cacheMap.put(key, value);

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start.
		return null;
	}

	@Override
	public void onCreate() {
		// Seeding here puts processes already running at creation into cacheMap as "0", so they
		// are never reported as new.
		init(this);
	}

	@Override
	public void onDestroy() {
		LogS.d("ProcessMonitorService", "stop !");
		// The loop sees the cleared flag at its next check, after the current round and sleep
		// finish.
		threadRunning = false;
	}

	@Override
	public void onStart(Intent intent, int i) {
		// A scanning thread starts only when none is running.
		startScanRunningApp();
	}

}
