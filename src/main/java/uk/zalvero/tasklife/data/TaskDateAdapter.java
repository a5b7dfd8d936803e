package uk.zalvero.tasklife.data;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wraps a java.sql.Date for day arithmetic; ordering and equality are by calendar day in the
 * default time zone.
 */
public class TaskDateAdapter implements Comparable<TaskDateAdapter>{
    protected Date d;
    public static final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };


    public TaskDateAdapter() {
        d = new java.sql.Date(System.currentTimeMillis());
    }

    public TaskDateAdapter(long currentTime) {
        d = new java.sql.Date(currentTime);
    }

    public TaskDateAdapter(String sqlString) {
        if (sqlString == null) throw new IllegalArgumentException("null sql date value supplied");
        // Expects yyyy-[m]m-[d]d; any other form throws IllegalArgumentException.
        d = java.sql.Date.valueOf(sqlString);
    }

    public void incrementDay() {
        int currentDate = d.getDate();
        // 86,400,000 ms fits in an int, so the product does not overflow.
        d.setTime(d.getTime() + 1000 * 60 * 60 * 24);
        if (d.getDate() == currentDate) {
            // daylight saving time change: the day did not advance, so add another half day
            d.setTime(d.getTime() + 1000 * 60 * 60 * 12);
        }
    }

    public void decrementDate() {
        // One calendar day back at the same time of day, so a 23-hour day is not skipped.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, -1);
        d.setTime(c.getTimeInMillis());
    }

    public long time() {
        return d.getTime();
    }

    public int getDay() {
        return d.getDay();
    }

    public String prettyPrintDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM");
        return dateFormat.format(d);
    }

    public String getSqlString() {
        //The actual in memory date is stored as a long integer number of millisconds timestamp
        //However this can be selected from the sqlite database as a string formatted as a SQL date
        //So to make sure all is consistent we will extract the sql date format as the 'official'
        //application format
        return d.toString();
    }

    public int getDayOrderingInt() {
        // combines year, month and day of month into one comparable integer
        int out = d.getYear()*10000 + d.getMonth()*100 + d.getDate();

        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both give the same SQL date string, i.e. the same day, which agrees with
        // compareTo.
        return o==null?false:((TaskDateAdapter)o).getSqlString().equals(this.getSqlString());
    }

    @Override
    public int compareTo(TaskDateAdapter another){
        if(this.getDayOrderingInt()<(another.getDayOrderingInt())){
            return -1;
        }
        else if (this.getDayOrderingInt() == (another.getDayOrderingInt())) {
            return 0;
        }
        else{
            return 1;
        }
    }

    public boolean isLessThanOrEqualTo(TaskDateAdapter another) {
        Log.i("this.getDayOrderingInt",""+this.getDayOrderingInt());
        Log.i("other.getDayOrderingInt",""+another.getDayOrderingInt());
        return (this.getDayOrderingInt()<=another.getDayOrderingInt());
    }
}
