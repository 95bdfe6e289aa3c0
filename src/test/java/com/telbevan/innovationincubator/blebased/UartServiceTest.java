/*
 * Tests UartService through a connected Ble helper. Commands go out through writeRXCharacteristic.
 * Records the limiter sends back are stored: VINFO fields in the "vinfo" preferences and SPEED
 * readings as rows of the SPEEDREPORT table. Records are framed by '#'. One may arrive split
 * across notifications, or share one notification with another.
 */
package com.telbevan.innovationincubator.blebased;

import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UartServiceTest {
    Ble ble;

    @Before
    public void connect() {
        ble = new Ble().connect();
    }

    private SharedPreferences vinfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("vinfo", 0);
    }

    private int rows() {
        // Counts every stored reading, so the test can see when a record has been turned into a
        // row.
        Cursor c = new databaseHandler(RuntimeEnvironment.getApplication()).execQuery("SELECT * FROM SPEEDREPORT");
        return c.getCount();
    }

    @Test
    public void linksToTheLimiterWritesCommandsAndStoresWhatItSends() {
        assertTrue(shadowOf(ble.gatt).isConnected());
        ble.service.writeRXCharacteristic("*123#S#".getBytes(StandardCharsets.UTF_8));
        assertEquals("*123#S#", ble.written());

        // VINFO values after the kind go to keys "0" upward in order: the first to "0", the ninth
        // to "8" and the seventeenth to "16".
        ble.send("#000000,VINFO,Ann,ID7,0711,KAA 123A,CH9,CERT1,Type A,LS5,2026-12-01,Bob,AG2,Nairobi,a@b.co,0722,BRN3,Isuzu,SLC4,null,null#");
        // Each SPEED record carries a time, a speed and two position strings, which become columns
        // 0 to 3.
        ble.send("#000000,SPEED,2026-12-17 08:00:00,62.5,00117123,03648456#");
        ble.send("#000000,SPEED,2026-12-17 08:00:05,70,00117124,03648457#");

        assertEquals("Ann", vinfo().getString("0", null));
        assertEquals("2026-12-01", vinfo().getString("8", null));
        assertEquals("SLC4", vinfo().getString("16", null));
        // Sorting by dat makes the first row the earlier reading, whatever order the rows were
        // inserted in.
        Cursor c = new databaseHandler(RuntimeEnvironment.getApplication()).execQuery("SELECT * FROM SPEEDREPORT order by dat");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("2026-12-17 08:00:00", c.getString(0));
        // A delta of 0 works because 62.5 is exactly representable as a double.
        assertEquals(62.5, c.getDouble(1), 0);
        assertEquals("00117123", c.getString(2));
        assertEquals("03648456", c.getString(3));
    }

    @Test
    public void joinsRecordsAcrossChunksAndSplitsTwoInOne() {
        // A partial record yields no row; it waits for the rest.
        ble.notify("#1,SPEED,2026-12-17 08:".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, rows());
        // This chunk completes the first record and carries a whole second one after the "##"
        // boundary, so both rows appear at once.
        ble.notify("00:00,50,00117123,03648456##1,SPEED,2026-12-17 08:00:01,51,00117123,03648456#".getBytes(StandardCharsets.UTF_8));
        assertEquals(2, rows());
    }

    @Test
    public void dropsRecordsOfAnotherKind() {
        // The STATUS record is dropped. The one-field VINFO record stores only key "0", so "vinfo"
        // ends with a single entry.
        ble.send("#1,STATUS,ok##1,VINFO,Ann#");
        assertEquals(0, rows());
        assertEquals("Ann", vinfo().getString("0", null));
        assertEquals(1, vinfo().getAll().size());
    }
}
