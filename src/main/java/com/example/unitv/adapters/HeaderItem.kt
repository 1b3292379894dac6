/*
 * Holds the title text of one section header row in search results.
 */
package com.example.unitv.adapters

data class HeaderItem(
    val title: String
)
