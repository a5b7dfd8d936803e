package uk.zalvero.tasklife;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wraps a java.sql.Date. Ordering and equality use the calendar day, not the time of day.
 */
public class TaskDateAdapter implements Comparable<TaskDateAdapter>{
	
	public static final String[] months = {
		"January", "February", "March","April", "May", "June", "July", "August", "September", "October", "November", "December"
	};
	
	protected Date d;
	
	public TaskDateAdapter(){
		this.d = new Date(System.currentTimeMillis());
	}
	
	public TaskDateAdapter(long currentTime){
		this.d = new Date(currentTime);
	}
	
	public TaskDateAdapter(String sqlString) {
		if (sqlString == null){
			throw new IllegalArgumentException("null sql date value supplied");
		}
		else {
			// Expects yyyy-mm-dd, the same form getSqlString writes, so stored strings round trip.
			this.d = Date.valueOf(sqlString);
		}
	}

	public void incrementDay() {
		int currentDate = d.getDate();
		// On a 25-hour day, midnight plus 24 hours is 23:00 on the same date. The extra 12 hours
		// below then moves it to the next day.
		d.setTime(d.getTime() + ( 24 * 60 * 60 * 1000 )); //remember setTime takes ms
		if (d.getDate() == currentDate){ 
			//day of month unchanged after adding a day, so add another 12 hours
			d.setTime(d.getTime() + ( 12 * 60 * 60 * 1000 )); //remember setTime takes ms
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
	
	/**
	 * @return 0 to 6,  0 corresponding to sunday, 6 to saturday.
	 */
	public int getDay(){
		return d.getDay();
	}
	
	public String prettyPrintDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM");
		return dateFormat.format(d);
	}
	
	public String getSqlString(){
		return d.toString();
	}
	
	/** 
	 * @return an int that orders dates by day (years since 1900, zero-based month, day of month)
	 */
	@SuppressWarnings("deprecation")
    public int getDayOrderingInt() {
		// Month is at most 11 and date at most 31, so the fields never overlap. 5 March 2012 gives
		// 112*10000 + 2*100 + 5 = 1120205.
		return (d.getYear() * 10000) 	+ 
           (d.getMonth() * 100) 	+
		        d.getDate();
	}
	
	@Override
    	public boolean equals(Object other){
	    return other == null ? false : ((TaskDateAdapter)other).getSqlString().equals(this.getSqlString());
	}

	@Override
	public int compareTo(TaskDateAdapter other) {
		return( this.getDayOrderingInt() < other.getDayOrderingInt() ) 
		 ? -1 : ( ( this.getDayOrderingInt() == other.getDayOrderingInt() ) ? 0 : 1);
		
	}

	public boolean isLessThanOrEqualTo(TaskDateAdapter time2) {
		Log.i("this.getDayOrderingInt", this.getDayOrderingInt()+"");
		Log.i("other.getDayOrderingInt", time2.getDayOrderingInt()+"");
		return this.getDayOrderingInt() <= time2.getDayOrderingInt();
	}

}
