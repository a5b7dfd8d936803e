/*
 * Draws a horizontal progress strip with a target marker. setValues stores target and current
 * percentages plus two colours, and fetches the background colour. onDraw paints the background
 * strip inset by a margin, fills the current share of it, then draws a marker at the target share.
 * The marker is taller than the strip. setValues may be called again to redraw with new values.
 */
package uk.zalvero.tasklife.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.zalvero.tasklife.R;

public class ProportionVersusTargetView extends ImageView { 

    boolean valuesSet = false;

    int target;
    int current;
    int bgColour;
    int markerColor;
    int mainColor;

    Paint paint = new Paint();

    public ProportionVersusTargetView(Context context) {
        super(context);
    }


    public ProportionVersusTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionVersusTargetView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (valuesSet) {
            final int h = this.getHeight(); 
            final int w = this.getWidth(); 

            // Integer division sets the inset, so h=50 gives 5 px and any h below 10 gives none.
            int margin = h / 10;

            paint.setColor(bgColour);

            canvas.drawRect(margin, margin, w - margin, h - margin, paint);
            paint.setColor(mainColor);

            // Multiplying before dividing keeps integer precision. With w=200, margin 5 and
            // current 40, the fill is 190*40/100 = 76 wide and ends at x=81.
            canvas.drawRect(margin, margin,
                        margin + ( (w - margin * 2) * current/100), h - margin,
                            paint);

            paint.setColor(markerColor);
            // The marker is one margin wide, centred on x, and reaches half a margin past the
            // strip's top and bottom edges.
            int x = margin + target * (w - margin*2) / 100;
            canvas.drawRect(x - margin/2, margin/2,
                    x + margin/2, h - margin/2, paint);
        } 
    }

    /**
     * target and current are read as percentages, where 0 is the strip's left end and 100 its
     * right end.
     */
    public void setValues(int target, int current,
                            int mainColor, int markerColor) {
        this.target = target;
        this.current = current;
        this.mainColor = mainColor;
        this.markerColor = markerColor;
        valuesSet = true;
        this.bgColour = getResources().getColor(R.color.dark_background);
    }
}
