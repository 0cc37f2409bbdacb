/*
 * Turns "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" strings into display text: localized day and month
 * phrases, an "HH:mm" slice, a month name, or the same timestamp moved between the device time
 * zone and Europe/Madrid. Each method is static and builds its own SimpleDateFormat instances, so
 * no state is shared between calls. Day and month names come from the device's default locale, and
 * the word order is picked by switching on its language code. A ParseException is printed and
 * swallowed, so callers get null, or an empty string from parseDateAgenda, when the input does not
 * match.
 */
package com.norralix.innova2019.api;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ParseLocalTime {

    /**
     * Expects "yyyy-MM-dd", e.g. "2019-05-10". With language "es" this gives "Viernes 10 de mayo",
     * and with "en" it gives "Friday , May 10". The day keeps its leading zero because the pattern
     * is "dd".
     */
    public static String getStyleDate (String date){

        String newDate = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date fecha = df.parse(date);
            SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EEEE");
            String dayWeek = dayWeekFormat.format(fecha);
            // Only the first letter of the weekday is upper-cased, so "viernes" becomes "Viernes"
            // while the rest keeps the locale's own casing.
            dayWeek = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);

            SimpleDateFormat dayNumberFormat = new SimpleDateFormat("dd");
            String dayNumber = dayNumberFormat.format(fecha);

            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
            String monthName = monthNameFormat.format(fecha);

            // Only "ca", "es" and "en" have a case; any other language leaves newDate null even
            // when parsing succeeded.
            switch (String.valueOf(Locale.getDefault().getLanguage())) {

                case "ca":
                    newDate = dayWeek + " " + dayNumber + " " + monthName;
                    break;

                case "es":
                    newDate = dayWeek + " " + dayNumber + " de " + monthName;
                    break;

                case "en":
                    newDate = dayWeek + " , " + monthName + " " + dayNumber;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Needs a full "yyyy-MM-dd HH:mm:ss" string; the time part is parsed but not shown. For
     * "2019-05-03 10:00:00" in "en" the result is "Friday, May 3". The parsed year is not part of
     * any output.
     */
    public static String getStyleDateYear (String date){

        String newDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            Date fecha = simpleDateFormat.parse(date);

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            String year = yearFormat.format(fecha);

            // Pattern "d" has no padding, so the 3rd prints as "3", not "03" as getStyleDate would
            // give.
            SimpleDateFormat dayNumberFormat = new SimpleDateFormat("d");
            String dayNumber = dayNumberFormat.format(fecha);

            SimpleDateFormat montNameFormat = new SimpleDateFormat("MMMM");
            String monthName = montNameFormat.format(fecha);

            SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EEEE");
            String dayWeek = dayWeekFormat.format(fecha);
            dayWeek = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);

            switch (String.valueOf(Locale.getDefault().getLanguage())) {

                case "ca":
                    newDate = dayWeek + " " + dayNumber + " " + monthName;
                    break;

                case "es":
                    newDate = dayWeek + " " + dayNumber + " de " + monthName;
                    break;

                case "en":
                    newDate = dayWeek + ", " + monthName + " " +  dayNumber;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Builds a date without a weekday, e.g. "2019-05-03 10:00:00" gives "3 de mayo de 2019" in
     * "es" and "May 3 of 2019" in "en". The "ca" text has two spaces before "de".
     */
    public static String getNewsDate(String date){

        String newDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date fecha = simpleDateFormat.parse(date);

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            String year = yearFormat.format(fecha);

            SimpleDateFormat dayNumberFormat = new SimpleDateFormat("d");
            String dayNumber = dayNumberFormat.format(fecha);

            SimpleDateFormat montNameFormat = new SimpleDateFormat("MMMM");
            String monthName = montNameFormat.format(fecha);

            // The abbreviated weekday is computed here but left out of every result.
            SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EE");
            String dayWeek = dayWeekFormat.format(fecha);
            dayWeek = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);

            switch (String.valueOf(Locale.getDefault().getLanguage())) {

                case "ca":
                    newDate = dayNumber + " " + monthName + "  de " + year;
                    break;

                case "es":
                    newDate = dayNumber + " de "+ monthName +" de " + year;
                    break;

                case "en":
                    newDate = monthName + " " + dayNumber + " of " + year;
                    break;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    // Returns the Madrid wall-clock time for a time given in the device time zone.
    public static String getCurrentDate (String timeDate){

        String hourEvent = null;

        try {
            TimeZone tzInAmerica = TimeZone.getTimeZone("Europe/Madrid");
            final TimeZone tzDefualt = TimeZone.getDefault();
            // Parsing and the final format use the device default zone, so the returned string
            // reads in the same "yyyy-MM-dd HH:mm:ss" form as the input.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(timeDate);
            Calendar cal = Calendar.getInstance(tzInAmerica);
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            // A new GregorianCalendar starts at the current instant. Only the six fields copied
            // from the Madrid calendar are overwritten, so formatting gives the Madrid wall-clock
            // values. Milliseconds stay from now but the pattern drops them.
            GregorianCalendar calDefault = new GregorianCalendar(tzDefualt);
            calDefault.set(Calendar.YEAR,year);
            calDefault.set(Calendar.MONTH,month);
            calDefault.set(Calendar.DAY_OF_MONTH, day);
            calDefault.set(Calendar.HOUR_OF_DAY,hour);
            calDefault.set(Calendar.MINUTE, minute);
            calDefault.set(Calendar.SECOND,second);

            Date date_default = calDefault.getTime();
            hourEvent = sdf.format(date_default);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hourEvent;
    }

    // Treats the given wall-clock time as Madrid time and returns it in the device time zone.
    public static String parseDateTime (String dateTime){

        String fechaString = null;

        try {

            Log.e("knokinzone", "parseDateTime: "+ TimeZone.getTimeZone("1"));
            Log.e("knokinzone1", "parseDateTime: "+ TimeZone.getTimeZone("Europe/Madrid"));
            TimeZone tzInMADRID = TimeZone.getTimeZone("Europe/Madrid");
            final TimeZone tzDefualt = TimeZone.getDefault();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = sdf.parse(dateTime);

      // Reading the fields back in the default zone just splits the input's own wall-clock values,
      // e.g. 10:00:00 stays 10:00:00.
      Calendar cal = Calendar.getInstance(tzDefualt);
      cal.setTime(date);
      int year = cal.get(Calendar.YEAR);
      int month = cal.get(Calendar.MONTH);
      int day = cal.get(Calendar.DAY_OF_MONTH);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);
      int second = cal.get(Calendar.SECOND);
      // Setting those fields on a Madrid calendar fixes the instant at 10:00 Madrid. Formatting
      // with sdf then prints it in device time, e.g. 09:00 on a device one hour behind Madrid.
      GregorianCalendar calDefault = new GregorianCalendar(tzInMADRID);
      calDefault.set(Calendar.YEAR,year);
      calDefault.set(Calendar.MONTH,month);
      calDefault.set(Calendar.DAY_OF_MONTH, day);
      calDefault.set(Calendar.HOUR_OF_DAY,hour);
      calDefault.set(Calendar.MINUTE, minute);
      calDefault.set(Calendar.SECOND,second);

      Date date_default = calDefault.getTime();
      fechaString = sdf.format(date_default);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return fechaString;
    }

    /**
     * Takes the text after the first space and returns hours and minutes, e.g. "2019-05-10
     * 09:30:00" gives "09:30". There is no parsing, so input without a space or a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String parseHour (String dateTime){

        String[] fechaArray = dateTime.split(" ");
        String[] hourStr = fechaArray[1].split(":");
        return  hourStr[0] + ":" + hourStr[1];
    }

    /**
     * Returns the month name in the device locale, e.g. "2019-05-10" gives "May" in English, or ""
     * if parsing fails.
     */
    public static String parseDateAgenda(String date){

        String monthName = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date day = simpleDateFormat.parse(date);
            SimpleDateFormat dateMonth = new SimpleDateFormat("MMMM");
            monthName = dateMonth.format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return monthName;
    }
}
