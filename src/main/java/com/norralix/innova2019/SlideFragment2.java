/*
 * Supplies the second slide by inflating fragment_slide_2 unattached; the containing view group
 * adds the returned view itself.
 */
package com.norralix.innova2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SlideFragment2 extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slide_2, container, false);
    }
}
