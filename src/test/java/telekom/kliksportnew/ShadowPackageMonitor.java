package telekom.kliksportnew;

import android.content.Context;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's gap: Robolectric on SDK 35 has no PackageMonitor service, which
 * ShareActionProvider.setShareIntent registers with. Registering does nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, Looper thread, boolean externalStorage) {
    }

    @Implementation
    protected void unregister() {
    }
}
