/*
 * Values sit on a 0 to maxValue scale, one point per equal-width slot. A segment joins points i
 * and i+1 only when both are non-null, so null entries leave gaps. A short target line is drawn
 * under each segment that is drawn. The line is the success colour when the last value reaches the
 * target and the bad colour otherwise. Drawing waits until setValues has supplied a non-empty
 * array.
 */
package uk.zalvero.tasklife.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.zalvero.tasklife.R;

// A very slim line graph
public class SparkLine extends ImageView { 

    private boolean valuesSet   = false;
    private Integer[] data      = null;
    /**
     * Top of the vertical scale; nothing in this class changes it from 100.
     */
    private int maxValue        = 100;
    private int targetLevel;
    private int currentColor;

    final Paint currentPaint = new Paint();
    final Paint targetPaint = new Paint();

    public SparkLine(Context context) {
        super(context);
    }


    public SparkLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SparkLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The last entry is unboxed for the colour test below, so it has to be non-null.
        if (valuesSet && data.length > 0) {
            final int h = this.getHeight(); 
            final int w = this.getWidth(); 

            float hf = (float) h;
            float wf = (float) w;

            // We want to fill the available width.
            float delta = wf / data.length; 
            // Points are centred in their slots. Four values on w=200 give delta 50 and x at 25,
            // 75, 125 and 175.
            float x = delta / 2;

            // The height is cut into maxValue+1 steps, and value v sits at y = dH*(1 + maxValue -
            // v). With h=101, 0 lands on the bottom edge at 101 and 100 lands at y=1.
            float dH = hf / (maxValue + 1F);
            float baseH = dH;

            targetPaint.setColor(getResources().getColor(R.color.text_main));
            targetPaint.setStrokeWidth(hf / 30F);
            targetPaint.setStrokeCap(Paint.Cap.ROUND);
            float targetY = baseH + (maxValue - this.targetLevel) * dH;

            currentPaint.setAntiAlias(true);
            if ( data[data.length - 1] >= targetLevel) {
                currentPaint.setColor(
                        getResources().getColor(R.color.theme_success));
            } else {
                currentPaint.setColor(getResources().getColor(R.color.theme_bad));
            }
            currentPaint.setStrokeWidth(hf / 30F);
            currentPaint.setStrokeCap(Paint.Cap.ROUND);
            // n values give n-1 segments. Because the target line sits inside the null check, it
            // breaks wherever the data does.
            for (int i = 0; i < data.length - 1; i++) {
                if (data[i] != null && data[i+1] != null) {
                    canvas.drawLine(
                        x, targetY,
                        x + delta, targetY,
                        targetPaint
                    );
                    canvas.drawLine(
                        x, baseH + (maxValue - data[i]) * dH,
                        x + delta, baseH + (maxValue - data[i+1]) * dH,
                        currentPaint
                    );
                }
                x += delta;
            }
        } 
    }

    /**
     * Replaces any earlier data and target, and always returns true.
     */
    public boolean setValues(Integer[] data, int target) {
        this.data = data;
        this.targetLevel = target;
        this.valuesSet      = true;
        return true;
    }

    public boolean setBaseColor(int color) {
        this.currentColor = color;
        return true;
    }
}
