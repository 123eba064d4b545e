package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.storage.SaveStore;

/**
 * Lists the layout files saved for the current device, each shown by its name without ".xml".
 * The list is read again from SaveStore on every notifyDataSetChanged().
 */
public class FileAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds File objects, as getView casts them.
     */
    private List files;

    public FileAdapter(Context context) {
        this.context = context;
        // Read once here, then again only in notifyDataSetChanged.
        this.files = SaveStore.getInstance().listFiles();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads before notifying, so the rows redrawn after this call show the current files.
        this.files = SaveStore.getInstance().listFiles();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            // Inflated only when no row can be reused. Each reused row is a TextView from this
            // same layout.
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String name = ((File) files.get(position)).getName();
        // Cuts the last four characters, as in "a.xml" giving "a". A name shorter than four
        // characters would throw.
        row.setText(name.substring(0, name.length() - 4));
        return row;
    }
}
