package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.quaverel.anicrit.layout.PhotoListLayout;
import jp.quaverel.anicrit.tools.ImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PhotoTest extends AppTest {

    /** The gallery app: answers a picked image's content URI with its file path. */
    public static class Gallery extends ContentProvider {
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's media scanner, which a camera intent's file output is handed to. */
    public static class MediaScanner extends Gallery {
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.fromFile(scanned));
            return out;
        }
    }

    static void writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PhotoFixture.jpeg());
        }
    }

    /** Opens the photo list from the top screen. */
    static PhotoListActivity photoList(TopActivity top) {
        top.findViewById(10010).performClick();
        PhotoListActivity list = follow(top, PhotoListActivity.class);
        waitForIdleTasks();
        return list;
    }

    static PhotoListLayout listLayout(PhotoListActivity list) {
        return views(list.getWindow().getDecorView(), PhotoListLayout.class).get(0);
    }

    static ImageView thumbnail(PhotoListActivity list, int imageId) {
        for (ImageView image : listLayout(list).getImages()) {
            if (image.getId() == imageId) {
                return image;
            }
        }
        return null;
    }

    /** Enters a title and comment on the entry screen that 'list' opened and sends the photo. */
    private void enterPhoto(PhotoListActivity list, String title) {
        ShadowActivity.IntentForResult entryStart = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PhotoEntryActivity.class.getName(), entryStart.intent.getComponent().getClassName());
        PhotoEntryActivity entry = launch(PhotoEntryActivity.class, entryStart.intent);
        List<EditText> fields = views(entry.getWindow().getDecorView(), EditText.class);
        assertTrue(fields.get(0).isShown());
        fields.get(0).setText(title);
        fields.get(1).setText(title + "のコメント");
        entry.findViewById(10022).performClick();
        waitFor("the upload", entry::isFinishing);
        shadowOf(list).receiveResult(entryStart.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        waitForIdleTasks();
    }

    private static void choose(int which) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    @Test
    public void photoListShowsThePhotosFromTheServer() {
        String userId = newUserId();
        int photo = 0;
        TopActivity top = newCouple(userId);
        photo = server.addPhoto(userId, "花", PhotoFixture.jpeg());
        PhotoListActivity list = photoList(login(userId, "pass1234"));
        ImageView thumb = thumbnail(list, photo);
        assertNotNull(thumb);
        waitFor("the thumbnail", () -> ImageCache.getInstance().getImage(Integer.toString(thumb.getId())) != null);
    }

    @Test
    public void addPhotosFromTheGalleryAndTheCamera() throws Exception {
        String userId = newUserId();
        PhotoListActivity list = photoList(newCouple(userId));

        Gallery.picked = new File(list.getCacheDir(), "gallery/picked.jpg");
        writePhoto(Gallery.picked);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        list.findViewById(10016).performClick();
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        enterPhoto(list, "夕焼け");

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        list.findViewById(10016).performClick();
        choose(0);
        ShadowActivity.IntentForResult shot = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        writePhoto(MediaScanner.scanned);
        shadowOf(list).receiveResult(shot.intent, Activity.RESULT_OK, null);
        enterPhoto(list, "朝日");

        Map<Integer, String> photos = server.photos(userId);
        assertEquals(List.of("夕焼け", "朝日"), List.copyOf(photos.values()));
        for (int id : photos.keySet()) {
            assertNotNull(thumbnail(list, id));
        }
        assertFalse(Gallery.picked.length() == 0);
    }
}
