package stubs.server;

import android.app.Activity;
import android.content.Intent;

import com.norralix.innova2019.MapNorralixActivity;
import com.norralix.innova2019.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its launcher does, against the event server's replacement: SplashScreenActivity,
 * the loading chain, then the main screen. Prints what each screen shows and saves a screenshot of
 * the last one in target/screenshot.png. Run with: mvn -q test -Dtest=StartApp
 * (-Dmode=1 or 2 sets SplashScreenActivity.EVENT_TYPE: the multi-event list or the events box;
 * -DnewLogin=1 sets SplashScreenActivity.NEW_LOGIN, the events box's access-code entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        SplashScreenActivity.EVENT_TYPE = Integer.getInteger("mode", 0);
        SplashScreenActivity.NEW_LOGIN = Integer.getInteger("newLogin", 0);
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity last = screen;
        for (int i = 0; screen != null && i < 6; i++) {
            Screens.settle(1500);
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            System.out.print(Screens.text(screen));
            last = screen;
            if (screen instanceof MapNorralixActivity) {
                break;
            }
            screen = Screens.nextAfterPause(screen);
        }
        Screens.screenshot(last, new File("target/screenshot.png"));
        System.out.println("screenshot: target/screenshot.png");
    }
}
