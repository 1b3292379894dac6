/*
 * Static helpers for building dark-themed views in code: dp conversion, white text, rounded
 * focus-aware button backgrounds, image loading through Picasso for http and https URLs only, and
 * a vertical shade gradient. style builds on bg and dp, and button applies style to a new Button.
 */
package com.example.unitv.details;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public final class CinemaUi {
    /** Full screen with the status and navigation bars hidden until a swipe brings them back. */
    public static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    public static int dp(Context c,int v){return Math.round(v*c.getResources().getDisplayMetrics().density);}
    public static TextView text(Context c,int s,String t){TextView x=new TextView(c);x.setTextSize(s);x.setTextColor(0xFFFFFFFF);x.setText(t);return x;}
    /**
     * f picks the focused look, a solid blue fill with a white border, over a translucent dark
     * fill with a dim border.
     */
    public static GradientDrawable bg(Context c,boolean f){GradientDrawable g=new GradientDrawable();g.setColor(f?0xFF185A9D:0xCC262038);g.setCornerRadius(dp(c,8));g.setStroke(dp(c,2),f?0xFFFFFFFF:0x446E7293);return g;}
    /**
     * Being focusable in touch mode lets a touch also move the highlight. The listener builds a
     * fresh background on every focus change.
     */
    public static void style(Button b){b.setTextSize(18);b.setTextColor(0xFFFFFFFF);b.setAllCaps(false);b.setFocusableInTouchMode(true);b.setPadding(dp(b.getContext(),12),0,dp(b.getContext(),12),0);b.setBackground(bg(b.getContext(),false));b.setOnFocusChangeListener((v,f)->v.setBackground(bg(v.getContext(),f)));}
    public static Button button(Context c,String t){Button b=new Button(c);b.setText(t);style(b);return b;}
    /**
     * A null URL or any URL that is not http or https leaves the view's current image untouched.
     */
    public static void image(ImageView v,String url){if(url!=null&&(url.startsWith("https://")||url.startsWith("http://")))Picasso.get().load(url).fit().centerInside().into(v);}
    public static GradientDrawable shade(){return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0x33201B2C,0xCC20172E,0xF21B1429});}
}
