/*
 * A plain ImageView subclass that adds no behaviour; its two constructors let it be created in
 * code or inflated from a layout with attributes.
 */
package com.elrario.uniplugin.reader.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that ImageFragment.loadDataByMy shows its decoded bitmap in, fitted to the view.
 */
public class MatrixImageView extends ImageView {
    public MatrixImageView(Context context) {
        super(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
