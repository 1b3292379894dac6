/*
 * Fills a full-size panel with up to twenty highlighted movies or series, read by reflection from
 * a host fragment, and hides that fragment's grid behind it. The static bind, hide, pause and
 * resume methods find the panel by its tag and drive its lifecycle. load builds the pick list,
 * show draws one entry and loads its artwork with Picasso, and schedule re-posts the rotate
 * runnable for eight seconds later. The series flag, taken from the fragment's class name, picks
 * the reflected names used for fields, getters and the open method. While the panel is attached, a
 * global focus listener points right-presses in the fragment's category list at the watch button,
 * and restoreFocus later puts the old targets back.
 */
package com.example.unitv.catalog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Rotating highlight carousel shown in place of a catalog fragment's grid.
 * The fragment's state is read through reflection.
 */
public final class SpotlightPanel extends FrameLayout {
    /**
     * True when the fragment's simple class name starts with "Series"; it switches the reflected
     * field, getter and method names between their series and movie forms.
     */
    private boolean series;
    /**
     * Cleared by pause and set by resume; rotate and schedule both check it, so a paused panel
     * neither advances nor re-posts.
     */
    private boolean active = true;

    /**
     * Host fragment from the last load; open needs it non-null to call the fragment's click
     * handler.
     */
    private Object fragment;
    /**
     * Made INVISIBLE when the panel shows picks and made VISIBLE again by hide.
     */
    private View grid;
    /**
     * Subtree that wireFocus tests for ancestry, and the focus target for left-presses on watch
     * and prev.
     */
    private View categories;
    private ImageView backdrop;
    private ImageView cover;
    private TextView label;
    private TextView title;
    private TextView summary;
    private TextView count;
    private Button watch;
    private Button prev;
    private Button next;
    /**
     * Position in items of the entry on screen; show keeps it in the range 0 to size minus one.
     */
    private int index;

    private final ArrayList<Object> items = new ArrayList<>();
    /**
     * Identity-keyed, so views are matched by reference. It holds each category view's right-focus
     * id from before its first rewrite.
     */
    private final Map<View, Integer> originalRight = new IdentityHashMap<>();

    /**
     * Registered on attach and removed on detach; each focus change in the window is passed to
     * wireFocus.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener =
            (oldFocus, newFocus) -> wireFocus(newFocus);

    /**
     * Advances only when the panel is active, shown, not holding focus and has at least two items,
     * so a user moving between the buttons is not interrupted. It calls schedule either way, and
     * schedule re-posts only under its own conditions.
     */
    private final Runnable rotate = new Runnable() {
        @Override public void run() {
            if (active && isShown() && !hasFocus() && items.size() > 1) show(index + 1);
            schedule();
        }
    };

