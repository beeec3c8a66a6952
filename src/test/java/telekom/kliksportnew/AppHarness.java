package telekom.kliksportnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;

import backend.OperatorBackend;

/**
 * Runs the app against the backend stand-in: starts it on a free loopback port, points
 * GlobalVariables.mainUrl at it, and resets the static state that outlives an activity.
 */
public abstract class AppHarness {

    protected OperatorBackend backend;

    @Before
    public void startBackend() throws IOException {
        // Background tasks run as soon as they are started; their results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AllMatches.competitons = null;
        AllMatches.availableMatches = null;
        AllMatches.myTickets = null;
        AllMatches.tables = null;
        GlobalVariables.lastGet = null;
        GlobalVariables.History = null;
        GlobalVariables.CategorySelection = null;
        GlobalVariables.StreamURL = null;
        GlobalVariables.NumberOfAttempts = 0;
        BitmapCache.InitializeCache();
        backend = newBackend();
        GlobalVariables.mainUrl = backend.start(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected OperatorBackend newBackend() throws IOException {
        return new OperatorBackend(Paths.get("stubs"));
    }

    /** Delivers what is waiting on the main looper. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T a = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return a;
    }

    /** Launches the activity that the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The app's start: StartActivity from the launcher, then the screen it opens. */
    protected static Activity startApp() throws ClassNotFoundException {
        launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return follow();
    }
}
