/*
 * Starts the app under Robolectric in the order Android would: the manifest's Application, a
 * package signature, the process lifecycle provider, then MainActivity through resume. It prints
 * the classes, the lifecycle state and the fragment held in main_layout, and saves the drawn
 * window as a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.media.videomaker.cvs.ui.MainActivity;
import com.ralviria.foldergallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as the host: the Application from the
 * manifest, a signed package, the lifecycle provider, then MainActivity created, started and
 * resumed. Prints what started and writes a PNG screenshot of the window.
 * Run: mvn -q test -Dtest=StartApp [-Dout=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app's package one signature, so code that reads the package's signatures finds
        // one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x00})};
        // The lifecycle provider is set up before the activity, as providers start before
        // activities in a real launch.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // window has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("Started " + app.getClass().getName() + " and " + activity.getClass().getName()
                + " (" + activity.getLifecycle().getCurrentState() + ")");
        // findFragmentById gives null when nothing is in main_layout, which throws here.
        System.out.println("main_layout holds " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_layout).getClass().getSimpleName());

        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has a zero width or height.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        String out = System.getProperty("out", "target/start.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Screenshot of the window: " + out + " (" + screenshot.getWidth() + "x" + screenshot.getHeight() + ")");
    }
}
