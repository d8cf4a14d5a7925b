/*
 * Checks one row's whole life in the download table through DownloadDao, run under Robolectric:
 * save, refused duplicate save, status update, lookup by URL, status lists and delete. Each step
 * reads back what the step before it wrote, so the order of calls matters.
 */
package com.melsarel.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.melsarel.base.utils.download.DownloadEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDaoTest {

    @Test
    public void storesFindsUpdatesAndDeletesRows() {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        DownloadEntity entity = new DownloadEntity();
        // The apostrophe in the URL and in the names means every lookup below also checks that a
        // value holding a quote is stored and matched unchanged.
        entity.setUrl("http://host/it's.apk");
        entity.setDisplayName("it's.apk");
        entity.setSaveFileName("it's.apk");
        entity.setSaveDirPath("/sdcard/txtw_download");
        // The id that is returned must also be set on the entity. Later steps use it to find and
        // delete the row.
        int id = dao.saveDownloadEntity(entity);
        assertEquals(id, entity.getId());
        // a second save of the same URL adds no row
        assertEquals(-1, dao.saveDownloadEntity(entity));
        assertEquals(1, dao.getAllDownloadEntities().size());

        entity.setStatus(2);
        entity.setPercentage(100);
        entity.setWebFileLength(1234L);
        // Status 2 with 100 percent should put the row in the downloaded list and take it out of
        // the downloading list, as checked just below.
        assertEquals(1, dao.updateDownloadState(entity));
        DownloadEntity found = dao.getDownloadEntityByUrl("http://host/it's.apk");
        assertEquals(id, found.getId());
        assertEquals("it's.apk", found.getDisplayName());
        assertEquals(100, found.getPercentage());
        assertEquals(1234L, found.getWebFileLength());
        assertEquals(1, dao.getDownloadedTaskList().size());
        assertEquals(0, dao.getDownloadingTaskList().size());

        assertEquals(1, dao.deleteDownloadEntityById(id));
        // After the delete, a lookup by URL gives null rather than an empty entity.
        assertNull(dao.getDownloadEntityByUrl("http://host/it's.apk"));
    }
}
