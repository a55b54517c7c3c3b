package host;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for Android's download service (registered in robolectric.properties): on enqueue it
 * fetches the request's URI into its destination file and reports the total size, the bytes so
 * far and a successful status, as DownloadManager's query does after a finished download. Its
 * Request takes any folder under external storage as a public folder, as the app's target SDK
 * (28, before scoped storage) has it on a phone.
 */
@Implements(DownloadManager.class)
public class DownloadServiceStandIn extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // Unlike DownloadManager, which downloads in the background, this fetches the whole file
        // before enqueue returns.
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        long bytes = 0;
        int status = DownloadManager.STATUS_SUCCESSFUL;
        Uri destination = shadow.getDestination();
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            File file = new File(destination.getPath());
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; bytes += n) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            status = DownloadManager.STATUS_FAILED;
        }
        shadow.setTotalSize(bytes);
        shadow.setBytesSoFar(bytes);
        shadow.setStatus(status);
        return id;
    }

    @Implements(DownloadManager.Request.class)
    public static class Request extends ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }
}
