package base;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import solbevel.fixbugsandproblems.R;

/**
 * Base of every screen. Background work of a screen checks running between its steps, so the work
 * of a destroyed screen goes no further.
 */
public class BaseActivity extends AppCompatActivity {

    protected volatile boolean running;

    /*** the layout's back arrow finishes the screen ***/
    protected void initToolbar() {
        ImageView back = findViewById(R.id.btn_back);
        if (back != null)
            back.setOnClickListener(view -> finish());
    }

    /*** colours the toolbar title and the back arrow ***/
    protected void setToolbarColor(String color) {
        int parsed = Color.parseColor(color);
        TextView title = findViewById(R.id.toolbar_text);
        if (title != null)
            title.setTextColor(parsed);
        ImageView back = findViewById(R.id.btn_back);
        if (back != null)
            back.setColorFilter(parsed);
    }

    /*** colours the status and navigation bars ***/
    protected void setBarsColor(String color) {
        int parsed = Color.parseColor(color);
        getWindow().setStatusBarColor(parsed);
        getWindow().setNavigationBarColor(parsed);
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
