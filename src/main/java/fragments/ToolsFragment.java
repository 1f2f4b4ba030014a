/*
 * Shows the tools page and wires four buttons, each through its own click handler, to start one
 * tool screen. Three handlers send a bare intent; the RAM cleaner's intent also carries a "type"
 * extra.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.appmanager.AppManagerActivity;
import solbevel.fixbugsandproblems.backuping.BackupActivity;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;
import solbevel.fixbugsandproblems.permissionscanner.PermissionScannerActivity;

/**
 * Opens the tools that no other screen opens: app manager, backup, permission scanner and RAM
 * cleaner.
 */
public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The method references take the View parameter that OnClickListener requires, though no
        // handler reads it.
        view.findViewById(R.id.btn_app_manager).setOnClickListener(this::openAppManager);
        view.findViewById(R.id.btn_backup).setOnClickListener(this::openBackup);
        view.findViewById(R.id.btn_permissions).setOnClickListener(this::openPermissionScanner);
        view.findViewById(R.id.btn_ram).setOnClickListener(this::openRamCleaner);
    }

    private void openAppManager(View v) {
        startActivity(new Intent(getActivity(), AppManagerActivity.class));
    }

    private void openBackup(View v) {
        startActivity(new Intent(getActivity(), BackupActivity.class));
    }

    private void openPermissionScanner(View v) {
        startActivity(new Intent(getActivity(), PermissionScannerActivity.class));
    }

    private void openRamCleaner(View v) {
        // Other screens open MemoryCleanerActivity with type "cpu", "booster" or "cooler"; "ram"
        // is the value this button sends.
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "ram");
        startActivity(intent);
    }
}
