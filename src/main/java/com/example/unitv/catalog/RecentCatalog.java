/*
 * Sorts copies of movie and series lists newest first by their added timestamps, bringing seconds
 * and milliseconds onto one scale. Missing, non-numeric or non-positive dates become 0 and sink to
 * the end.
 */
package com.example.unitv.catalog;

import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Regras da categoria "Adicionados recentemente": os itens são ordenados
 * por data, do mais novo para o mais antigo.
 */
public final class RecentCatalog {

    public static boolean isRecent(String categoryId) {
        return "__edl_recent__".equals(categoryId);
    }

    private static long stamp(String value) {
        try {
            // Example: "1700000000000" is above 100_000_000_000 and becomes 1700000000, while
            // "1700000000" stays as is; null or non-numeric text throws and falls to the catch,
            // returning 0.
            long stamp = Long.parseLong(value == null ? "" : value.trim());
            // Unifica segundos e milissegundos Unix.
            return stamp > 100_000_000_000L ? stamp / 1000 : stamp > 0 ? stamp : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static List<VodStream> movies(List<VodStream> all) {
        List<VodStream> sorted = new ArrayList<>();
        if (all != null) sorted.addAll(all);
        // The arguments are swapped to sort descending; the sort is stable, so equal stamps keep
        // their input order.
        Collections.sort(sorted, (first, second) -> Long.compare(
                stamp(second.getAdded()), stamp(first.getAdded())));
        return sorted;
    }

    private static long date(Series series) {
        long stamp = stamp(series.getEdlAdded());
        // Falls back to the last-modified value only when the added date is 0.
        return stamp > 0 ? stamp : stamp(series.getLastModified());
    }

    public static List<Series> series(List<Series> all) {
        // Sorting a copy leaves the caller's list untouched, and a null input gives an empty list.
        List<Series> sorted = new ArrayList<>();
        if (all != null) sorted.addAll(all);
        Collections.sort(sorted, (first, second) -> Long.compare(date(second), date(first)));
        return sorted;
    }
}
