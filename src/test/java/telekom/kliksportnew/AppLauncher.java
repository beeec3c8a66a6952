/*
 * Renders the app's first two screens to be looked at rather than checked: run launches
 * StartActivity and then the activity it started. For each one, show prints the class, the action
 * bar title and the visible list rows, then writes the screen as a PNG. NATIVE graphics mode makes
 * drawing produce real pixels in the bitmap.
 */
package telekom.kliksportnew;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host: the backend stand-in in-process, StartActivity from the launcher,
 * then the screen that it opens. Prints each screen and saves it as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHarness {

    @Test
    public void run() throws Exception {
        show(launchFromLauncher());
        show(follow());
    }

    private static void show(Activity activity) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getActionBar() != null ? ": " + activity.getActionBar().getTitle() : ""));
        View decor = activity.getWindow().getDecorView();
        List<ListView> lists = new ArrayList<>();
        collect(decor, lists);
        for (ListView list : lists) {
            // getChildCount counts only the rows the list has laid out, so rows scrolled out of
            // view are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("   " + String.join(" | ", texts(list.getChildAt(i))));
            }
        }
        // createBitmap throws on a zero width or height, so this relies on launch having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, List<ListView> lists) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A shown ListView is taken whole and not searched further; hidden subtrees were already
        // cut off just above.
        if (v instanceof ListView && v.isShown()) {
            lists.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), lists);
            }
        }
    }
}
