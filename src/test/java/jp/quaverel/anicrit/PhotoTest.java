/*
 * Drives the photo screens end to end under Robolectric against the test server: listing
 * thumbnails, adding photos from a picked file and from a camera shot, the detail screen's save,
 * share, background and delete actions, and the albums' comments and photo slots. Each test starts
 * a user with newCouple or login and reaches PhotoListActivity through photoList. It then moves
 * between screens by taking the next intent started for a result, launching that screen, acting on
 * it and handing the screen's result code and intent back with receiveResult. After each hand-back
 * it waits for idle tasks, so the list's reload has finished before anything is asserted. The
 * nested providers answer the list's content queries and pass files to and from the tests through
 * static fields.
 */
package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quaverel.anicrit.apiitems.AlbumsItem;
import jp.quaverel.anicrit.apiitems.AlbumsListItem;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.layout.PhotoAlbumLayout;
import jp.quaverel.anicrit.layout.PhotoDetailLayout;
import jp.quaverel.anicrit.layout.PhotoListLayout;
import jp.quaverel.anicrit.layout.PhotoSelectLayout;
import jp.quaverel.anicrit.layout.TopLayout;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.JsonParser;
import jp.quaverel.anicrit.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppTest {

    /** The gallery app: answers a picked image's content URI with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Each test sets this before the list queries, because query reads it, so a null here
         * fails with a NullPointerException.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection and always returns one row holding only
            // the DATA column, so any content URI resolves to picked's path.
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
            // Writes are not supported: insert gives no URI, and delete and update touch no rows.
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

    /**
     * The device's media provider as an app targeting SDK 19 sees it: it scans the file that a
     * camera intent will write, and takes rows that name their file (Robolectric's own refuses).
     */
    public static class MediaScanner extends Gallery {
        /**
         * Only call() assigns this, and the camera test writes the shot to it after the capture
         * intent starts, so the list must have called this provider by then.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Takes arg as the target file path and answers with its file URI under the key out.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.fromFile(scanned));
            return out;
        }
    }

    static void writePhoto(File file) throws IOException {
        // Creates any missing parent folders first, since the target folder of a camera shot may
        // not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PhotoFixture.jpeg());
        }
    }

    /** Opens the photo list from the top screen. */
    static PhotoListActivity photoList(TopActivity top) {
        // Clicking view 10010 starts PhotoListActivity; waiting for idle tasks lets its first load
        // from the server finish before the caller inspects thumbnails.
        top.findViewById(10010).performClick();
        PhotoListActivity list = follow(top, PhotoListActivity.class);
        waitForIdleTasks();
        return list;
    }

    static PhotoListLayout listLayout(PhotoListActivity list) {
        // Takes the first PhotoListLayout in the window; get(0) throws if the screen shows none.
        return views(list.getWindow().getDecorView(), PhotoListLayout.class).get(0);
    }

    static ImageView thumbnail(PhotoListActivity list, int imageId) {
        // Scans the laid-out thumbnails by view id, which matches the server's photo id; null
        // means the photo is not listed, which the delete test asserts.
        for (ImageView image : listLayout(list).getImages()) {
            if (image.getId() == imageId) {
                return image;
            }
        }
        return null;
    }

    /** Enters a title and comment on the entry screen that 'list' opened and sends the photo. */
    private void enterPhoto(PhotoListActivity list, String title) {
        // The list must already have started the entry screen for a result, and this intent is
        // reused to route that result back.
        ShadowActivity.IntentForResult entryStart = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PhotoEntryActivity.class.getName(), entryStart.intent.getComponent().getClassName());
        PhotoEntryActivity entry = launch(PhotoEntryActivity.class, entryStart.intent);
        List<EditText> fields = views(entry.getWindow().getDecorView(), EditText.class);
        // Checks that the entry screen shows its form, meaning it accepted the photo rather than
        // finishing.
        assertTrue(fields.get(0).isShown());
        fields.get(0).setText(title);
        fields.get(1).setText(title + "のコメント");
        // View 10022 sends, and the entry screen finishes only after the upload, so waiting on
        // isFinishing orders the result after the upload.
        entry.findViewById(10022).performClick();
        waitFor("the upload", entry::isFinishing);
        // The entry's result code and intent are read after it finishes and passed to the list as
        // if the system delivered them; the idle wait lets the list reload.
        shadowOf(list).receiveResult(entryStart.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        waitForIdleTasks();
    }

    private static void choose(int which) {
        // Clicks item 'which' of the newest dialog, the chooser that view 10016 opens; in these
        // tests 0 leads to the camera intent and 1 to ACTION_GET_CONTENT.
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
        // The thumbnail loads in the background into ImageCache, keyed by the photo id as a
        // string, so a non-null entry shows the image was fetched.
        waitFor("the thumbnail", () -> ImageCache.getInstance().getImage(Integer.toString(thumb.getId())) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addPhotosFromTheGalleryAndTheCamera() throws Exception {
        String userId = newUserId();
        PhotoListActivity list = photoList(newCouple(userId));
        // Registers Gallery under the authority that the picked content URIs use.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");

        // a gallery file that cannot be read as a photo is refused and kept
        Gallery.picked = new File(list.getCacheDir(), "gallery/notes.jpg");
        Gallery.picked.getParentFile().mkdirs();
        Files.write(Gallery.picked.toPath(), "not a photo".getBytes());
        // Chooser item 1 starts a content pick, and the result names a content URI that Gallery
        // maps to notes.jpg.
        list.findViewById(10016).performClick();
        choose(1);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        // The list still starts the entry screen, which is already finishing once launched because
        // the file is not an image, and the file is left in place.
        PhotoEntryActivity refused = launch(PhotoEntryActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        assertTrue(refused.isFinishing());
        assertTrue(Gallery.picked.exists());

        Gallery.picked = new File(list.getCacheDir(), "gallery/picked.jpg");
        writePhoto(Gallery.picked);
        // Marks the picked photo as rotated by 90 degrees in its EXIF data, so the end of the test
        // can check that the upload leaves the original's tag alone.
        ExifInterface exif = new ExifInterface(Gallery.picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        list.findViewById(10016).performClick();
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        enterPhoto(list, "夕焼け");

        list.findViewById(10016).performClick();
        choose(0);
        ShadowActivity.IntentForResult shot = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent has started, so the shot is written to the path the provider's call()
        // recorded, as a camera app would.
        writePhoto(MediaScanner.scanned);
        // the screen is recreated while the camera runs, and the camera hands back no data
        Bundle saved = new Bundle();
        // Saving state and then building a new list from that bundle mimics the system recreating
        // the screen during the capture; the new list must recover the shot's file from the
        // bundle.
        new Instrumentation().callActivityOnSaveInstanceState(list, saved);
        list = Robolectric.buildActivity(PhotoListActivity.class, list.getIntent()).setup(saved).get();
        // The result is delivered directly with null data, so the only way the list can find the
        // file is through what it saved.
        list.onActivityResult(20000, Activity.RESULT_OK, null);
        enterPhoto(list, "朝日");

        Map<Integer, String> photos = server.photos(userId);
        // This comparison follows the map's iteration order, so it holds only if server.photos
        // lists photos in upload order.
        assertEquals(List.of("夕焼け", "朝日"), List.copyOf(photos.values()));
        for (int id : photos.keySet()) {
            assertNotNull(thumbnail(list, id));
        }
        // The picked file still exists with content after its upload.
        assertFalse(Gallery.picked.length() == 0);
        // the original keeps its rotation, so it still shows upright elsewhere
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(Gallery.picked.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void detailScreenSwipesDeletesSetsTheBackgroundSavesAndShares() {
        String userId = newUserId();
        newCouple(userId);
        int mountain = server.addPhoto(userId, "山", PhotoFixture.jpeg());
        int river = server.addPhoto(userId, "川", PhotoFixture.jpeg());
        TopActivity top = login(userId, "pass1234");
        PhotoListActivity list = photoList(top);
        // Clicking a thumbnail starts PhotoDetailActivity for a result, and the intent is kept so
        // the delete result can be sent back to the list later.
        thumbnail(list, mountain).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        PhotoDetailActivity detail = launch(PhotoDetailActivity.class, open.intent);
        PhotoDetailLayout layout = views(detail.getWindow().getDecorView(), PhotoDetailLayout.class).get(0);
        // Page 0 holds the clicked photo, checked by its view id.
        ImageView shown = layout.getPage()[0].getImageView();
        assertEquals(mountain, shown.getId());
        waitFor("the photo", () -> shown.getDrawable() instanceof BitmapDrawable);

        // The first click on view 10016 reports a save, and the second gets the already-saved
        // toast for the same photo.
        detail.findViewById(10016).performClick();
        assertEquals("ＳＤカードへ保存しました。", ShadowToast.getTextOfLatestToast());
        detail.findViewById(10016).performClick();
        assertEquals("すでにＳＤカードに保存されています。", ShadowToast.getTextOfLatestToast());

        // View 10019 starts a SENDTO intent carrying the photo as a stream, 10020 starts one with
        // an smsto URI, and 10018 starts FacebookSubmitActivity with the photo's id in image_id.
        detail.findViewById(10019).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(10020).performClick();
        assertEquals("smsto:", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(10018).performClick();
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals(FacebookSubmitActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(mountain, facebook.getIntExtra("image_id", 0));

        // The background setting must outlive the detail screen: a fresh TopActivity built
        // afterwards shows a bitmap behind its layout.
        detail.findViewById(10024).performClick();
        assertEquals("背景に設定しました", ShadowToast.getTextOfLatestToast());
        TopActivity again = launch(TopActivity.class, new Intent());
        assertTrue(views(again.getWindow().getDecorView(), TopLayout.class).get(0).getBackground() instanceof BitmapDrawable);

        // Swiping to page 1 selects the second photo, so the delete on view 10023 targets it
        // rather than the photo that was opened.
        layout.getViewPager().setCurrentItem(1);
        assertEquals(river, layout.getPage()[layout.getViewPager().getCurrentItem()].getImageView().getId());
        detail.findViewById(10023).performClick();
        waitFor("the delete", detail::isFinishing);
        // The detail's result reaches the list only through this call, after which the list must
        // drop the deleted thumbnail and keep the other.
        shadowOf(list).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitForIdleTasks();
        assertEquals(List.of(mountain), List.copyOf(server.photos(userId).keySet()));
        assertEquals(null, thumbnail(list, river));
        assertNotNull(thumbnail(list, mountain));
    }

    /**
     * Sends one event at (5, 5) with no meta state; callers pass the same downTime for a down and
     * its up so the view pairs them as one tap, while a down with no up becomes a long press.
     */
    private static void touch(View view, int action, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void albumsKeepTheirCommentsAndPhotos() {
        String userId = newUserId();
        newCouple(userId);
        int photo = server.addPhoto(userId, "旅行", PhotoFixture.jpeg());
        PhotoListActivity list = photoList(login(userId, "pass1234"));
        list.findViewById(10012).performClick();
        waitForIdleTasks();
        PhotoAlbumLayout albums = views(list.getWindow().getDecorView(), PhotoAlbumLayout.class).get(0);
        // Five album pages, matching the five albums the server stores for the new user.
        assertEquals(5, albums.getAlbumPager().getAdapter().getCount());
        assertEquals(5, server.albums(userId).size());

        albums.getAlbumComment()[0].setText("初デート");
        // Swiping away from album 0 is what saves its comment, after which the server record
        // starts with the comment between bars.
        albums.getAlbumPager().setCurrentItem(1);
        waitForIdleTasks();
        assertTrue(server.albums(userId).get(0), server.albums(userId).get(0).startsWith("|初デート|"));

        // This is slot 2 of album 1; a down and up with the same downTime counts as a tap that
        // starts PhotoSelectActivity for a result.
        FrameLayout frame = albums.getImages()[1][2];
        long down = SystemClock.uptimeMillis();
        touch(frame, MotionEvent.ACTION_DOWN, down);
        touch(frame, MotionEvent.ACTION_UP, down);
        waitFor("the tap", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(list).getNextStartedActivityForResult();
        PhotoSelectActivity selector = launch(PhotoSelectActivity.class, select.intent);
        // Clicks the thumbnail with the uploaded photo's id, which sets the selector's result.
        for (ImageView image : views(selector.getWindow().getDecorView(), PhotoSelectLayout.class).get(0).getImages()) {
            if (image.getId() == photo) {
                image.performClick();
            }
        }
        shadowOf(list).receiveResult(select.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitForIdleTasks();
        // Album 1's seven slots now hold the photo at index 2, the tapped slot, with zeros
        // everywhere else.
        assertTrue(server.albums(userId).get(1), server.albums(userId).get(1).endsWith("[0, 0, " + photo + ", 0, 0, 0, 0]"));
        // Relaunches the selector from the same intent to check that its view 10014 closes it
        // without a choice.
        PhotoSelectActivity back = launch(PhotoSelectActivity.class, select.intent);
        back.findViewById(10014).performClick();
        assertTrue(back.isFinishing());

        down = SystemClock.uptimeMillis();
        // A down with no up shows a dialog after the long-press delay, and its positive button
        // clears the slot back to zero.
        touch(frame, MotionEvent.ACTION_DOWN, down);
        waitFor("the long press", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForIdleTasks();
        assertTrue(server.albums(userId).get(1), server.albums(userId).get(1).endsWith("[0, 0, 0, 0, 0, 0, 0]"));

        // without albums, the album view's pages save nothing: on a swipe, a stop or the list tab
        TopActivity top = login(userId, "pass1234");
        // Clears the cached album list after logging in, so the album view opens with no albums;
        // the steps below pass only if the swipe, onStop and the click on view 10013 all run
        // without throwing.
        AnicritDatas.getInstance().getAlbums().getAlbumItem().clear();
        PhotoListActivity none = photoList(top);
        none.findViewById(10012).performClick();
        waitForIdleTasks();
        views(none.getWindow().getDecorView(), PhotoAlbumLayout.class).get(0).getAlbumPager().setCurrentItem(1);
        waitForIdleTasks();
        none.onStop();
        none.findViewById(10013).performClick();
    }

    @Test
    public void albumListRefreshKeepsEveryAlbumsPhotos() {
        Tools tools = Tools.getInstance();
        tools.setContext(RuntimeEnvironment.getApplication());
        AnicritDatas datas = AnicritDatas.getInstance();
        ArrayList<AlbumsListItem> cached = new ArrayList<>();
        // Creates two cached albums, ids 1 and 2, each with its own id in slot 0 so they can be
        // told apart after the refresh.
        for (int id = 1; id <= 2; id++) {
            AlbumsListItem album = new AlbumsListItem();
            album.setAlbumId(id);
            album.setImageId(new int[] {id, 0, 0, 0, 0, 0, 0});
            cached.add(album);
        }
        AlbumsItem albums = new AlbumsItem();
        albums.setAlbumItem(cached);
        datas.setAlbums(albums);
        // Feeds a server answer that has comments but no image ids for the same two albums; the
        // asserts show the refresh keeps each album's cached photos and takes the new comment, so
        // album 2 keeps 2 in slot 0 and gets the comment b.
        tools.setInitData(14, new JsonParser("{\"statusCode\":\"0\",\"token\":\"\",\"albums\":"
                + "[{\"albumId\":1,\"title\":\"\",\"comment\":\"a\"},{\"albumId\":2,\"title\":\"\",\"comment\":\"b\"}]}"), -1);
        assertEquals(2, datas.getAlbums().getAlbumItem().get(1).getImageId()[0]);
        assertEquals("b", datas.getAlbums().getAlbumItem().get(1).getComment());
    }
}
