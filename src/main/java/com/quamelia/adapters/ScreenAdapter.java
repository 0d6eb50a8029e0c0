package com.quamelia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

public class ScreenAdapter extends BaseAdapter {

    private final Context context;

    private final List<ScreenElement> screenElements;

    public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
        this.context = context;
        this.screenElements = screenElements;
    }

    @Override
    public int getCount() {
        return screenElements.size();
    }

    @Override
    public Object getItem(int i) {
        return screenElements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_screen_element, parent, false);
        }
        ((TextView) view).setText(screenElements.get(i).getName());
        return view;
    }
}
