package telekom.kliksportnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** StartActivity's branches: the network, the app check, the list age and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppHarness {

    static final String OPERATOR_ONLY = "Klik SPORT aplikaciju možete da koristite samo u okviru mt:s mreže.";

    static StartActivity start(String extra) {
        return launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("EXTRA_TEXT", extra));
    }

    @Test
    public void onWifiOrWithNoNetworkItShowsTheOperatorNetworkToastAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartActivity a = start("");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(OPERATOR_ONLY));
        assertTrue(a.isFinishing());
        assertNull(nextStarted());
        assertNull(AllMatches.competitons);

        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(start("").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(OPERATOR_ONLY));
    }

    @Test
    public void aBackendErrorShowsTheToastAndCloses() {
        backend.stop();
        StartActivity a = start("");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(OPERATOR_ONLY));
        assertTrue(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aLaunchWithOtherExtrasStartsAsUsual() {
        launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("profile", 0));

        assertEquals(WatchSuggestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anOlderVersionIsWarnedAndStartsAnyway() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("telekom.kliksportnew").versionCode = 0;
        StartActivity a = start("");

        assertEquals("Nemate poslednju verziju aplikacije, Skinite novu verziju i instalirajte je.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalVariables.IsLatestVersion);
        assertFalse(a.isFinishing());
        assertEquals(WatchSuggestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listsOlderThanFiveMinutesAreFetchedAgain() {
        Competition kept = new Competition();
        AllMatches.competitons = new ArrayList<>(Arrays.asList(kept));
        GlobalVariables.lastGet = Calendar.getInstance();
        GlobalVariables.lastGet.add(Calendar.MINUTE, -4);
        start("");
        assertEquals(Arrays.asList(kept), AllMatches.competitons);

        GlobalVariables.lastGet.add(Calendar.MINUTE, -2);
        start("");
        assertEquals(4, AllMatches.competitons.size());
    }

    @Test
    public void exitGoesToTheHomeScreen() {
        AllMatches.competitons = new ArrayList<>(Arrays.asList(new Competition()));
        start("Izlaz");

        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(nextStarted());

        // Lists older than five minutes are fetched again, and still no page opens.
        GlobalVariables.lastGet = Calendar.getInstance();
        GlobalVariables.lastGet.add(Calendar.MINUTE, -6);
        start("Izlaz");
        assertEquals(4, AllMatches.competitons.size());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertNull(nextStarted());
    }
}
