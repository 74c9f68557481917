package com.mellavo.manilafame.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.authentication.WelcomeLoginActivity;
import com.mellavo.manilafame.data.SyncReceiver;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.data.model.UserEvent;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import io.realm.Realm;

public class AppUtils {

    /** Picasso holds targets weakly; these stay referenced until their image is saved. */
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    public interface ApplyImageListener {

        /** imagePath is the url shown in the ImageView, or the cached file when there is no ImageView. */
        void onImageCacheApplied(Context context, String imagePath, boolean success);

        void onImageCacheFileSaved(Context context, String imagePath, boolean success);
    }

    public static void applyImageCache(Context context, String url, ImageView imageView, int placeholderRes) {
        applyImageCache(context, url, imageView, placeholderRes, false, null);
    }

    public static void applyImageCache(Context context, String url, ImageView imageView, ApplyImageListener listener) {
        applyImageCache(context, url, imageView, 0, false, listener);
    }

    /**
     * Loads url through Picasso's cache into imageView (fit: scaled to the view, centre-cropped).
     * Without an ImageView the image is only cached, and with a listener also saved as a PNG file
     * in the cache folder, whose path the listener gets.
     */
    public static void applyImageCache(final Context context, final String url, ImageView imageView, int placeholderRes,
                                       boolean fit, final ApplyImageListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (imageView != null && placeholderRes != 0) imageView.setImageResource(placeholderRes);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url);
        if (placeholderRes != 0) request.placeholder(placeholderRes).error(placeholderRes);
        if (fit) request.fit().centerCrop();

        if (imageView != null) {
            request.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (listener != null) listener.onImageCacheApplied(context, url, true);
                }

                @Override
                public void onError() {
                    if (listener != null) listener.onImageCacheApplied(context, url, false);
                }
            });
        } else if (listener == null) {
            request.fetch();
        } else {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PENDING_TARGETS.remove(this);
                    File file = new File(new File(context.getCacheDir(), "images"), Integer.toHexString(url.hashCode()) + ".png");
                    boolean saved = file.getParentFile().mkdirs() || file.getParentFile().isDirectory();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        saved = saved && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        PrintException.print(context, e);
                        saved = false;
                    }
                    listener.onImageCacheFileSaved(context, file.getPath(), saved);
                    listener.onImageCacheApplied(context, file.getPath(), saved);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    PENDING_TARGETS.remove(this);
                    listener.onImageCacheApplied(context, null, false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            PENDING_TARGETS.add(target);
            request.into(target);
        }
    }

    /** Tints a view's background with the event's primary colour. */
    public static void applyDrawableBackground(Context context, Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(context.getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** "=" and the url-encoded value (null as empty), then "&" unless it is the last field. */
    public static String appendUrlValue(String value, boolean isLast) throws UnsupportedEncodingException {
        return "=" + URLEncoder.encode(value != null ? value : "", "UTF-8") + (isLast ? "" : "&");
    }

    /**
     * Shares the image file with the hashtag as text. target: 1 Facebook, 2 Twitter, 3 Instagram,
     * anything else (or an app that is not installed) lets the user choose.
     */
    public static void shareImage(Activity activity, String filePath, String hashTag, int target) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, hashTag)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String targetPackage = target == 1 ? "com.facebook.katana"
                : target == 2 ? "com.twitter.android"
                : target == 3 ? "com.instagram.android" : null;
        intent.setPackage(targetPackage);
        if (targetPackage != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent.setPackage(null), activity.getString(R.string.share)));
        }
    }

    /** Facebook's own share dialog when it can show a photo; otherwise the plain share to Facebook. */
    public static void shareNativeFb(Activity activity, String filePath, String hashTag) {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(filePath)).build();
            ShareDialog.show(activity, new SharePhotoContent.Builder().addPhoto(photo).build());
        } else {
            shareImage(activity, filePath, hashTag, 1);
        }
    }

    /** Copies the user's database record into the one local User, its organizer flag included. */
    public static void updateProfile(FirebaseActivity activity, Realm realm, DataSnapshot dataSnapshot) {
        User remote = User.parse(dataSnapshot);
        final User user = User.updateUserLocal(realm, remote.getFirstName(), remote.getLastName(), remote.getEmail(),
                remote.getCompany(), remote.getContactNumber(), remote.getBusinessNature(), remote.getNamePrefix(),
                remote.getCountry(), remote.getSpeakerId(), remote.getRole());
        final boolean organizer = remote.isOrganizer() || user.isOrganizer();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                user.setOrganizer(organizer);
            }
        });
    }

    /**
     * Writing the profile replaces the user's whole record, events included, so this event is
     * added back under the user's events.
     */
    public static void updateUserEvents(Context context, AuthUtils authUtils) {
        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        if (firebaseUser == null) return;
        try {
            Event event = new Event(new JSONObjectWrapper(PreferencesWrapper.getContentProperties(context)));
            User.addUserEvent(firebaseUser.getUid(),
                    new UserEvent(PreferencesWrapper.getEventCode(context), event.name, event.startDate, event.endDate), null);
        } catch (JSONException e) {
            PrintException.print(context, e);
        }
    }

    /** Signed out: the welcome screen starts a new task in place of every open screen. */
    public static void doPostLogout(Context context) {
        context.startActivity(new Intent(context, WelcomeLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** After leaving the event: back to the launcher screen in a new task. */
    public static void launchCodeList(Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static SyncReceiver registerSyncListener(Context context, SyncReceiver.SyncCallback callback) {
        SyncReceiver receiver = new SyncReceiver(callback);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(SyncReceiver.ACTION_SYNC_COMPLETED));
        return receiver;
    }

    public static void unregisterSyncListener(Context context, SyncReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
