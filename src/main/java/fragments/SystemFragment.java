/*
 * Shows storage and memory usage as used/total text, a percent and a progress bar, and offers
 * buttons that open the full test, the file cleaner and MemoryCleanerActivity in its "cpu" or
 * "booster" mode. Views are bound in onViewCreated, and both readings are refreshed in onResume,
 * which the Fragment lifecycle runs after the views exist. No reading is taken in onViewCreated,
 * so the numbers first appear on resume.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import appinfo.MemoryReader;
import appinfo.StorageInfoProvider;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.filecleaner.FileCleaner1Activity;
import solbevel.fixbugsandproblems.fulltest.ActivityFullTest;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;

public class SystemFragment extends Fragment {

    private TextView storageMbText, storagePercentText;
    private TextView memoryMbText, memoryPercentText;
    private ProgressBar storageProgress, memoryProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the figures current after the user returns from one of
        // the cleaner screens.
        updateStorageInfo();
        updateMemoryInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        storageMbText       = view.findViewById(R.id.txt_storage_mb);
        storagePercentText  = view.findViewById(R.id.txt_storage_percent);
        storageProgress     = view.findViewById(R.id.progress_storage);

        memoryMbText        = view.findViewById(R.id.txt_memory_mb);
        memoryPercentText   = view.findViewById(R.id.txt_memory_percent);
        memoryProgress      = view.findViewById(R.id.progress_memory);

        // Each button starts a separate activity. The "type" extra tells MemoryCleanerActivity
        // which mode to open.
        view.findViewById(R.id.btn_repair).setOnClickListener(this::openFullTest);
        view.findViewById(R.id.btn_cpu).setOnClickListener(this::openCpuCleaner);
        view.findViewById(R.id.btn_boost).setOnClickListener(this::openBooster);
        view.findViewById(R.id.btn_junk).setOnClickListener(this::openFileCleaner);
    }

    private void openFullTest(View v) {
        startActivity(new Intent(getContext(), ActivityFullTest.class));
    }

    private void openCpuCleaner(View v) {
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "cpu");
        startActivity(intent);
    }

    private void openBooster(View v) {
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "booster");
        startActivity(intent);
    }

    private void openFileCleaner(View v) {
        startActivity(new Intent(getActivity(), FileCleaner1Activity.class));
    }

    /**
     * Takes one MemoryStats snapshot so the text, the percent and the bar all come from the same
     * reading. The system_mb string receives used first and total second.
     */
    private void updateMemoryInfo() {
        MemoryReader.MemoryStats stats = MemoryReader.getMemoryStats();

        String total = stats.formatTotal(requireContext());
        String used = stats.formatUsed(requireContext());
        memoryMbText.setText(getString(R.string.system_mb, used, total));
        memoryPercentText.setText(getString(R.string.system_memory_percent, stats.getUsedPercent()));
        memoryProgress.setProgress(stats.getUsedPercent());
    }

    /**
     * Works the same way as updateMemoryInfo but reads StorageInfoProvider. requireContext throws
     * if the fragment is not attached, which cannot happen while onResume is running.
     */
    private void updateStorageInfo() {
        StorageInfoProvider.StorageStats stats = StorageInfoProvider.getStorageStats(requireContext());

        String total = stats.formatTotal(requireContext());
        String used = stats.formatUsed(requireContext());
        storageMbText.setText(getString(R.string.system_mb, used, total));
        storagePercentText.setText(getString(R.string.system_storage_percent, stats.getUsedPercent()));
        storageProgress.setProgress(stats.getUsedPercent());
    }

}
