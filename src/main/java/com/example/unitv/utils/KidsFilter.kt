/*
 * Flags names, genres or categories as children's content when their accent-stripped, lowercased
 * text contains any keyword as a substring. Keywords and inputs pass through the same
 * normalization.
 */
package com.example.unitv.utils

import java.text.Normalizer
import java.util.Locale

// Helper para detectar conteúdo "infantil" por palavras-chave (case-insensitive, sem acento)
object KidsFilter {
    private val KEYWORDS = listOf(
        "kids", "infantil", "desenho", "cartoon", "animação", "animacao",
        "child", "children", "nick", "disney", "pixar", "dreamworks",
        "cartoon network", "toon", "junior", "baby", "infancia",
        "turma da mônica", "peppa", "patrulha canina"
    )

    /**
     * NFD splits accented letters into base plus combining mark, and the regex drops the marks, so
     * "Animação" becomes "animacao".
     */
    private fun norm(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        val nfd = Normalizer.normalize(input, Normalizer.Form.NFD)
        val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
        return regex.replace(nfd, "").lowercase(Locale.getDefault())
    }

    private fun containsKeyword(text: String?): Boolean {
        val n = norm(text)
        if (n.isEmpty()) return false
        // Substring matching means "toon" also matches "cartoon" and "nick" matches "nickelodeon".
        return KEYWORDS.any { kw -> n.contains(norm(kw)) }
    }

    fun isKidsCategoryName(categoryName: String?): Boolean {
        return containsKeyword(categoryName)
    }

    fun isKidsVod(name: String?, genre: String?, categoryName: String?): Boolean {
        // True if any one of the three fields matches; null fields count as non-matching.
        return containsKeyword(name ?: "") || containsKeyword(genre ?: "") || containsKeyword(categoryName ?: "")
    }
}
