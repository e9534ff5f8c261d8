/*
 * Renders transition frames off a device: the images and theme named by system properties go into
 * MyApplication, and ImageCreatorService is started with that theme. Once the service's static
 * finished flag is set, the main thread's queued work runs and every frame in framePaths is copied
 * into one folder.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralviria.foldergallery.MyApplication;
import com.ralviria.foldergallery.data.ImageItem;
import com.ralviria.foldergallery.mask.MaskEffects;
import com.ralviria.foldergallery.service.ImageCreatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Renders the mask-transition frames of the images that its user names, as a screen of the app
 * starts it: the images put into MyApplication, then ImageCreatorService started with the theme.
 * The host's part: the service runs on its worker thread, and the frames are copied out of the
 * app's temporary folder, which ends with the run.
 * Run: mvn -q test -Dtest=RenderFrames -Dimages=a.jpg,b.jpg,c.jpg [-Dtheme=CLASSIC] [-Dout=target/frames]
 */
@RunWith(RobolectricTestRunner.class)
public class RenderFrames {
    @Test
    public void render() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // A missing property splits to one empty string, which the check below skips; relative
        // paths become absolute.
        for (String path : System.getProperty("images", "").split(",")) {
            if (!path.isEmpty()) app.getImages().add(new ImageItem(new File(path).getAbsolutePath()));
        }
        // valueOf needs the exact constant name; an unknown one throws IllegalArgumentException.
        app.selectedTheme = MaskEffects.Theme.valueOf(System.getProperty("theme", "CLASSIC"));
        // Rounds to a whole percent: 37.4 prints as "progress 37%".
        app.setProgressListener(progress -> System.out.printf("progress %.0f%%%n", progress));

        Intent intent = new Intent(app, ImageCreatorService.class)
                .putExtra(ImageCreatorService.SELECTED_THEME_KEY, app.getCurrentTheme());
        Robolectric.buildIntentService(ImageCreatorService.class, intent).create().get().onStartCommand(intent, 0, 1);
        while (!ImageCreatorService.finished) Thread.sleep(20);
        // Runs the work posted to the main thread, such as progress calls, before the frame list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        File out = new File(System.getProperty("out", "target/frames"));
        int copied = 0;
        for (String path : app.framePaths) {
            File frame = new File(path);
            // The parent folder's name prefixes the file name, since frames of different
            // transitions may share a name: frame f in folder 2 becomes 2-f.
            File target = new File(out, frame.getParentFile().getName() + "-" + frame.getName());
            target.getParentFile().mkdirs();
            // Only files new to the output folder are counted; existing ones are still
            // overwritten.
            if (!target.exists()) copied++;
            Files.copy(frame.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println(app.framePaths.size() + " frame paths from " + app.getImages().size() + " images ("
                + MyApplication.frameWidth + "x" + MyApplication.frameHeight + ", theme " + app.getCurrentTheme()
                + "); " + copied + " frame files copied to " + out.getAbsolutePath());
    }
}
