/*
 * Provides the building blocks for remote-friendly dialogs. Callers create a titled vertical
 * panel, add full-width rows to it, wrap it in a dialog, and call show last, because show displays
 * the window, then sizes it and hides the system bars. Buttons swap between two rounded
 * backgrounds as focus moves, so the selected one stands out under D-pad navigation. confirm
 * assembles the same pieces into a yes/no prompt that runs its action only on yes.
 */
package com.example.unitv.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TvUi {

    public static int dp(Context context, int value) {
        // Example: 9 dp at density 2.0 gives round(18.0) = 18 px. At density 1.5 it gives 13.5,
        // which rounding turns into 14 rather than truncating to 13.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static TextView text(Activity activity, String value, int size) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private static GradientDrawable bg(Activity activity, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        // Focused buttons get the brighter blue fill and a white border, while unfocused ones get
        // a dark fill and a muted border.
        drawable.setColor(focused ? 0xFF1667C5 : 0xFF192A48);
        drawable.setCornerRadius(dp(activity, 9));
        drawable.setStroke(dp(activity, 2), focused ? Color.WHITE : 0xFF61799A);
        return drawable;
    }

    public static Button button(Activity activity, String value) {
        Button button = new Button(activity);
        button.setText(value);
        button.setTextSize(21);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        // Focus is also allowed in touch mode, so the highlight listener below can react there as
        // well.
        button.setFocusableInTouchMode(true);
        button.setBackground(bg(activity, false));
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A new drawable is built on every focus change instead of altering the current
                // background.
                v.setBackground(bg(activity, hasFocus));
            }
        });
        return button;
    }

    public static LinearLayout box(Activity activity, String title) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(activity, 24), dp(activity, 20), dp(activity, 24), dp(activity, 20));
        layout.setBackgroundColor(0xFF07112B);
        TextView textView = text(activity, title, 25);
        textView.setPadding(0, 0, 0, dp(activity, 16));
        layout.addView(textView);
        return layout;
    }

    public static void add(Activity activity, LinearLayout layout, View view) {
        // Every added row fills the panel width at a fixed 54 dp height with an 8 dp gap above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, 54));
        params.topMargin = dp(activity, 8);
        layout.addView(view, params);
    }

    public static Dialog dialog(Activity activity, LinearLayout content) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Only touches outside the dialog are ignored; the dialog stays cancelable, so the back
        // key can still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void show(Activity activity, Dialog dialog) {
        dialog.show();
        // A transparent window background leaves the box's own colour and padding as the only
        // visible frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The width is 620 dp, capped at the screen width minus 24 dp per side. For example, a 960
        // px wide screen at density 1.5 gives min(930, 960 − 72 = 888) = 888 px.
        dialog.getWindow().setLayout(
                Math.min(dp(activity, 620), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These flags hide the status and navigation bars for the dialog's own window. Sticky
        // immersive mode lets a swipe show the bars briefly, after which they hide again.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void confirm(final Activity activity, String message, final Runnable action) {
        LinearLayout content = box(activity, message);
        final Dialog dialog = dialog(activity, content);
        LinearLayout row = new LinearLayout(activity);
        Button yes = button(activity, "SIM");
        Button no = button(activity, "NÃO");
        Button[] buttons = { yes, no };
        for (Button button : buttons) {
            // Zero width with weight 1 splits the row evenly between the two buttons. Each is 64
            // dp tall with 5 dp of margin on either side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    dp(activity, 64),
                    1);
            params.setMargins(dp(activity, 5), 0, dp(activity, 5), 0);
            row.addView(button, params);
        }
        content.addView(row);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the action runs, so an action that opens another
                // dialog or leaves the activity does not leave this prompt on screen.
                dialog.dismiss();
                action.run();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        show(activity, dialog);
        // Default focus lands on NÃO, so pressing select straight away declines instead of running
        // the action.
        no.requestFocus();
    }
}
