package translation.voice.com.myapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.RecognizerIntent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: runs Main2Activity in Robolectric, its host here, draws its window into
 * target/screen.png and prints the selected language with its recognizer code.
 * Run it with: mvn test -Dtest=Main2ActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main2ActivityLauncher
{
    @Test
    public void start() throws Exception
    {
        // visible() attaches the window to the screen so the decor view gets a size; createBitmap
        // throws on a width or height of 0.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).create().start().resume().visible().get();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target directory if it is missing.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Language: " + activity.LangName + " = "
                + activity.mSpeechRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
