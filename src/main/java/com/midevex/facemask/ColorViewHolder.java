/*
 * Holds the swatch view found by R.id.colorView, looked up once when the holder is built.
 */
package com.midevex.facemask;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    View colorView;

    public ColorViewHolder(View itemView) {
        super(itemView);
        colorView = itemView.findViewById(R.id.colorView);
    }
}
