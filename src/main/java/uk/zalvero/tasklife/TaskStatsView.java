/*
 * Draws a filled line graph of percentage history values over the image, with a grey target band
 * and line. setValues must be called first, and only its first call takes effect, since later
 * calls return false. Each value is scaled from 0–100 onto the view height. The outline is drawn
 * in the success colour when the last value meets the target, else in the bad colour.
 */
package uk.zalvero.tasklife;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaskStatsView extends ImageView {
	
	boolean valuesSet = false;
	int target = 0;
	int[] history = null;

	public TaskStatsView(Context context) {
		super(context);
	}
	
	public TaskStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TaskStatsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Context c = this.getContext();
		
		if (!valuesSet) return;
		// At least two points are needed, because the x spacing divides by length minus one.
		if (history.length <= 1) return;
		
		int h = this.getHeight();
		int w = this.getWidth();
		
		float hf = (float) h;
		// Values map onto 95% of the height, so 100 sits just below the top. With h=200, 50 gives
		// y = 200 - 0.5*190 = 105.
		float maxhf = hf * 0.95f;	// HACKY!
		float wf = (float) w;
		
		// With five points and a width of 400, the points are 100 px apart.
		float xIncrement = wf/((float)(history.length - 1));	// time increment from one data point to the next
		
		Paint linePaint = new Paint();
		if (history[history.length-1] >= target)
			linePaint.setColor(Color.parseColor(c.getString(R.color.theme_success)));
		else
			linePaint.setColor(Color.parseColor(c.getString(R.color.theme_bad)));
		linePaint.setStrokeWidth(3);
		
		Paint targetLinePaint = new Paint();
		targetLinePaint.setColor(Color.LTGRAY);
		targetLinePaint.setStrokeWidth(3);
		
		
		Path perf = new Path();
		float currentX = 0;

		// closed outline of the history values, filled down to the bottom edge
		perf.moveTo(currentX, hf - (((float) this.history[0])/100f)*maxhf);
		for (int i=1; i < history.length; i++) {
			perf.lineTo(currentX+xIncrement, hf - (((float) this.history[i])/100f)*maxhf);
			currentX += xIncrement;
		}
		// Closing the path to both bottom corners lets the default fill paint shade the area under
		// the line.
		perf.lineTo(wf, hf);
		perf.lineTo(0, hf);
		
		// target zone
		canvas.drawRect(0, hf - (((float) this.target)/100f)*maxhf, wf, hf, targetLinePaint);
		
		//performance bar
		canvas.drawPath(perf, linePaint);
		
		// target line
		canvas.drawLine(0, hf - (((float) this.target)/100f)*maxhf, wf, hf - (((float) this.target)/100f)*maxhf, targetLinePaint);
		
	}
	
	public boolean setValues(int target, int[] history) {
		boolean result = true;
		
		// The array is kept as given, not copied.
		if (!valuesSet) {
			this.target = target;
			this.history = history;
			valuesSet = true;
		} else {
			result = false;
		}
		
		
		return result;
	}
	
}
