// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) picker
// screen: the configured title over the picker grid (ImagePickerFragment).
package com.lcw.library.imagepicker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lcw.library.imagepicker.manager.ConfigManager;

/**
 * The fragment is added only on a fresh start; after recreation the fragment manager restores the
 * existing one.
 */
public class ImagePickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(ConfigManager.getInstance().title);
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 32);
        root.addView(title);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new ImagePickerFragment()).commit();
        }
    }
}
