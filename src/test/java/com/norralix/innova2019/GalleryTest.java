package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.model.Photo;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AppDriver;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void aPhotoOfAnAlbumIsLikedZoomedAndRanked() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        assertTrue(App.open(main, R.id.nav_gallery) instanceof MapGalleryFragment);
        AppDriver.waitFor(() -> Screens.text(main).contains("Networking"));
        ContentTest.tap(main, "Day 1");
        Activity album = Screens.next(main);
        assertTrue(album instanceof GalleryActivity);
        assertEquals("Day 1", album.getTitle().toString());
        RecyclerView photos = album.findViewById(R.id.gallery_photos_recycler);
        AppDriver.waitFor(() -> photos.getChildCount() == 2);
        assertEquals(2, photos.getChildCount());

        // The second photo ("Robot demo at B12") has no like yet; Gema likes it.
        photos.getChildAt(1).performClick();
        Activity detail = Screens.next(album);
        assertTrue(detail instanceof DetailPhotoActivity);
        Screens.settle(300);
        String shown = Screens.text(detail);
        assertTrue(shown, shown.contains("Robot demo at B12"));
        TextView likes = detail.findViewById(R.id.detailphotoLikeText);
        assertEquals("0 " + detail.getString(R.string.likes), likes.getText().toString());
        detail.findViewById(R.id.detailphotoLike).performClick();
        AppDriver.waitFor(() -> likes.getText().toString().startsWith("1 "));
        assertEquals("1 " + detail.getString(R.string.likes), likes.getText().toString());

        // Zoom opens on the same photo.
        detail.findViewById(R.id.detailPhotoImage).performClick();
        Activity zoom = Screens.next(detail);
        assertTrue(zoom instanceof DetailPhotoZoomActivity);
        ViewPager zoomPager = zoom.findViewById(R.id.photo_zoom_pager);
        assertEquals(1, zoomPager.getCurrentItem());
        zoom.finish();
        detail.finish();

        // The ranking orders the photos by likes, with the new total the device keeps.
        shadowOf(album).clickMenuItem(R.id.menu_gallery_ranking_screens);
        Activity ranking = Screens.next(album);
        assertTrue(ranking instanceof MapRankingPhotos);
        RecyclerView ranked = ranking.findViewById(R.id.recycler_view_ranking_gallery);
        AppDriver.waitFor(() -> ranked.getChildCount() == 3);
        shown = Screens.text(ranking);
        // Garden lunch (2), then Gema's like on the robot demo (1) and the opening keynote (1).
        assertTrue(shown, shown.indexOf("Bruno") < shown.indexOf("Gema"));
        assertTrue(shown, shown.contains("2"));
        assertTrue(Screens.rows(ranked).toString(), Screens.rows(ranked).contains("Gema Ortiz 1 Freelance"));
    }

    @Test
    public void aLikeWhoseReplyComesAfterThePhotoIsLeftIsKept() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity album = dayOneAlbum(main);
        RecyclerView photos = album.findViewById(R.id.gallery_photos_recycler);
        photos.getChildAt(1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        ActivityController<DetailPhotoActivity> detail = Robolectric.buildActivity(DetailPhotoActivity.class, open).setup();
        Screens.settle(300);

        App.answerAfterLeaving(main, "eventapp.example", 200, "{\"error\":0,\"error_name\":\"\"}",
                () -> photoPage(detail.get(), "Robot demo at B12").findViewById(R.id.detailphotoLike).performClick(),
                () -> detail.pause().stop().destroy());

        // The device keeps the like the server accepted.
        Photo robotDemo = null;
        for (Photo photo : new DAOFactory().createPhotoDAOImplem().select(EventDatabase.getInstance(main))) {
            if (photo.getDesc().equals("Robot demo at B12")) robotDemo = photo;
        }
        assertEquals(1, robotDemo.getMy_like());
        assertEquals(1, robotDemo.getLikes());
    }

    @Test
    public void aLikeIsTakenBack() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        Activity album = dayOneAlbum(main);
        RecyclerView photos = album.findViewById(R.id.gallery_photos_recycler);
        // Gema already likes the opening keynote.
        photos.getChildAt(0).performClick();
        Activity detail = Screens.next(album);
        Screens.settle(300);
        TextView likes = detail.findViewById(R.id.detailphotoLikeText);
        assertEquals("1 " + detail.getString(R.string.likes), likes.getText().toString());
        detail.findViewById(R.id.detailphotoLike).performClick();
        AppDriver.waitFor(() -> likes.getText().toString().startsWith("0 "));
        assertEquals("0 " + detail.getString(R.string.likes), likes.getText().toString());
        detail.finish();
        album.finish();

        // Read back from the server.
        App.open(main, R.id.nav_home);
        App.open(main, R.id.nav_gallery);
        AppDriver.waitFor(() -> Screens.text(main).contains("Networking"));
        ContentTest.tap(main, "Day 1");
        Activity again = Screens.next(main);
        RecyclerView photos2 = again.findViewById(R.id.gallery_photos_recycler);
        AppDriver.waitFor(() -> photos2.getChildCount() == 2);
        photos2.getChildAt(0).performClick();
        Activity detail2 = Screens.next(again);
        Screens.settle(300);
        assertEquals("0 " + detail2.getString(R.string.likes),
                ((TextView) detail2.findViewById(R.id.detailphotoLikeText)).getText().toString());
    }

    /** The page of the photo pager that shows the photo with this description. */
    private static View photoPage(Activity detail, String description) {
        View page = Screens.withText(detail.getWindow().getDecorView(), description);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** The gallery's "Day 1" album, opened from the main screen, with its two photos laid out. */
    private static Activity dayOneAlbum(MapNorralixActivity main) {
        App.open(main, R.id.nav_gallery);
        AppDriver.waitFor(() -> Screens.text(main).contains("Networking"));
        ContentTest.tap(main, "Day 1");
        Activity album = Screens.next(main);
        RecyclerView photos = album.findViewById(R.id.gallery_photos_recycler);
        AppDriver.waitFor(() -> photos.getChildCount() == 2);
        return album;
    }
}
