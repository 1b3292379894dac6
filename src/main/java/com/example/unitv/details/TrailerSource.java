/*
 * Turns user-supplied text into a trailer source or null: a bare 11-character YouTube ID, youtu.be
 * and YouTube watch, embed, shorts or live links, or an http(s) URL whose path ends in mp4, m3u8
 * or webm. youtubeId is non-null only for YouTube, in which case url is the watch page; otherwise
 * url is the trimmed input.
 */
package com.example.unitv.details;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Locale;

/** Parsed trailer source: a YouTube video ID, or a direct mp4/m3u8/webm URL. */
public final class TrailerSource {
    public final String youtubeId;
    public final String url;

    private TrailerSource(String youtubeId, String url) {
        this.youtubeId = youtubeId;
        this.url = url;
    }

    /**
     * Every YouTube branch passes through this check, so any ID that is not exactly 11 characters
     * of [A-Za-z0-9_-] yields null.
     */
    private static TrailerSource youtube(String id) {
        return id != null && id.matches("[A-Za-z0-9_-]{11}")
                ? new TrailerSource(id, "https://www.youtube.com/watch?v=" + id) : null;
    }

    public static TrailerSource parse(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return null;

        TrailerSource bare = youtube(trimmed);
        if (bare != null) return bare;

        try {
            URI uri = new URI(trimmed);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // URIs without a host, such as mailto: ones, and non-http(s) schemes are rejected.
            if (host == null || (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme))) return null;
            String lower = host.toLowerCase(Locale.US);
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (lower.equals("youtu.be")) return youtube(path.replaceFirst("^/", "").split("/", 2)[0]);
            if (lower.equals("youtube.com") || lower.equals("www.youtube.com") || lower.equals("m.youtube.com")
                    || lower.equals("youtube-nocookie.com") || lower.equals("www.youtube-nocookie.com")) {
                if (path.equals("/watch")) {
                    String query = uri.getRawQuery();
                    // The raw query is split on & and the first v value is URL-decoded; without
                    // one, the path check below fails for "/watch" and null is returned.
                    if (query != null) for (String part : query.split("&")) {
                        String[] pair = part.split("=", 2);
                        if (pair.length == 2 && pair[0].equals("v"))
                            return youtube(URLDecoder.decode(pair[1], "UTF-8"));
                    }
                }
                // "/shorts/abcdefghijk/" splits into "", "shorts", "abcdefghijk", so index 2 is
                // the ID.
                if (path.matches("/(embed|shorts|live)/[A-Za-z0-9_-]{11}/?"))
                    return youtube(path.split("/")[2]);
                return null;
            }
            String lowerPath = path.toLowerCase(Locale.US);
            // Only the path is tested, case-insensitively, so "/Trailer.MP4?x=1" is accepted and
            // url keeps the original text with its query.
            if (lowerPath.matches(".*\\.(mp4|m3u8|webm)"))
                return new TrailerSource(null, trimmed);
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
