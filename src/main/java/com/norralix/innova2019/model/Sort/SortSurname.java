/*
 * Orders attendees by the last name obtained with the stored Context, comparing without case after
 * accents are removed.
 */
package com.norralix.innova2019.model.Sort;

import android.content.Context;

import com.norralix.innova2019.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortSurname implements Comparator<Attendee> {

    private Context mContext;

    public SortSurname(Context context) {
        this.mContext = context;
    }

    @Override
    public int compare(Attendee a, Attendee b) {
        return removeDiacriticalMarks(a.getLastName(mContext)).compareToIgnoreCase(removeDiacriticalMarks(b.getLastName(mContext)));
    }

    /**
     * Uses the same normalization as SortName: NFD splits accented letters into a base letter and
     * combining marks, and the regex deletes the marks, so "Ávila" compares as "Avila".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
