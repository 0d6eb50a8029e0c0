/*
 * Lists ScreenElements, one row each, showing each element's name.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
        super(context, R.layout.row_screen_element, screenElements);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // ArrayAdapter inflates or reuses row_screen_element, whose root must be a TextView, and
        // fills it with toString; the element's name then replaces that text.
        TextView row = (TextView) super.getView(position, view, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
