/*
 * Draws under a LinearLayout's children the playing video's resolution, right-aligned, and a
 * progress bar between the clock times shown in two TextViews. After inflation it adds 28dp of
 * bottom padding for this drawing and finds the TextViews by id name. Each onDraw reuses or
 * re-finds a PlayerView with an attached player. While the view is shown, it schedules the next
 * draw a second later.
 */
package com.example.unitv.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.ui.PlayerView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChannelInfoBar extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private TextView now, next; private PlayerView video;
    public ChannelInfoBar(Context c, AttributeSet attrs) { super(c,attrs); setWillNotDraw(false); }
    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }
    @Override protected void onFinishInflate() { super.onFinishInflate(); setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom()+(int)dp(28)); now=text("txtEpgAgoraPlayer"); next=text("txtEpgProximoPlayer"); }
    private TextView text(String n) { View v=findViewById(getResources().getIdentifier(n,"id",getContext().getPackageName())); return v instanceof TextView ? (TextView)v : null; }
    /**
     * Returns minutes since midnight for the first H:MM or HH:MM not touching other digits, or -1
     * when there is none. For example, text containing 20:30 gives 1230.
     */
    private static int minute(CharSequence t) { Matcher m=Pattern.compile("(?<![0-9])([01]?[0-9]|2[0-3]):([0-5][0-9])(?![0-9])").matcher(t); return m.find()? Integer.parseInt(m.group(1))*60+Integer.parseInt(m.group(2)) : -1; }
    /**
     * Depth-first search that returns the first PlayerView that currently has a player attached.
     */
    private PlayerView findVideo(View v) { if(v instanceof PlayerView && ((PlayerView)v).getPlayer()!=null) return (PlayerView)v; if(v instanceof ViewGroup){ViewGroup g=(ViewGroup)v;for(int i=0;i<g.getChildCount();i++){PlayerView r=findVideo(g.getChildAt(i));if(r!=null)return r;}} return null; }
    @Override protected void onDraw(Canvas c) {
        super.onDraw(c); float l=getPaddingLeft(), r=getWidth()-getPaddingRight(), y=getHeight()-dp(12);
        if(video==null||video.getPlayer()==null) video=findVideo(getRootView());
        Player player=video==null?null:video.getPlayer(); VideoSize s=player==null?null:player.getVideoSize();
        // The label ends at the right edge, then r moves left by its width plus 18dp so the bar
        // stops short of it. The shadow is cleared so the bar is drawn without one.
        if(s!=null&&s.width>0&&s.height>0){paint.setColor(0xFFFFFFFF);paint.setTextSize(dp(14));paint.setShadowLayer(dp(3),1,1,0xFF000000);String txt=s.width+" × "+s.height;float w=paint.measureText(txt);c.drawText(txt,r-w,y+dp(4),paint);r-=w+dp(18);paint.clearShadowLayer();}
        int start=now==null?-1:minute(now.getText()), end=next==null?-1:minute(next.getText());
        // Times wrap past midnight. Start 23:30 (1410) and end 00:30 (30) give a duration of 60,
        // and at 23:45 elapsed is 15, a quarter-filled bar. Spans over 12 hours, or a clock
        // outside the span, draw no bar, and start!=end keeps duration non-zero.
        if(start>=0&&end>=0&&start!=end){int duration=(end-start+1440)%1440;Calendar cal=Calendar.getInstance();int elapsed=(cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE)-start+1440)%1440;if(duration<=720&&elapsed<=duration){
        paint.setColor(0xDDFFFFFF);c.drawRect(l,y-dp(2),r,y+dp(2),paint);paint.setColor(0xFF25AAFF);c.drawRect(l,y-dp(2),l+(r-l)*elapsed/duration,y+dp(2),paint);}}if(isShown())postInvalidateDelayed(1000);}
}
