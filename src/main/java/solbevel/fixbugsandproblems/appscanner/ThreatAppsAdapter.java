package solbevel.fixbugsandproblems.appscanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import appinfo.AppInfo;

import threat.AppThreat;

import solbevel.fixbugsandproblems.R;

/**
 * Binds AppThreat items to rows that show the app icon, the app name, the threat name and a
 * checkbox that mirrors the threat's checked flag. Row clicks are passed to an ItemClickListener
 * with the row's adapter position. The adapter never changes the checked flags itself; the
 * listener does that through getThreat.
 */
public class ThreatAppsAdapter extends RecyclerView
        .Adapter<ThreatAppsAdapter.ThreatViewHolder> {

    private LayoutInflater inflater;
    private List<AppThreat> threats;
    /**
     * Stays null until setItemClickListener is called, and clicks are ignored until then.
     */
    private ItemClickListener listener;

    public class ThreatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView nameText;
        public TextView threatNameText;
        public CheckBox checkBox;

        ThreatViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.img_app_icon);
            nameText = itemView.findViewById(R.id.txt_app_name);
            threatNameText = itemView.findViewById(R.id.txt_threat_name);
            checkBox = itemView.findViewById(R.id.chk_app);
            // The whole row is the click target, not just the checkbox.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public ThreatAppsAdapter(Context context, List<AppThreat> threats) {
        inflater = LayoutInflater.from(context);
        // The list passed in is kept as is, so getThreat returns the caller's own objects and
        // their checked changes are seen by the caller.
        this.threats = threats;
    }

    @Override
    public ThreatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_app_threat_row, parent, false);

        return new ThreatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThreatViewHolder holder, int position) {
        // The inflater's context is reused to load each app icon.
        Context ctx = inflater.getContext();
        AppThreat threat = threats.get(position);
        AppInfo info = threat.getApp();

        holder.icon.setImageDrawable(info.getIcon(ctx));
        holder.nameText.setText(info.getName());
        holder.threatNameText.setText(threat.getThreatName());
        // Binding sets the checkbox from the model every time, so a recycled row does not keep
        // another row's checked state.
        holder.checkBox.setChecked(threat.checked);
    }

    public AppThreat getThreat(int position) {
        return threats.get(position);
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
