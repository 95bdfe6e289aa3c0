/*
 * Shows one vehicle's stored owner, limiter and agent details next to a list of speed readings
 * from the SPEEDREPORT table, and exports both as an Excel workbook or a PDF that can also be
 * mailed. onCreate binds the views. vinfo then loads seventeen details from preferences into the
 * vinfo list and the labels. tablefill reads the intent extras and hands the chosen period to one
 * query method. Each query method sets title and appends to four parallel lists (time, speed, lat,
 * log), which feed the list adapter, exportcsv and createPdf alike. vinfo must run before
 * tablefill, since onehr builds its title from vinfo, and the exports read the lists only after
 * the queries have filled them.
 */
package com.telbevan.innovationincubator.blebased;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class MainActivity extends AppCompatActivity  {

    /**
     * Labels for the seventeen details; vinfo writes each as caption, tab, colon, tab, value.
     */
    TextView vrn, chasis_no, on, oid, opn, limiting_type, limiting_serial, dof, fan, fid, nml, email, apn, brn, vmt,cert_no,slcn;
    /**
     * Export buttons; nodata hides all three when a query finds no rows.
     */
    Button pdf, mail, csv;

    //Excel
    int rowIndex;

    /**
     * Tag for the general log lines and the prefix of each analytics event logged in this
     * activity.
     */
    public static final String TAG = "LimiterBle";
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Period code from the type extra; tablefill picks the query method from it.
     */
    String typ;

    //pdf
    private   PdfPTable table;
    /**
     * createPdf rebuilds table, tablev and icon on every call: tablev holds caption/value pairs,
     * table holds the speed rows and icon holds the logo.
     */
    private   PdfPTable tablev;
    private Document document;
    PdfPTable icon;
    /**
     * Both paths are built once, when the class loads, from the external storage root. reportPdf
     * is written by createPdf, attached by mailsent and repeated in previewPdf.
     */
    static final File reportXls = new File(Environment.getExternalStorageDirectory().toString() + "/Documents/report.xls");
    static final File reportPdf = new File(Environment.getExternalStorageDirectory().toString() + "/Documents/report.pdf");

    // vehicle info
    ArrayList<String> vinfo = new ArrayList<>();
    //REcylerview
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the sentinel text "null" until getfirstitem stores a timestamp, so checks compare with
     * equals rather than against a null reference.
     */
    String get_las_date = "null";
    /**
     * Static, so the handler opened by the latest onCreate is the one every reader of
     * MainActivity.handler sees.
     */
    public static databaseHandler handler;
    /**
     * Custom period bounds from the end and start extras; only custom reads them.
     */
    String en, sta;

    //Excel....
    HSSFWorkbook workbook = new HSSFWorkbook();
    /**
     * One workbook and sheet per activity instance, so each click of the export button writes into
     * this same sheet rather than a fresh one.
     */
    HSSFSheet firstSheet = workbook.createSheet("Report");
    /**
     * Holds the no-data dialog so its OK button can dismiss it.
     */
    AlertDialog   alert = null;
    /**
     * Column placed after ORDER BY in each period query. tablefill switches it to speed when the
     * option extra is Speed; otherwise results sort newest first by dat.
     */
    String option = "dat";

    //REport...

    String ispeed = "0.0";
    /**
     * Report heading. Each period method overwrites it, and it then serves as the Excel title row,
     * the PDF speed-table header and the mail subject. It keeps this default when a period method
     * throws before assigning it.
     */
    String title = "Speed Report";

    //Progress
    ProgressDialog progressDialog=null;
    /**
     * Parallel lists: index i in each describes the same reading. The period methods append to all
     * four per row, and the adapter, exportcsv and createPdf index them together, so they must
     * stay equal in length.
     */
    private ArrayList<String> speed=new ArrayList<String>();
    private ArrayList<String> time=new ArrayList<String>();
    private ArrayList<String> lat=new ArrayList<String>();
    private ArrayList<String> log=new ArrayList<String>();

    /**
     * Message view that nodata shows in place of the list.
     */
    TextView nodata;
    //TEzone:
    String tzone;
    private BluetoothDevice mDevice = null;
    private BluetoothAdapter mBtAdapter = null;
    private UartService mService = null;
    public static final int REQUEST_SELECT_DEVICE = 1;
    /**
     * 1 makes the vehicle and basic settings view-only; Switcher sets it from the login type.
     */
    static int variable = 0;

    public static int getVariable() {
        return variable;
    }


    /**
     * Order matters here. The views are bound first because vinfo writes into them, and
     * tablefill's query methods set the adapter and may call nodata, which hides the buttons.
     * handler must exist before tablefill queries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        vrn = findViewById(R.id.veh_reg);
        chasis_no = findViewById(R.id.veh_chasis);
        on = findViewById(R.id.owner_name);
        oid = findViewById(R.id.ownerid);
        opn = findViewById(R.id.ownerphon);
        limiting_type = findViewById(R.id.limitype);
        limiting_serial = findViewById(R.id.limi_serial);
        dof = findViewById(R.id.datofiting);
        fan = findViewById(R.id.fan);
        fid = findViewById(R.id.fai);
        nml = findViewById(R.id.stat_detai);
        email = findViewById(R.id.emailadd);
        apn = findViewById(R.id.agentphone);
        brn = findViewById(R.id.busiregno);
        vmt = findViewById(R.id.vmt);
        cert_no = findViewById(R.id.lcn);
        slcn = findViewById(R.id.slcn);


        recyclerView = findViewById(R.id.rv);
        pdf = findViewById(R.id.pdf);
        mail = findViewById(R.id.mail);
        csv = findViewById(R.id.csv);
        nodata=findViewById(R.id.nodata);

        // setHasFixedSize tells the list that its own size does not change when the adapter
        // contents do.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must be created before tablefill, whose query methods call handler.execQuery.
        handler = new databaseHandler(this);
        vinfo();
        tablefill();



        // Despite its name, this button writes an .xls workbook through exportcsv, not a CSV file.
        csv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportcsv();
            }
        });
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createPdf(0) rewrites reportPdf without the preview dialog, then mailsent
                // attaches it. mailsent still runs when createPdf caught an error, so it attaches
                // whatever file is at that path then.
                createPdf(0);
                mailsent();
            }
        });
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // createPdf catches its own exceptions, so the button is re-enabled even when
                    // the export fails; this catch only sees failures outside it.
                    pdf.setEnabled(false);
                    createPdf(1);
                    pdf.setEnabled(true);

                } catch (Exception e) {

                    Log.e(TAG, e.getMessage());
                    Crashlytics.logException(e);
                    FlurryAgent.logEvent(TAG + "    " + e.getMessage());

                }
            }
        });
}





    /* Excel export */
    public void exportcsv()
    {
        try {
            progress_show(1);
            // Protects the sheet so its cells open read-only in a spreadsheet app.
            firstSheet.protectSheet("EXCEL_SHEET_PASSWORD");
            // The logo drawable is encoded as PNG bytes (PNG ignores the quality value) and added
            // to the workbook, which returns the picture index that the drawing uses.
            Bitmap logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.vhead1)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapdata = stream.toByteArray();
            int my_picture_id = workbook.addPicture(bitmapdata, Workbook.PICTURE_TYPE_PNG);
            CreationHelper creationHelper = workbook.getCreationHelper();
            Drawing drawing = firstSheet.createDrawingPatriarch();
            ClientAnchor anchor = creationHelper.createClientAnchor();
            // The anchor spans rows 0 to 5 and columns 0 to 4, placing the logo above the heading
            // at row 6.
            anchor.setRow1(0);
            anchor.setRow2(5);
            anchor.setCol1(0);
            anchor.setCol2(4);
            drawing.createPicture(anchor, my_picture_id);
            HSSFCellStyle cellStyle1 = workbook.createCellStyle();
            cellStyle1.setAlignment(CellStyle.ALIGN_CENTER_SELECTION);
            HSSFFont hSSFFont = workbook.createFont();
            hSSFFont.setFontHeightInPoints((short) 10);
            hSSFFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            cellStyle1.setFont(hSSFFont);
            cellStyle1.setWrapText(true);
            HSSFCellStyle cellStyleh = workbook.createCellStyle();
            cellStyleh.setAlignment(CellStyle.ALIGN_LEFT);
            cellStyleh.setFont(hSSFFont);
            // Row 6 holds the section heading, merged across columns 0 to 3.
            HSSFRow rowh1 = firstSheet.createRow(6);
            HSSFCell cellHeading = rowh1.createCell(0);
            cellHeading.setCellValue(new HSSFRichTextString("Vehicle Information's"));
            firstSheet.addMergedRegion(new CellRangeAddress(6, 6, 0, 3));
            cellHeading.setCellStyle(cellStyleh);
            // Seventeen captions, one per vinfo index. Row 7 + i pairs caption i with
            // vinfo.get(i), so any change here must follow the key order in vinfo().
            ArrayList<String> getListData = new ArrayList<String>();
            getListData.add("  Owner's Details");
            getListData.add("  Owner's ID");
            getListData.add("  Owners's Phone");
            getListData.add("  Vehicle Register Number");
            getListData.add("  Chassis Number");
            getListData.add("  Certificate Number");
            getListData.add("  Limiter Type");
            getListData.add("  Limiter Serial Number");
            getListData.add("  Date of Fitting");
            getListData.add("  Agent Name");
            getListData.add("  Agent ID");
            getListData.add("  Station Details");
            getListData.add("  Email Address");
            getListData.add("  Agent Phone Number");
            getListData.add("  Business Register Number");
            getListData.add("  Vehicle Make and Type");
            getListData.add("  Speed Limiter  Certificate Number");

            Log.d(TAG,"hit0");
            //Styling Column
            HSSFCellStyle cellStyle3 = workbook.createCellStyle();
            cellStyle3.setWrapText(true);
            cellStyle3.setAlignment(CellStyle.ALIGN_LEFT);

            // Writes rows 7 to 23. For rowIndex 10 the caption is entry 3, Vehicle Register
            // Number, and the value is vinfo.get(3).
            for (rowIndex = 7; rowIndex < (getListData.size() + 7); rowIndex++) {
                HSSFRow rowdata = firstSheet.createRow(rowIndex);
                // A fixed 25-point height leaves room for captions that wrap in column 0.
                rowdata.setHeightInPoints(25.0f);
                HSSFCell cell1 = rowdata.createCell(0);
                cell1.setCellValue(getListData.get(rowIndex - 7));
                cell1.setCellStyle(cellStyle3);
                HSSFCell cell2 = rowdata.createCell(1);
                if((rowIndex == 13 && rowIndex ==17 )|| rowIndex>=24) {
                    cell2.setCellValue(" ");
                    Log.d("LimiterBlevinfo","null for heading");
                }
                else
                {
                    // rowIndex - 7 runs from 0 to 16, matching the seventeen entries vinfo()
                    // always loads.
                    cell2.setCellValue(vinfo.get(rowIndex - 7));
                    Log.d("LimiterBlevinfo",vinfo.get(rowIndex - 7));
                }
                Log.d("LimiterBlearraylist",getListData.get(rowIndex - 7));

            }


            // Widths are in 1/256ths of a character, so 5000 gives column 0 about 19 characters
            // and 2000 gives column 1 about 8.
            firstSheet.setColumnWidth(0, (5000));
            firstSheet.setColumnWidth(1, (2000));
            firstSheet.setColumnWidth(2, (2500));
            firstSheet.setColumnWidth(3, (2500));



            // The title fills rows 25 and 26 across columns 0 to 3. Column headers follow at row
            // 27, and reading i goes to row 28 + i, so the third reading (i = 2) lands on row 30.
            HSSFRow row5 = firstSheet.createRow(25);
            HSSFCell cell5 = row5.createCell(0);
            cell5.setCellValue(new HSSFRichTextString(title));
            firstSheet.addMergedRegion(new CellRangeAddress(25, 26, 0, 3));
            cell5.setCellStyle(cellStyle1);
            Row row3 = firstSheet.createRow(27);
            row3.createCell(0).setCellValue("Date");
            row3.createCell(1).setCellValue("Speed");
            row3.createCell(2).setCellValue("Latitude");
            row3.createCell(3).setCellValue("Longitude");
            // The loop count comes from time's size, and speed, lat and log are read at the same
            // i, so the parallel lists must be equal in length. With no readings, only the header
            // row is written.
            if (time != null) {
                int nC = time.size();
                for (int i = 0; i < nC; i++) {
                    Row row4 = firstSheet.createRow(i + 28);
                    row4.createCell(0).setCellValue(time.get(i));
                    row4.createCell(1).setCellValue(speed.get(i));
                    row4.createCell(2).setCellValue(lat.get(i));
                    row4.createCell(3).setCellValue(log.get(i));
                }
            }


            FileOutputStream os = null;
            // A one-element array, because the Runnable below can capture only effectively final
            // locals; the array lets the dialog see whether the write finished.
            final boolean[] written = {false};
            try {

                File sdCard = Environment.getExternalStorageDirectory();
                String filePath = sdCard.toString() + "/Documents";
                // This writes Documents/Report.xls with a capital R, the exact path previewexcel
                // opens, creating the Documents folder when it is missing.
                new File(filePath).mkdirs();
                File file = new File(filePath, "Report.xls");
                os = new FileOutputStream(file);

                // write serialises the whole workbook. written is set only after it returns, so
                // any IOException leaves it false.
                workbook.write(os);
                written[0] = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // os stays null when the file could not be opened, so only a stream that did
                    // open is flushed and closed.
                    if (null != os) {
                        os.flush();
                        os.close();
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }


                // The dialog sits in finally; a failed write shows a toast instead. This runs
                // from the click handler on the main thread, where runOnUiThread executes the
                // runnable at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Dismisses the spinner from progress_show(1) before branching, so both
                        // outcomes clear it.
                        progress_show(2);
                        if (!written[0]) {
                            Toast.makeText(MainActivity.this, "Excel Export Failed", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AlertDialog.Builder builder;
                        // The Material alert theme exists only from Lollipop on; older versions
                        // fall back to the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(MainActivity.this);
                        }
                        builder.setTitle("Excel Export  Successfully Completed")
                                .setMessage("Do you like to view the report ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        previewexcel();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.done1)
                                .show();

                    }
                });
            }


        }catch (Exception e)
        {
            // Errors outside the file write, such as a failed cast of the logo drawable, are
            // logged here and sent to the crash and analytics reporters.
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Step 1 builds and shows a spinner the user cannot cancel. Step 2 dismisses it and needs step
     * 1 to have run first, since progressDialog starts null. Any other step does nothing.
     */
    private void progress_show(int step)
    {
        if(step==1)
        {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        else if(step==2){
            progressDialog.dismiss();
        }
    }

    /**
     * Attaches the file at reportPdf, so createPdf must have written it first. ACTION_SENDTO with
     * a mailto URI limits the chooser to mail apps. When none exists, a toast is shown instead.
     */
    private void mailsent() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Unlike the preview methods, this passes a plain file URI built from reportPdf's path
        // rather than a FileProvider content URI.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + reportPdf));
        emailIntent.setData(Uri.parse("mailto:info@reports.example"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.e(TAG,"mail"+Uri.parse("file://" + reportPdf));

        try {

            startActivity(Intent.createChooser(emailIntent, "Send mail..."));


            Log.i(TAG, "Finished sending email...");

        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds reportPdf from scratch, adding a logo table, a two-column table of the seventeen
     * vinfo details under three sub-headings, and a four-column speed table, in that order. pinfo
     * 1 then offers to open the file, while 0, used by the mail button, skips the dialog. Any
     * exception shows its message as a toast and closes the stream.
     */
    private void createPdf(int pinfo) {
        FileOutputStream pdfOut = null;
        try {
            if (!reportPdf.exists()) {
                // reportPdf names the file itself, so this creates its parent, the Documents
                // folder.
                reportPdf.getParentFile().mkdirs();
            }


            document = new Document();
            // FileOutputStream truncates any earlier report. The stream is kept in pdfOut so the
            // catch can close it when document.close is never reached.
            PdfWriter.getInstance(document, pdfOut = new FileOutputStream(reportPdf));
            document.open();







            // icon, table and tablev are created fresh on each call, so repeated exports do not
            // stack rows from earlier runs.
            icon = new PdfPTable(1);
            icon.setWidthPercentage(100);  // Width 100%
            icon.setSpacingBefore(0f);  // Space before table
            icon.setSpacingAfter(0f);  // Space after table


            table = new PdfPTable(4);
            table.setWidthPercentage(100);  // Width 100%
            table.setSpacingBefore(0f);  // Space before table
            table.setSpacingAfter(0f);  // Space after table
            tablev = new PdfPTable(2);
            tablev.setWidthPercentage(100);  // Width 100%
            tablev.setSpacingBefore(0f);  // Space before table
            tablev.setSpacingAfter(0f);  // Space after table


            // The same logo drawable as the Excel export, encoded to PNG bytes for iText.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.vhead1)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Image image = Image.getInstance(byteArray);
            icon.addCell(image);

            //Table 1......vinfo
             Font fontBold = FontFactory.getFont("Helvetica-Bold", 15, BaseColor.BLACK);
            Paragraph headerParagraphv = new Paragraph("Vehicle Information's", fontBold);
            PdfPCell mCell = new PdfPCell(new Phrase(headerParagraphv));
            // The heading cell is added first, so it tops the two-column table.
            mCell.setColspan(10); // Colspan of header

            mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            mCell.setPadding(5f);
            BaseColor myColor = new BaseColor(140, 221, 8);
            mCell.setBackgroundColor(myColor);
            tablev.addCell(mCell);


            //Header of vehicle details section.

            Font fontdrivinfbold=FontFactory.getFont("Helvetica-Bold",13,BaseColor.BLACK);
            Paragraph headerParagraphvinfo = new Paragraph("Vehicle Details", fontdrivinfbold);
            PdfPCell driverCell = new PdfPCell(new Phrase(headerParagraphvinfo));
            // Sub-headings span both columns. Other cells fill left to right, two per row, so each
            // caption is followed by its value, and one extra single cell would shift every later
            // pair.
            driverCell.setColspan(2); // Colspan of header

            tablev.addCell(driverCell);


            Log.d("LimiterBlesizevinfo", String.valueOf(vinfo.size()) );
            //Fill cells of data ,fill here
            tablev.addCell("    Owner's Name");
            tablev.addCell(vinfo.get(0));
            tablev.addCell("   Owner's ID");
            tablev.addCell(vinfo.get(1));
            tablev.addCell("   Owner Phone Number");
            tablev.addCell(vinfo.get(2));
            tablev.addCell("   Vehicle Register Number");
            tablev.addCell(vinfo.get(3));
            tablev.addCell("   Chassis Number");
            tablev.addCell(vinfo.get(4));
            tablev.addCell("   Certificate Number");
            tablev.addCell(vinfo.get(5));

            Paragraph headerParagraphvinfo2 = new Paragraph("Limiter Details", fontdrivinfbold);
            PdfPCell driverCell2 = new PdfPCell(new Phrase(headerParagraphvinfo2));
            driverCell2.setColspan(2); // Colspan of header


            tablev.addCell(driverCell2);
            tablev.addCell("    Limiter Type");
            tablev.addCell(vinfo.get(6));
            tablev.addCell("    Limiter Serial Number");
            tablev.addCell(vinfo.get(7));
            tablev.addCell("    Date of Fitting");
            tablev.addCell(vinfo.get(8));

            Paragraph headerParagraphvinfo3 = new Paragraph("Agent Details", fontdrivinfbold);
            PdfPCell driverCell3 = new PdfPCell(new Phrase(headerParagraphvinfo3));
            driverCell3.setColspan(2); // Colspan of header


            tablev.addCell(driverCell3);
            tablev.addCell("   Fitting Agent Name");
            tablev.addCell(vinfo.get(9));
            tablev.addCell("   Fitting Agent ID");
            tablev.addCell(vinfo.get(10));
            tablev.addCell("   Name and Location of Station");
            tablev.addCell(vinfo.get(11));
            tablev.addCell("   Email Address");
            tablev.addCell(vinfo.get(12));
            tablev.addCell("   Agent Phone Number");
            tablev.addCell(vinfo.get(13));
            tablev.addCell("   Business Register Number");
            tablev.addCell(vinfo.get(14));
            tablev.addCell("   Vehicle Make and Tye");
            tablev.addCell(vinfo.get(15));
            tablev.addCell("   Speed Limiter Certificate Number");
            tablev.addCell(vinfo.get(16));





            //Header of speed info table.



            Paragraph headerParagraph = new Paragraph((title), fontBold);
            // The speed table's heading is the current title, styled like the vehicle heading
            // above.
            PdfPCell hCell = new PdfPCell(new Phrase(headerParagraph));
            hCell.setColspan(10); // Colspan of header

            hCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            hCell.setPadding(5f);
            BaseColor myColor1 = new BaseColor(140, 221, 8);
            hCell.setBackgroundColor(myColor1);
            table.addCell(hCell);





            // Column headings.
            table.addCell("Time");
            table.addCell("Speed");
            table.addCell("Latitude");
            table.addCell("Longitude");
            Log.d("LimiterBledatasize",   "speed"+speed.size()+"time"+time.size()+"lat"+lat.size());
            // Table Data...
            for (int d = 0; d < speed.size(); d++) {
                table.addCell(time.get(d));
                table.addCell(speed.get(d));
                table.addCell(lat.get(d));
                table.addCell(log.get(d));
            }

            // Tables are added in page order. close finishes the PDF, after which the file at
            // reportPdf is complete for the preview or the mail.
            document.add(icon);
            document.add(tablev);
            document.add(table);
            document.close();


            if(pinfo==1)
            {
                // Back and outside taps cannot close this dialog; Yes opens the viewer and No just
                // closes it.
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("PDF Export  Successfully Completed")
                        .setMessage("Do you like to view the report ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                previewPdf();

                            }
                        }).setCancelable(false)
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(R.drawable.done1)
                        .show();
            }



        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            try {
                // document.close was skipped on this path, so the stream is closed here; whatever
                // was written so far stays at reportPdf.
                if (pdfOut != null) pdfOut.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }
    /**
     * Opens Documents/Report.xls in a viewer app through a content URI; nothing happens when the
     * file is missing. On Android 6 and later without read-storage permission, it only asks for
     * the permission and does not start the viewer on this call.
     */
    void previewexcel() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Documents/Report.xls");
        Log.d(TAG, "enterd" + file.toString());
        if (file.exists()) {
            Log.d(TAG, "enterd");
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under one of its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.example.blebased.provider", file);
            Intent excelexportintent = new Intent(Intent.ACTION_VIEW);
            excelexportintent.setDataAndType(uri, "application/vnd.ms-excel");
            // setFlags replaces every flag, so the read grant has to be added after it; without
            // the grant the viewer cannot open the content URI.
            excelexportintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            excelexportintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {

                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Only requests the permission; the viewer starts on a later call once the
                        // permission is granted.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);

                    } else {
                        startActivity(excelexportintent);
                    }
                } else
                {
                    startActivity(excelexportintent);
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity.this, "There is no app to open the report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as previewexcel, applied to the PDF with the application/pdf type.
     */
    private void previewPdf() {

        // Same path as reportPdf, which createPdf writes.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Documents/report.pdf");
        Log.d(TAG, "enterd" + file.toString());
        if (file.exists()) {
            Log.d(TAG, "enterd");
            Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.example.blebased.provider", file);
            Intent pdfexportintent = new Intent(Intent.ACTION_VIEW);
            pdfexportintent.setDataAndType(uri, "application/pdf");
            pdfexportintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfexportintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d(TAG, "enterd last");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {

                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);

                    } else {
                        startActivity(pdfexportintent);
                    }
                } else
                {
                    startActivity(pdfexportintent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
                Crashlytics.logException(e);
                FlurryAgent.logEvent(TAG + "    " + e.getMessage());
                FlurryAgent.logEvent(TAG + "    " + e.getMessage());
                Toast.makeText(MainActivity.this, "There is no app to open the report.", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Reads the report parameters from the intent extras and runs exactly one query method for the
     * period code. A missing key leaves its field null. typ must end up non-null, or the
     * comparison below throws inside onCreate, and the option extra must be present whenever
     * extras exist.
     */
    public void tablefill() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each (String) cast throws ClassCastException if the extra was stored with another
            // type.
            sta = (String) extras.get("start");
            en = (String) extras.get("end");
            ispeed = (String) extras.get("speed");
            typ = (String) extras.get("type");
            tzone = (String) extras.get("tzone");
            Log.d(TAG, "type from filer.java" + extras.get("option"));
            // Any option other than Speed keeps the default dat ordering.
            if(extras.get("option").equals("Speed"))
            {
                option = "speed";

            }

        }
        // Codes 3, 23, 13 and 1 run tody, yesterday, three and onehr; any other code, an empty one
        // included, runs custom with the start and end extras.
        if (typ.equals("3")) {

            tody(ispeed);
        }
        else if(typ.equals("23")){
            yesterday(ispeed);
        }
        else if(typ.equals("13")){
            three(ispeed);
        }
        else if(typ.equals("1")){
            onehr(ispeed);
        }
        else {
            custom(ispeed);
        }
    }

    /*Get last date from Database*/
    void getfirstitem()
    {

        // Gets the newest row first, taking column 0 as its timestamp. get_las_date keeps the text
        // "null" when the table is empty or the newest year ends in 00, and onehr checks for that
        // before querying.
        Cursor c = handler.execQuery("SELECT * FROM SPEEDREPORT order by dat DESC");
        if (c==null||c.getCount()==0){
            nodata();
        }
        else {
            // Only the first row, the newest by dat, is read.
            c.moveToFirst();
            // substring(2, 4) takes the third and fourth characters, the last two year digits in a
            // yyyy-MM-dd timestamp. A value shorter than four characters throws, which onehr's
            // catch absorbs.
            if (!(c.getString(0).substring(2, 4).equals("00"))) {

                get_las_date = c.getString(0);

            }
        }
        if (c != null) c.close();
    }


    /**
     * Reports the hour ending at the newest stored reading rather than at the current clock, so it
     * still returns data when the device logged nothing recently. For a newest row at 10:15:00,
     * the window runs from 09:15:00 to 10:15:00 that day.
     */
    private void onehr(String ispeed)
    {
        try {
            getfirstitem();
            if(!get_las_date.equals("null")) {
                Float speeddata = Float.parseFloat(ispeed);
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                // get_las_date must be in yyyy-MM-dd HH:mm:ss form; otherwise parse throws and the
                // catch leaves the list empty.
                Date dta = formatter1.parse(get_las_date);
                calendar.setTime(dta);
                calendar.add(Calendar.HOUR, -1);
                String onehourback = formatter1.format(calendar.getTime());
                Log.d(TAG, "las one hour  " + onehourback);
                title = "Speed Report of " + vinfo.get(3) + "  Between " + onehourback + " and " + get_las_date;
                Log.d(TAG, "options got from device" + option);
                // The bounds are compared with dat as text, which puts these fixed-width
                // timestamps in time order as long as dat uses the same format. speeddata prints
                // as a float, so a speed extra of 40 becomes speed>=40.0.
                String allRecordsQuery = "SELECT * FROM SPEEDREPORT WHERE dat BETWEEN \"" + onehourback + "\" AND \"" + get_las_date + "\" AND speed>=" + speeddata + " order by " + option + " DESC";
                Cursor c = handler.execQuery(allRecordsQuery);
                int rowCount = 0;
                if (c == null || c.getCount() == 0) {
                    nodata();

                } else {
                    c.moveToFirst();

                    while (!c.isAfterLast()) {
                        time.add(c.getString(0));

                        // Speed is stored without a unit here and in three, while tody, yesterday
                        // and custom append Km/Hr.
                        speed.add(c.getString(1));
                        // Columns 2 and 3 hold packed coordinates: characters 0 to 2 are degrees,
                        // 3 to 4 minutes and 5 to 7 the minute fraction, each parsed as an int, so
                        // 012345678 becomes 12°34.567'. A value shorter than eight characters
                        // throws, and the catch ends the loop while keeping the rows already
                        // added.
                        String lati = Integer.parseInt(c.getString(2).substring(0, 3)) + "°" + Integer.parseInt(c.getString(2).substring(3, 5)) + "." + Integer.parseInt(c.getString(2).substring(5, 8)) + "'";
                        String longi = Integer.parseInt(c.getString(3).substring(0, 3)) + "°" + Integer.parseInt(c.getString(3).substring(3, 5)) + "." + Integer.parseInt(c.getString(3).substring(5, 8)) + "'";
                        lat.add(lati);
                        log.add(longi);
                        c.moveToNext();
                        rowCount++;
                        // A new adapter over the lists is set after each row; the one set last was
                        // built after the final row.
                        rvAdapter rv = new rvAdapter(time, speed, lat, log, this);
                        recyclerView.setAdapter(rv);

                    }
                    if (rowCount == 0) {
                        Toast.makeText(getBaseContext(), "No Record Found", Toast.LENGTH_LONG).show();
                    }
                    Log.d("Total No.of Record", "Got " + rowCount + " students");
                }
                if (c != null) c.close();
            }
        }catch (Exception e)
        {
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
        }

    }

    /**
     * Hides the three export buttons, so no export can run on an empty result, swaps the list for
     * the no-data message and shows a dialog the user must confirm. INVISIBLE keeps the list's
     * layout space, unlike GONE.
     */
    void nodata() {
        mail.setVisibility(View.GONE);
        pdf.setVisibility(View.GONE);
        csv.setVisibility(View.GONE);

        nodata.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No data available!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses through the alert field, which holds the dialog created just
                        // below.
                        alert.dismiss();
                    }
                });

        alert = builder.create();
        alert.show();

    }





    /**
     * Uses the start and end extras as given for the range. sqlEscapeString wraps each bound in
     * single quotes and doubles any quote inside it, and String.valueOf turns a missing bound into
     * the text null. An empty or non-numeric speed extra throws in parseFloat, and the catch
     * leaves the list empty.
     */
    private void custom(String ispeed)
    {
        try {


            Float speeddata = Float.parseFloat(ispeed);
            title = "Speed report between " + sta + " and " + en;
            String allRecordsQuery = "SELECT * FROM SPEEDREPORT WHERE dat BETWEEN " + DatabaseUtils.sqlEscapeString(String.valueOf(sta)) + " AND " + DatabaseUtils.sqlEscapeString(String.valueOf(en)) + " AND speed>=" + speeddata + " order by " + option + " DESC";

            Cursor c = handler.execQuery(allRecordsQuery);
            int rowCount = 0;
            if (c == null || c.getCount() == 0) {
                nodata();

            } else {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    time.add(c.getString(0));
                    speed.add(c.getString(1) + " Km/Hr");
                    // Coordinates are decoded the same way as in onehr.
                    String lati = Integer.parseInt(c.getString(2).substring(0, 3)) + "°" + Integer.parseInt(c.getString(2).substring(3, 5)) + "." + Integer.parseInt(c.getString(2).substring(5, 8)) + "'";
                    String longi = Integer.parseInt(c.getString(3).substring(0, 3)) + "°" + Integer.parseInt(c.getString(3).substring(3, 5)) + "." + Integer.parseInt(c.getString(3).substring(5, 8)) + "'";
                    lat.add(lati);
                    log.add(longi);
                    c.moveToNext();
                    rowCount++;
                    rvAdapter rv = new rvAdapter(time, speed, lat, log, this);
                    recyclerView.setAdapter(rv);
                }
                if (rowCount == 0) {
                    Toast.makeText(getBaseContext(), "No Record Found", Toast.LENGTH_LONG).show();
                }
                Log.d("Total No.of Record", "Got " + rowCount + " students");
            }
            if (c != null) c.close();

        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
        }


    }

    /**
     * Covers today from midnight to now by the device clock; at 14:30:00 the range runs from
     * 00:00:00 to 14:30:00 of the same date. An empty speed extra counts as 0.0, so any
     * non-negative speed passes.
     */
    private void tody(String ispeed) {
        try {

            Float speeddata = Float.parseFloat((ispeed.length() == 0) ? "0.0" : ispeed);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat frmt1 = new SimpleDateFormat("yyyy-MM-dd");
            Date today = new Date();
            String todayinstring = formatter.format(today);
            today = new Date();
            String startdate = frmt1.format(today) + " 00:00:00";
            Log.d(TAG, todayinstring);
            title = "Speed Report   Between " + startdate + " and " + todayinstring;
            // The bounds are compared with dat as text, as in onehr.
            String allRecordsQuery = "SELECT * FROM SPEEDREPORT WHERE dat BETWEEN \"" + startdate + "\" AND \"" + todayinstring + "\" AND speed>=" + speeddata + " order by " + option + " DESC";

            Cursor c = handler.execQuery(allRecordsQuery);
            int rowCount = 0;
            if (c == null || c.getCount() == 0) {
                nodata();

            } else {
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    time.add(c.getString(0));

                    speed.add(c.getString(1) + " Km/Hr");
                    String lati = Integer.parseInt(c.getString(2).substring(0, 3)) + "°" + Integer.parseInt(c.getString(2).substring(3, 5)) + "." + Integer.parseInt(c.getString(2).substring(5, 8)) + "'";
                    String longi = Integer.parseInt(c.getString(3).substring(0, 3)) + "°" + Integer.parseInt(c.getString(3).substring(3, 5)) + "." + Integer.parseInt(c.getString(3).substring(5, 8)) + "'";
                    lat.add(lati);
                    log.add(longi);
                    c.moveToNext();
                    rowCount++;
                    rvAdapter rv = new rvAdapter(time, speed, lat, log, this);
                    recyclerView.setAdapter(rv);
                }
                if (rowCount == 0) {
                    Toast.makeText(getBaseContext(), "No Record Found", Toast.LENGTH_LONG).show();
                }
                Log.d("Total No.of Record", "Got " + rowCount + " students");
            }
            if (c != null) c.close();
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
        }

    }

    /**
     * Covers the 24 hours before now rather than the previous calendar day. Formatting now and
     * parsing it back drops the milliseconds, so both bounds are whole seconds; at 14:30:00 the
     * range starts at 14:30:00 one day earlier.
     */
    private void yesterday(String ispeed) {

        try{

            Float speeddata = Float.parseFloat((ispeed.length() == 0) ? "0.0" : ispeed);
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date today = new Date();
            String todayinstring = formatter1.format(today);
            Calendar calendar = Calendar.getInstance();
            Date dta = formatter1.parse(todayinstring);
            calendar.setTime(dta);
            calendar.add(Calendar.DATE, -1);
            String oneyesterday = formatter1.format(calendar.getTime());
            Log.d(TAG, todayinstring + "  " + oneyesterday);
            title = "Speed Report   Between " + oneyesterday + " and " + todayinstring;
            String allRecordsQuery = "SELECT * FROM SPEEDREPORT WHERE dat BETWEEN \"" + oneyesterday + "\" AND \"" + todayinstring + "\" AND speed>=" + speeddata + " order by " + option + " DESC";
            Cursor c = handler.execQuery(allRecordsQuery);
            int rowCount = 0;
            if (c == null || c.getCount() == 0) {
                nodata();

            } else {
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    time.add(c.getString(0));

                    speed.add(c.getString(1) + " Km/Hr");
                    String lati = Integer.parseInt(c.getString(2).substring(0, 3)) + "°" + Integer.parseInt(c.getString(2).substring(3, 5)) + "." + Integer.parseInt(c.getString(2).substring(5, 8)) + "'";
                    String longi = Integer.parseInt(c.getString(3).substring(0, 3)) + "°" + Integer.parseInt(c.getString(3).substring(3, 5)) + "." + Integer.parseInt(c.getString(3).substring(5, 8)) + "'";
                    lat.add(lati);
                    log.add(longi);
                    c.moveToNext();
                    rvAdapter rv = new rvAdapter(time, speed, lat, log, this);
                    recyclerView.setAdapter(rv);
                    rowCount++;
                }
                if (rowCount == 0) {
                    Toast.makeText(getBaseContext(), "No Record Found", Toast.LENGTH_LONG).show();
                }
                Log.d("Total No.of Record", "Got " + rowCount + " students");
            }
            if (c != null) c.close();

        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());
        }

    }


    /**
     * Goes back two days to the same clock time, with the same format-and-parse step as yesterday,
     * so the window ends now. Unlike tody and yesterday, it does not treat an empty speed extra as
     * 0.0, so parseFloat throws and the catch leaves the list empty.
     */
    private void three(String ispeed) {
        try{
            Float speeddata = Float.parseFloat(ispeed);
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date today = new Date();
            String todayinstring = formatter1.format(today);
            Calendar calendar = Calendar.getInstance();
            Date dta = formatter1.parse(todayinstring);
            calendar.setTime(dta);
            calendar.add(Calendar.DATE, -2);
            String twodaysback = formatter1.format(calendar.getTime());
            Log.d(TAG, todayinstring + "  " + twodaysback);
            title = "Speed Report on Between " + twodaysback + " and " + todayinstring;
            String allRecordsQuery = "SELECT * FROM SPEEDREPORT WHERE dat BETWEEN \"" + twodaysback + "\" AND \"" + todayinstring + "\" AND speed>=" + speeddata + " order by " + option + " DESC";

            Cursor c = handler.execQuery(allRecordsQuery);
            int rowCount = 0;
            if (c == null || c.getCount() == 0) {
                nodata();

            } else {
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    time.add(c.getString(0));

                    speed.add(c.getString(1));
                    String lati = Integer.parseInt(c.getString(2).substring(0, 3)) + "°" + Integer.parseInt(c.getString(2).substring(3, 5)) + "." + Integer.parseInt(c.getString(2).substring(5, 8)) + "'";
                    String longi = Integer.parseInt(c.getString(3).substring(0, 3)) + "°" + Integer.parseInt(c.getString(3).substring(3, 5)) + "." + Integer.parseInt(c.getString(3).substring(5, 8)) + "'";
                    lat.add(lati);
                    log.add(longi);
                    c.moveToNext();
                    rvAdapter rv = new rvAdapter(time, speed, lat, log, this);
                    recyclerView.setAdapter(rv);

                    rowCount++;

                }
                if (rowCount == 0) {
                    Toast.makeText(getBaseContext(), "No Record Found", Toast.LENGTH_LONG).show();
                }
                Log.d("Total No.of Record", "Got " + rowCount + " students");
            }
            if (c != null) c.close();

        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG + "    " + e.getMessage());

        }

    }




    /**
     * Loads keys "0" to "16" from the vinfo preferences into the list in key order, using --- for
     * any missing key, so each call appends exactly seventeen entries. Index meaning is fixed by
     * this order; index 3, for example, is the vehicle register number used in onehr's title. It
     * must run once per instance, before tablefill and the exports, because it appends rather than
     * replaces.
     */
    public void vinfo()
    {
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("vinfo", MODE_PRIVATE);
        vinfo.add(mPrefs.getString(String.valueOf(0), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(1), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(2), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(3), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(4), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(5), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(6), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(7), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(8), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(9), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(10), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(11), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(12), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(13), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(14), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(15), "---"));
        vinfo.add(mPrefs.getString(String.valueOf(16),"---"));


        on.setText("Owners Name\t:\t" + vinfo.get(0));
        oid.setText("Owners Id\t:\t" + vinfo.get(1));
        opn.setText("Owners Phone\t:\t" + vinfo.get(2));
        vrn.setText("Vehicle Register Number\t:\t" + vinfo.get(3));
        chasis_no.setText("Chassis Number\t:\t" + vinfo.get(4));
        cert_no.setText("Certificate Number\t:\t" + vinfo.get(5));
        limiting_type.setText("Limiter Type\t:\t" + vinfo.get(6));
        limiting_serial.setText("Limiter Serial\t:\t" + vinfo.get(7));
        dof.setText("Date of Fitting\t:\t" + vinfo.get(8));
        fan.setText("Agent Name\t:\t" + vinfo.get(9));
        fid.setText("Agent ID\t:\t" + vinfo.get(10));
        nml.setText("Station Details\t:\t" + vinfo.get(11));
        email.setText("Email\t:\t" + vinfo.get(12));
        apn.setText("Agent Phone\t:\t" + vinfo.get(13));
        brn.setText("Business Register Number \t:\t" + vinfo.get(14));
        vmt.setText("Vehicle Make and Type\t:\t" + vinfo.get(15));
        slcn.setText("Limiter Certificate Number\t:\t" + vinfo.get(16));



    }
    /**
     * The lifecycle callbacks only log or defer to the superclass. The report is built once in
     * onCreate, so coming back from the background does not requery.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    protected void onStop() {

        Log.d(TAG, "onStop");
        super.onStop();

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Runs only for changes the activity is declared to handle itself; for any other change the
     * activity is recreated and onCreate repeats the queries.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }



}
