/*
 * Holds application-wide mutable state in public static fields, together with the navigation
 * helpers that read it. Screens write values such as CategorySelection and History, which GoBack
 * and RedirectToActivity read to build the Intent for the next screen. MainList rebuilds the menu
 * entries from AllMatches.competitons and stores them in mainMenuList. MatchToTicket copies a
 * Match into a Ticket, and ShowExitDialog and CloseApp leave the app through StartActivity.
 */
package telekom.kliksportnew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class GlobalVariables {

    public static String mainUrl = "https://webapi.operator.example";
    // The operator's proxy that every request goes through.
    public static String proxyIP = "172.17.88.198";
    public static int proxyPort = 8080;
    public static String accessToken;
    public static String StreamURL;
    public static String SelectedChannel;

    /**
     * Read by CompetitionAdapter to size background bitmaps: width in portrait, height in
     * landscape.
     */
    public static int screenWidthPixel;
    public static int screenHeightPixel;

    public static boolean IsDiagnoseOccured = false;
    public static Bitmap saved_bitmap_glb;

    public static String mainMenuList[];

    public static int screenWidth;
    public static int screenHeight;

    public static int competitionId;

    public static int durationMinutes;

    public static boolean IsLatestVersion;

    public static String Username;

    public static boolean HasMachesPageLoaded = false;

    public static Calendar lastGet;

    public static boolean DrawerIsOpen = false;

    public static String selectedSport;

    /**
     * Sent as EXTRA_TEXT whenever navigation reaches MainActivity through the Main case.
     */
    public static String CategorySelection;

    public static Ticket boughtTicket;

    public static int NumberOfAttempts = 0;

    /**
     * Copies the shared fields of a Match into a new Ticket. AdditionalInfo must be "Ticket:"
     * followed by a number, so "Ticket:42" becomes TicketId 42. A null value throws
     * NullPointerException, and any non-numeric remainder throws NumberFormatException.
     */
    public static Ticket MatchToTicket(Match m) {
        Ticket t = new Ticket();
        t.TicketId = Long.parseLong(m.AdditionalInfo.replaceAll("Ticket:", ""));
        t.Id = m.Id;
        t.TimeOfGame = m.TimeOfGame;
        t.Title = m.Title;
        t.PriceTaxOnly = m.PriceTaxOnly;
        t.PriceWithTax = m.PriceWithTax;
        t.CompetitonId = m.CompetitonId;
        t.IsRecommended = m.IsRecommended;
        t.GuestClubImage = m.GuestClubImage;
        t.HomeClubImage = m.HomeClubImage;
        t.Sold = m.Sold;
        return t;
    }

    /**
     * Builds one entry per competition, each prefixed with two spaces, then appends two fixed
     * labels. With three competitions the array has length 5, with the fixed labels at indices 3
     * and 4. If competitions are not loaded, it returns a single error label instead. Either
     * result is also stored in mainMenuList.
     */
    public static String[] MainList() {
        String[] menuList = null;

        if (AllMatches.competitons != null) {
            menuList = new String[AllMatches.competitons.size()+2];

            int i = 0;
            for (Competition s : AllMatches.competitons) {
                menuList[i] = "  " + s.Name;
                i++;
            }
            menuList[i] = "  Moje karte";
            menuList[i+1] = "  Statistike";
        } else {
            menuList = new String[1];
            menuList[0] = "  Greška";
        }

        mainMenuList = menuList;
        return menuList;
    }

    public enum Activities{
        Start,
        WatchSuggest,
        Main,
        Result,
        Buy,
        Player,
        FullPlayer,
        Recomm
    }
    /**
     * GoBack reads this, so it must be set before GoBack runs; switching on a null value throws
     * NullPointerException.
     */
    public static Activities History;

    /**
     * Picks the target from History, not from the position argument. Buy and FullPlayer both lead
     * to MainActivity, Main also sends CategorySelection, and Recomm sends a fixed label in
     * EXTRA_TEXT.
     */
    public static void GoBack(Context m, Activities position) {
        Intent i = new Intent();
        switch (History){
            case Start:
                i.setClass(m, StartActivity.class);
                break;
            case WatchSuggest:
                i.setClass(m, WatchSuggestActivity.class);
                break;
            case Main:
                i.setClass(m, MainActivity.class);
                i.putExtra("EXTRA_TEXT", GlobalVariables.CategorySelection);
                break;
            case Result:
                i.setClass(m, ResultsActivity.class);
                break;
            case Buy:
                i.setClass(m, MainActivity.class);
                break;
            case FullPlayer:
                i.setClass(m, MainActivity.class);
                break;
            case Recomm:
                i.putExtra("EXTRA_TEXT", "Moje karte");
                i.setClass(m, RecommActivity.class);
                break;
        }

        m.startActivity(i);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above StartActivity when it is already in
     * the task, and the fixed EXTRA_TEXT value reaches StartActivity with the request.
     */
    public static void CloseApp (Context m){
        Intent intent = new Intent();
        intent.setClass(m, StartActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TEXT", "Izlaz");
        m.startActivity(intent);
    }

    /**
     * Uses the same mapping as GoBack, but takes the target from the position argument, so callers
     * can open any listed screen without setting History.
     */
    public static void RedirectToActivity(Context m, Activities position) {
        Intent i = new Intent();
        switch (position){
            case Start:
                i.setClass(m, StartActivity.class);
                break;
            case WatchSuggest:
                i.setClass(m, WatchSuggestActivity.class);
                break;
            case Main:
                i.setClass(m, MainActivity.class);
                i.putExtra("EXTRA_TEXT", GlobalVariables.CategorySelection);
                break;
            case Result:
                i.setClass(m, ResultsActivity.class);
                break;
            case Buy:
                i.setClass(m, MainActivity.class);
                break;
            case FullPlayer:
                i.setClass(m, MainActivity.class);
                break;
            case Recomm:
                i.putExtra("EXTRA_TEXT", "Moje karte");
                i.setClass(m, RecommActivity.class);
                break;
        }

        m.startActivity(i);
    }

    /**
     * Shows a dialog with no title and the given message. OK dismisses it and then calls CloseApp
     * with the captured context; Cancel only dismisses it, leaving the current screen in place.
     */
    public static void ShowExitDialog(String message, Context c) {
        final Context myContext = c;
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        TextView text = (TextView) dialog.findViewById(R.id.dlgText);
        text.setText(message);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CloseApp(myContext);
            }
        });

        Button dialogButton2 = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
