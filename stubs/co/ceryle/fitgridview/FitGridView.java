package co.ceryle.fitgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the FitGridView library (not served): a GridView, its columns set by
 * android:numColumns, whose cells share out its whole area (see FitGridAdapter).
 */
public class FitGridView extends GridView {
    public FitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitGridAdapter(FitGridAdapter adapter) {
        setAdapter(adapter);
    }
}
