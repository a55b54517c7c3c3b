package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for what a phone gives the app and Robolectric lacks: the package's signing
 * certificate, a device id (IMEI) readable with READ_PHONE_STATE granted, the storage
 * permissions the user grants, mounted external storage with its public folders inside, and Android's media provider (MediaProviderStandIn).
 */
public class PhoneHost {

    public static final String DEVICE_ID = "867530912345678";

    public static void install(Application app) {
        // These are text bytes, not an X.509 certificate as on a phone, so parsing them as one
        // fails.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("cursorspectrum debug certificate".getBytes())};
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
    }
}
