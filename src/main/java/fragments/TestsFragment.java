/*
 * Shows the tests page and turns each of its five buttons into a start of TestActivity, all
 * through openTest, so the buttons differ only in the string they pass as the "test" extra.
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
import solbevel.fixbugsandproblems.TestActivity;

/**
 * One entry for each of TestActivity's hardware tests.
 */
public class TestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tests, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The tags are the ones TestActivity switches on.
        view.findViewById(R.id.btn_test_sensor).setOnClickListener(v -> openTest("sensor"));
        view.findViewById(R.id.btn_test_rgb).setOnClickListener(v -> openTest("rgb"));
        view.findViewById(R.id.btn_test_dynamic).setOnClickListener(v -> openTest("dynamic"));
        view.findViewById(R.id.btn_test_vibration).setOnClickListener(v -> openTest("vibration"));
        view.findViewById(R.id.btn_test_black).setOnClickListener(v -> openTest("black"));
    }

    /**
     * Builds the intent from the hosting activity; the "test" extra is the only thing that tells
     * one test button from another.
     */
    private void openTest(String test) {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", test);
        startActivity(intent);
    }
}
