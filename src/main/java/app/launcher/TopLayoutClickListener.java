/*
 * Each click, whatever view fires it, calls VARSTopLayout.handleClick with the stored layout and
 * the fixed code 40001.
 */
package app.launcher;

import android.view.View;

import com.pririra.launcher.visualars.VARSTopLayout;

public class TopLayoutClickListener implements View.OnClickListener {
    public final VARSTopLayout layout;

    public TopLayoutClickListener(VARSTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        VARSTopLayout.handleClick(layout, 40001);
    }
}
