/*
 * Shows an exit confirmation dialog, at most one per activity. show builds the layout in code,
 * links left and right focus between the two buttons and repaints each button when its focus
 * changes. SIM dismisses the dialog and calls finishAffinity, while NÃO only dismisses it. The
 * dismiss listener removes the map entry, so a later call builds a fresh dialog.
 */
package com.example.unitv.startup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ExitPrompt {
    /**
     * Weak keys and weak values let a destroyed activity and its dialog be collected without
     * explicit removal.
     */
    private static final WeakHashMap<Activity, WeakReference<Dialog>> open = new WeakHashMap<>();

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels with rounding; for example, 10 dp at density 1.5 is 15 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static GradientDrawable bg(Activity activity, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(focused ? 0xFF1667C5 : 0xFF192A48);
        drawable.setCornerRadius(dp(activity, 10));
        drawable.setStroke(dp(activity, 3), focused ? 0xFFFFFFFF : 0xFF61799A);
        return drawable;
    }

    public static void show(Activity activity) {
        if (activity.isFinishing()) return;
        WeakReference<Dialog> reference = open.get(activity);
        // A dialog already showing for this activity makes the call a no-op.
        if (reference != null && reference.get() != null && reference.get().isShowing()) return;

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(activity, 30), dp(activity, 28), dp(activity, 30), dp(activity, 28));
        root.setBackgroundColor(0xFF07112B);

        TextView text = new TextView(activity);
        text.setText("Deseja sair do aplicativo?");
        text.setTextSize(27f);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 68));
        buttonsLayout.topMargin = dp(activity, 28);
        root.addView(buttons, buttonsLayout);

        Button yes = new Button(activity), no = new Button(activity);
        yes.setId(View.generateViewId());
        no.setId(View.generateViewId());
        yes.setText("SIM");
        no.setText("NÃO");
        for (Button button : new Button[]{yes, no}) {
            // Lets the buttons hold focus in touch mode too, which the focus-based background
            // relies on.
            button.setFocusableInTouchMode(true);
            button.setTextSize(25f);
            button.setTextColor(0xFFFFFFFF);
            button.setBackground(bg(activity, false));
            button.setOnFocusChangeListener((v, focused) -> v.setBackground(bg(activity, focused)));
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            layout.setMargins(dp(activity, 6), 0, dp(activity, 6), 0);
            buttons.addView(button, layout);
        }
        // Explicit neighbors keep left and right movement between the two buttons.
        yes.setNextFocusRightId(no.getId());
        no.setNextFocusLeftId(yes.getId());
        yes.setOnClickListener(v -> { dialog.dismiss(); activity.finishAffinity(); });
        no.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(v -> open.remove(activity));
        open.put(activity, new WeakReference<>(dialog));
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the root's own color visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The width is 620 dp, capped at the screen width minus 48 dp; for example, density 2 on a
        // 1280 px screen gives min(1240, 1184) = 1184 px.
        window.setLayout(Math.min(dp(activity, 620), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Immersive flags hide the status and navigation bars while the dialog is up.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // NÃO gets focus first, so a stray confirm press does not exit.
        no.requestFocus();
    }
}
