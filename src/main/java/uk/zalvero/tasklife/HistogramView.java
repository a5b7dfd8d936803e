/*
 * Draws a bar chart over the ImageView's content from an int array supplied once through
 * setValues; until then onDraw draws only the image.
 */
package uk.zalvero.tasklife;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HistogramView extends ImageView {

    boolean valuesSet = false;
    int[] values = null;
    int maxValue = 1;
    
    
    public HistogramView(Context context) {
	super(context);
    }

    public HistogramView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	
	if (valuesSet) {

	    int h = getHeight();
	    int w = getWidth();

	    float hf = h;
	    float wf = w;

	    // Each value gets an equal slot of the width. A bar fills 90% of its slot and at most 95%
	    // of the height. With width 300 and 10 values, a slot is 30 wide and a bar 27; with height
	    // 200, maxValue 10 and a value of 5, the bar's top is at 200 - 95 = 105.
	    float xIncrement = wf / values.length; 
	    float maxValueF = maxValue;



		Paint currentPaint = new Paint();
		currentPaint.setColor(Color.rgb(0, 0, 0));
		float currentX  = 0;
		for (int i = 0; i < values.length; ++i){
		    if (i == values.length - 1){ //this the current value,  change colour
			currentPaint.setColor(Color.rgb(66, 66, 66));
		    }
		    canvas.drawRect(currentX, hf - (0.95f * hf * values[i] / maxValueF), 
			    currentX + (0.9f * xIncrement), 
			    hf, 
			    currentPaint);
		    currentX += xIncrement;
		}

	}
    }

    /** 
     * Set the values to be displayed in histogram, note, NOT OBJECT COPIED IN
     * @return true if succeeded, false if vals already set
     */
    public boolean setValues(int[] values, int maxValue) {
	// Only the first call takes effect. The caller's array is kept as given, so later edits to it
	// appear on the next draw.
	boolean success = true;
	if (!valuesSet){
	    this.maxValue = maxValue;
	    this.values = values;
	    valuesSet = true;
	} else {
	    success = false;
	}
	return success;
    }
    
        
}
