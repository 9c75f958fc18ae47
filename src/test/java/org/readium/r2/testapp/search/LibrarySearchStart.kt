/*
 * Runs the search screen end to end without a device and writes what it shows to standard output.
 * The launcher activity is found through the package manager's launch intent, so the code follows
 * whichever activity the manifest names. After typing the query, it waits a fixed time and opens
 * each closed group. It then prints each group's title and count and each hit's three lines, and
 * finally reports the intent that a tap on the first hit starts.
 */
package org.readium.r2.testapp.search

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.testapp.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app's launcher activity under Robolectric, the host here, types -Dquery=… into its
 * search field, opens every book and prints the screen, then taps the first hit. Not a test: the
 * README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
class LibrarySearchStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Class.forName on the launch component gives the class to build; asSubclass fails at once
        // if it is not an Activity.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.search_results)
        // Set with -Dquery, with parole used when it is absent.
        val query = System.getProperty("query", "parole")
        println("${activity.javaClass.simpleName}: searching \"$query\"")
        activity.findViewById<EditText>(R.id.search_query).setText(query)
        // A fixed wait of 100 rounds of 10 ms, about a second, with no condition to stop early,
        // unlike the screen test.
        fun settle() = repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        settle()
        // Hidden views print as empty, so a breadcrumb hidden for a blank snippet leaves an empty
        // line.
        fun View.text(id: Int) = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text ?: ""
        for (position in 0 until list.childCount) {
            // Groups start closed when more than one book matches, so a tap on the header opens
            // them.
            if (list.getChildAt(position).findViewById<View>(R.id.book_results).visibility != View.VISIBLE) {
                list.getChildAt(position).findViewById<View>(R.id.book_header).performClick()
                settle()
            }
            // Looked up again after the tap and the wait, so the printout reflects the opened
            // group.
            val group = list.getChildAt(position)
            println("\n${group.text(R.id.book_title)} (${group.text(R.id.result_count)})")
            val hits = group.findViewById<RecyclerView>(R.id.book_results)
            // Only hits that the inner list has laid out are visited.
            for (hit in (0 until hits.childCount).map { hits.getChildAt(it) }) {
                println("  ${hit.text(R.id.result_reference)}\n    ${hit.text(R.id.result_snippet)}\n    ${hit.text(R.id.result_breadcrumb)}")
            }
        }
        // The safe calls make this a no-op when nothing was found.
        list.getChildAt(0)?.findViewById<RecyclerView>(R.id.book_results)?.getChildAt(0)?.performClick()
        // nextStartedActivity returns the intent that the tap recorded, or null if there is none.
        shadowOf(activity).nextStartedActivity?.let { println("\ntapped the first hit: ${it.action} ${it.dataString}") }
        if (list.childCount == 0) println("no hits")
    }
}
