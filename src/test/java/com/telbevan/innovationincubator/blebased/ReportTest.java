/*
 * Tests the report screen, MainActivity, which lists speed readings stored through
 * databaseHandler. Intent extras set a type that picks the time window, a minimum speed, a sort
 * option, and optionally an explicit start and end. The screen exports the readings as an Excel
 * sheet, as a PDF, or as a mail attachment. Before each test, external storage is pointed at the
 * folder above the PDF's folder, old exports are deleted and "vinfo" is filled with vehicle
 * fields. Each test inserts readings, opens the screen through open(), and then reads the list
 * rows, the written files or the intents started after a dialog.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Matches the layout of the stored timestamps, so times built by ago() and strings built from
     * DAY describe readings in the same form.
     */
    static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The trailing space lets a time be appended directly, as in DAY + "08:00:00".
     */
    static final String DAY = "2026-01-02 ";
    File xls;
    MainActivity a;

    @Before
    public void storageAndVehicle() {
        // The storage root is two levels above reportPdf, so the PDF lands in a subfolder of it
        // and the sheet is expected under root/Documents.
        File root = MainActivity.reportPdf.getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Deleting both exports stops a file left by an earlier test from satisfying a check.
        MainActivity.reportPdf.delete();
        xls = new File(root, "Documents/Report.xls");
        xls.delete();
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("vinfo", 0).edit();
        // Keys "0" to "16" get "V0" to "V16", and then key "3" is overwritten with the plate. The
        // first test reads key 3 as the register number, 5 as the certificate and 16 as the
        // limiter certificate.
        for (int i = 0; i < 17; i++) e.putString("" + i, "V" + i);
        e.putString("3", "KAA 123A").commit();
    }

    static void put(String dat, double speed) {
        // Every reading gets the same two position strings, so rows differ only in time and speed.
        new databaseHandler(RuntimeEnvironment.getApplication()).insert(dat, speed, "00117123", "03648456");
    }

    static String ago(long minutes) {
        // ago(n) is the time n minutes before now. A negative n gives a future time; for example,
        // ago(-90) is ninety minutes ahead.
        return F.format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(String type, String speed, String option, String... range) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", type).putExtra("speed", speed).putExtra("option", option);
        // When given, range must hold the start and then the end. Without it only type, speed and
        // option are sent.
        if (range.length > 0) in.putExtra("start", range[0]).putExtra("end", range[1]);
        a = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        // Idling after setup lets loading work posted to the main looper fill the list before rows
        // are read.
        idle();
    }

    /** Opens the custom window over DAY with every reading. */
    void openDay() {
        open("45", "0.0", "Date", DAY + "00:00:00", DAY + "23:59:59");
    }

    /** The given column of every row on screen. */
    List<String> rows(int id) {
        RecyclerView rv = a.findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        // Only children attached to the RecyclerView are read, so every row must be laid out. The
        // tests keep each list to a few rows.
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    List<String> times(String type) {
        open(type, "0.0", "Date");
        return rows(R.id.row_time);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    Intent yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns whatever the screen started after the positive button, or null if it started
        // nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsVehicleInfoAndTheWindowsReadingsAtOrAboveTheSpeedNewestFirst() {
        put(DAY + "08:00:00", 60.5);
        put(DAY + "09:00:00", 50.4);
        put(DAY + "10:00:00", 50.5);
        put("2026-01-01 23:59:59", 90.5);
        put("2026-01-03 00:00:01", 90.5);
        // Minimum 50.5 over DAY from midnight to the next midnight. The 09:00 reading at 50.4 is
        // too slow, and the readings one second before the start and one second after the end fall
        // outside. That leaves 10:00 at 50.5, so the limit is inclusive, and then 08:00 at 60.5,
        // newest first.
        open("45", "50.5", "Date", DAY + "00:00:00", "2026-01-03 00:00:00");
        assertEquals("Vehicle Register Number\t:\tKAA 123A", ((TextView) a.findViewById(R.id.veh_reg)).getText().toString());
        assertEquals("Certificate Number\t:\tV5", ((TextView) a.findViewById(R.id.lcn)).getText().toString());
        assertEquals("Limiter Certificate Number\t:\tV16", ((TextView) a.findViewById(R.id.slcn)).getText().toString());
        assertEquals(Arrays.asList(DAY + "10:00:00", DAY + "08:00:00"), rows(R.id.row_time));
        assertEquals(Arrays.asList("50.5 Km/Hr", "60.5 Km/Hr"), rows(R.id.row_speed));
        // The test expects each position string as degrees and minutes; for example, 00117123
        // shows as 1°17.123'.
        assertEquals(Arrays.asList("1°17.123'", "1°17.123'"), rows(R.id.row_lat));
        assertEquals(Arrays.asList("36°48.456'", "36°48.456'"), rows(R.id.row_lon));
    }

    @Test
    public void noReadingsInTheWindowSaysSoAndHidesTheExports() {
        // A reading 72 hours old falls outside type "3", which the windows test shows keeps only
        // readings from today's midnight.
        put(ago(72 * 60), 80);
        open("3", "0.0", "Date");
        assertEquals("No data available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (int id : new int[]{R.id.pdf, R.id.mail, R.id.csv})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }

    @Test
    public void excelHoldsVehicleRowsAndEveryReadingAndOpensOnlyWithReadPermission() throws Exception {
        put(DAY + "08:00:00", 60);
        put(DAY + "09:00:00", 61);
        put(DAY + "10:00:00", 62);
        openDay();
        click(R.id.csv);
        // Sheet rows are 0-based. The plate sits in row 10, column 1, and the three readings fill
        // rows 28 to 30, newest first, with no row after them.
        HSSFSheet s = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
        assertEquals("KAA 123A", s.getRow(10).getCell(1).getStringCellValue());
        assertEquals(DAY + "10:00:00", s.getRow(28).getCell(0).getStringCellValue());
        assertEquals(DAY + "08:00:00", s.getRow(30).getCell(0).getStringCellValue());
        assertNull(s.getRow(31));
        // Without READ_EXTERNAL_STORAGE, confirming requests that permission and opens nothing.
        yes();
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // With the permission granted, the same export and confirmation start an ACTION_VIEW
        // intent on a content URI for the sheet.
        click(R.id.csv);
        Intent view = yes();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.example.blebased.provider/documents/Report.xls", view.getData().toString());
    }

    @Test
    public void pdfHoldsVehicleAndReadingsAndOpensAsPdf() throws Exception {
        put(DAY + "08:00:00", 60);
        openDay();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        click(R.id.pdf);
        byte[] b = Files.readAllBytes(MainActivity.reportPdf.toPath());
        // The file must start with the PDF signature before it is parsed.
        assertEquals("%PDF", new String(b, 0, 4, "US-ASCII"));
        PdfReader r = new PdfReader(b);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, hence the inclusive loop.
        for (int p = 1; p <= r.getNumberOfPages(); p++) text.append(PdfTextExtractor.getTextFromPage(r, p));
        assertTrue(text.toString().contains("KAA 123A"));
        assertTrue(text.toString().contains(DAY + "08:00:00"));
        Intent view = yes();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.example.blebased.provider/documents/report.pdf", view.getData().toString());
    }

    @Test
    public void mailWritesThePdfAndOffersItToMailApps() {
        put(DAY + "08:00:00", 60);
        openDay();
        // No permission is granted here, yet mailing is still expected to write the PDF and start
        // a chooser. The chooser wraps a mailto ACTION_SENDTO intent whose stream is the PDF.
        click(R.id.mail);
        assertTrue(MainActivity.reportPdf.length() > 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(MainActivity.reportPdf.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void windowsRunFromMidnightOver24Or48HoursOrTheHourBeforeTheNewestReading() throws Exception {
        String midnight = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        // r holds, in order: today's midnight, one second before it, 25, 47 and 49 hours ago, and
        // 90 and 120 minutes ahead. Type 3 keeps only midnight, and type 23 adds the second before
        // it. Type 13 reaches back to 47 hours but not 49. Type 1 keeps the hour ending at the
        // newest reading, so only the two future ones appear. Every list is newest first.
        String[] r = {midnight, F.format(new Date(F.parse(midnight).getTime() - 1000)),
                ago(25 * 60), ago(47 * 60), ago(49 * 60), ago(-90), ago(-120)};
        for (String d : r) put(d, 50);
        assertEquals(Arrays.asList(r[0]), times("3"));
        assertEquals(Arrays.asList(r[0], r[1]), times("23"));
        assertEquals(Arrays.asList(r[0], r[1], r[2], r[3]), times("13"));
        assertEquals(Arrays.asList(r[6], r[5]), times("1"));
    }

    @Test
    public void speedOrderIsFastestFirst() {
        put(ago(10), 55.5);
        put(ago(20), 100.5);
        put(ago(30), 30.5);
        put(ago(40), 80.5);
        // The "Speed" option orders rows by speed, fastest first, whatever their times.
        open("23", "0.0", "Speed");
        assertEquals(Arrays.asList("100.5 Km/Hr", "80.5 Km/Hr", "55.5 Km/Hr", "30.5 Km/Hr"), rows(R.id.row_speed));
    }
}
