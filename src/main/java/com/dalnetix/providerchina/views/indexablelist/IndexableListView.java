/*
 * Draws section labels in a strip along the right edge of a ListView and turns touches in that
 * strip into jumps. Drawing and touch both ask the adapter for its sections each time. An adapter
 * that is not a SectionIndexer gives none, and the list then behaves as usual.
 */
package com.dalnetix.providerchina.views.indexablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with an index bar of its adapter's sections down its right edge: touching a letter
 * scrolls to that section.
 */
public class IndexableListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The strip is 24 dp wide, converted to pixels for this screen.
        barWidth = 24 * density;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The labels are drawn after the rows so they sit on top.
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) return;
        // Each label gets an equal slot, with its baseline three quarters of the way down. For
        // example, 20 sections on 1000 px give 50 px slots and a first baseline at 37.5 px.
        float step = getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), getWidth() - barWidth / 2, step * i + step * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0 && ev.getX() > getWidth() - barWidth) {
            // Maps y to a slot and clamps it, so drags above or below the list still hit a
            // section. For example, y = 520 of 1000 px with 20 sections gives section 10.
            int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() / getHeight() * sections.length)));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            // The touch is consumed, so the list does not also scroll from it.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
