/*
 * Lets the user choose a time window, a minimum speed and a sort order, then opens MainActivity
 * with these as Intent extras. Each preset radio button maps to a fixed "type" code. The custom
 * option takes a start and an end, each picked through a date dialog followed by a time dialog;
 * the results are built up in sdate and edate and shown in the start and end fields. pickerMode
 * tells the shared date listener which field it is filling, and picktime's target tells the time
 * listener which string to extend. The filter button checks the input before it starts
 * MainActivity.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telbevan.innovationincubator.blebased.view.MyTimePickerDialog;
import com.telbevan.innovationincubator.blebased.view.TimePicker;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Filter extends AppCompatActivity {
    RadioButton today,yesterday,threeday,custom,lastonhr;
    EditText start,end,speed;
    Button  filter;
    String sdate,edate,unusedText;

    Spinner select_sort;
    /**
     * Shared by both pickers and never reset, so each date dialog opens on the date picked most
     * recently.
     */
    final Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date;
    /**
     * Starts at 0. It is set to 1 for the start field and 2 for the end field before each date
     * dialog opens; the date listener ignores any other value.
     */
    int pickerMode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Fabric.with(this, new Crashlytics());

        today = findViewById(R.id.today);
        yesterday = findViewById(R.id.yesterday);
        threeday = findViewById(R.id.threeday);
        custom = findViewById(R.id.custom);
        lastonhr = findViewById(R.id.lonehr);
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);
        filter = findViewById(R.id.filter);
        speed = findViewById(R.id.speed);
        select_sort =findViewById(R.id.order);
        // The selected text itself is sent as the "option" extra, so MainActivity receives exactly
        // "Date" or "Speed".
        List<String> sort = new ArrayList<String>();
        sort.add("Date");
        sort.add("Speed");
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sort);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_sort.setAdapter(sortAdapter);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerMode = 1;
                call();
            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerMode = 2;
                call();
            }
        });

        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Locale.US keeps the digits ASCII whatever the device locale is, which the
                    // later parse with the same pattern depends on.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    if (pickerMode == 1) {
                        // At this point sdate holds only the date; picktime then appends the
                        // chosen time and writes the full text into the field.
                        sdate = format.format(myCalendar.getTime());
                        picktime(1,sdate);
                    } else if (pickerMode == 2) {
                        edate = format.format(myCalendar.getTime());
                        picktime(2,edate);
                    }


            }

        };

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(),MainActivity.class);
                String sp = speed.getText().toString();
                String  order = select_sort.getSelectedItem().toString();
                // An empty speed field is sent as "0.0"; any non-empty text is passed on unchanged
                // and is not validated here.
                if(sp.length() == 0){
                    sp="0.0";
                }
                // The buttons are checked in this order, and the first checked one decides the
                // type code that is sent.
                if(today.isChecked()) {
                    in.putExtra("speed",sp);
                    in.putExtra("type","3");
                    in.putExtra("option",order);
                    startActivity(in);
                    // today
                } else if(yesterday.isChecked()) {
                    in.putExtra("speed",sp);
                    in.putExtra("type","23");
                    in.putExtra("option",order);
                    startActivity(in);
                    // yesterday
                }else if(threeday.isChecked()) {
                    in.putExtra("speed",sp);
                    in.putExtra("type","13");
                    in.putExtra("option",order);
                    startActivity(in);
                    // last three days
                } else if(lastonhr.isChecked()) {
                    in.putExtra("speed",sp);
                    in.putExtra("type","1");
                    in.putExtra("option",order);
                    startActivity(in);
                    // onehour
                }else if(custom.isChecked()){
                    // After both pickers have run, these fields read "yyyy-MM-dd HH:mm:ss".
                    String s_date = start.getText().toString();
                    String e_date = end.getText().toString();
                    if(s_date.length() == 0 || e_date.length() == 0){
                        Toast.makeText(getApplicationContext(),"Start Date or End Date Cannot be Null",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // parse reads only the leading date and ignores the time that follows it,
                        // so the comparison is made by day. A start and end on the same day at
                        // different times therefore compare as equal. Text that does not begin
                        // with a valid date raises ParseException.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        try{
                            Date date1 = formatter.parse(s_date);
                            Date date2 = formatter.parse(e_date);
                            in.putExtra("speed",sp);
                            in.putExtra("start",s_date);
                            in.putExtra("end",e_date);
                            in.putExtra("type","45");
                            in.putExtra("option",order);
                            // A start on the same day as the end is accepted; an earlier end shows
                            // a toast and nothing is started.
                            if(date1.before(date2) | date1.equals(date2)) {
                                startActivity(in);
                            }else {
                                Toast.makeText(Filter.this,"Start Date is always Less than End Date",Toast.LENGTH_SHORT).show();
                            }
                            // between two dates
                        } catch (ParseException parseExp){
                            Log.e("Filter",parseExp.getMessage());
                            Toast.makeText(Filter.this,"Invalid Start Date or End Date",Toast.LENGTH_SHORT).show();
                        }

                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Please select any of the above",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a 24-hour time dialog with seconds, preset to the current time.
     */
    private void picktime(final int target ,String unused){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        int second = mcurrentTime.get(Calendar.SECOND);
        MyTimePickerDialog mTimePicker;
        mTimePicker = new MyTimePickerDialog(this, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute, int selectedSecond) {
                // Each part is zero-padded to two digits, so 9, 5 and 3 become "09:05:03", and the
                // start field then reads "yyyy-MM-dd 09:05:03".
                if(target == 1){sdate = sdate+" "+String.format("%02d",selectedHour)+":"+String.format("%02d",selectedMinute)+":"+String.format("%02d",selectedSecond); start.setText(sdate); }
                if(target == 2){edate = edate+" "+String.format("%02d",selectedHour)+":"+String.format("%02d",selectedMinute)+":"+String.format("%02d",selectedSecond); end.setText(edate); }

            }
        }, hour, minute, second, true);// 24 hour time
        mTimePicker.show();

    }
    /**
     * Checks the custom radio button so that picking a date always selects the custom range, then
     * opens the date dialog on myCalendar's current date.
     */
    void call(){
        custom.setChecked(true);
        new DatePickerDialog(Filter.this,date,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    /**
     * Only the custom button reacts here: it shows the start and end fields and immediately opens
     * the date dialog for the start field.
     */
    public void onRadioButtonClicked(View view) {
        boolean  checked =((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.custom:
                if (checked) start.setVisibility(View.VISIBLE);
                end.setVisibility(View.VISIBLE);
                pickerMode = 1;
                call();
                break;
        }
    }
}
