/*
 * Lets the user search for a city by name and save one match as the weather location. A query of
 * at least two characters disables the search button, hides the keyboard, and runs a geocoding
 * request on WeatherApi's worker. The reply is handled on the UI thread and dropped if the
 * activity is finishing or the dialog has closed; otherwise search is re-enabled and each match
 * becomes a button. Choosing one stores its name, region and coordinates in the EDLWeather
 * preferences and clears the cached reading, so WeatherPanel fetches afresh. It then closes the
 * dialog and re-reveals every panel in the window.
 */
package com.example.unitv.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherSettings {

    public static void show(final Activity activity) {
        LinearLayout content = TvUi.box(activity, "Cidade do tempo");
        final Dialog dialog = TvUi.dialog(activity, content);
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(0xFFBBBBBB);
        input.setHint("Digite a cidade, ex.: Brusque");
        input.setTextSize(20);
        content.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TvUi.dp(activity, 52)));
        final Button search = TvUi.button(activity, "Buscar cidade");
        TvUi.add(activity, content, search);
        final TextView message = TvUi.text(activity,
                "Escolha o resultado com o estado correto.", 16);
        content.addView(message);
        final ScrollView scroll = new ScrollView(activity);
        final LinearLayout results = new LinearLayout(activity);
        results.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(results);
        // The results area has a fixed 170 dp height and scrolls, so the Voltar button stays in
        // place however many matches arrive.
        content.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TvUi.dp(activity, 170)));
        content.addView(TvUi.text(activity,
                "Dados meteorológicos: Open-Meteo · Cidades: GeoNames", 12));
        Button back = TvUi.button(activity, "Voltar");
        TvUi.add(activity, content, back);
        back.setOnClickListener(v -> dialog.dismiss());
        search.setOnClickListener(v -> {
            String query = input.getText().toString().trim();
            // Length is checked after trimming, so " a " counts as one character and is refused.
            if (query.length() < 2) {
                message.setText("Digite pelo menos duas letras.");
                return;
            }
            // Search stays disabled until a reply arrives, so repeated presses cannot queue
            // parallel requests. Both reply paths re-enable it while the dialog is showing.
            search.setEnabled(false);
            message.setText("Buscando cidades…");
            results.removeAllViews();
            ((InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    input.getWindowToken(), 0);
            WeatherApi.worker.execute(() -> {
                try {
                    String url = System.getProperty("unitv.geocoding.url", "https://geocoding-api.open-meteo.com/v1/search") + "?name="
                            + URLEncoder.encode(query, "UTF-8")
                            + "&count=5&language=pt&format=json";
                    // optJSONArray gives null when the reply has no results key, and the UI step
                    // treats that as no match.
                    JSONArray list = WeatherApi.get(url).optJSONArray("results");
                    activity.runOnUiThread(() -> {
                        // The views belong to the dialog, so updates stop once it is dismissed or
                        // the activity is finishing.
                        if (activity.isFinishing() || !dialog.isShowing()) return;
                        search.setEnabled(true);
                        if (list == null || list.length() == 0) {
                            message.setText("Cidade não encontrada. Tente outro nome.");
                            return;
                        }
                        message.setText("Selecione sua cidade:");
                        for (int index = 0; index < list.length(); index++) {
                            JSONObject city = list.optJSONObject(index);
                            // Entries that are not JSON objects are skipped rather than failing
                            // the whole list.
                            if (city == null) continue;
                            // Each label combines name, admin1 and country_code, for example
                            // "Brusque — Santa Catarina, BR", so same-named cities in different
                            // states can be told apart.
                            Button choice = TvUi.button(activity,
                                    city.optString("name") + " — "
                                            + city.optString("admin1") + ", "
                                            + city.optString("country_code"));
                            choice.setTextSize(17);
                            TvUi.add(activity, results, choice);
                            choice.setOnClickListener(ignored -> {
                                // Store the chosen city and drop the cached reading
                                activity.getSharedPreferences(
                                        "EDLWeather", Context.MODE_PRIVATE).edit()
                                        .putString("city", city.optString("name"))
                                        .putString("region", city.optString("admin1"))
                                        .putString("lat", city.optString("latitude"))
                                        .putString("lon", city.optString("longitude"))
                                        .remove("cache_key").remove("fetched").apply();
                                // Revealing from the decor view makes every WeatherPanel in the
                                // window pick up the new city at once.
                                dialog.dismiss();
                                WeatherPanel.show(activity.getWindow().getDecorView());
                            });
                            // The first listed match takes focus, so the remote can select it
                            // directly.
                            if (index == 0) choice.requestFocus();
                        }
                    });
                } catch (Exception ignored) {
                    // Network, HTTP status, size and JSON errors all end here with one retry
                    // message.
                    activity.runOnUiThread(() -> {
                        if (!dialog.isShowing() || activity.isFinishing()) return;
                        search.setEnabled(true);
                        message.setText("Não foi possível buscar. Verifique a conexão e tente novamente.");
                    });
                }
            });
        });
        TvUi.show(activity, dialog);
        // Initial focus goes to the search button rather than the text field.
        search.requestFocus();
    }
}
