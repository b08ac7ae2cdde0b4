/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (not served by a registry). Own code written
 * from its callers: shows the added adapters and single views, in the order they were added, as
 * one list. A piece set inactive is left out until set active again. Added views are not
 * selectable as list items (their own listeners handle clicks).
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** One added adapter or view, with whether it is shown. */
    private static class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        int count() {
            if (!active) {
                return 0;
            }
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece p : pieces) {
            if (p.adapter == adapter) {
                p.active = active;
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece p : pieces) {
            if (p.view == view) {
                p.active = active;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece p : pieces) {
            total += p.count();
        }
        return total;
    }

    /** The piece holding list position, with position made relative to it in offset[0]. */
    private Piece pieceAt(int position, int[] offset) {
        for (Piece p : pieces) {
            int n = p.count();
            if (position < n) {
                offset[0] = position;
                return p;
            }
            position -= n;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] off = new int[1];
        Piece p = pieceAt(position, off);
        return p.adapter != null ? p.adapter.getItem(off[0]) : p.view;
    }

    @Override
    public long getItemId(int position) {
        int[] off = new int[1];
        Piece p = pieceAt(position, off);
        return p.adapter != null ? p.adapter.getItemId(off[0]) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] off = new int[1];
        Piece p = pieceAt(position, off);
        return p.adapter != null ? p.adapter.getView(off[0], convertView, parent) : p.view;
    }

    /** Added views are never recycled; the adapters' types follow one another from 1. */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Piece p : pieces) {
            if (p.adapter != null) {
                total += p.adapter.getViewTypeCount();
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] off = new int[1];
        Piece target = pieceAt(position, off);
        if (target.adapter == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int base = 1;
        for (Piece p : pieces) {
            if (p == target) {
                int type = target.adapter.getItemViewType(off[0]);
                return type < 0 ? type : base + type;
            }
            if (p.adapter != null) {
                base += p.adapter.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] off = new int[1];
        Piece p = pieceAt(position, off);
        return p.adapter != null && p.adapter.isEnabled(off[0]);
    }
}
