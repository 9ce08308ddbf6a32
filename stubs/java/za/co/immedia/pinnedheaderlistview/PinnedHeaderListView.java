// Stand-in for the PinnedHeaderListView library's list (not served).
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the topmost section drawn at the
 * top while its rows scroll under it; the next section's header pushes it up.
 */
public class PinnedHeaderListView extends ListView {
    private View pinned;
    private int pinnedSection = -1;

    /** Made from layout XML. */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinned = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int section = adapter.getSectionForPosition(first);
        if (section < 0 || (adapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (section != pinnedSection || pinned == null) {
            pinned = adapter.getSectionHeaderView(section, pinned, this);
            pinnedSection = section;
        }
        pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, getWidth(), pinned.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isSectionHeader(first + i)) {
                offset = Math.min(0, getChildAt(i).getTop() - pinned.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinned.draw(canvas);
        canvas.restore();
    }
}
