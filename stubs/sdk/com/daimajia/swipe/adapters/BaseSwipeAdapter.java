// Stand-in for daimajia AndroidSwipeLayout's BaseSwipeAdapter (not served by any registry): list adapter whose rows hold a SwipeLayout.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Open rows are kept as adapter positions, and each bound SwipeLayout is mapped to the position it
 * shows now. So getView opens or closes a recycled row to match, and in Single mode opening one
 * row closes every other bound row. The library routes this state through an item manager that
 * calls notifyDataSetChanged. Here openItem, closeItem and closeAllItems open or close the bound
 * layouts directly, without refreshing the list.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    /** Each row's SwipeLayout and the position it shows now. */
    private final Map<SwipeLayout, int[]> layouts = new WeakHashMap<>();

    /** The id of the SwipeLayout inside the row view. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Builds a new row view. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Binds the data of a position into a row view built by generateView. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        bindSwipeLayout(position, view);
        fillValues(position, view);
        return view;
    }

    private void bindSwipeLayout(int position, View row) {
        View found = row.findViewById(getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        final SwipeLayout layout = (SwipeLayout) found;
        int[] shown = layouts.get(layout);
        if (shown == null) {
            final int[] current = {position};
            layouts.put(layout, current);
            layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    if (mode == Attributes.Mode.Single) {
                        openPositions.clear();
                        for (SwipeLayout other : new ArrayList<>(layouts.keySet())) {
                            if (other != opened) {
                                other.close();
                            }
                        }
                    }
                    openPositions.add(current[0]);
                }

                @Override
                public void onClose(SwipeLayout closed) {
                    openPositions.remove(current[0]);
                }
            });
        } else {
            shown[0] = position;
        }
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        if (mode == Attributes.Mode.Single && openPositions.size() > 1) {
            closeAllItems();
        }
    }

    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        for (Map.Entry<SwipeLayout, int[]> entry : new ArrayList<>(layouts.entrySet())) {
            if (entry.getValue()[0] == position) {
                entry.getKey().open();
            } else if (mode == Attributes.Mode.Single) {
                entry.getKey().close();
            }
        }
    }

    public void closeItem(int position) {
        openPositions.remove(position);
        for (Map.Entry<SwipeLayout, int[]> entry : new ArrayList<>(layouts.entrySet())) {
            if (entry.getValue()[0] == position) {
                entry.getKey().close();
            }
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(layouts.keySet())) {
            layout.close();
        }
    }

    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }
}
