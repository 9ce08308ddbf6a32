// Stand-in for the PinnedHeaderListView library's SectionedBaseAdapter (not served).
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its item rows, flattened into plain list
 * rows. Subclasses give the sections; this maps each list row to its section and position (-1 for a
 * header row).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    /** Returns the item at the given position of a section. */
    public abstract Object getItem(int section, int position);

    /** Returns the id of the item at the given position of a section. */
    public abstract long getItemId(int section, int position);

    /** Returns the number of sections. */
    public abstract int getSectionCount();

    /** Returns the number of items in a section, its header not counted. */
    public abstract int getCountForSection(int section);

    /** Returns the row view of an item. */
    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    /** Returns the header view of a section. */
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Returns the section of a list row.
     *
     * @param row the list row
     * @return the section it belongs to
     */
    public final int getSectionForPosition(int row) {
        return locate(row)[0];
    }

    /**
     * Tells whether a list row is a section header.
     *
     * @param row the list row
     * @return true for a header row
     */
    public final boolean isSectionHeader(int row) {
        return locate(row)[1] < 0;
    }

    /** Returns {section, position in section}; the position is -1 for the header row. */
    private int[] locate(int row) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getCountForSection(section) + 1;
            if (row < start + rows) {
                return new int[]{section, row - start - 1};
            }
            start += rows;
        }
        return new int[]{-1, -1};
    }

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int row) {
        int[] at = locate(row);
        return getItem(at[0], at[1]);
    }

    @Override
    public final long getItemId(int row) {
        int[] at = locate(row);
        return getItemId(at[0], at[1]);
    }

    @Override
    public final View getView(int row, View convertView, ViewGroup parent) {
        int[] at = locate(row);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
                : getItemView(at[0], at[1], convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        // This stub always reports two view types, header 0 and item 1. The library's adapter
        // instead sums item and header view-type counts that subclasses can override.
        return 2;
    }

    @Override
    public final int getItemViewType(int row) {
        return isSectionHeader(row) ? HEADER : ITEM;
    }
}
