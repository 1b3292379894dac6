/*
 * Shows a self-hiding weather overlay for the saved city. Each reveal makes the panel visible for
 * ten seconds and reads the city and coordinates from the EDLWeather preferences. It then shows
 * one of three things: a prompt to pick a city, a cached reading under twenty minutes old, or a
 * pending state while a forecast request runs on WeatherApi's worker. The result is posted to the
 * main thread and applied only if the panel still exists, no later reveal or detach has bumped the
 * generation, and the ten-second deadline has not passed. The static show reveals every panel in a
 * window, and attaching to a window also reveals.
 */
package com.example.unitv.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class WeatherPanel extends LinearLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * hide is one shared Runnable, so removeCallbacks can cancel a pending hide before a new one
     * is scheduled.
     */
    private final Runnable hide = () -> setVisibility(GONE);
    private final TextView title;
    private final TextView temperature;
    private final TextView detail;
    private final TextView credit;
    /**
     * deadline is the uptime in milliseconds after which background results are discarded; it
     * matches the hide timer.
     */
    private long deadline;
    // Incremented on each reveal/detach so stale background results are ignored
    private int generation;

    public WeatherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        // Padding is given in raw pixels, not dp.
        setPadding(8, 4, 8, 4);
        title = text(16);
        temperature = text(23);
        detail = text(13);
        credit = text(8);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        detail.setMaxLines(2);
        detail.setEllipsize(TextUtils.TruncateAt.END);
        credit.setText("Open-Meteo");
        setVisibility(GONE);
        // The panel takes neither clicks nor focus, so D-pad navigation passes over it.
        setClickable(false);
        setFocusable(false);
    }

    private TextView text(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setGravity(Gravity.END);
        view.setShadowLayer(4f, 1f, 2f, Color.BLACK);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static void show(View root) {
        if (root == null) return;
        // Starting from the root of the given view's hierarchy lets any view in a window reach
        // panels anywhere in that window.
        visit(root.getRootView());
    }

    private static void visit(View view) {
        // Recursion stops at a panel, so any views inside a panel are not searched.
        if (view instanceof WeatherPanel) ((WeatherPanel) view).reveal();
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) visit(group.getChildAt(index));
        }
    }

    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); reveal(); }

    @Override protected void onDetachedFromWindow() {
        // Bumping the generation makes any in-flight result stale after detach, and the pending
        // hide is cancelled with it.
        generation++;
        handler.removeCallbacks(hide);
        super.onDetachedFromWindow();
    }

    public void reveal() {
        // uptimeMillis is the same clock postDelayed uses, so the deadline and the hide expire
        // together.
        deadline = SystemClock.uptimeMillis() + 10_000L;
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 10_000L);
        setVisibility(VISIBLE);
        // token captures this reveal's generation. A second reveal during the fetch makes the
        // first request's result stale.
        final int token = ++generation;
        SharedPreferences preferences =
                getContext().getSharedPreferences("EDLWeather", Context.MODE_PRIVATE);
        String city = preferences.getString("city", "");
        title.setText(city);
        if (city.isEmpty()) {
            title.setText("Tempo na sua cidade");
            temperature.setText("");
            detail.setText("Escolha em Opções › Cidade do tempo");
            credit.setVisibility(GONE);
            return;
        }
        credit.setVisibility(VISIBLE);
        final String lat = preferences.getString("lat", "");
        final String lon = preferences.getString("lon", "");
        final String cacheKey = lat + "," + lon;
        // With no fetch time stored, age equals the current time, far beyond 20 minutes. A
        // negative age, from the clock moving back, also forces a refetch.
        long age = System.currentTimeMillis() - preferences.getLong("fetched", 0L);
        // Cached reading is reused for up to 20 minutes
        if (cacheKey.equals(preferences.getString("cache_key", "")) && age >= 0 && age < 20 * 60_000L) {
            display(preferences.getString("temperature", ""),
                    preferences.getInt("code", -1), preferences.getBoolean("day", true));
            return;
        }
        temperature.setText("…");
        detail.setText("Consultando o tempo");
        // The worker task holds only the application context and a weak reference, not the panel
        // itself.
        final Context appContext = getContext().getApplicationContext();
        final WeakReference<WeatherPanel> reference = new WeakReference<>(this);
        WeatherApi.worker.execute(() -> {
            try {
                // Parsing the coordinates first sends non-numeric or empty values to the catch
                // branch before any request is built.
                Double.parseDouble(lat); Double.parseDouble(lon);
                String url = System.getProperty("unitv.forecast.url", "https://api.open-meteo.com/v1/forecast") + "?latitude=" + lat
                        + "&longitude=" + lon
                        + "&current=temperature_2m,weather_code,is_day&timezone=auto";
                JSONObject current = WeatherApi.get(url).getJSONObject("current");
                double value = current.getDouble("temperature_2m");
                // NaN readings and readings outside −100 to 70 °C are treated as unavailable.
                if (Double.isNaN(value) || value < -100 || value > 70) throw new IllegalArgumentException();
                // Example: 21.5 rounds to 22 and is stored as "22 °C".
                final String temp = Math.round(value) + " °C";
                final int code = current.getInt("weather_code");
                // A missing is_day field counts as daytime.
                final boolean day = current.optInt("is_day", 1) == 1;
                SharedPreferences store =
                        appContext.getSharedPreferences("EDLWeather", Context.MODE_PRIVATE);
                // Only cache if the selected city has not changed meanwhile
                String liveKey = store.getString("lat", "") + "," + store.getString("lon", "");
                if (cacheKey.equals(liveKey)) {
                    // Storing the cache key lets a later reveal confirm that the cached reading
                    // belongs to the current coordinates.
                    store.edit().putString("cache_key", cacheKey)
                            .putString("temperature", temp).putInt("code", code)
                            .putBoolean("day", day)
                            .putLong("fetched", System.currentTimeMillis()).apply();
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    WeatherPanel panel = reference.get();
                    // The panel may have been collected, revealed again, or already hidden by the
                    // timer; any one of these drops the result.
                    if (panel == null || panel.generation != token
                            || SystemClock.uptimeMillis() >= panel.deadline) return;
                    panel.display(temp, code, day);
                });
            } catch (Exception ignored) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    WeatherPanel panel = reference.get();
                    if (panel == null || panel.generation != token
                            || SystemClock.uptimeMillis() >= panel.deadline) return;
                    // Every failure ends here with the same placeholder text: bad coordinates,
                    // HTTP or size errors, missing JSON fields, or out-of-range values.
                    panel.temperature.setText("—"); panel.detail.setText("Tempo indisponível");
                });
            }
        });
    }

    private void display(String value, int code, boolean day) {
        // Example: code 0 by day with "22 °C" shows "☀  22 °C" above "Céu limpo".
        temperature.setText(WeatherApi.icon(code, day) + "  " + value);
        detail.setText(WeatherApi.description(code));
    }
}
