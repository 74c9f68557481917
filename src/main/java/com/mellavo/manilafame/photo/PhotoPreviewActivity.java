/*
 * Shows a full-screen preview of an image file whose path arrives as an intent extra, with buttons
 * that share the file through a generic share or a specific network. The event hashtag comes in
 * through eventOutput, because listenToEvent returns true, and every share call passes it along.
 * In onResume the preview is sized and loaded only after its container has been laid out. Each
 * share click also sends an analytics event tagged with the stored event code and a network
 * suffix.
 */
package com.mellavo.manilafame.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoPreviewActivity extends FirebaseActivity implements View.OnClickListener {
    /**
     * Null until eventOutput runs, and empty when a null event is delivered.
     */
    private String eventHashTag;
    private ImageView imagePreview;
    private String filePath;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // A null event gives an empty hashtag rather than null.
        eventHashTag = (event != null) ? event.hashtag : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_photo_review);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupActionBar(true, getString(R.string.navigation_photo_preview));

        // finish only schedules closing, so the rest of onCreate still runs when the path is empty
        // or missing.
        filePath = getIntent().getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH");
        if (TextUtils.isEmpty(filePath)) {
            finish();
        }

        imagePreview = findViewById(R.id.preview);

        findViewById(R.id.btn_share).setOnClickListener(this);

        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_share_ig).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final View container = findViewById(R.id.container_photo);
        // Sizing waits for layout because measured sizes are 0 before the first layout pass. The
        // listener removes itself on that pass, since setting layout params starts another one.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 1000 by 1600 container gives an 800 by 1440 preview, and the int
                // casts drop any fraction.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containerWidth = container.getMeasuredWidth();
                int containerHeight = container.getMeasuredHeight();

                ViewGroup.LayoutParams params = imagePreview.getLayoutParams();
                params.width = (int)(containerWidth * 0.8);
                params.height = (int)(containerHeight * 0.9);
                imagePreview.setLayoutParams(params);

                // Picasso loads the file asynchronously into the view, which has already been
                // sized.
                Picasso.with(PhotoPreviewActivity.this).load(new File(filePath)).into(imagePreview);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the image drops the view's reference to the loaded bitmap before destruction.
        imagePreview.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Each button passes its own last argument to shareImage: -1 for the general button, 1 for
        // Facebook, 2 for Twitter and 3 for Instagram; AppUtils decides what these values mean.
        if (id == R.id.btn_share) {
            AppUtils.shareImage(this, filePath, eventHashTag, -1);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_others");
        } else if (id == R.id.btn_share_fb) {
            // The native Facebook dialog is used only when it can show photo content and the
            // device is online; otherwise shareImage is called with 1. The analytics event is sent
            // in both cases.
            if (ShareDialog.canShow(SharePhotoContent.class) && DeviceUtils.isOnline(this)) {
                AppUtils.shareNativeFb(this, filePath, eventHashTag);
            } else {
                AppUtils.shareImage(this, filePath, eventHashTag, 1);
            }
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_facebook");
        } else if (id == R.id.btn_share_twitter) {
            AppUtils.shareImage(this, filePath, eventHashTag, 2);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_twitter");
        } else if (id == R.id.btn_share_ig) {
            AppUtils.shareImage(this, filePath, eventHashTag, 3);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_instagram");
        }
    }
}
