/*
 * Runs ProcessMonitorService against a faked process list. It checks which processes reach
 * findNewProcess, and that a cheat still running on a later pass reaches isVirus. It also checks
 * that repeated start commands share one watcher thread and that destroy stops the reports. found
 * and stillRunning record the caller's calls; they are synchronized because the service's thread
 * appends while the test thread reads.
 */
package com.misarel.acsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.SampleApk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProcessMonitorServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> found = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> stillRunning = Collections.synchronizedList(new ArrayList<String>());

	private void run(ActivityManager am, String... pkgs) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String pkg : pkgs) {
			// The pid is the name's hash, which keeps the entries distinct; all share uid 10100,
			// so only the system flag given at install sets a.system apart.
			RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pkg.hashCode(), new String[] {pkg});
			info.uid = 10100;
			processes.add(info);
		}
		shadowOf(am).setProcesses(processes);
	}

	private static void await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 100 ms until done or the deadline; it never fails by itself, so the
		// assertions after it decide.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	/** Two passes, 15 s apart as the service runs them, then the thread's end: about 30 s. */
	@Test
	public void reportsNewThirdPartyProcessesAndWatchesCheatsUntilDestroyed() throws Exception {
		for (String pkg : new String[] {"a.old", "a.cheat", "a.gone", "a.fine", "a.late"}) {
			SampleApk.install(pkg, SampleApk.write(folder.getRoot(), pkg), 0);
		}
		SampleApk.install("a.system", SampleApk.write(folder.getRoot(), "system"), ApplicationInfo.FLAG_SYSTEM);
		ProcessMonitorService.setProcessCaller(new NewProcessCaller() {
			@Override
			public boolean findNewProcess(String pkg) {
				found.add(pkg);
				// a.cheat and a.gone are both flagged; a.gone is stopped later to show that only a
				// cheat still running reaches isVirus.
				return pkg.equals("a.cheat") || pkg.equals("a.gone");
			}

			@Override
			public void isVirus(String pkg) {
				stillRunning.add(pkg);
			}
		});
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// a.old is running before create, so it is expected never to be reported as new.
		run(am, "a.old");
		ServiceController<ProcessMonitorService> monitor =
				Robolectric.buildService(ProcessMonitorService.class).create();
		run(am, "a.old", "a.cheat", "a.gone", "a.fine", "a.system");
		monitor.startCommand(0, 1);
		// A second start command must not add a watcher thread. Threads are counted by whether
		// their class is nested in ProcessMonitorService.
		monitor.startCommand(0, 2);
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getEnclosingClass() == ProcessMonitorService.class).count());
		await(() -> found.size() == 3, 5000);
		// Reports follow the running list's order, with a.old and a.system left out.
		assertEquals(Arrays.asList("a.cheat", "a.gone", "a.fine"), found);
		assertTrue(stillRunning.isEmpty());

		// a.gone has stopped, so the next pass, about 15 s later, should report only a.cheat as
		// still running.
		run(am, "a.old", "a.cheat", "a.fine", "a.system");
		await(() -> !stillRunning.isEmpty(), 20000);
		assertEquals(Arrays.asList("a.cheat"), stillRunning);

		monitor.destroy();
		run(am, "a.old", "a.cheat", "a.fine", "a.late");
		// After destroy the thread is expected to log its stop message under the tag "test";
		// a.late, started in the meantime, must not reach findNewProcess.
		await(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.startsWith("停止监听")), 20000);
		assertEquals(Arrays.asList("a.cheat", "a.gone", "a.fine"), found);
		assertEquals(Arrays.asList("a.cheat"), stillRunning);
		// The caller is static, so it is cleared to keep these callbacks out of later tests.
		ProcessMonitorService.setProcessCaller(null);
	}
}
