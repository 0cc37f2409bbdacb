/*
 * Orders sponsor categories ascending by getSort(): for sort values 2 and 5 the result is -3,
 * which places 2 first.
 */
package com.norralix.innova2019.model.Sort;

import com.norralix.innova2019.model.CatSponsor;

import java.util.Comparator;

public class SortCatSponsors implements Comparator<CatSponsor> {

    @Override
    public int compare(CatSponsor exhibitor, CatSponsor t1) {
        return exhibitor.getSort() - t1.getSort();
    }
}
