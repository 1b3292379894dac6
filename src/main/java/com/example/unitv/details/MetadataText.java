/*
 * Normalizes metadata strings and joins synopsis and cast into one text with bold headings.
 */
package com.example.unitv.details;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public final class MetadataText {
    /**
     * Trimmed text equal to null or N/A, in any case, counts as empty, just like a null reference.
     */
    public static String clean(String s){if(s==null)return"";s=s.trim();return s.equalsIgnoreCase("null")||s.equalsIgnoreCase("N/A")?"":s;}
    /**
     * The cast heading's offset counts the text before it: synopsis "Abc" puts it at 8+3+2=13.
     * With both fields empty, the result is empty.
     */
    public static CharSequence combine(String synopsis,String cast){String s=clean(synopsis),c=clean(cast);StringBuilder b=new StringBuilder();if(!s.isEmpty())b.append("Sinopse\n").append(s);if(!c.isEmpty())b.append(s.isEmpty()?"":"\n\n").append("Elenco\n").append(c);SpannableString x=new SpannableString(b.toString());if(!s.isEmpty())x.setSpan(new StyleSpan(Typeface.BOLD),0,"Sinopse".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);if(!c.isEmpty()){int start=s.isEmpty()?0:"Sinopse\n".length()+s.length()+"\n\n".length();x.setSpan(new StyleSpan(Typeface.BOLD),start,start+"Elenco".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}return x;}
}
