/*
 * Drives the passenger profile screen end to end under Robolectric: it opens the screen from the
 * home menu, edits nickname and sex through popups, replaces the avatar from the album or the
 * camera through a crop step, saves to the stub server, and passes the new photo URL back to the
 * menu. Helpers read the latest popup, the text of a view and the "config" shared preferences, and
 * build solid bitmaps that serve as crop results. Each test calls sameStorage first, so the
 * screen's remembered album path and Robolectric's storage directory agree. Saving runs its
 * uploads asynchronously, so the tests poll and idle the main looper before asserting on recorded
 * server calls.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * Each popup the screens open in turn (menu, sex chooser, photo source chooser) is found as
     * the application's most recent one, so every lookup must come right after the click that
     * opened it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A missing key reads as the empty string, which the tests treat as "not written yet".
     */
    private static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString(key, "");
    }

    /**
     * A 150 by 150 bitmap filled with one colour is handed back as the image in the crop result's
     * "data" extra.
     */
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The picture's blue, after JPEG and back. */
    private static boolean blueish(ImageView v) {
        // Returns false instead of throwing while the view holds no bitmap, so await loops can
        // keep polling it.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        // The bitmap is solid, so any single pixel represents the whole picture.
        int px = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5);
        // The low byte is blue and bits 16 to 23 are red, and each must lie within 11 of its
        // target to allow for JPEG drift; a red of 0x36 passes, while 0x40 fails because 0x40 -
        // 0x33 = 13.
        return Math.abs((px & 0xff) - 0x99) < 12 && Math.abs((px >> 16 & 0xff) - 0x33) < 12;
    }

    /**
     * The screen keeps the storage path it saw first, as on a device where it does not change, while
     * Robolectric gives each test another: storage is put back at the screen's path, without the photo
     * an earlier test left there.
     */
    private static void sameStorage() throws Exception {
        // ALBUM_PATH is a private static field read by reflection, and its parent directory
        // becomes the storage root.
        Field album = PersionMessageActivity.class.getDeclaredField("ALBUM_PATH");
        album.setAccessible(true);
        File root = new File((String) album.get(null)).getParentFile();
        root.mkdirs();
        // Removing a leftover photo means the camera test's existence check proves that the
        // current test wrote the file.
        new File(root, "download_test/photo.jpg").delete();
        // Environment.getExternalStorageDirectory now returns that root, so files the screen
        // writes under ALBUM_PATH land where the tests look for them.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    @Test
    public void newNameSexAndAlbumPhotoAreSavedAndThePhotoShowsOnTheHomeMenu() throws Exception {
        sameStorage();
        TestSupport.server();
        CallcarMainActivity main = TestSupport.start(CallcarMainActivity.class, new Intent());
        // Sets the e-mail on the backend passenger record before the menu loads the profile, so
        // the profile screen has a known value to show.
        TestSupport.loggedIn("13812000001").email = "old@mail.example";
        main.findViewById(R.id.callcar_main_login).performClick();
        PopupWindow menu = popup();
        // The menu loads the profile asynchronously; waiting until "sex" is stored keeps the
        // profile screen's assertions from racing that load.
        assertTrue(TestSupport.await(() -> !"".equals(prefs("sex"))));
        menu.getContentView().findViewById(R.id.persion_photo_iv).performClick();
        // The menu starts the profile screen for a result with request code 22, and this same
        // intent is reused later to deliver the result back.
        IntentForResult toProfile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(22, toProfile.requestCode);

        // Robolectric only records the launch, so the test starts the profile screen itself from
        // the recorded intent.
        PersionMessageActivity p = TestSupport.start(PersionMessageActivity.class, toProfile.intent);
        // The nickname falls back to the masked phone number, which keeps the first three and last
        // four digits with four asterisks between them.
        assertEquals("138****0001", text(p, R.id.user_name_ed));
        assertEquals("138****0001", text(p, R.id.number_tv));
        assertEquals("男", text(p, R.id.show_sex));
        assertEquals("old@mail.example", text(p, R.id.mailbox_tv));

        ((TextView) p.findViewById(R.id.user_name_ed)).setText("小王");
        p.findViewById(R.id.sex_tv).performClick();
        // The sex popup needs both the choice and its own confirm button before the screen shows
        // the new value.
        popup().getContentView().findViewById(R.id.woman_tv).performClick();
        popup().getContentView().findViewById(R.id.base_confirm_tv).performClick();
        assertEquals("女", text(p, R.id.show_sex));

        p.findViewById(R.id.photo_ll).performClick();
        popup().getContentView().findViewById(R.id.photo_album).performClick();
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A media content URI is returned as the album result, and the screen must start its crop
        // on that same URI.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop result carries the bitmap in its "data" extra, and the screen shows it in
        // my_photo_iv.
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", solid(0xff336699)));
        assertTrue(blueish((ImageView) p.findViewById(R.id.my_photo_iv)));

        p.findViewById(R.id.base_confirm_tv).performClick();
        // the uploads come back well within the 1.5 s the screen waits before it closes
        for (int i = 0; i < 250 && TestSupport.server().lastCall("passager.uploadImg") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Map<String, String> info = TestSupport.server().lastCall("passager.uploadPassInfo");
        assertEquals("小王", info.get("nickName"));
        // Choosing "woman" is sent to the server as sex "1".
        assertEquals("1", info.get("sex"));
        assertEquals("old@mail.example", info.get("email"));
        String url = TestSupport.server().lastCall("passager.uploadImg").get("imgAvator");
        // The avatar URL the server returned is stored on the passenger's record.
        assertEquals(url, TestSupport.server().byPhone("13812000001").imgAvator);
        // Idles 1.6 s, past the screen's 1.5 s delay before closing, so the toast and the finish
        // have both happened.
        TestSupport.idle(1600);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        // The result code is 22, the same as the request code, and the photoUrl extra carries the
        // uploaded URL, which is also persisted as imageUrl.
        assertEquals(22, shadowOf(p).getResultCode());
        assertEquals(url, shadowOf(p).getResultIntent().getStringExtra("photoUrl"));
        assertEquals(url, prefs("imageUrl"));

        // The result is handed to the home screen by hand; the menu avatar then loads from the URL
        // asynchronously, hence the await.
        shadowOf(main).receiveResult(toProfile.intent, 22, shadowOf(p).getResultIntent());
        assertTrue(TestSupport.await(() -> blueish((ImageView) menu.getContentView().findViewById(R.id.persion_photo_iv))));
    }

    @Test
    public void savingWithoutANewPhotoKeepsTheAvatarAndTheScreenShowsTheNewNameAndSexAfter() throws Exception {
        sameStorage();
        TestSupport.loggedIn("13812000003");
        String avatar = "http://files.rideapp.example:8887/files/old.jpg";
        // Seeds preferences as if an earlier session had stored the avatar, name and sex; the
        // photoUrl extra matches, so the screen starts with an existing avatar.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("imageUrl", avatar).putString("name", "老李").putString("sex", "男").commit();
        PersionMessageActivity p = TestSupport.start(PersionMessageActivity.class, new Intent().putExtra("photoUrl", avatar));
        ((TextView) p.findViewById(R.id.user_name_ed)).setText("小李");
        p.findViewById(R.id.sex_tv).performClick();
        popup().getContentView().findViewById(R.id.woman_tv).performClick();
        popup().getContentView().findViewById(R.id.base_confirm_tv).performClick();
        // Saves without choosing a photo; the check on imageUrl below shows the stored avatar is
        // left unchanged.
        p.findViewById(R.id.base_confirm_tv).performClick();
        assertTrue(TestSupport.await(p::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(avatar, prefs("imageUrl"));

        // A fresh screen reads the new name and sex at start, which proves the save reached the
        // storage the screen reads from.
        PersionMessageActivity again = TestSupport.start(PersionMessageActivity.class, new Intent().putExtra("photoUrl", avatar));
        assertEquals("小李", text(again, R.id.user_name_ed));
        assertEquals("女", text(again, R.id.show_sex));
    }

    @Test
    public void cameraShotGoesThroughTheCropOnceTheCameraIsAllowed() throws Exception {
        sameStorage();
        TestSupport.loggedIn("13812000002");
        PersionMessageActivity p = TestSupport.start(PersionMessageActivity.class, new Intent());
        p.findViewById(R.id.photo_ll).performClick();
        // Without the CAMERA permission the tap only requests it.
        popup().getContentView().findViewById(R.id.photograph_tv).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        // Activity.requestPermissions is recorded as an activity started for a result under
        // request code 10003, and no camera intent follows it.
        assertEquals(10003, shadowOf(p).getNextStartedActivityForResult().requestCode);
        assertEquals(null, shadowOf(p).getNextStartedActivityForResult());

        // Once the permission is granted, the same two taps go straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        p.findViewById(R.id.photo_ll).performClick();
        popup().getContentView().findViewById(R.id.photograph_tv).performClick();
        IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG to the EXTRA_OUTPUT path as a camera app would, because the capture result
        // below carries no intent data.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            solid(0xff000000).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        // The crop is started on the captured file's URI.
        assertEquals(out, crop.intent.getData());
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", solid(0xff336699)));
        assertTrue(blueish((ImageView) p.findViewById(R.id.my_photo_iv)));
        // The cropped photo is written under download_test in the root that sameStorage set.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download_test/photo.jpg").exists());
    }
}
