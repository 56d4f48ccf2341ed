// Stand-in for MagicIndicator (not served by any registry): titles that follow and switch a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineHeight, roundRadius;
    private int position, count = 1;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float h) { lineHeight = h; }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float r) { roundRadius = r; }

    public void setColors(Integer... colors) {
        // Only the first colour is used; the library cycles the colours by page.
        paint.setColor(colors[0]);
    }

    @Override
    public void onPageSelected(int position, int totalCount) {
        this.position = position;
        count = Math.max(totalCount, 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Equal slots, centred vertically; the library places the line under each title, at the
        // bottom.
        float w = getWidth() / (float) count, top = (getHeight() - lineHeight) / 2;
        canvas.drawRoundRect(new RectF(position * w, top, (position + 1) * w, top + lineHeight), roundRadius, roundRadius, paint);
    }
}
