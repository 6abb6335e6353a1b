package co.ceryle.fitgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Stand-in for the FitGridView library's adapter (not served): inflates the item layout, sizes
 * each cell to an equal share of the grid's height, and has the subclass fill it in onBindView.
 */
public abstract class FitGridAdapter extends BaseAdapter {
    private final Context context;
    private final int itemLayout;

    public FitGridAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    /**
     * Fills the cell at position.
     */
    public abstract void onBindView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        int columns = Math.max(1, ((GridView) parent).getNumColumns());
        int rows = Math.max(1, (getCount() + columns - 1) / columns);
        int height = parent.getHeight() / rows;
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        onBindView(position, view);
        return view;
    }
}
