package com.example.unitv.adapters

/**
 * A row of a category list: live, movie and series categories, and the app's own entries.
 */
interface Categorizable {
    val categoryId: String
    val categoryName: String
}
