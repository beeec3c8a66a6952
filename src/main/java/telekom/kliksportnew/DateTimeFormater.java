/*
 * Static helpers that format a Date as date with 24-hour time, date alone, or time alone. Each
 * call builds a fresh SimpleDateFormat with the default locale and time zone, so no formatter
 * instance is shared between calls or threads.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFormater {

    @SuppressLint("SimpleDateFormat") public static String ToLocalDateString(Date datetime){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy. HH:mm");
        return  formatter.format(datetime);
    }

    @SuppressLint("SimpleDateFormat") public static String ToShortDateString(Date datetime){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy.");
        return  formatter.format(datetime);
    }

    @SuppressLint("SimpleDateFormat") public static String ToShortTimeString(Date datetime){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return  formatter.format(datetime);
    }

}
