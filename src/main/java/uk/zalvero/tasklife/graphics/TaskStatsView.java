/*
 * Draws a filled area chart of percentage history under a target band. setValues stores the target
 * and history once. onDraw needs at least two points, which it spreads from the left edge to the
 * right edge. It closes the path along the bottom so the area under the line is filled. The fill
 * is the success colour when the last entry reaches the target and the bad colour otherwise.
 */
package uk.zalvero.tasklife.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.zalvero.tasklife.R;

public class TaskStatsView extends ImageView { 

    boolean valuesSet = false;
    int target = 0;
    int[] history = null;

    Paint linePaint = new Paint();
    Paint targetLinePaint = new Paint();

    Path perf = new Path();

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
        // With one point, the x step below would divide by zero.
        if (valuesSet && history.length > 1) {
            final int h = this.getHeight(); 
            final int w = this.getWidth(); 

            float hf = (float) h;
            // Caps 100% at 95% of the height, leaving headroom at the top.
            float maxhf = hf * 0.95F;

            float wf = (float) w;

            // We want to fill the available width.
            float xIncrement = wf / (history.length - 1); 


            if (history[history.length-1] >= target) {
                linePaint.setColor(getResources().getColor(R.color.theme_success));
            } else {
                linePaint.setColor(getResources().getColor(R.color.theme_bad));
            }
            linePaint.setStrokeWidth(3);
            targetLinePaint.setColor(getResources().getColor(R.color.text_main));
            targetLinePaint.setStrokeWidth(3);
            float currentX = 0.0F;

            // 100 maps to 95% of the height, with 0 at the bottom edge. The path is rebuilt on
            // every draw.
            perf.reset();
            // With h=200, maxhf is 190, so a history value of 50 starts at y = 200 - 95 = 105.
            perf.moveTo(currentX, hf - history[0]/100F * maxhf);


            // The first point is at x=0 and the last lands at wf. Five points on w=400 step by 100
            // to x=0, 100, 200, 300 and 400.
            for (int i = 1; i < history.length; i++) {
                perf.lineTo(currentX + xIncrement,
                        hf - history[i]/100F * maxhf);
                currentX += xIncrement;
            }

            // Going down to the bottom corners closes the shape, so the default fill style shades
            // everything below the history line.
            perf.lineTo(wf, hf);
            perf.lineTo(0F, hf);

            // Order matters here. The target band goes first, the history fill covers it, and the
            // target line is drawn last so it stays visible above the fill.
            canvas.drawRect(
                0F,
                hf - (target / 100F * maxhf),
                wf,
                hf,
                targetLinePaint
            );
            canvas.drawPath(perf, linePaint);
            canvas.drawLine(
                0F,
                hf - (target / 100F * maxhf),
                wf,
                hf - (target / 100F * maxhf),
                targetLinePaint
            );
        } 
    }

    /**
     * Returns true on the first call. Later calls keep the first values and return false.
     */
    public boolean setValues(int target, int[] history) {
        boolean result = true;
        if (!valuesSet) {
            this.target      = target;
            this.history     = history;
            this.valuesSet   = true;
        } else {
            result = false;
        }
        return result;
    }

}
