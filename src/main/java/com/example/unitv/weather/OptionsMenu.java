/*
 * Shows a modal options dialog built from TvUi parts, with four stacked buttons: change server,
 * weather city, exit, and back. Every button first dismisses the menu. Change server and exit then
 * open a TvUi confirmation whose Runnable runs only when the user answers SIM. The city button
 * hands over to WeatherSettings. Changing server starts the login activity by class name in a
 * fresh task and finishes the current activity.
 */
package com.example.unitv.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class OptionsMenu {

    public static void show(final Activity activity) {
        LinearLayout content = TvUi.box(activity, "Opções");
        final Dialog dialog = TvUi.dialog(activity, content);

        Button changeServer = TvUi.button(activity, "Trocar de servidor");
        Button city = TvUi.button(activity, "Cidade do tempo");
        Button exit = TvUi.button(activity, "Sair do aplicativo");
        Button back = TvUi.button(activity, "Voltar");

        Button[] buttons = { changeServer, city, exit, back };
        for (Button button : buttons) {
            TvUi.add(activity, content, button);
        }

        changeServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TvUi.confirm(activity, "Deseja trocar de servidor?", new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(), "com.example.unitv.activities.LoginActivity");
                        // NEW_TASK combined with CLEAR_TASK clears the existing task before the
                        // login screen starts, so the back key cannot return to screens from the
                        // previous server.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WeatherSettings.show(activity);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TvUi.confirm(activity, "Deseja sair do aplicativo?", new Runnable() {
                    @Override
                    public void run() {
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity, not just the current screen.
                        activity.finishAffinity();
                    }
                });
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TvUi.show(activity, dialog);
        // Focus is requested after the dialog is shown, so a D-pad user starts on the first
        // option.
        changeServer.requestFocus();
    }
}
