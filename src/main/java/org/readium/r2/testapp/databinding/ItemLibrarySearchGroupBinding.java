/*
 * Binds the item_library_search_group layout, a vertical root holding a card-like header (title,
 * result count, expand icon) and a RecyclerView for that group's results. The inflate overloads
 * inflate the layout and delegate to bind, which finds all five children by ID and builds the
 * binding only if every one exists. Callers then reach the views through the final public fields.
 */
package org.readium.r2.testapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.readium.r2.testapp.R;

public final class ItemLibrarySearchGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView bookHeader;

  @NonNull
  public final RecyclerView bookResults;

  @NonNull
  public final TextView bookTitle;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final TextView resultCount;

  private ItemLibrarySearchGroupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView bookHeader, @NonNull RecyclerView bookResults,
      @NonNull TextView bookTitle, @NonNull ImageView expandIcon, @NonNull TextView resultCount) {
    this.rootView = rootView;
    this.bookHeader = bookHeader;
    this.bookResults = bookResults;
    this.bookTitle = bookTitle;
    this.expandIcon = expandIcon;
    this.resultCount = resultCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLibrarySearchGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the LinearLayout root gets no layout params from a container
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLibrarySearchGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so the returned view is the LinearLayout itself. It
    // is then added to parent only on request, which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.item_library_search_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLibrarySearchGroupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in field order, so if several views are missing, only the first missing one,
    // starting from book_header, is reported. Breaking out skips the constructor and leaves id
    // naming that view.
    missingId: {
      id = R.id.book_header;
      MaterialCardView bookHeader = ViewBindings.findChildViewById(rootView, id);
      if (bookHeader == null) {
        break missingId;
      }

      id = R.id.book_results;
      RecyclerView bookResults = ViewBindings.findChildViewById(rootView, id);
      if (bookResults == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.expand_icon;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.result_count;
      TextView resultCount = ViewBindings.findChildViewById(rootView, id);
      if (resultCount == null) {
        break missingId;
      }

      // The cast requires the bound view's root to be a LinearLayout. Binding a view of another
      // type throws ClassCastException, but only after all five children have been found.
      return new ItemLibrarySearchGroupBinding((LinearLayout) rootView, bookHeader, bookResults,
          bookTitle, expandIcon, resultCount);
    }
    // The numeric ID is turned into its resource name so the exception text names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
