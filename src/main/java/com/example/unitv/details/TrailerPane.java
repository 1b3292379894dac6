/*
 * Builds an inline trailer panel and inserts it into the host layout just before its last child,
 * with a status line, a black 16:9 frame and three action buttons. open() first closes any earlier
 * pane, then plays a YouTube ID in a WebView page that drives the iframe API, or a direct URL in
 * ExoPlayer; either way the playing view is kept in `media`. expand() moves that same view into a
 * fullscreen dialog, and the dialog's dismiss listener puts it back into the frame, so playback is
 * not restarted. close() tears everything down in order and returns focus to the button that
 * opened the pane, and the `disposed` flag makes late player or page callbacks skip their status
 * updates.
 */
package com.example.unitv.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/** Inline trailer pane with an optional fullscreen dialog. YouTube IDs play in a
 *  WebView through the iframe API; direct media files play in ExoPlayer. */
public final class TrailerPane {
    /**
     * Markers the embedded page writes with console.log; onConsoleMessage compares READY and
     * PLAYING exactly, and expects ERROR to be followed by a numeric code.
     */
    private static final String READY = "EDLTRAILER:READY";
    private static final String PLAYING = "EDLTRAILER:PLAYING";
    private static final String ERROR = "EDLTRAILER:ERROR:";

    private final Activity activity;
    private final LinearLayout host;
    /**
     * Non-null exactly while a pane is shown; isOpen() relies on this and close() clears it.
     */
    private LinearLayout panel;
    private FrameLayout frame;
    private TextView status;
    private ExoPlayer player;
    private WebView web;
    private Dialog fullscreen;
    /**
     * The view showing the video, a PlayerView or a WebView; it is re-parented between the frame
     * and the fullscreen dialog.
     */
    private View media;
    private TrailerSource source;
    /**
     * Button given focus back when the pane closes.
     */
    private Button restoreFocus;
    /**
     * Set by close() and cleared by open(); status() ignores updates while it is set, so callbacks
     * arriving after teardown change nothing.
     */
    private boolean disposed;

