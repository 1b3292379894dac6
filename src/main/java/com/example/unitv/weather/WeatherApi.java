/*
 * Runs blocking HTTP GETs that return a JSON object, and turns numeric weather codes into
 * Portuguese descriptions and symbols. get blocks its caller, so the weather classes submit it to
 * the shared two-thread worker pool. It accepts only status 200, refuses bodies over 1 MiB,
 * decodes the body as UTF-8, and disconnects in every case.
 */
package com.example.unitv.weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class WeatherApi {
    static final ExecutorService worker = Executors.newFixedThreadPool(2);
    static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any status other than 200 fails before the body is read, and the caller sees an
            // IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("Weather unavailable");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Refuse bodies larger than 1 MiB
                    if (output.size() + read > 1048576) throw new IOException("Response too large");
                    output.write(buffer, 0, read);
                }
            }
            return new JSONObject(output.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
    static String description(int code) {
        if (code == 0) return "Céu limpo";
        // Checks run in order, so every code below 3 except 0 lands here, for example 1 or 2.
        if (code <= 2) return "Parcialmente nublado";
        if (code == 3) return "Nublado";
        if (code == 45 || code == 48) return "Neblina";
        if (code >= 51 && code <= 57) return "Garoa";
        if (code >= 61 && code <= 67) return "Chuva";
        if (code >= 71 && code <= 77) return "Neve";
        if (code >= 80 && code <= 82) return "Pancadas de chuva";
        if (code >= 85 && code <= 86) return "Neve";
        // Any code from 95 upward reads as thunderstorms. Codes that fall in gaps, such as 4 or
        // 90, reach the generic label.
        if (code >= 95) return "Trovoadas";
        return "Tempo atual";
    }
    static String icon(int code, boolean day) {
        // The day flag only changes the clear-sky symbol. Codes below 4 other than 0 share the
        // cloud, 95 and above the bolt, and all others the umbrella.
        if (code == 0) return day ? "☀" : "☾";
        if (code <= 3) return "☁";
        if (code >= 95) return "ϟ";
        return "☂";
    }
}
