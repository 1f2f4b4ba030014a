/*
 * Shows SelectableApp rows in a RecyclerView, each with icon, name, update date, checkbox and
 * size. setApps replaces the list wholesale, and every change calls notifyDataSetChanged, so all
 * rows rebind. A row click travels from ViewHolder to the single OnItemClickListener along with
 * the adapter position. The checked state lives in each SelectableApp, and here only setAllChecked
 * writes it.
 */
package appinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import solbevel.fixbugsandproblems.R;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * setApps stores the caller's list itself, so later outside changes show only after a notify
     * call.
     */
    private List<SelectableApp> apps;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private int rowLayout;
    /**
     * Set to true in the constructor; no method here changes it.
     */
    private boolean showSize;

    public AppListAdapter(Context context) {
        this.showSize = true;
        this.apps = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.rowLayout = R.layout.recycler_app_row;
    }

    public void setAllChecked(boolean checked) {

        for (SelectableApp app : this.apps)
            app.checked = checked;
        // Notifies the whole dataset because any row's checkbox may have changed.
        notifyDataSetChanged();
    }


    public SelectableApp getItem(int index) {
        return this.apps.get(index);
    }

    /**
     * Adds the megabyte sizes of every app, checked or not; for example, 12.5 and 3.0 give 15.5.
     */
    public Double getTotalSize() {
        double sum = 0;
        for (SelectableApp app : apps)
            sum += app.info.getSizeMb();
        return sum;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelectableApp selectableApp = this.apps.get(position);

        holder.icon.setImageDrawable(selectableApp.icon);
        holder.name.setText(selectableApp.info.getName());
        holder.date.setText(selectableApp.info.getFormattedDate());
        // Set on every bind because recycled holders keep the previous row's checkbox state.
        holder.checkBox.setChecked(selectableApp.checked);
        // One decimal place in the default locale, so 15.46 shows as 15.5, or 15,5 where the
        // locale uses a comma.
        if (showSize)
            holder.size.setText(String.format(Locale.getDefault(),
                    "%.1f", selectableApp.info.getSizeMb()));
        else
            holder.sizeContainer.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setApps(List<SelectableApp> apps) {
        this.apps = apps;
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView name;
        TextView size;
        TextView date;
        CheckBox checkBox;
        LinearLayout sizeContainer;
        LinearLayout dateContainer;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_app_icon);
            name = itemView.findViewById(R.id.txt_app_name);
            size = itemView.findViewById(R.id.txt_app_size);
            date = itemView.findViewById(R.id.txt_app_date);
            checkBox = itemView.findViewById(R.id.chk_app);
            dateContainer = itemView.findViewById(R.id.txt_app_date_container);
            sizeContainer = itemView.findViewById(R.id.txt_app_size_container);
            // The whole row is the click target, not just the checkbox.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // updating, and that value reaches the listener unchanged.
                listener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }
}
