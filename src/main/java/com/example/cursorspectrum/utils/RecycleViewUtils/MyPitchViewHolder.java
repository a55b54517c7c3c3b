/*
 * Holds the one text view of a pitch row. It is looked up once when the row view is created, so
 * each rebind reuses it.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.R;

class MyPitchViewHolder extends RecyclerView.ViewHolder{
    TextView tv_pitch_value;
    public MyPitchViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_pitch_value = itemView.findViewById(R.id.tv_pitch_value);
    }
}
