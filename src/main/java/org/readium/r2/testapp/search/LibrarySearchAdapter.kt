/*
 * Shows library search results in a RecyclerView grouped by book, each group a collapsible header
 * above a nested list of its hits. submitResults groups the flat results by bookId into BookGroup
 * rows and keeps each book's expanded flag in a map keyed by bookId. Tapping a header flips that
 * flag and resubmits the current list with that group copied. Each group holder owns a nested
 * ResultAdapter that shows the reference, the snippet with bracketed text in bold, and the
 * breadcrumb, and passes taps to onClick.
 */
package org.readium.r2.testapp.search

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.readium.r2.testapp.R
import org.readium.r2.testapp.databinding.ItemLibrarySearchBinding
import org.readium.r2.testapp.databinding.ItemLibrarySearchGroupBinding

class LibrarySearchAdapter(
    private val onClick: (LibrarySearchResult) -> Unit,
) : ListAdapter<LibrarySearchAdapter.BookGroup, LibrarySearchAdapter.GroupViewHolder>(GROUP_DIFF) {

    data class BookGroup(
        val bookId: String,
        val title: String,
        val results: List<LibrarySearchResult>,
        val expanded: Boolean,
    )

    /**
     * Expanded flag per bookId; it keeps the user's toggles across resubmissions for as long as
     * the same set of books comes back.
     */
    private val expansionState = mutableMapOf<String, Boolean>()

    fun submitResults(results: List<LibrarySearchResult>) {
        val grouped = results
            .groupBy { it.bookId }

        /**
         * The key sets are compared as sets, so order is ignored. A different set of books drops
         * every remembered flag, and the new search starts from the defaults.
         */
        if (expansionState.keys != grouped.keys) {
            expansionState.clear()
        }
        /**
         * A lone book starts expanded, and any other count starts collapsed: hits from books A and
         * B give two collapsed headers, hits only from A give one open group. getOrPut stores that
         * default, so it sticks until toggled.
         */
        val singleGroup = grouped.size == 1
        submitList(
            grouped.map { (bookId, items) ->
                BookGroup(
                    bookId = bookId,
                    title = items.first().title,
                    results = items,
                    expanded = expansionState.getOrPut(bookId) { singleGroup },
                )
            },
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(ItemLibrarySearchGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GroupViewHolder(
        private val binding: ItemLibrarySearchGroupBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Created once per holder and reused on every rebind; bind only pushes the new list into
         * it.
         */
        private val resultAdapter = ResultAdapter(onClick)

        init {
            binding.bookResults.adapter = resultAdapter
        }

        fun bind(group: BookGroup) {
            binding.bookTitle.text = group.title
            binding.resultCount.text = binding.root.resources.getQuantityString(
                R.plurals.library_search_result_count,
                group.results.size,
                group.results.size,
            )
            binding.bookResults.visibility = if (group.expanded) View.VISIBLE else View.GONE
            // The arrow turns 90 degrees while the group is open.
            binding.expandIcon.rotation = if (group.expanded) 90f else 0f
            resultAdapter.submitList(group.results)
            binding.bookHeader.setOnClickListener {
                // The listener captures the group from this bind. The flag goes into the map so a
                // later submitResults keeps it. The copied group then differs under GROUP_DIFF's
                // equality check, which makes DiffUtil rebind this row with the new state.
                expansionState[group.bookId] = !group.expanded
                submitList(currentList.map { current ->
                    if (current.bookId == group.bookId) {
                        current.copy(expanded = !group.expanded)
                    } else {
                        current
                    }
                })
            }
        }
    }

    private class ResultAdapter(
        private val onClick: (LibrarySearchResult) -> Unit,
    ) : ListAdapter<LibrarySearchResult, ResultAdapter.ViewHolder>(RESULT_DIFF) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemLibrarySearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        inner class ViewHolder(
            private val binding: ItemLibrarySearchBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(result: LibrarySearchResult) {
                // Blank parts are dropped, so one part shows without a bullet, and two blank parts
                // give empty text.
                binding.resultReference.text = listOf(result.refLabel, result.rubric)
                    .filter { it.isNotBlank() }
                    .joinToString("  •  ")
                // A blank snippet is replaced by the breadcrumb. The breadcrumb line below is then
                // hidden so it does not appear twice; it is also hidden when it is blank itself.
                binding.resultSnippet.text = highlightedText(result.snippet.ifBlank { result.breadcrumb })
                binding.resultBreadcrumb.text = result.breadcrumb
                binding.resultBreadcrumb.visibility =
                    if (result.snippet.isBlank() || result.breadcrumb.isBlank()) View.GONE else View.VISIBLE
                binding.root.setOnClickListener { onClick(result) }
            }
        }
    }

    companion object {
        private val GROUP_DIFF = object : DiffUtil.ItemCallback<BookGroup>() {
            override fun areItemsTheSame(oldItem: BookGroup, newItem: BookGroup): Boolean =
                oldItem.bookId == newItem.bookId

            override fun areContentsTheSame(oldItem: BookGroup, newItem: BookGroup): Boolean =
                oldItem == newItem
        }

        private val RESULT_DIFF = object : DiffUtil.ItemCallback<LibrarySearchResult>() {
            // Two hits with the same bookId, refLabel and snippet count as the same item.
            override fun areItemsTheSame(oldItem: LibrarySearchResult, newItem: LibrarySearchResult): Boolean =
                oldItem.bookId == newItem.bookId &&
                    oldItem.refLabel == newItem.refLabel &&
                    oldItem.snippet == newItem.snippet

            override fun areContentsTheSame(oldItem: LibrarySearchResult, newItem: LibrarySearchResult): Boolean =
                oldItem == newItem
        }

        // Text wrapped in [brackets] is shown bold, without the brackets.
        private fun highlightedText(text: String): CharSequence {
            val builder = SpannableStringBuilder()
            // Matches '[', one or more non-']' characters, then ']'; "[]" does not match and stays
            // as literal text.
            val regex = Regex("\\[([^]]+)]")
            var lastIndex = 0
            regex.findAll(text).forEach { match ->
                builder.append(text, lastIndex, match.range.first)
                val start = builder.length
                builder.append(match.groupValues[1])
                builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                lastIndex = match.range.last + 1
            }
            builder.append(text, lastIndex, text.length)
            return builder
        }
    }
}