    public TrailerPane(Activity activity, LinearLayout host) {
        this.activity = activity;
        this.host = host;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding; at density 2.0, dp(360) is 720 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private Button button(String label) {
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(13);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundTintList(ColorStateList.valueOf(0xFF163252));
        return button;
    }

    public boolean isOpen() {
        return panel != null;
    }

    /**
     * Returns whether a fullscreen dialog existed, so the caller can tell if there was one to
     * close; dismissing runs the dialog's dismiss listener, which moves the video back into the
     * frame.
     */
    public boolean closeFullscreen() {
        if (fullscreen == null) return false;
        fullscreen.dismiss();
        return true;
    }

    public void open(TrailerSource item, Button opener) {
        // close() tears down any earlier trailer and sets disposed, so the flag is cleared right
        // after to let this pane's status updates through.
        close();
        disposed = false;
        source = item;
        restoreFocus = opener;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(dp(360), LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.RIGHT;
        l.topMargin = dp(8);
        // Index getChildCount() - 1 places the panel before the host's last child; with an empty
        // host the index is -1, which ViewGroup treats as appending.
        host.addView(panel, host.getChildCount() - 1, l);

        status = new TextView(activity);
        status.setText("Trailer — carregando…");
        status.setTextSize(13);
        status.setTextColor(0xFFFFFFFF);
        panel.addView(status);
        frame = new FrameLayout(activity);
        frame.setBackgroundColor(0xFF000000);
        // Initial 203 dp height is close to 360 × 9 / 16 = 202.5, the 16:9 height for the default
        // width.
        panel.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(203)));
        // Fit the pane to the host width once it has been laid out, keeping a 16:9 frame.
        panel.post(() -> {
            // The posted task can run after close() has already cleared the panel.
            if (panel == null) return;
            // Example: density 2 and a 600 px host give width min(720, 600) = 600 and height
            // max(400, 337) = 400, so the 200 dp floor wins; density 1 and a 1000 px host give 360
            // × 202.
            int width = Math.min(dp(360), host.getWidth());
            // A host that has not been laid out yet reports width 0, so the initial size is kept.
            if (width <= 0) return;
            panel.getLayoutParams().width = width;
            frame.getLayoutParams().height = Math.max(dp(200), width * 9 / 16);
            panel.requestLayout();
        });

        LinearLayout actions = new LinearLayout(activity);
        panel.addView(actions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        Button expand = button("Tela cheia");
        Button external = button(item.youtubeId != null ? "YouTube" : "Abrir fora");
        Button close = button("Fechar");
        for (Button b : new Button[]{expand, external, close})
            actions.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        expand.setOnClickListener(v -> expand());
        close.setOnClickListener(v -> close());
        external.setOnClickListener(v -> {
            // The URL is read first, then the pane is closed so the inline player stops before the
            // external app starts; for YouTube it is the watch page, otherwise the direct media
            // URL.
            String url = source.url;
            close();
            try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
            catch (ActivityNotFoundException ignored) {
                Toast.makeText(activity, "Nenhum aplicativo disponível para abrir o trailer.", Toast.LENGTH_LONG).show();
            }
        });
        // TrailerSource sets youtubeId only for YouTube sources, so a null ID means a direct media
        // URL.
        if (item.youtubeId != null) openYouTube(item.youtubeId); else openDirect(item.url);
    }

    private void status(String text) {
        // status is null after close(); disposed also covers callbacks already queued when close()
        // ran.
        if (disposed || status == null) return;
        status.setText(text);
    }

    /**
     * Plays right away once prepared; reaching STATE_READY replaces the loading text, and any
     * playback error shows a message pointing to the external button. The player is released only
     * by close().
     */
    private void openDirect(String url) {
        PlayerView playerView = new PlayerView(activity);
        media = playerView; frame.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player = new ExoPlayer.Builder(activity).build(); playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) { if (state == Player.STATE_READY) status("Trailer"); }
            @Override public void onPlayerError(PlaybackException error) { status("Trailer indisponível. Tente abrir fora do app."); }
        });
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare(); player.play(); playerView.requestFocus();
    }

    private void openYouTube(String id) {
        try {
            // JavaScript and DOM storage are on for the iframe API, file and content access are
            // off, and autoplay needs no user gesture so onReady can start the video. Any
            // RuntimeException while building the WebView is caught below and only shows a status
            // message.
            web = new WebView(activity); media = web; web.setBackgroundColor(0xFF000000);
            frame.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WebSettings s = web.getSettings();
            s.setJavaScriptEnabled(true); s.setDomStorageEnabled(true);
            s.setAllowFileAccess(false); s.setAllowContentAccess(false);
            s.setMediaPlaybackRequiresUserGesture(false);
            web.setWebViewClient(new WebViewClient() {
                @Override public void onReceivedError(WebView v, int code, String desc, String failed) {
                    status("Não foi possível carregar o trailer. Use YouTube.");
                }
                // Navigation never happens inside the pane; web links are handed to an external app.
                @Override public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    // Only http and https links are handed out; other schemes are dropped, and a
                    // missing handler app is silently ignored, because the method always returns
                    // true.
                    Uri uri = Uri.parse(url);
                    if ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) {
                        try { activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)); }
                        catch (ActivityNotFoundException ignored) {}
                    }
                    return true;
                }
            });
            // The page reports player state through console messages.
            web.setWebChromeClient(new WebChromeClient() {
                @Override public boolean onConsoleMessage(ConsoleMessage msg) {
                    String text = msg.message();
                    // Unrecognised messages return false so the WebView's default console handling
                    // still applies.
                    if (text.equals(READY)) { status("Trailer"); Log.i("EDLTrailer", "PLAYER_READY"); }
                    else if (text.equals(PLAYING)) { status("Trailer"); Log.i("EDLTrailer", "PLAYING"); }
                    else if (text.matches(ERROR + "[0-9]+")) { status("Este trailer não abriu aqui. Use YouTube."); Log.i("EDLTrailer", text); }
                    else return false;
                    return true;
                }
            });
            // The same origin is used as the document's base URL and as the iframe's origin
            // parameter, so the two agree.
            String origin = "https://" + activity.getPackageName();
            // The ID is spliced into the script; TrailerSource only yields IDs of 11 characters
            // from [A-Za-z0-9_-]. onReady logs READY and starts playback, state 1 (playing in the
            // iframe API) logs PLAYING, and onError logs ERROR plus the numeric code matched
            // above.
            String html = "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'>"
                    + "<style>html,body,#player{margin:0;width:100%;height:100%;background:#000;overflow:hidden}</style></head><body>"
                    + "<div id='player'></div><script src='https://www.youtube.com/iframe_api'></script><script>"
                    + "var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',{videoId:'" + id + "',"
                    + "playerVars:{autoplay:1,playsinline:1,rel:0,fs:0,origin:'" + origin + "'},"
                    + "events:{onReady:function(e){console.log('" + READY + "');e.target.playVideo();},"
                    + "onStateChange:function(e){if(e.data===1)console.log('" + PLAYING + "');},"
                    + "onError:function(e){console.log('" + ERROR + "'+e.data);}}});}</script></body></html>";
            web.loadDataWithBaseURL(origin + "/", html, "text/html", "UTF-8", null); web.requestFocus();
        } catch (RuntimeException ignored) { status("Reprodução interna indisponível. Use YouTube."); }
    }

    /**
     * Ignored when nothing is playing or a fullscreen dialog is already open.
     */
    private void expand() {
        if (media == null || fullscreen != null) return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fullscreen = dialog;
        LinearLayout root = new LinearLayout(activity); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(0xFF000000);
        Button back = button("Voltar à ficha"); root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        back.setOnClickListener(v -> dialog.dismiss());
        ((ViewGroup) media.getParent()).removeView(media);
        // A view has only one parent, so media is detached from the frame just above; height 0
        // with weight 1 fills the space under the back button.
        root.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root); dialog.setOnDismissListener(d -> {
            // Runs on every dismissal: back button, system back, closeFullscreen() or close(). The
            // disposed and null checks stop it from re-adding the view when close() caused the
            // dismissal.
            fullscreen = null;
            if (media != null && frame != null && !disposed) {
                if (media.getParent() != null) ((ViewGroup) media.getParent()).removeView(media);
                frame.addView(media, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // The window size is set after show() so the dialog fills the screen.
        dialog.show(); dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getDecorView().setSystemUiVisibility(CinemaUi.IMMERSIVE);
        back.requestFocus();
    }

    /**
     * Each step checks for null, so this is harmless when nothing is open, as open() relies on.
     * disposed is set first so callbacks fired during teardown skip their status updates.
     */
    public void close() {
        disposed = true;
        // Cleared here too, since the dismiss listener that also clears it is not guaranteed to
        // have run yet.
        if (fullscreen != null) { fullscreen.dismiss(); fullscreen = null; }
        if (player != null) { player.release(); player = null; }
        if (web != null) {
            // The WebView is blanked and paused, then detached before destroy().
            web.stopLoading(); web.loadUrl("about:blank"); web.onPause();
            if (web.getParent() != null) ((ViewGroup) web.getParent()).removeView(web);
            web.destroy(); web = null;
        }
        if (panel != null) { host.removeView(panel); panel = null; }
        media = null; frame = null; status = null;
        if (restoreFocus != null) restoreFocus.requestFocus();
    }
}
