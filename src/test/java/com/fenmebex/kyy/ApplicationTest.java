/*
 * Checks that application startup wires up its shared services, and that the BLE record store
 * keeps records until they are deleted. The first test checks the application singleton, the HTTP
 * client's cookie jar and read timeout, the image loader, the API and BLE manager, and the open
 * database. The second inserts two records, reads them back in insertion order and deletes them.
 */
package com.fenmebex.kyy;

import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greenDaoHelper.DaoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationStartsWhole() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // The client must use the same cookie jar instance, and its read timeout is 10000 ms, that
        // is 10 s.
        assertSame(MyApplication.cookieJar, MyApplication.okHttpClient.cookieJar());
        assertEquals(10000, MyApplication.okHttpClient.readTimeoutMillis());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.api);
        assertNotNull(MyApplication.bleManager);
        assertTrue(app.getDb().isOpen());
        // The test run opens a database file whose path ends in "test-db".
        assertTrue(app.getDb().getPath().endsWith("test-db"));
    }

    @Test
    public void recordStoreKeepsFramesUntilCleared() {
        DaoManager store = DaoManager.getInstance();
        // A null id lets the store assign one on insert, which the check below confirms.
        store.insertBleData(new BLEData(null, "cdf2191e2a1a0c110d1e2d00a1ef", "2026-12-17_01-00-00_00"));
        store.insertBleData(new BLEData(null, "cdf4000102030405060708090a0bef", "2026-12-17_01-00-01_00"));

        List<BLEData> rows = store.searchAllBleData();
        assertEquals(2, rows.size());
        assertEquals("cdf2191e2a1a0c110d1e2d00a1ef", rows.get(0).getData());
        assertNotNull(rows.get(1).getId());

        // Deletes the rows just read, after which a search finds nothing.
        store.deleteBleData(rows);
        assertTrue(store.searchAllBleData().isEmpty());
    }
}
