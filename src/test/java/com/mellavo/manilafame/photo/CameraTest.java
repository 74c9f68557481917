/*
 * One Robolectric test, with native graphics, that walks the photo booth from camera capture
 * through the framed photo and preview to sharing. The frame PNG's path is stored in preferences
 * before PBCameraActivity starts. The test then acts as the camera app by writing a picture into
 * the Uri from the capture intent and returning RESULT_OK. Colour checks on the saved file show
 * the frame drawn over the picture, and the preview and share steps use that file's path.
 * FileProvider's folder cache is cleared before and after the test.
 */
package com.mellavo.manilafame.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.util.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The photo booth: camera picture, event frame, preview and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /** FileProvider keeps each authority's folders in a static cache, while every test gets folders of its own. */
    @Before
    @After
    public void forgetFileProviderFolders() throws Exception {
        // Reflection reaches FileProvider's private static cache, and clearing it makes the
        // folders be resolved again for this test's files.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** width x height, the top half one colour, the bottom half another (ARGB). */
    private static BufferedImage image(int width, int height, int top, int bottom) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Pixel i sits at x = i % width and y = i / width; rows with y below height / 2 take top.
        // For image(4, 6, ...), rows 0 to 2 are top and rows 3 to 5 are bottom.
        for (int i = 0; i < width * height; i++) image.setRGB(i % width, i / width, i / width < height / 2 ? top : bottom);
        return image;
    }

    /** The saved photo's colour at (20, y), as 0xRRGGBB rounded to full channels. */
    private static int colour(String path, int y) throws IOException {
        int rgb = ImageIO.read(new File(path)).getRGB(20, y);
        // Each channel divided by 128 is 0 or 1 and is then scaled to its full mask. For example,
        // 0xff2010f0 gives R 32/128 = 0, G 16/128 = 0 and B 240/128 = 1, which yields 0x0000ff.
        return (rgb >> 16 & 255) / 128 * 0xff0000 + (rgb >> 8 & 255) / 128 * 0xff00 + (rgb & 255) / 128 * 0xff;
    }

    @Test
    public void cameraPictureGetsTheFrameAndIsPreviewedAndShared() throws Exception {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/profile.json");
        FirebaseDatabase.reloadFromFile();
        Context context = RuntimeEnvironment.getApplication();
        File frame = new File(context.getCacheDir(), "frame.png");
        // The frame's top half is opaque blue and its bottom half fully transparent (0).
        ImageIO.write(image(4, 6, 0xff0000ff, 0), "png", frame);
        PreferencesWrapper.setPortUrlF0(context, frame.getPath());

        // The camera app writes its picture into the file handed over.
        Activity camera = Robolectric.buildActivity(PBCameraActivity.class).setup().get();
        // The capture intent the camera screen started for a result.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (OutputStream out = camera.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // An opaque red 40 x 60 picture, written through the Uri in EXTRA_OUTPUT.
            ImageIO.write(image(40, 60, 0xffff0000, 0xffff0000), "png", out);
        }
        // RESULT_OK makes the camera screen finish and start the preview with the saved file's
        // path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        Intent preview = shadowOf(camera).getNextStartedActivity();
        String path = preview.getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH");
        // At x = 20, y = 10 the saved photo is blue, so the 4 x 6 frame is stretched over the 40 x
        // 60 picture; unscaled, it would not reach x = 20. At y = 50 the frame's transparent
        // bottom lets the red through.
        assertEquals(0x0000ff, colour(path, 10));
        assertEquals(0xff0000, colour(path, 50));

        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        ImageView image = activity.findViewById(R.id.preview);
        // Advances the looper clock 100 ms at a time for up to 5 s of real time, until the preview
        // gets its drawable.
        for (long end = System.currentTimeMillis() + 5000; image.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The photo is shown at its full 60 px height, in a view 80% as wide as its container
        // (truncated to int).
        assertEquals(60, image.getDrawable().getIntrinsicHeight());
        assertEquals((int) (activity.findViewById(R.id.container_photo).getWidth() * 0.8), image.getWidth());

        activity.findViewById(R.id.btn_share_fb).performClick();
        // The Facebook share button starts an intent that carries the ACTION_SEND intent as
        // EXTRA_INTENT, with the hashtag as text and a stream Uri ending in the photo's file name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#ManilaFAME", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + new File(path).getName()));
    }
}
