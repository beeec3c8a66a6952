package telekom.kliksportnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.OperatorBackend;

/**
 * Runs the app against the backend stand-in: starts it on a free loopback port, points
 * GlobalVariables.mainUrl and the operator's proxy setting at it, and resets the static state that
 * outlives an activity.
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
        use(new OperatorBackend(Paths.get("stubs")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void use(OperatorBackend started) throws IOException {
        backend = started;
        GlobalVariables.mainUrl = backend.start(0);
        GlobalVariables.proxyIP = "127.0.0.1";
        GlobalVariables.proxyPort = URI.create(GlobalVariables.mainUrl).getPort();
    }

    /** Swaps in a backend whose billing answers paid: only code in src/test may do this. */
    protected void payingBackend() throws IOException {
        backend.stop();
        use(new OperatorBackend(Paths.get("stubs")) {
            @Override
            protected boolean charge(long matchId, double price) {
                return true;
            }
        });
    }

    /** A purchase made earlier, outside this run of the app. */
    protected static void boughtBefore(long matchId) {
        new RestClient(GlobalVariables.mainUrl + "/api/sport/BuyTicket?matchId=" + matchId).TryGetReply(false);
    }

    /** Delivers what is waiting on the main looper, and the next frames. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** The texts that a view and its children show, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The text of the dialog shown last. */
    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgText)).getText().toString();
    }

    protected static Intent category(Class<?> activity, String category) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("EXTRA_TEXT", category);
    }

    /** The rows of the page that the pager shows for the given tab. */
    protected static ListAdapter page(MainActivity main, int position) {
        ListFragment f = (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f.getListView().getAdapter();
    }

    protected static View row(ListAdapter rows, int position) {
        return rows.getView(position, null, null);
    }

    protected static String shown(ResultsActivity a) {
        String data = shadowOf((WebView) a.findViewById(R.id.webResult)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_16);
    }

    /** StartActivity, launched from the launcher as the system would. */
    protected static StartActivity launchFromLauncher() {
        return launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The app's start: StartActivity from the launcher, then the screen it opens. */
    protected static Activity startApp() throws ClassNotFoundException {
        launchFromLauncher();
        return follow();
    }
}
