/*
 * Drives the whole app once on a Robolectric host within one test method. Three sample APKs are
 * installed and the game activity is built. The bridge is then called in the order the native side
 * would call it, and the exit dialog is tapped. After that the anti-cheat service runs one start
 * over a changed process list, and the TorsaTix APK function is queried before and after its full
 * scan. Results are printed, not asserted.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import TorsaTix.function.impl.ApkInfoFnImpl;

import com.misarel.acsdk.api.NewProcessCaller;
import com.misarel.acsdk.api.ProcessMonitorService;
import com.ralratia.FireJudge.FireJudge;
import com.ralratia.util.SdkJniInterface;
import com.ralratia.util.ShadowSdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, under Robolectric (the Android host here): Robolectric creates com.Stack and
 * launches FireJudge from the manifest. This launcher does only the host's part: the device's
 * apps and processes, the game's native side calling the bridge, a player's tap, and the two
 * SDKs' caller. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File dir = Files.createTempDirectory("apks").toFile();
        // The first package is the one ApkInfoFnImplTest treats as the app's own; speedhack is the
        // one the caller below flags as a cheat.
        SampleApk.install("com.ralratia.FireJudge", SampleApk.write(dir, "FireJudge", "META-INF/MANIFEST.MF"), 0);
        SampleApk.install("com.example.notes", SampleApk.write(dir, "notes", "META-INF/MANIFEST.MF"), 0);
        SampleApk.install("com.example.speedhack", SampleApk.write(dir, "speedhack", "META-INF/MANIFEST.MF"), 0);

        // setup runs the activity through create, start and resume, so onCreate has already
        // registered NoSdkJniHelper before getInstance reads it.
        FireJudge game = Robolectric.buildActivity(FireJudge.class).setup().get();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity: " + game.getClass().getName());

        // The game's native side.
        SdkJniInterface sdk = SdkJniInterface.getInstance();
        sdk.initSDK("FireJudge", false);
        // This first login runs with no signed-in user, so the latest toast shows the failure; the
        // second login, after signedIn is set, goes through to the native callback.
        sdk.login("");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        SFOnlineHelper.signedIn = new SFOnlineUser("FireJudge", "{4f1c-88aa}", "player42", "token-7");
        sdk.login("");
        sdk.enterGame("1", "Server 1", "r1", "Hero", "10", "");
        sdk.SDKEventLog("1", "Server 1", "r1", "Hero", "11",
                "{\"roleVipLevel\":2,\"roleMoney\":50,\"roleParty\":\"Red\"}", 1);
        // FireJudgeTest expects a price of 6 to reach SFOnlineHelper as a unit price of 600 with a
        // count of 1.
        sdk.pay(6, "gold", "s1", "Server 1", "cp", "Gold", "gold60", "goods1", "key", 0);
        System.out.println("pay: " + SFOnlineHelper.payUnitPrice + " x " + SFOnlineHelper.payCount
                + ", toast: " + ShadowToast.getTextOfLatestToast());
        sdk.logout();
        // With no channel exit result set, exit is left to FireJudge's confirmation dialog; idling
        // the main looper runs the handler work that shows it, so the dialog exists before it is
        // fetched.
        sdk.exitSDK(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The player confirms the game's exit.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click called _exitCallBack and finish; idling again drains what they queued before
        // the results are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native callbacks: " + ShadowSdkJniInterface.calls);
        System.out.println("role data: " + Arrays.toString(SFOnlineHelper.roleData));
        for (String[] entry : SFOnlineHelper.data) {
            System.out.println("data: " + entry[0] + "= " + entry[1]);
        }
        System.out.println("FireJudge finishing: " + game.isFinishing());

        // The anti-cheat SDK's caller.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // notes is already running when the service is created, so, as in
        // ProcessMonitorServiceTest, it is not expected to be reported as new.
        shadowOf(am).setProcesses(Arrays.asList(process(10061, "com.example.notes")));
        ProcessMonitorService.setProcessCaller(new NewProcessCaller() {
            @Override
            public boolean findNewProcess(String pkg) {
                System.out.println("new process: " + pkg);
                // Returning true marks speedhack as a cheat, so the service keeps watching it and
                // calls isVirus on later passes while it still runs.
                return pkg.contains("hack");
            }

            @Override
            public void isVirus(String pkg) {
                System.out.println("cheat still running: " + pkg);
            }
        });
        ServiceController<ProcessMonitorService> monitor =
                Robolectric.buildService(ProcessMonitorService.class).create();
        shadowOf(am).setProcesses(Arrays.asList(process(10061, "com.example.notes"),
                process(10062, "com.example.speedhack")));
        // The 2-second sleep is shorter than the 15 s between passes that
        // ProcessMonitorServiceTest relies on, so only the first pass, reporting speedhack as new,
        // is expected before destroy.
        monitor.startCommand(0, 1);
        Thread.sleep(2000);
        monitor.destroy();

        // The TorsaTix SDK's caller.
        ApkInfoFnImpl apkInfo = new ApkInfoFnImpl();
        // Before initByPowerConnect only the own package is expected; after it, every non-system
        // package, as ApkInfoFnImplTest checks.
        System.out.println("getDataInRange: " + apkInfo.getDataInRange(0).toString(2));
        apkInfo.initByPowerConnect();
        System.out.println("after initByPowerConnect: " + apkInfo.getDataInRange(0).toString(2));
        System.out.println("getHostApkMfmd5: " + apkInfo.getHostApkMfmd5());
        // clean drops the cached records and the full-scan state, so the function goes back to the
        // own-package view.
        apkInfo.clean();
    }

    /**
     * Builds one running-process entry; the constructor's int is the pid, so uid has to be set
     * separately.
     */
    static RunningAppProcessInfo process(int uid, String pkg) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, uid, new String[] {pkg});
        info.uid = uid;
        return info;
    }
}
