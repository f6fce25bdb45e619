package jp.quaverel.anicrit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.LiveFolders;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageRecordDaoTest {

    @Test
    public void recordIsAddedFoundUpdatedAndDeleted() {
        ImageRecordDao dao = new ImageRecordDao(RuntimeEnvironment.getApplication());
        ImageRecord record = new ImageRecord();
        record.setImageId(42);
        record.setImageTitle("海");
        record.setComment("夏の思い出");
        record.setCreatedDate("2026-12-16");
        long before = System.currentTimeMillis();
        dao.insert(record);

        List<ImageRecord> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals(1, dao.getCountRow());
        int id = all.get(0).getId();
        ImageRecord found = dao.getRecord(id);
        assertEquals(42, found.getImageId());
        assertEquals("海", found.getImageTitle());
        assertEquals("夏の思い出", found.getComment());
        assertEquals("2026-12-16", found.getCreatedDate());
        assertTrue(found.getModifiedDate() >= before);

        found.setImageTitle("山");
        dao.update(found);
        assertEquals("山", dao.getRecord(id).getImageTitle());
        try (Cursor live = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + DatabaseInfo.AUTHORITY + "/live_folders/images"),
                new String[] {LiveFolders._ID, LiveFolders.NAME}, null, null, null)) {
            assertTrue(live.moveToFirst());
            assertEquals("山", live.getString(live.getColumnIndexOrThrow(LiveFolders.NAME)));
        }

        dao.delete(id);
        assertTrue(dao.getAll().isEmpty());
        dao.delete(id + 1);
        assertEquals(0, dao.getCountRow());
    }
}
