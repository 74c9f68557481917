/*
 * Has no layout of its own. On first creation it asks the camera app to write a photo into a fixed
 * file in the app's external pictures folder. When the photo comes back, it draws the frame image
 * found at PreferencesWrapper.getPortUrlF0 over it, saves the result as a new timestamped JPEG and
 * opens PhotoPreviewActivity with that path. The activity finishes after any result, so a
 * cancelled or unreadable capture simply returns to the previous screen.
 */
package com.mellavo.manilafame.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo booth: asks the system camera for a picture, lays the cached event frame over it, saves
 * the result as a JPEG and opens PhotoPreviewActivity on it.
 */
public class PBCameraActivity extends FirebaseActivity {

    /**
     * Identifies this capture when onActivityResult is called.
     */
    private static final int REQUEST_CAPTURE = 401;

    /**
     * The fixed name means each capture overwrites the previous raw photo, while each composed
     * photo gets a unique name.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photobooth.jpg");
        // After recreation, for example on rotation while the camera is open, the camera is not
        // launched again. photoFile is rebuilt on every create, so the result can still find the
        // file.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes into the file through the share FileProvider (share_paths).
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
            // Lets the camera app write through the content uri it was given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A Canvas can draw only on a mutable bitmap.
            options.inMutable = true;
            // If the file is missing or cannot be decoded, photo is null and nothing is saved
            // before the activity finishes.
            Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath(), options);
            if (photo != null) {
                String framePath = PreferencesWrapper.getPortUrlF0(this);
                // With no path stored, or a file that does not decode, frame is null and the photo
                // is saved without an overlay.
                Bitmap frame = TextUtils.isEmpty(framePath) ? null : BitmapFactory.decodeFile(framePath);
                if (frame != null) {
                    // A null source rectangle takes the whole frame and stretches it to the
                    // photo's size. For example, a 1080x1920 frame is scaled to cover a 3000x4000
                    // photo.
                    new Canvas(photo).drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), null);
                }
                // The millisecond timestamp gives each composed photo its own file beside the raw
                // one.
                File output = new File(photoFile.getParentFile(), "photobooth_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(output)) {
                    // JPEG at quality 90, written straight into the output file.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    Intent intent = new Intent(this, PhotoPreviewActivity.class);
                    // PhotoPreviewActivity reads the composed file's path from this extra key.
                    intent.putExtra("com.mellavo.eesylib.EXTRA_FILEPATH", output.getPath());
                    startActivity(intent);
                } catch (IOException e) {
                    PrintException.print(this, e);
                }
            }
        }
        // Runs on every result, including cancel and non-matching request codes.
        finish();
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
