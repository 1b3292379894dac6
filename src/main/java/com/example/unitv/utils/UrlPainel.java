/*
 * Builds panel asset URLs by appending fixed relative paths to one base URL. The base is read once
 * from the unitv.panel.url system property when the class loads, and a default is used if the
 * property is unset.
 */
package com.example.unitv.utils;

public final class UrlPainel {

    private static final String BASE_URL = System.getProperty("unitv.panel.url", "https://panel.example/");

    private UrlPainel() {}

    public static String getUrl() {
        return BASE_URL;
    }

    public static String getLogoUrl() {
        return getUrl() + "img/logo.png";
    }

    public static String getBackgroundUrl() {
        return getUrl() + "img/bg.jpg";
    }

    public static String getQrUrl() {
        return getUrl() + "api/qr/qr.png";
    }
}
