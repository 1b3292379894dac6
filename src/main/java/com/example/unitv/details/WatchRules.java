package com.example.unitv.details;

import java.util.Locale;

/** Retomada limpa: ignora aberturas recentes e considera o título assistido ao passar de 95%. */
public final class WatchRules {
    public static boolean completed(long position,long duration){return duration>0&&position>=duration*.95d;}
    /**
     * Resuming needs at least 10 s played, and stops once past 95%.
     */
    public static boolean resumable(long position,long duration){return position>=10_000&&!completed(position,duration);}
    public static String time(long ms){ long s=Math.max(0,ms)/1000; return s>=3600?String.format(Locale.ROOT,"%d:%02d:%02d",s/3600,s/60%60,s%60):String.format(Locale.ROOT,"%d:%02d",s/60,s%60);}
}
