/*
 * Parses football schedule HTML in two page layouts into a Schedule of Game entries, and matches
 * channel names and event titles against those games. parse reads a card layout, takes its date
 * from the h1 heading and skips malformed cards. parseGuide reads a league-section layout, takes
 * its date from a date input and throws on any malformed fixture. Both share the regex helpers
 * first, divs, clean and entities, drop games whose Game.key repeats, and keep at most 250 games.
 * Kickoff times are read and printed in the São Paulo zone.
 */
package com.example.unitv.football;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FootballData {
    public static final TimeZone ZONE=TimeZone.getTimeZone("America/Sao_Paulo");
    /**
     * Formats the instant as a calendar day in ZONE rather than the device zone, so it can be
     * compared with schedule days.
     */
    public static String day(long ms){SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd",Locale.US);f.setTimeZone(ZONE);return f.format(new Date(ms));}
    /**
     * Strips accents, uppercases, and turns every run of non-alphanumerics into one space; for
     * example "Açaí & co." becomes "ACAI CO".
     */
    public static String norm(String s){return Normalizer.normalize(s==null?"":s,Normalizer.Form.NFD).replaceAll("\\p{M}","").toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+"," ").trim().replaceAll("\\s+"," ");}
    /**
     * Returns capture group 1 of the first match, or an empty string when nothing matches.
     */
    private static String first(String h,String re){Matcher m=Pattern.compile(re,Pattern.CASE_INSENSITIVE|Pattern.DOTALL).matcher(h);return m.find()?m.group(1):"";}
    /**
     * Collects the inner HTML of each div with exactly the given class, each ending at the first
     * closing div tag after it.
     */
    private static List<String> divs(String h,String cls){List<String>o=new ArrayList<>();Matcher m=Pattern.compile("<div\\s+class\\s*=\\s*[\"']?"+cls+"[\"']?\\s*>(.*?)</div>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL).matcher(h);while(m.find())o.add(m.group(1));return o;}
    /**
     * Tags become spaces before entities are decoded, so adjacent elements do not merge their
     * words; whitespace is then collapsed.
     */
    public static String clean(String s){return entities(s.replaceAll("<[^>]*>"," ")).replaceAll("\\s+"," ").trim();}
    /**
     * "&amp;" is replaced last so "&amp;lt;" ends as "&lt;", not "<"; a numeric reference that is
     * out of range or not a valid code point is dropped.
     */
    private static String entities(String s){s=s.replace("&quot;","\"").replace("&#39;","'").replace("&apos;","'").replace("&nbsp;"," ").replace("&lt;","<").replace("&gt;",">").replace("&amp;","&");
        // Numeric references are decoded as hex after an "x", else as decimal.
        Matcher m=Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);").matcher(s);StringBuffer b=new StringBuffer();while(m.find()){String v=m.group(1);try{int cp=Integer.parseInt(v.startsWith("x")?v.substring(1):v,v.startsWith("x")?16:10);m.appendReplacement(b,Matcher.quoteReplacement(new String(Character.toChars(cp))));}catch(Exception e){m.appendReplacement(b,"");}}m.appendTail(b);return b.toString();}
    /** Unescapes a JSON string body; \\uXXXX is decoded and \\n, \\r, \\t become spaces. */
    private static String jsonString(String s){StringBuilder o=new StringBuilder();for(int i=0;i<s.length();i++){char c=s.charAt(i);if(c=='\\'&&i+1<s.length()){char n=s.charAt(++i);if(n=='u'&&i+4<s.length()){try{o.append((char)Integer.parseInt(s.substring(i+1,i+5),16));i+=4;continue;}catch(Exception e){}}c=n=='n'||n=='r'||n=='t'?' ':n;}o.append(c);}return o.toString();}
    /**
     * key joins home, away, league and time, and both parsers use it to drop repeated games.
     */
    public static final class Game{public String home="",away="",homeIcon="",awayIcon="",time="",league="",explicit="",score="";public long kickoff;public final List<String>channels=new ArrayList<>();public String key(){return home+"|"+away+"|"+league+"|"+time;}}
    public static final class Schedule{public String day="";public final List<Game>games=new ArrayList<>();}
    /**
     * The heading must read like "d DE MARCO DE yyyy" after norm, which is why the month names
     * carry no accents; that example yields "yyyy-03-dd". An unknown month leaves day empty and
     * throws.
     */
    public static Schedule parse(String h){Schedule s=new Schedule();String top=norm(clean(first(h,"<h1\\b[^>]*>(.*?)</h1>")));Matcher d=Pattern.compile("(\\d{1,2}) DE ([A-Z]+) DE (\\d{4})").matcher(top);if(d.find()){int mo=Arrays.asList("JANEIRO","FEVEREIRO","MARCO","ABRIL","MAIO","JUNHO","JULHO","AGOSTO","SETEMBRO","OUTUBRO","NOVEMBRO","DEZEMBRO").indexOf(d.group(2))+1;if(mo>0)s.day=String.format(Locale.US,"%s-%02d-%02d",d.group(3),mo,Integer.parseInt(d.group(1)));}if(s.day.isEmpty())throw new IllegalArgumentException("Schedule date missing");
        // Text before the first card is element 0 of the split, so the loop starts at 1.
        String[]cards=h.split("(?i)<div\\s+class\\s*=\\s*[\"']?jogo-card[\"']?\\s*>");Set<String>dup=new HashSet<>();
        // A card needs exactly two team divs and at least one time div; the league falls back to
        // "Futebol" when no league div exists.
        for(int i=1;i<cards.length&&s.games.size()<250;i++){String c=cards[i];List<String>t=divs(c,"time"),hr=divs(c,"hora"),camp=divs(c,"campeonato");if(t.size()!=2||hr.isEmpty())continue;Game g=new Game();g.home=clean(first(t.get(0),"<p[^>]*>(.*?)</p>"));g.away=clean(first(t.get(1),"<p[^>]*>(.*?)</p>"));g.homeIcon=entities(first(t.get(0),"<img[^>]*src=[\"']([^\"']+)[\"']"));g.awayIcon=entities(first(t.get(1),"<img[^>]*src=[\"']([^\"']+)[\"']"));g.time=clean(hr.get(0));g.league=camp.isEmpty()?"Futebol":clean(camp.get(0));
            // Only 00:00 to 23:59 passes, and the strict parse in ZONE turns the page day plus
            // that time into the kickoff instant; failing cards are skipped.
            if(g.home.isEmpty()||g.away.isEmpty()||!g.time.matches("(?:[01]\\d|2[0-3]):[0-5]\\d"))continue;try{SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);f.setTimeZone(ZONE);f.setLenient(false);g.kickoff=f.parse(s.day+" "+g.time).getTime();}catch(Exception e){continue;}
            // Channel names come from "nome" fields in the data-canais JSON attribute, read with a
            // regex that allows escaped quotes, unescaped, and kept once each.
            String j=entities(first(c,"data-canais='([^']*)'"));Matcher n=Pattern.compile("\"nome\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(j);while(n.find()){String ch=jsonString(n.group(1));if(!g.channels.contains(ch))g.channels.add(ch);}
            // A score is set only when both score divs hold one or two digits.
            List<String>sc=divs(c,"placar");if(sc.size()>=2&&clean(sc.get(0)).matches("\\d{1,2}")&&clean(sc.get(1)).matches("\\d{1,2}"))g.score=clean(sc.get(0))+" × "+clean(sc.get(1));
            // Text from all status classes is pooled and checked in fixed order, so finished wins
            // over postponed, cancelled and live.
            String st="";for(String cls:new String[]{"status-fim","status-live","status","ao-vivo"})for(String x:divs(c,cls))st+=" "+norm(clean(x));if(st.contains("ENCERRAD")||st.contains("FINALIZAD"))g.explicit="ENCERRADO";else if(st.contains("ADIAD"))g.explicit="ADIADO";else if(st.contains("CANCELAD"))g.explicit="CANCELADO";else if(st.contains("AO VIVO")||st.contains("INTERVALO"))g.explicit="AO VIVO";
            if(dup.add(g.key()))s.games.add(g);}
        // Cards that exist but all fail signal an unknown layout; a page with no cards returns an
        // empty schedule.
        if(s.games.isEmpty()&&cards.length>1)throw new IllegalArgumentException("Unsupported schedule cards");return s;}
    /**
     * An explicit status from the page wins; otherwise only the clock relative to kickoff decides.
     */
    public static String state(Game g,long now){return !g.explicit.isEmpty()?g.explicit:(now<g.kickoff?"AGENDADO":"HORÁRIO JÁ INICIADO");}
    public static Schedule parseGuide(String h){Schedule s=new Schedule();s.day=first(h,"<input[^>]*id=\"data\"[^>]*value=\"(\\d{4}-\\d{2}-\\d{2})\"");if(s.day.isEmpty())throw new IllegalArgumentException("Schedule date missing");Set<String>dup=new HashSet<>();
        // Pieces without an h3 league name, such as text before the first section, are skipped.
        for(String league:h.split("<section class=\"league-card")){String name=clean(first(league,"<h3\\b[^>]*>(.*?)</h3>"));if(name.isEmpty())continue;Matcher rows=Pattern.compile("<article class=\"fixture-row[^>]*>(.*?)</article>",Pattern.DOTALL).matcher(league);while(rows.find()){String row=rows.group(1);Game g=new Game();g.league=name;String dt=first(row,"<time[^>]*datetime=\"([^\"]+)\"");try{SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",Locale.US);f.setLenient(false);g.kickoff=f.parse(dt).getTime();}
            catch(Exception e){throw new IllegalArgumentException("Invalid fixture date");}
            // Any fixture whose kickoff falls on another day in ZONE fails the whole page.
            if(!day(g.kickoff).equals(s.day))throw new IllegalArgumentException("Fixture date mismatch");
            SimpleDateFormat br=new SimpleDateFormat("HH:mm",Locale.US);br.setTimeZone(ZONE);g.time=br.format(new Date(g.kickoff));
            // The first two crest images give home then away; any other count throws.
            Matcher teams=Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*alt=\"Escudo ([^\"]+)\"").matcher(row);int ti=0;while(teams.find()){if(ti==0){g.home=entities(teams.group(2));g.homeIcon=entities(teams.group(1));}else if(ti==1){g.away=entities(teams.group(2));g.awayIcon=entities(teams.group(1));}ti++;}if(ti!=2)throw new IllegalArgumentException("Invalid fixture teams");
            // The first inner span is skipped and parenthesised parts are removed, so "X (Y)"
            // becomes "X". Here the 250 limit is checked per fixture, and parsing continues past
            // it.
            Matcher ch=Pattern.compile("<span class=\"channel-pill[^>]*>\\s*<span>.*?</span>(.*?)</span>",Pattern.DOTALL).matcher(row);while(ch.find()){String v=clean(ch.group(1)).replaceAll("\\s*\\([^)]*\\)","").trim();if(!v.isEmpty()&&!g.channels.contains(v))g.channels.add(v);}if(dup.add(g.key())&&s.games.size()<250)s.games.add(g);}}
        if(s.games.isEmpty())throw new IllegalArgumentException("No supported fixtures");return s;}
    /** Numbered ESPN/SPORTV feed id (an unnumbered feed counts as 1), or empty for other channels. */
    private static String network(String s){String n=norm(s).replace("SPORT TV","SPORTV").replace("SPORTV ","SPORTV ").replace("REDE TV","REDETV").replace("GE TV","GETV");Matcher m=Pattern.compile("\\b(ESPN|SPORTV)\\s*(\\d+)?\\b").matcher(n);return m.find()?m.group(1)+(m.group(2)==null?"1":m.group(2)):"";}
    /**
     * When the provider names a numbered feed, only an equal feed id matches, so a feed numbered 2
     * does not match an unnumbered one, which counts as 1.
     */
    public static boolean matches(String provider,String schedule){String p=norm(provider),s=norm(schedule),pn=network(provider),sn=network(schedule);
        if(!pn.isEmpty())return pn.equals(sn);
        if(p.startsWith("DISNEY "))p="DISNEY";
        if(p.equals("RECORDTV"))return s.matches(".*\\b(RECORD|RECORDTV)\\b.*");if(p.equals("CAZETV YOUTUBE")||p.equals("CAZETV"))return s.replace("CAZE TV","CAZETV").matches(".*\\bCAZETV\\b.*");
        if(p.equals("AMAZON PRIME VIDEO"))return s.matches(".*\\bAMAZON\\b.*")||s.matches(".*\\bPRIME VIDEO\\b.*");if(p.equals("GE TV"))return (" "+s+" ").contains(" GE TV ")||(" "+s+" ").contains(" GETV ");if(p.equals("REDETV")||p.equals("REDE TV"))return norm(schedule).replace("REDE TV","REDETV").matches(".*\\bREDETV\\b.*");
        // The general case needs the provider name as whole words inside the schedule name;
        // padding with spaces keeps "X" from matching "AX". Empty names and names with the
        // "YOUTUBE" prefix never match.
        if(p.equals("CANAL GOAT"))p="GOAT";if(p.equals("DISNEY"))return s.matches(".*\\bDISNEY\\b.*");if(p.startsWith("YOUTUBE"))return false;if(p.isEmpty())return false;return (" "+s+" ").contains(" "+p+" ");}
    /**
     * Both normalized team names must have at least four characters and appear as whole words in
     * the title.
     */
    public static boolean eventMatch(Game g,String title){String t=" "+norm(title)+" ",h=norm(g.home),a=norm(g.away);return h.length()>=4&&a.length()>=4&&(" "+h+" ").length()>5&&t.contains(" "+h+" ")&&t.contains(" "+a+" ");}
}
