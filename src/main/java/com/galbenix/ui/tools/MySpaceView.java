package com.galbenix.ui.tools;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.model.dyncontent.DynamicSpace;

/**
 * A TextView which renders itself as a simple space presenting breaks and
 * spacings or helping with layout form.
 */
public class MySpaceView extends TextView implements CustomView<DynamicSpace> {

    private DynamicSpace dataModel;

    public MySpaceView(Context context) {
        super(context);
    }

    public void setDataModel(DynamicSpace spaceModel) {
        this.dataModel = spaceModel;
    }

    public DynamicSpace getDataModel() {
        return this.dataModel;
    }

    /**
     * Requires setDataModel first and a LinearLayout parent.
     */
    public void resize(int width, int height) {

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this.getLayoutParams();

        // Model sizes are raw layout values in pixels, not dip.
        llp.width = this.dataModel.getWidth();
        llp.height = this.dataModel.getHeight();

        this.setLayoutParams(llp);
    }

}
