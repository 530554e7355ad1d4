package com;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** The device's part, for the start and the tests: small APKs written and installed. */
public final class SampleApk {

    /** A self-signed X.509 certificate (DER, base64), every sample APK's signature. */
    public static final String CERT = "MIIBrTCCAVOgAwIBAgIUH4C2wIrK/5Kg9hii1xPISzHVbAIwCgYIKoZIzj0EAwIwKzEWMBQGA1UEAwwNU2FtcGxlIFNpZ25lcjERMA8GA1UECgwIU2VjdXJpdHkwIBcNMjYxMjE2MTY0MjE3WhgPMjEyNjExMjIxNjQyMTdaMCsxFjAUBgNVBAMMDVNhbXBsZSBTaWduZXIxETAPBgNVBAoMCFNlY3VyaXR5MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEyshY1VsmNq3umODbGFO9GGRWn/nvhS043hBqQYCTH7U1RtuX+UykuABL7D89uY46FniOcr9MKXTYuLbIyf6Hk6NTMFEwHQYDVR0OBBYEFOj7Z8XX5JDMuVwV8QJ6KByCDP6mMB8GA1UdIwQYMBaAFOj7Z8XX5JDMuVwV8QJ6KByCDP6mMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgblI2cRi42ikIabaBGzXUh6tT9/g90TyxXzO8715aJ7kCIQDdbtfoaqo0Z9hHcg8E4ZLFlU7pAfXBcTY93hVhfgMypQ==";

    /** Writes dir/name.apk, a zip holding the given entries, each with its own name as content. */
    public static File write(File dir, String name, String... entries) throws IOException {
        File apk = new File(dir, name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return apk;
    }

    /** Installs pkg from apk, signed with CERT; flags as in ApplicationInfo (FLAG_SYSTEM). */
    public static void install(String pkg, File apk, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.versionCode = 1;
        pi.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }
}
