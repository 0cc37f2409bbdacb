/*
 * Orders attendees by the name obtained with the stored Context, comparing without case after
 * accents are removed.
 */
package com.norralix.innova2019.model.Sort;

import android.content.Context;

import com.norralix.innova2019.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortName implements Comparator<Attendee> {

    private Context mContext;

    public SortName(Context context) {
        this.mContext = context;
    }

    @Override
    public int compare(Attendee a, Attendee b) {
        return removeDiacriticalMarks(a.getName(mContext)).compareToIgnoreCase(removeDiacriticalMarks(b.getName(mContext)));
    }

    /**
     * NFD splits an accented letter into its base letter and combining marks, and the regex then
     * deletes the marks, so "Élan" becomes "Elan" and sorts among the E names.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
