/*
 * Checks that adding history for an address already stored updates that row's title instead of
 * adding a second row, and that clearHistory leaves getAllHistory empty.
 */
package com.garralia.txtw.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garralia.txtw.entity.HistoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryControllerTest {

    @Test
    public void revisitUpdatesTheRowAndClearHidesIt() {
        HistoryController controller = new HistoryController(RuntimeEnvironment.getApplication());
        controller.clearHistory(); // the database outlives each test
        controller.addHistory("A", "http://a.test/", null);
        // Same address with a new title, so one row remains and it has the title A2.
        controller.addHistory("A2", "http://a.test/", null);
        List<HistoryEntity> all = controller.getAllHistory();
        assertEquals(1, all.size());
        assertEquals("A2", all.get(0).getTitle());
        controller.clearHistory();
        assertTrue(controller.getAllHistory().isEmpty());
    }
}
