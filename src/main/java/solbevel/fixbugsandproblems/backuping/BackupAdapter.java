/*
 * RecyclerView adapter that shows one row per AppInfo, with its icon, name and formatted date. Row
 * clicks are reported through OnItemClickListener with the clicked view and adapter position.
 * BackupActivity supplies the list through setApps and maps a clicked position back to its app
 * with getApp.
 */
package solbevel.fixbugsandproblems.backuping;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import appinfo.AppInfo;

import solbevel.fixbugsandproblems.R;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.AppViewHolder> {

  /**
   * Starts empty, so getItemCount is 0 until setApps replaces this reference with the caller's
   * list.
   */
  private List<AppInfo> apps = new ArrayList<>();
  private LayoutInflater inflater;
  private OnItemClickListener itemClickListener;

  /**
   * The position must lie within the current list, otherwise List.get throws.
   */
  public AppInfo getApp(int i) {
    return apps.get(i);
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public class AppViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener {

    public ImageView icon;
    public TextView name;
    public TextView date;
    public ImageView button;

    AppViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.img_app_icon);
      name = itemView.findViewById(R.id.txt_app_name);
      date = itemView.findViewById(R.id.txt_app_date);
      button = itemView.findViewById(R.id.backup_btn);
      itemView.setOnClickListener(this);
    }

    /**
     * getAdapterPosition gives the row's current position in the adapter, not the position it had
     * when it was bound.
     */
    @Override
    public void onClick(View v) {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(v, getAdapterPosition());
      }
    }
  }

  /**
   * The inflater keeps the context, which onBindViewHolder also uses to load icons.
   */
  public BackupAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public void onBindViewHolder(AppViewHolder holder, int position) {
    AppInfo app = apps.get(position);
    Drawable icon = app.getIcon(inflater.getContext());
    holder.icon.setImageDrawable(icon);
    holder.name.setText(app.getName());
    holder.date.setText(app.getFormattedDate());
  }

  @Override
  public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.recycler_backup_row, parent, false);
    return new AppViewHolder(view);
  }

  public void setOnItemClickListener(OnItemClickListener clickListener) {
    itemClickListener = clickListener;
  }

  @Override
  public int getItemCount() {
    return apps.size();
  }

  /**
   * Keeps the caller's list reference as is and redraws every row, since the whole content may
   * differ.
   */
  public void setApps(List<AppInfo> apps) {
    this.apps = apps;
    notifyDataSetChanged();
  }
}
