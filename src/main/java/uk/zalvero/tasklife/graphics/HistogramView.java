/*
 * Draws a bar chart over the ImageView's normal content. setValues stores an array of values and a
 * scale maximum once, and each onDraw spreads one bar per value across the full width. Each bar's
 * height is its value as a share of the maximum. The last bar uses the dark shade and the others
 * the normal shade. Nothing is drawn until values have been set.
 */
package uk.zalvero.tasklife.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.zalvero.tasklife.R;

public class HistogramView extends ImageView { 

    /**
     * Gates onDraw, and makes setValues work only once.
     */
    boolean valuesSet   = false;
    int[] values        = null;
    /**
     * Divisor for bar heights. It stays 1 until setValues replaces it.
     */
    int maxValue        = 1;

    Paint currentPaint = new Paint();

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
            final int h = this.getHeight(); 
            final int w = this.getWidth(); 

            float hf = (float) h;
            float wf = (float) w;

            // We want to fill the available width.
            float xIncrement = wf / values.length; 

            float maxValueF = (float) maxValue;
            
            // The colour is reset on every draw because the last bar of the previous draw left the
            // paint dark.
            currentPaint.setColor(getResources().getColor(R.color.theme_shade));
            float currentX = 0.0F;
            for (int i = 0; i < values.length; i++) {
                if (i == values.length - 1) {
                    currentPaint.setColor(
                            getResources().getColor(R.color.theme_shade_dark));
                }
                // With h=100, maximum=10 and value 5, the top is 100 - 0.95*100*5/10 = 52.5. A
                // value equal to the maximum reaches 95% of the height. Each bar fills 90% of its
                // slot, leaving a gap before the next.
                canvas.drawRect(
                    currentX,
                    hf - (0.95F * hf * values[i] / maxValueF),
                    currentX + 0.9F * xIncrement,
                    hf,
                    currentPaint);
                currentX += xIncrement;
            }
        } 
    }

    /**
     * The first call keeps the caller's array and returns true. Later calls change nothing and
     * return false.
     */
    public boolean setValues(int[] values, int maximum) {
        boolean result = true;
        if (!valuesSet) {
            this.maxValue       = maximum;
            this.values         = values;
            this.valuesSet      = true;
        } else {
            result = false;
        }
        return result;
    }
}
