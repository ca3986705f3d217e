/*
 * Builds StartActivity through its full lifecycle and takes the intent it fired. That intent
 * starts MainActivity with the same extras a real launch would carry. The main looper is then
 * drained, and the decor view is drawn into a bitmap of its own size and written as PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import activity.MainActivity;
import activity.StartActivity;

/**
 * Starts the app as its launcher does (mvn test -Dtest=AppRun): StartActivity, then the screen it
 * opens, and writes a screenshot of that screen to target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void start() throws Exception {
        // A fixed ANDROID_ID is put in place before any activity is built, so it is already set
        // when StartActivity's setup runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f9a2c41d07be85e");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // getNextStartedActivity hands back the intent StartActivity launched, so the next screen
        // is opened exactly as StartActivity asked.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work posted to the main thread so the screen has finished laying out before it is
        // captured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the configured 360x640dp xhdpi
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot-main.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
