/*
 * Activities that extend this get SANS_SERIF applied after every setContentView(int). It walks the
 * window's view tree from the decor view and resets each TextView's typeface. Each view keeps its
 * bold or italic style.
 */
package com.britelor.ui.Helpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Activity base das telas do aplicativo: aplica a mesma fonte a todos os textos da tela.
 */
public class FontApplier extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only views present right after this call are changed; views added later keep their own
        // font.
        applyFont(getWindow().getDecorView());
    }

    private void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with no typeface counts as NORMAL; otherwise its style, e.g. BOLD, is
            // passed on so bold text stays bold.
            int style = textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle();
            textView.setTypeface(Typeface.SANS_SERIF, style);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
