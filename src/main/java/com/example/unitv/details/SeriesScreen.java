package com.example.unitv.details;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.unitv.R;
import com.example.unitv.models.Series;
import com.example.unitv.models.SeriesInfo;

import java.lang.ref.WeakReference;

/** Trailer button and pane for the series detail screen, and the cover extra for WatchHistory. */
public final class SeriesScreen {
    private static final String TAG = "edl_series_trailer";
    /**
     * The open pane is held by its own views while it shows, so a weak reference is enough for
     * Back and pause to reach it.
     */
    private static WeakReference<TrailerPane> current = new WeakReference<>(null);

    // The button stays hidden until updateInfo finds a trailer.
    public static void install(View view, Series serie) {
        LinearLayout column = view.findViewById(R.id.detailsColumn);
        Button trailer = CinemaUi.button(view.getContext(), "Trailer");
        trailer.setTag(TAG); trailer.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CinemaUi.dp(view.getContext(),150), CinemaUi.dp(view.getContext(),48)); lp.topMargin = CinemaUi.dp(view.getContext(),8);
        column.addView(trailer, lp);
    }

    /** Called off the main thread; the view is changed through post. */
    public static void updateInfo(View view, SeriesInfo info) {
        TrailerSource source = TrailerSource.parse(info.getInfo().getYoutubeTrailer());
        if (view == null || source == null) return;
        view.post(() -> {
            Button trailer = view.findViewWithTag(TAG);
            // The pane goes before the content's last child (the seasons and episodes row), under
            // the Trailer button; the screen's ScrollView brings it and the lists into view.
            LinearLayout content = view.findViewById(R.id.seriesContent);
            // Once the pane is removed (Fechar, Back or pause) the screen scrolls back to its top.
            content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override public void onChildViewAdded(View parent, View child) {}
                @Override public void onChildViewRemoved(View parent, View child) { view.scrollTo(0, 0); }
            });
            trailer.setOnClickListener(v -> {
                close();
                TrailerPane pane = new TrailerPane((Activity) v.getContext(), content);
                current = new WeakReference<>(pane);
                pane.open(source, trailer);
            });
            trailer.setVisibility(View.VISIBLE);
        });
    }

    public static void pause(View view) { close(); }

    public static void decorate(Intent intent, Series serie) { intent.putExtra("edl_cover", serie.getCover()); }

    /** Back closes an open trailer (its fullscreen dialog first) and is consumed; other keys are not. */
    public static boolean dispatch(KeyEvent event) {
        TrailerPane pane = current.get();
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || pane == null || !pane.isOpen()) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && !pane.closeFullscreen()) pane.close();
        return true;
    }

    static void close() {
        TrailerPane pane = current.get();
        if (pane != null) pane.close();
        current.clear();
    }
}
