package com.norralix.innova2019;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // An activity's inflater, which also makes the <fragment>s of the map screens.
            AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            LayoutInflater inflater = context.getLayoutInflater();
            try {
                int id = R.layout.class.getField(name).getInt(null);
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