    public SpotlightPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) setId(View.generateViewId());
        build();
    }

    // Pressing right from a category row moves focus to the watch button.
    private void wireFocus(View v) {
        // Does nothing while the panel is hidden or before load has found the categories view.
        if (getVisibility() != VISIBLE || v == null || categories == null) return;
        // Walks up the parents from the focused view. p ends equal to categories only when v lies
        // inside that subtree; otherwise the walk reaches the top and p becomes null.
        View p = v;
        while (p != null && p != categories) p = p.getParent() instanceof View ? (View) p.getParent() : null;
        if (p != categories) return;
        // Saves the original only on the first visit, so a later visit cannot overwrite it with
        // the watch id.
        if (!originalRight.containsKey(v)) originalRight.put(v, v.getNextFocusRightId());
        v.setNextFocusRightId(watch.getId());
    }

    private void restoreFocus() {
        for (Map.Entry<View, Integer> e : originalRight.entrySet()) e.getKey().setNextFocusRightId(e.getValue());
        originalRight.clear();
    }

    /**
     * Converts density-independent pixels to pixels; for example, 24 at density 2.0 gives 48.
     */
    private int dp(int d) { return Math.round(d * getResources().getDisplayMetrics().density); }

    private TextView text(int size) {
        TextView t = new TextView(getContext());
        t.setTextSize(size);
        t.setTextColor(0xFFFFFFFF);
        return t;
    }

    /**
     * Builds a new drawable on each call, so no two buttons share one; focus switches the fill and
     * stroke to the lighter colours.
     */
    private GradientDrawable bg(boolean focus) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(focus ? 0xFF2374C7 : 0xE6182840);
        g.setCornerRadius(dp(9));
        g.setStroke(dp(2), focus ? 0xFFA9DEFF : 0xFF536A8E);
        return g;
    }

    private Button button(String s) {
        Button b = new Button(getContext());
        b.setId(View.generateViewId());
        b.setText(s);
        b.setTextSize(18);
        b.setTextColor(0xFFFFFFFF);
        b.setAllCaps(false);
        b.setBackground(bg(false));
        // Restyles on each focus change and reschedules, so the eight-second countdown restarts
        // whenever focus moves between the buttons.
        b.setOnFocusChangeListener((v, f) -> { v.setBackground(bg(f)); schedule(); });
        return b;
    }

    private void build() {
        setBackgroundColor(0xFF11182C);

        // Layer order is the faded backdrop, then the left-to-right scrim, then the content, each
        // filling the panel.
        backdrop = new ImageView(getContext());
        backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backdrop.setAlpha(.23f);
        addView(backdrop, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View scrim = new View(getContext());
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {0xEE071026, 0x99111B35}));
        addView(scrim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(getContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(dp(24), dp(20), dp(24), dp(20));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.setContentDescription("Capa em destaque");
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(dp(205), dp(310));
        coverLp.rightMargin = dp(26);
        content.addView(cover, coverLp);

        LinearLayout copy = new LinearLayout(getContext());
        copy.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take whatever space is left after the
        // cover and its margin.
        content.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        label = text(15);
        label.setTextColor(0xFF8DCAFF);
        label.setLetterSpacing(.1f);
        copy.addView(label);

        title = text(28);
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(4);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(0, dp(12), 0, dp(12));
        copy.addView(title);

        summary = text(16);
        summary.setTextColor(0xFFD4DEEE);
        summary.setMaxLines(3);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        copy.addView(summary);

        watch = button("Assistir");
        LinearLayout.LayoutParams watchLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54));
        watchLp.topMargin = dp(20);
        copy.addView(watch, watchLp);
        watch.setOnClickListener(v -> open());

        LinearLayout rotation = new LinearLayout(getContext());
        rotation.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rotationLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
        rotationLp.topMargin = dp(18);
        copy.addView(rotation, rotationLp);

        prev = button("‹");
        prev.setContentDescription("Destaque anterior");
        next = button("›");
        next.setContentDescription("Próximo destaque");
        count = text(15);
        count.setGravity(Gravity.CENTER);
        rotation.addView(prev, new LinearLayout.LayoutParams(dp(52), ViewGroup.LayoutParams.MATCH_PARENT));
        rotation.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rotation.addView(next, new LinearLayout.LayoutParams(dp(52), ViewGroup.LayoutParams.MATCH_PARENT));

        // show wraps the index at both ends, and the timer restarts after a manual step.
        prev.setOnClickListener(v -> { show(index - 1); schedule(); });
        next.setOnClickListener(v -> { show(index + 1); schedule(); });

        // Explicit links between watch and the arrow pair keep up and down moves inside the panel.
        watch.setNextFocusDownId(prev.getId());
        prev.setNextFocusUpId(watch.getId());
        next.setNextFocusUpId(watch.getId());
        prev.setNextFocusRightId(next.getId());
        next.setNextFocusLeftId(prev.getId());
        // Left on watch or prev jumps to the categories list. Both down and up events for left are
        // consumed, so the default focus search never runs. next has no listener, so left from
        // next still reaches prev.
        View.OnKeyListener keys = (v, code, event) -> {
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && categories != null) categories.requestFocus();
                return true;
            }
            return false;
        };
        watch.setOnKeyListener(keys);
        prev.setOnKeyListener(keys);
    }

    /**
     * Calls a public no-argument method by name; any failure, including a missing method, gives
     * null.
     */
    private static Object get(Object o, String m) {
        try { return o.getClass().getMethod(m).invoke(o); } catch (Exception ignored) { return null; }
    }

    /**
     * Turns a null result into the empty string, so callers test with isEmpty or startsWith
     * instead of checking for null.
     */
    private static String str(Object o, String m) { Object v = get(o, m); return v == null ? "" : v.toString(); }

    /**
     * Reads a field declared on the object's own class only, not an inherited one; unlike get, it
     * passes failures on to the caller.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Finds the panel in the fragment's view by the tag edl_spotlight; returns null when there is
     * no view or no panel.
     */
    private static SpotlightPanel panel(Object fragment) {
        Object view = get(fragment, "getView");
        return view instanceof View ? ((View) view).findViewWithTag("edl_spotlight") : null;
    }

    /**
     * Searches the supplied root instead of going through getView as the other static methods do.
     */
    public static void bind(Object fragment, View root) {
        SpotlightPanel p = root.findViewWithTag("edl_spotlight");
        Log.i("EDLSpotlight", "bind panel=" + (p != null));
        if (p != null) p.load(fragment);
    }

    /**
     * Undoes the focus rewiring, stops rotation and shows the grid again; active is left
     * unchanged.
     */
    public static void hide(Object fragment) {
        SpotlightPanel p = panel(fragment);
        if (p != null) {
            p.restoreFocus();
            p.setVisibility(GONE);
            p.removeCallbacks(p.rotate);
            if (p.grid != null) p.grid.setVisibility(VISIBLE);
        }
    }

    public static void pause(Object fragment) {
        SpotlightPanel p = panel(fragment);
        if (p != null) {
            p.active = false;
            p.removeCallbacks(p.rotate);
        }
    }

    public static void resume(Object fragment) {
        SpotlightPanel p = panel(fragment);
        if (p != null) {
            p.active = true;
            p.schedule();
        }
    }

    /**
     * Fetches the class's INSTANCE singleton and calls canalEhAdulto with the name. Only a Boolean
     * true counts, so null or any other result means false. Lookup failures are thrown on to
     * load's catch.
     */
    private boolean adult(String n) throws Exception {
        Class<?> c = Class.forName("com.example.unitv.utils.PinProtector");
        return Boolean.TRUE.equals(c.getMethod("canalEhAdulto", String.class)
                .invoke(c.getField("INSTANCE").get(null), n));
    }

    private void load(Object fragment) {
        this.fragment = fragment;
        series = fragment.getClass().getSimpleName().startsWith("Series");
        try {
            // These names must match the fragment's declared fields exactly; a missing one throws,
            // and the catch hides the panel.
            grid = (View) field(fragment, series ? "rvSeries" : "rvFilmes");
            categories = (View) field(fragment, "rvCategorias");
            List<?> source = (List<?>) field(fragment, series ? "allSeries" : "vodStreams");
            Class<?> cache = Class.forName("com.example.unitv.utils.CacheManager");
            Object instance = cache.getField("INSTANCE").get(null);
            List<?> categoryRows = (List<?>) cache.getMethod(series ? "loadSeriesCategories" : "loadVodCategories",
                    Context.class).invoke(instance, getContext());
            // Collects the ids of categories whose names fail the adult check; rows in any other
            // category are skipped below.
            Set<String> ids = new HashSet<>();
            if (categoryRows != null) for (Object category : categoryRows)
                if (!adult(str(category, "getCategoryName"))) ids.add(str(category, "getCategoryId"));

            Class<?> recent = Class.forName("com.example.unitv.catalog.RecentCatalog");
            // The returned list's order decides which twenty rows are picked and the order they
            // rotate in.
            List<?> ranked = (List<?>) recent.getMethod(series ? "series" : "movies", List.class).invoke(null, source);
            Set<String> names = new HashSet<>();
            for (Object row : ranked) {
                String name = str(row, "getName");
                String artwork = str(row, series ? "getCover" : "getStreamIcon");
                // Titles differing only by bracketed tags count as duplicates.
                String key = name.toLowerCase(Locale.ROOT).replaceAll("\\[[^]]*\\]", "").trim();
                if (!ids.contains(str(row, "getCategoryId")) || adult(name) || !(artwork.startsWith("https://") || artwork.startsWith("http://"))) continue;
                // For example, "Movie [HD]" and "movie" both give the key "movie", so only the
                // first of them in ranked order is kept. The loop stops at twenty picks.
                if (names.add(key)) {
                    items.add(row);
                    if (items.size() == 20) break;
                }
            }
            Log.i("EDLSpotlight", "pool series=" + series + " source=" + source.size() + " categories=" + ids.size() + " selected=" + items.size());

            label.setText(series ? "SÉRIES EM DESTAQUE" : "FILMES EM DESTAQUE");
            watch.setText(series ? "Ver temporadas" : "Assistir filme");
            // With no picks the panel hides itself and the grid is left as it was.
            if (items.isEmpty()) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the grid's space in the layout.
            grid.setVisibility(INVISIBLE);
            // Focus may already be in the categories list before the listener sees any change, so
            // it is wired for the current focus here.
            wireFocus(getRootView().findFocus());
            show(0);
            schedule();
        } catch (Exception e) {
            Log.w("EDLSpotlight", "Cannot populate highlights", e);
            setVisibility(GONE);
        }
    }

    private void show(int value) {
        if (items.isEmpty()) return;
        // Wraps in both directions. With 5 items, -1 gives (-1 % 5 + 5) % 5 = 4, and 5 gives 0.
        index = (value % items.size() + items.size()) % items.size();
        Object item = items.get(index);
        title.setText(str(item, "getName"));
        // Movies always get the fallback summary; series use the plot when it is not empty.
        String plot = series ? str(item, "getPlot") : "";
        summary.setText(plot.isEmpty() ? (series
                ? "Escolha uma temporada e encontre seu próximo episódio."
                : "Disponível no seu catálogo. Abra para ver a sinopse e assistir.") : plot);
        count.setText((index + 1) + " / " + items.size());
        String url = str(item, series ? "getCover" : "getStreamIcon");
        // Cancelling and clearing first keeps a slower earlier load from landing on the new entry,
        // and hides the previous artwork while the new one loads.
        Picasso.get().cancelRequest(cover);
        Picasso.get().cancelRequest(backdrop);
        cover.setImageDrawable(null);
        backdrop.setImageDrawable(null);
        Picasso.get().load(url).fit().centerInside().into(cover);
        Picasso.get().load(url).fit().centerInside().into(backdrop);
    }

    // Reuses the fragment's own grid click handler for the selected item.
    private void open() {
        if (items.isEmpty() || fragment == null) return;
        Object item = items.get(index);
        // Rotation stops before opening; only the failure path re-posts it here.
        removeCallbacks(rotate);
        try {
            // Looks up a static method declared on the fragment's class that takes the fragment
            // and the item's exact runtime class, then calls it with a null receiver.
            Method method = fragment.getClass().getDeclaredMethod(series
                    ? "setupSeriesRecyclerView$lambda$0" : "setupFilmesRecyclerView$lambda$0",
                    fragment.getClass(), item.getClass());
            method.setAccessible(true);
            method.invoke(null, fragment, item);
        } catch (Exception e) {
            Log.w("EDLSpotlight", "Cannot open highlight", e);
            Toast.makeText(getContext(), "Não foi possível abrir este título. Selecione-o na categoria.", Toast.LENGTH_LONG).show();
            schedule();
        }
    }

    private void schedule() {
        removeCallbacks(rotate);
        // Cancels first so at most one rotate is pending; re-posts only when the panel is active,
        // attached, visible and holds at least two items.
        if (active && isAttachedToWindow() && getVisibility() == VISIBLE && items.size() > 1) postDelayed(rotate, 8000);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        // Focus may already be in the categories list when the panel is attached, so it is wired
        // now as well.
        wireFocus(getRootView().findFocus());
        schedule();
    }

    @Override protected void onDetachedFromWindow() {
        // Restores the category focus targets and cancels pending rotation and image loads so
        // nothing touches the panel after it is detached.
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        restoreFocus();
        removeCallbacks(rotate);
        Picasso.get().cancelRequest(cover);
        Picasso.get().cancelRequest(backdrop);
        super.onDetachedFromWindow();
    }
}
