/*
 * Decides whether the simple login service of another installed app can be used by checking that
 * app's package. isSimpleLoginAvailable reads the signing certificates of that app and of the
 * calling app and runs each through verifySignature against a fixed list of allowed certificates.
 * It then checks the app's version code and its enabled flag, in that order. The result is one of
 * SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED or SERVICE_INVALID.
 * The class keeps no state besides its constants.
 */
package net.daum.mf.ex.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Checks whether the simple login service of the authenticator app can be used.
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class LoginUtil {

    private static final String TAG = "LoginUtil";

    public static final String AUTHENTICATOR_PACKAGE_NAME = "net.daum.android.daum";
    public static final String AUTHENTICATOR_CLASS_NAME = "net.daum.android.daum.accountmanage.LoginAccountService";

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_NEED_TO_RUN = 4;

    /**
     * Lowest accepted version code of the authenticator package: 59 gives
     * SERVICE_VERSION_UPDATE_REQUIRED, while 60 or above passes this step.
     */
    private static final int MIN_VERSION_CODE_SIMPLE_LOGIN_SUPPORT = 60;

    public static final int SERVICE_INVALID = 9;

    private LoginUtil() {
    }

    private static final byte[] EMPTY_ARRAY = new byte[0];
    /**
     * Allowed signer certificates, decoded from Base64 once when the class loads. A package passes
     * only if its single signature is byte-for-byte equal to one of these.
     */
    private static final byte[][] VALID_PUBLIC_SIGNATURES = { Base64.decode(

            "MIICiTCCAfKgAwIBAgIES5n/gDANBgkqhkiG9w0BAQUFADCBhzELMAkGA1UE" + "BhMCODIxJDAiBgNVBAgTGzcxNCBIYW5uYW0tZG9uZyBZb3VuZ3Nhbi1ndTEO"
                    + "MAwGA1UEBxMFU2VvdWwxGDAWBgNVBAoTD01vYmlsZSBTdHJhdGVneTESMBAGA1UE" + "CxMJTW9iaWxlIFNVMRQwEgYDVQQDEwtKYWV3b29rIEtpbTAgFw0xMDAzMTIw"
                    + "ODQ2NTZaGA8zMDA5MDcxMzA4NDY1NlowgYcxCzAJBgNVBAYTAjgyMSQwIgYDVQQI" + "Exs3MTQgSGFubmFtLWRvbmcgWW91bmdzYW4tZ3UxDjAMBgNVBAcTBVNlb3Vs"
                    + "MRgwFgYDVQQKEw9Nb2JpbGUgU3RyYXRlZ3kxEjAQBgNVBAsTCU1vYmlsZSBT" + "VTEUMBIGA1UEAxMLSmFld29vayBLaW0wgZ8wDQYJKoZIhvcNAQEBBQADgY0A"
                    + "MIGJAoGBAMGzA0geR2Zm5P6f7xzK2peq6ToRoDy8M9/Dx81eG6nWQjbwHhcl" + "VJ04JWLleAw8uR/u1uDHwnjizXzjW/DP6ORT+25OCnO/jb404Cvw0FWP"
                    + "dKPUI1+S0n9IErzzX5IA2mgECcszTzvO6SJTE0YFcS/ZctiNBAMjkG5jc0+c" + "cWAZAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAHmK4KU90591lP9g8e7HW"
                    + "TJhIkFIv1LxuJR6+qlgvB2EmM9RXRCld1fZ3AuRRgBfX2MYi9gHRxOlU9p/y" + "VAk5+A3zCLVj9aqzKb6uHihxMkOL6PwMaLjA5VfF1Bbne0x3ajZj0vKG"
                    + "07qLHjNNnNp4+qjVSbC2dBjOQ8M+/3vDo4U=", Base64.DEFAULT),
            Base64.decode(

                    "MIIB5TCCAU6gAwIBAgIETroN1zANBgkqhkiG9w0BAQUFADA3MQswCQYDVQQG" + "EwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1"
                            + "ZzAeFw0xMTExMDkwNTIxMjdaFw00MTExMDEwNTIxMjdaMDcxCzAJBgNVBAYT" + "AlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVn"
                            + "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJh4aI2mEGfxuNJ6Oj3jVq" + "5eL+3qv8+THIX3OxT1aWh1XAEJkEtGG1JqPoPe27I8WkWMWpCLuQ0g1u"
                            + "2rE7KrkAzlZQrmcly9AJlS0qGBieCAoaGUeYMa2IP2CuoOIQCuR3eB6ed1gJ" + "o126826pk+pTyiMI5JM/NyY99TtBPRT/AQIDAQABMA0GCSqGSIb3DQEB" + "BQUAA4GBABI4fnEU/OO7FIBwSbqehPFUMql/6k4dPHoRYxNuIjmsAzHc"
                            + "9ufRc4ZqJfYdBXImqVe3HRD5N9XddUCxkZaF4RXEWUUwTNCvSP7JNaZQ/WZf" + "b/M9S67WpB5bBTfJD4uo38g4CZRQt4GKkGweMfaOhx/PsENLj5RigYY4Bq9k"
                            + "NmLw", Base64.DEFAULT) };

    /**
     * Returns SUCCESS if simple login is available, otherwise a code telling why not.
     */
    @SuppressWarnings("deprecation")
    public static int isSimpleLoginAvailable(Context context) {
        final PackageManager pm = context.getPackageManager();

        // Starts as SERVICE_MISSING and stays so if any package lookup below throws
        // NameNotFoundException, for example when the authenticator package is not installed.
        int result = SERVICE_MISSING;

        try {
            // get app info for daum
            final PackageInfo ssoPkgInfo = pm.getPackageInfo(AUTHENTICATOR_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            final PackageInfo mypackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            final byte[] serviceCert = verifySignature(ssoPkgInfo, VALID_PUBLIC_SIGNATURES);
            // The caller is verified too, so it must also carry one of the allowed certificates.
            // Arrays.equals compares contents, so two packages signed with the same allowed
            // certificate match.
            final byte[] callerCert = verifySignature(mypackageInfo, VALID_PUBLIC_SIGNATURES);

            // If the authenticator has no known signature or one that doesn't match my signature, kick out.
            if (serviceCert == null || serviceCert.length == 0 || !Arrays.equals(serviceCert, callerCert)) {
                // Reached when the authenticator has other than one signature, or its certificate
                // fails to parse, is outside its validity period or is unknown. Also reached when
                // the calling app is not signed with the same allowed certificate. Both null and
                // empty results from verifySignature end up here.
                result = SERVICE_INVALID;
            } else if (ssoPkgInfo.versionCode < MIN_VERSION_CODE_SIMPLE_LOGIN_SUPPORT) {
                result = SERVICE_VERSION_UPDATE_REQUIRED;
            } else if (pm.getApplicationInfo(AUTHENTICATOR_PACKAGE_NAME, 0).enabled == false) {
                // Reached only after the signature and version checks pass. If this lookup throws,
                // the result stays SERVICE_MISSING because the exception comes before any
                // assignment.
                result = SERVICE_DISABLED;
            } else {
                result = SUCCESS;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // doesn't matter
        }

        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * Returns the matching allowed certificate array. Returns null when the package has other than
     * exactly one signature, and EMPTY_ARRAY when the certificate cannot be parsed, is outside its
     * validity period or matches none in the list.
     */
    @SuppressWarnings("unused")
    private static byte[] verifySignature(PackageInfo pkg, byte[][] validSignatures) {
        try {

            final CertificateFactory cf = CertificateFactory.getInstance("X509");

            if (pkg.signatures.length != 1) {
                // Did not match the expected number of signatures
                return null;
            }

            // Verify signature itself (make sure it's signed by someone reasonable).
            final Signature sig = pkg.signatures[0];
            final InputStream certStream = new ByteArrayInputStream(sig.toByteArray());
            // Parses the signature bytes as an X.509 certificate so its validity dates can be
            // checked. A parse failure throws CertificateException and ends in EMPTY_ARRAY.
            final X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(certStream);

            // Throws CertificateExpiredException or CertificateNotYetValidException if cert is not valid.
            x509Cert.checkValidity();

            // See if it matches any of the ones we know.
            final byte[] pkgCert = pkg.signatures[0].toByteArray();
            // Compares the raw signature bytes, not the parsed certificate, against each allowed
            // entry and returns the allowed array itself on the first match.
            for (byte[] validCert : validSignatures) {
                if (Arrays.equals(validCert, pkgCert)) {
                    return validCert;
                }
            }

            // If we get here we can't verify this is who they say they are.
            Log.w(TAG, "Signature not valid.  Found: \n" + Base64.encodeToString(pkgCert, Base64.DEFAULT));

        } catch (CertificateExpiredException e) {
            e.printStackTrace();
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // Zero-length result for no match or any certificate error. The caller treats it like null
        // through its length check.
        return EMPTY_ARRAY;
    }

}
