package com.example.unitv.details;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.unitv.activities.VodPlayerActivity;
import com.example.unitv.models.VodInfo;
import com.example.unitv.models.VodInfoDetails;
import com.example.unitv.network.ApiService;
import com.example.unitv.network.RetrofitClient;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.Response;

/**
 * Movie sheet: cover, title, synopsis and cast from get_vod_info, a play button and, when the
 * service gives a playable trailer, a trailer pane under the buttons.
 */
public final class MovieDetailsActivity extends Activity {
    int id;
    String name, ext, cover;
    ImageView poster;
    TextView plot;
    Button play, trailer;
    LinearLayout column;
    TrailerPane pane;
    @Override public void onCreate(Bundle s) {
        super.onCreate(s);
        getWindow().getDecorView().setSystemUiVisibility(CinemaUi.IMMERSIVE);
        id = getIntent().getIntExtra("extra_vod_id", -1);
        name = getIntent().getStringExtra("extra_vod_name");
        ext = getIntent().getStringExtra("extra_vod_ext");
        LinearLayout root = new LinearLayout(this); int p = CinemaUi.dp(this,24); root.setPadding(p,p,p,p); root.setBackgroundColor(0xff101326);
        poster = new ImageView(this); poster.setScaleType(ImageView.ScaleType.FIT_CENTER); root.addView(poster,new LinearLayout.LayoutParams(CinemaUi.dp(this,260),-1));
        ScrollView scroll = new ScrollView(this); root.addView(scroll,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        // The plot stays the column's last child, so an opened trailer pane sits between the
        // buttons and the plot.
        column = new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); column.setPadding(p,0,0,0); scroll.addView(column);
        Button back = CinemaUi.button(this,"‹ Voltar"); back.setOnClickListener(v -> onBackPressed()); column.addView(back,new LinearLayout.LayoutParams(CinemaUi.dp(this,150),CinemaUi.dp(this,48)));
        TextView title = CinemaUi.text(this,27,name); title.setPadding(0,16,0,16); column.addView(title);
        LinearLayout actions = new LinearLayout(this); column.addView(actions);
        play = CinemaUi.button(this,"▶ Assistir"); play.setOnClickListener(v -> play()); actions.addView(play,new LinearLayout.LayoutParams(CinemaUi.dp(this,180),CinemaUi.dp(this,48)));
        trailer = CinemaUi.button(this,"Trailer"); trailer.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CinemaUi.dp(this,150),CinemaUi.dp(this,48)); lp.leftMargin = CinemaUi.dp(this,12); actions.addView(trailer,lp);
        plot = CinemaUi.text(this,18,""); plot.setPadding(0,16,0,0); column.addView(plot);
        setContentView(root);
        play.requestFocus();
        load();
    }
    void load() {
        SharedPreferences prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE);
        String base = prefs.getString("baseUrl",""), user = prefs.getString("username",""), pass = prefs.getString("password","");
        // getVodInfo is a suspend function: it is run to completion on a worker thread and the
        // result is shown on the main thread. A failed request leaves the sheet with the title only.
        new Thread(() -> {
            VodInfoDetails info = null;
            try {
                ApiService api = RetrofitClient.INSTANCE.getApiForUrl(base);
                Response<VodInfo> r = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> api.getVodInfo(user, pass, id, c));
                if (r.isSuccessful() && r.body() != null) info = r.body().getInfo();
            } catch (Exception ignored) {}
            VodInfoDetails found = info;
            if (found != null) runOnUiThread(() -> show(found));
        }).start();
    }
    void show(VodInfoDetails info) {
        plot.setText(MetadataText.combine(info.getPlot(), info.getCast()));
        cover = info.getMovieImage(); CinemaUi.image(poster, cover);
        TrailerSource source = TrailerSource.parse(info.getYoutubeTrailer());
        if (source == null) return;
        trailer.setVisibility(View.VISIBLE);
        trailer.setOnClickListener(v -> { if (pane == null) pane = new TrailerPane(this, column); pane.open(source, trailer); });
    }
    void play() {
        // edl_cover lets WatchHistory show the cover in its list.
        Intent i = new Intent(this, VodPlayerActivity.class);
        i.putExtra("extra_vod_id", id); i.putExtra("extra_vod_name", name); i.putExtra("extra_vod_ext", ext); i.putExtra("edl_cover", cover);
        startActivity(i);
    }
    // Back closes an open trailer (its fullscreen dialog first) before leaving the sheet.
    @Override public void onBackPressed() {
        if (pane != null && pane.isOpen()) { if (!pane.closeFullscreen()) pane.close(); return; }
        super.onBackPressed();
    }
    @Override protected void onStop() { if (pane != null) pane.close(); super.onStop(); }
    @Override protected void onDestroy() { if (pane != null) pane.close(); super.onDestroy(); }
}
