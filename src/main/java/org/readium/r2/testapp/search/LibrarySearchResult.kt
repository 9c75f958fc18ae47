/*
 * Carries one search hit; isInBook is true whenever href is non-empty.
 */
package org.readium.r2.testapp.search

data class LibrarySearchResult(
    val bookId: String,
    val category: String,
    val title: String,
    val refLabel: String,
    val rubric: String,
    val breadcrumb: String,
    val href: String,
    val anchor: String,
    val sourceUrl: String,
    val snippet: String
) {
    val isInBook: Boolean get() = href.isNotEmpty()
}
