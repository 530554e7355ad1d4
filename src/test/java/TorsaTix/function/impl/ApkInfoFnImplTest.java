/*
 * Checks ApkInfoFnImpl against sample APKs installed through Robolectric's package manager. The
 * tests cover which packages the records include before and after initByPowerConnect, and how
 * cached records follow an APK's modification time. They also cover what getHostApkMfmd5 returns,
 * what clean resets, and when packer markers are reported. Each test writes APKs into a temporary
 * folder with install; records reads the "value" array of getDataInRange(0), and packages and find
 * pick entries out of it by pkg_name.
 */
package TorsaTix.function.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.SampleApk;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoFnImplTest {

    private static final String OWN = "com.ralratia.FireJudge";
    private static final String MF = "META-INF/MANIFEST.MF";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file is named after the package, so writing the same package again replaces the
     * installed APK's bytes in place.
     */
    private File install(String pkg, int flags, String... entries) throws Exception {
        File apk = SampleApk.write(folder.getRoot(), pkg, entries);
        SampleApk.install(pkg, apk, flags);
        return apk;
    }

    /** A full scan with com.other installed, then this app's APK grows but keeps its time. */
    private long grownAfterFullScan(ApkInfoFnImpl fn, File apk) throws Exception {
        // A second non-system package makes the full scan visible in the record list. lastModified
        // is put back after the rewrite, so the file grows while its time stays the same.
        install("com.other", 0, MF);
        fn.initByPowerConnect();
        long time = apk.lastModified();
        SampleApk.write(folder.getRoot(), OWN, MF, "classes.dex");
        apk.setLastModified(time);
        return time;
    }

    private static JSONArray records(ApkInfoFnImpl fn) throws Exception {
        return fn.getDataInRange(0).getJSONArray("value");
    }

    /**
     * Sorted so the assertions don't depend on the order of the records.
     */
    private static List<String> packages(JSONArray records) throws Exception {
        List<String> pkgs = new ArrayList<String>();
        for (int i = 0; i < records.length(); i++) {
            pkgs.add(records.getJSONObject(i).getString("pkg_name"));
        }
        Collections.sort(pkgs);
        return pkgs;
    }

    private static JSONObject find(JSONArray records, String pkg) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("pkg_name").equals(pkg)) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    /** What the test expects as mf_md5: the MD5 of the manifest bytes that SampleApk wrote. */
    private static String md5(String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as an unsigned number, and %032x restores leading zeros, so a
        // digest starting with a zero byte still gives 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void ownPackageOnlyUntilTheFullScanThenEveryNonSystemPackage() throws Exception {
        install(OWN, 0, MF);
        install("com.other", 0, MF);
        install("com.system", ApplicationInfo.FLAG_SYSTEM, MF);

        // A fresh instance, before any full scan, is expected to report only the own package;
        // com.other and the system package are left out.
        JSONArray own = records(new ApkInfoFnImpl());
        assertEquals(1, own.length());
        JSONObject record = own.getJSONObject(0);
        assertEquals(OWN, record.getString("pkg_name"));
        assertEquals("FireJudge", record.getString("apk_name"));
        assertEquals(md5(MF), record.getString("mf_md5"));
        // Every package is signed with SampleApk.CERT, so the issuer and its 32-character MD5 come
        // from that one certificate.
        assertTrue(record.getString("cert_issure").contains("CN=Sample Signer"));
        assertEquals(32, record.getString("cert_md5").length());
        // pluged is expected on the own record only; the other package's record after the full
        // scan lacks it.
        assertTrue(record.getBoolean("pluged"));

        ApkInfoFnImpl fn = new ApkInfoFnImpl();
        fn.initByPowerConnect();
        // a new instance, as after a restart, keeps the full scan
        JSONArray all = records(new ApkInfoFnImpl());
        // The system package stays out even after the full scan.
        assertEquals(List.of("com.other", OWN), packages(all));
        assertFalse(find(all, "com.other").has("pluged"));
    }

    @Test
    public void cachedRecordsFollowTheApksTime() throws Exception {
        ApkInfoFnImpl fn = new ApkInfoFnImpl();
        File apk = install(OWN, 0, MF);
        long size = apk.length();
        long time = grownAfterFullScan(fn, apk);
        // The APK grew but kept its time, so the size is expected to come from the record cached
        // during the full scan.
        assertEquals(size, find(records(fn), OWN).getLong("apk_size"));

        // Moving the time back 60 s makes the cached record stale. Removing com.other shows that
        // the list follows the installed packages, not the cache.
        apk.setLastModified(time - 60000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.other");
        JSONArray records = records(fn);
        assertEquals(List.of(OWN), packages(records));
        // The changed time forces a fresh read, so both the size and APK_LAST_MODIFY reflect the
        // rewritten file.
        assertEquals(apk.length(), records.getJSONObject(0).getLong("apk_size"));
        assertEquals(time - 60000, records.getJSONObject(0).getLong("APK_LAST_MODIFY"));
    }

    @Test
    public void hostManifestMd5OrNone() throws Exception {
        install(OWN, 0, MF);
        // The expected value is md5(MF) because SampleApk writes each entry's name as its content.
        assertEquals(md5(MF), new ApkInfoFnImpl().getHostApkMfmd5());

        // The reinstall rewrites the same file without a manifest entry. clean keeps any stored
        // value from answering, so the fallback text is expected.
        install(OWN, 0, "classes.dex");
        ApkInfoFnImpl fn = new ApkInfoFnImpl();
        fn.clean();
        assertEquals("no mf_md5", fn.getHostApkMfmd5());
    }

    @Test
    public void cleanDropsTheCacheAndTheFullScan() throws Exception {
        ApkInfoFnImpl fn = new ApkInfoFnImpl();
        File apk = install(OWN, 0, MF);
        grownAfterFullScan(fn, apk);

        // After clean only the own package is expected, because the full scan's state is gone too.
        fn.clean();
        JSONArray records = records(fn);
        assertEquals(List.of(OWN), packages(records));
        // read again, not taken from the cache: the APK grew
        assertEquals(apk.length(), records.getJSONObject(0).getLong("apk_size"));
    }

    @Test
    public void packerMarkersOnlyWhenEveryEntryIsThere() throws Exception {
        // com.sec carries its full marker set; com.ijmi's entries are expected not to form a
        // complete set, so its record gets no shield_by at all.
        install("com.sec", 0, MF, "assets/meta-data/manifest.mf", "assets/meta-data/rsa.pub",
                "lib/armeabi/libsecexe.so", "assets/meta-data/rsa.sig");
        install("com.ijmi", 0, MF, "assets/ijiami.dat", "lib/armeabi/libexec.so",
                "lib/armeabi/libexecmain.so", "META-INF/af.bin", "META-INF/sdata.bin");
        ApkInfoFnImpl fn = new ApkInfoFnImpl();
        fn.initByPowerConnect();
        JSONArray records = records(fn);
        assertEquals(List.of("com.ijmi", "com.sec"), packages(records));
        JSONObject shield = find(records, "com.sec").getJSONObject("shield_by");
        // A detected packer appears inside shield_by as its key mapped to "1".
        assertEquals("1", shield.getString("sec"));
        assertFalse(shield.has("ijmi"));
        assertFalse(find(records, "com.ijmi").has("shield_by"));
    }
}
