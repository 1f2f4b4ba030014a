/*
 * Shows one row per threat entry, with the app icon, name, a permission-count line, a checkbox and
 * a collapsible nested list of that app's permission labels. Binding drops permissions whose label
 * repeats, sorts the rest by label and hands them to a fresh nested PermissionAdapter. Clicking a
 * row flips the entry's expanded flag, rotates the arrow and rebinds the row. Checkbox clicks go
 * to the listener set with setOnItemClickListener. Both the checked and expanded states live in
 * the ThreatEntry objects of the list passed to the constructor.
 */
package solbevel.fixbugsandproblems.permissionscanner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.ThreatEntry;

import appinfo.AppInfo;
import appinfo.PermissionEntry;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;

public class ThreatAdapter extends RecyclerView.Adapter<ThreatAdapter.AppViewHolder> {
  private LayoutInflater inflater;
  /**
   * Held by reference, so changes the activity makes to the entries show on the next bind.
   */
  private List<ThreatEntry> threats;
  private ItemClickListener clickListener;
  private Context context;

  public ThreatAdapter(Activity activity, List<ThreatEntry> threatList) {
    context = activity;
    inflater = activity.getLayoutInflater();
    threats = threatList;
  }

  public interface ItemClickListener {
    void onItemClick(View view, int position);
  }

  public ThreatEntry getItem(int position) {
    return threats.get(position);
  }

  @Override
  public int getItemCount() {
    return threats.size();
  }

  @Override
  public void onBindViewHolder(final AppViewHolder holder, final int position) {
    final ThreatEntry threat = threats.get(position);
    AppInfo app = threat.getApp();
    // Shadows the field; this local supplies the icon and the nested adapter, while the field
    // supplies the count string.
    Context context = inflater.getContext();
    holder.appIcon.setImageDrawable(app.getIcon(context));
    holder.appName.setText(app.getName());
    ArrayList<PermissionEntry> permissions = threat.getPermissions();
    // Keep one entry per permission label
    ArrayList<PermissionEntry> uniquePermissions = new ArrayList<PermissionEntry>();
    ArrayList<String> permissionNames = new ArrayList<String>();
    for (PermissionEntry permission : permissions) {
      // The first permission with a given label is kept; labels Camera, Contacts, Camera give a
      // sublist of Camera, Contacts.
      if (!permissionNames.contains(permission.getLabel())) {
        permissionNames.add(permission.getLabel());
        uniquePermissions.add(permission);
      }
    }
    // Sorted after duplicates are dropped, using String.compareTo, so uppercase letters sort
    // before lowercase ones.
    Collections.sort(uniquePermissions, (first, second) -> compareLabels(first, second));
    // The count uses the full list before duplicates are dropped, so the example above shows 3.
    holder.threatName.setText(this.context.getString(R.string.permission_threat,
      permissions.size()));
    // Set on every bind so a recycled checkbox does not keep the previous row's tick.
    holder.checkBox.setChecked(threat.checked);
    // A new nested adapter is made on each bind, so the sublist always matches the entry bound to
    // this row.
    PermissionAdapter adapter = new PermissionAdapter(inflater.getContext(), uniquePermissions);
    holder.sublistRecycler.setAdapter(adapter);
    // Expanded state lives in the entry, not the holder, so a recycled row shows the state of the
    // app it is bound to, in its sublist and its arrow.
    holder.sublistContainer.setVisibility(threat.expanded ? View.VISIBLE : View.GONE);
    holder.arrow.setRotation(threat.expanded ? 0 : 180);
    // The listener captures this bind's position and is replaced on each rebind.
    holder.rowView.setOnClickListener(view -> toggleSublist(threat, holder, position, view));
  }

  private static int compareLabels(PermissionEntry first, PermissionEntry second) {
    return first.getLabel().compareTo(second.getLabel());
  }
  private void toggleSublist(ThreatEntry threat, AppViewHolder holder, int position,
                                    final View v) {
    // The entry's flag is flipped first, so the rebind triggered below shows the new state.
    threat.expanded = !threat.expanded;
    if (threat.expanded) {
      // 0 is the expanded angle and 180 the collapsed one, matching the rotation set in
      // onBindViewHolder.
      ViewAnimations.rotate(holder.arrow, 0, 200, false);
    } else {
      ViewAnimations.rotate(holder.arrow, 180, 200, false);
    }
    // Rebinds this row, which sets the sublist visibility from the flag just changed.
    notifyItemChanged(position);
  }
  @Override
  public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.recycler_permission_threat_row, parent,
      false);
    return new AppViewHolder(view);
  }

  public class AppViewHolder extends RecyclerView.ViewHolder implements
    View.OnClickListener {
    public TextView appName;
    public TextView threatName;
    public ImageView appIcon;
    public ImageView arrow;
    public CheckBox checkBox;
    public View rowView;
    public LinearLayout sublistContainer;
    public RecyclerView sublistRecycler;

    AppViewHolder(View view) {
      super(view);
      rowView = view;
      appIcon = view.findViewById(R.id.img_app_icon);
      arrow = view.findViewById(R.id.img_arrow);
      appName = view.findViewById(R.id.txt_app_name);
      threatName = view.findViewById(R.id.txt_threat_name);
      checkBox = view.findViewById(R.id.chk_app);
      sublistContainer = view.findViewById(R.id.sublist_container);
      sublistRecycler = view.findViewById(R.id.sublist_recycler);
      // Each nested list needs its own layout manager, set once when the holder is created.
      sublistRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
      // Only the checkbox forwards clicks to the listener; the row's own click handler is set in
      // onBindViewHolder.
      checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (clickListener != null) {
        // getAdapterPosition gives the holder's current place in the adapter rather than the
        // position it was first bound at.
        clickListener.onItemClick(view, getAdapterPosition());
      }
    }
  }
  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    clickListener = itemClickListener;
  }
  /**
   * Shows the label of each permission; as a static class it holds no reference to the outer
   * adapter.
   */
  private static class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
    private LayoutInflater inflater;
    private List<PermissionEntry> permissions;

    PermissionAdapter(final Context context, final List<PermissionEntry> permissions) {
      inflater = LayoutInflater.from(context);
      this.permissions = permissions;
    }
    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
      PermissionEntry permission = permissions.get(position);
      holder.label.setText(permission.getLabel());
    }
    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.recycler_permission_row, parent, false);
      return new PermissionViewHolder(view);
    }

    @Override
    public int getItemCount() {
      return permissions.size();
    }

    public static class PermissionViewHolder extends RecyclerView.ViewHolder {
      public TextView label;

      PermissionViewHolder(View view) {
        super(view);
        label = view.findViewById(R.id.txt_permission_label);
      }
    }
  }
}
