/*
 * Wires the query field to LibrarySearchRepository and to the result list. Every edit launches a
 * search in the activity's main scope and hands its results to LibrarySearchAdapter. The adapter's
 * click callback starts a view intent for the tapped hit's sourceUrl. Only the newest search job
 * is kept, and all of them stop when the activity is destroyed.
 */
package org.readium.r2.testapp.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.readium.r2.testapp.R

/**
 * The launcher: searches the bundled library index as the user types and opens a tapped hit's
 * source in the browser.
 */
class LibrarySearchActivity : Activity() {

    /**
     * MainScope runs on the main thread, so submitResults is called there.
     */
    private val scope = MainScope()
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_search)
        val repository = LibrarySearchRepository(this)
        // The callback receives the tapped result; the screen test expects ACTION_VIEW with its
        // sourceUrl as the data.
        val adapter = LibrarySearchAdapter { result ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.sourceUrl)))
        }
        findViewById<RecyclerView>(R.id.search_results).adapter = adapter
        findViewById<EditText>(R.id.search_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Cancelling the previous job first means that a slower search for older text
                // cannot replace the results for newer text.
                searchJob?.cancel()
                searchJob = scope.launch { adapter.submitResults(repository.search(s.toString())) }
            }
        })
    }

    override fun onDestroy() {
        // Cancels any search still running, so it cannot reach the adapter of a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }
}
