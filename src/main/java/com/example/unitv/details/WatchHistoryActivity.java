/*
 * Shows the stored watch history for either series or movies as a focusable list, and opens the
 * matching player for a chosen entry. The launching intent's boolean series extra picks which kind
 * is shown. onCreate builds the fixed frame once. onResume clears and rebuilds the rows from
 * WatchHistory.entries each time the screen returns, so progress saved in a player shows on
 * return. Clicking a row hands that entry's JSON to play, which packs its fields into player
 * intent extras.
 */
package com.example.unitv.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WatchHistoryActivity extends Activity {
    /**
     * Read once in onCreate and used by onResume and play to choose both the history list and the
     * player class.
     */
    boolean series;
    /**
     * Row container inside the scroll view; onResume empties and refills it.
     */
    LinearLayout list;
    @Override public void onCreate(Bundle s) {
        super.onCreate(s);
        getWindow().getDecorView().setSystemUiVisibility(CinemaUi.IMMERSIVE);
        // A missing extra defaults to false, so the movie history is shown.
        series = getIntent().getBooleanExtra("series", false);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int p = CinemaUi.dp(this,24); root.setPadding(p,p,p,p); root.setBackgroundColor(0xff101326);
        Button back = CinemaUi.button(this,"‹ Voltar"); back.setOnClickListener(v -> finish()); root.addView(back,new LinearLayout.LayoutParams(CinemaUi.dp(this,150),CinemaUi.dp(this,48)));
        TextView head = CinemaUi.text(this,27,"Últimos assistidos · "+(series?"Séries":"Filmes")); head.setPadding(0,16,0,16); root.addView(head);
        // Zero height with weight 1 lets the scroll view take all the height left under the button
        // and heading.
        ScrollView scroll = new ScrollView(this); root.addView(scroll,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1));
        list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL); scroll.addView(list);
        setContentView(root);
    }
    @Override protected void onResume() {
        // Rows are removed first so each resume shows the current history once instead of adding
        // duplicate rows.
        super.onResume(); list.removeAllViews(); List<JSONObject> items = WatchHistory.entries(this,series);
        // Returning here skips the focus request below, which would find no child at index 0 in an
        // empty list.
        if (items.isEmpty()) { list.addView(CinemaUi.text(this,20,"Os filmes e episódios que você assistir aparecerão aqui.")); return; }
        for (JSONObject item : items) {
            // Rows are focusable and clickable so they can be reached and chosen without touch.
            LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(12,8,12,8); row.setFocusable(true);
            row.setFocusableInTouchMode(true); row.setClickable(true); row.setBackground(CinemaUi.bg(this,false));
            row.setOnFocusChangeListener((v,f) -> v.setBackground(CinemaUi.bg(this,f)));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,CinemaUi.dp(this,108)); lp.bottomMargin=12; list.addView(row,lp);
            ImageView poster = new ImageView(this); poster.setScaleType(ImageView.ScaleType.FIT_CENTER); row.addView(poster,new LinearLayout.LayoutParams(CinemaUi.dp(this,70),-1));
            CinemaUi.image(poster,item.optString("cover"));
            LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); content.setPadding(20,0,0,0);
            row.addView(content,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            content.addView(CinemaUi.text(this,21,item.optString("title","Sem título")));
            // For example, position 754000 and duration 3723000 give the times "12:34" and
            // "1:02:03"; the duration part is left out when it is zero or missing.
            String status = item.optBoolean("completed") ? "Assistido · assistir novamente" :
                    "Parou em "+WatchRules.time(item.optLong("position"))+(item.optLong("duration")>0 ? " de "+WatchRules.time(item.optLong("duration")) : "");
            content.addView(CinemaUi.text(this,16,status));
            row.setOnClickListener(v -> play(item));
        }
        // Gives the first row focus so remote navigation starts at the top.
        list.getChildAt(0).requestFocus();
    }
    void play(JSONObject item) {
        // The player is addressed by class name, so the series flag decides which activity starts.
        Intent i=new Intent(); i.setClassName(getPackageName(),"com.example.unitv.activities."+(series?"SeriesPlayerActivity":"VodPlayerActivity"));
        // Series and movie players use different extra prefixes, and the title goes under "title"
        // for episodes but "name" for movies.
        String p=series?"extra_ep_":"extra_vod_"; i.putExtra(p+"id",item.optInt("id")); i.putExtra(p+(series?"title":"name"),item.optString("title"));
        i.putExtra(p+"ext",item.optString("ext","mp4")); i.putExtra("edl_cover",item.optString("cover"));
        // The queue becomes three parallel extras; index n in ids, exts and titles describes the
        // same episode. An empty or missing queue adds no queue extras.
        if (series) { JSONArray q=item.optJSONArray("queue"); if (q!=null && q.length()>0){int[] ids=new int[q.length()]; ArrayList<String> exts=new ArrayList<>(),titles=new ArrayList<>();
            for(int n=0;n<q.length();n++){JSONObject e=q.optJSONObject(n);ids[n]=e.optInt("id");exts.add(e.optString("ext","mp4"));titles.add(e.optString("title"));}
            i.putExtra("extra_queue_ids",ids);i.putStringArrayListExtra("extra_queue_exts",exts);i.putStringArrayListExtra("extra_queue_titles",titles);} }
        startActivity(i);
    }
}
