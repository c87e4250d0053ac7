/*
 * Follows an avatar change from the wearer screen. The test picks the local album, answers the
 * pick intent with a generated red PNG and confirms the crop. It then checks both the avatar file
 * the server now serves and the bitmap the wearer screen shows.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * A new avatar for the wearer: picked from the album, cropped, uploaded from the wearer screen.
 */
public class AvatarCropTest extends AppTestCase {

    @Test
    public void theCroppedAvatarReachesTheWearerScreenAndTheServer() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        click(info, R.id.civ_wearer_avatar);
        ((View) field(info, "tv_from_local_album")).performClick();
        // Main-looper time is advanced by a second so that any delayed work from the album option
        // has run before the pick intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(info.getCacheDir(), "photo.png");
        // A solid red 600 by 800 image stays red whatever part of it is cropped, so the pixel
        // shown can be checked without knowing the crop box.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AvatarCropActivity crop = next(AvatarCropActivity.class);
        click(crop, R.id.iv_ab_right_btn);

        // The server must now serve the avatar of object 1.
        HttpURLConnection avatar = (HttpURLConnection) new URL("http://" + server.address() + "/files/avatar/1.png").openConnection();
        assertEquals(200, avatar.getResponseCode());
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.civ_wearer_avatar)).getDrawable()).getBitmap();
        // The shown avatar is 200 pixels wide and still red at (100, 100), its centre if square.
        assertEquals(200, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(100, 100));
    }
}
