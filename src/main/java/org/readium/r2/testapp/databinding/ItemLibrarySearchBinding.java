/*
 * Binds the item_library_search layout, whose root is a card, and holds its three text views for a
 * caller to fill. Both inflate overloads inflate the layout and then hand it to bind, so a fresh
 * inflation and an existing view go through the same ID lookups and raise the same error.
 */
package org.readium.r2.testapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.readium.r2.testapp.R;

public final class ItemLibrarySearchBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView resultBreadcrumb;

  @NonNull
  public final TextView resultReference;

  @NonNull
  public final TextView resultSnippet;

  private ItemLibrarySearchBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView resultBreadcrumb, @NonNull TextView resultReference,
      @NonNull TextView resultSnippet) {
    this.rootView = rootView;
    this.resultBreadcrumb = resultBreadcrumb;
    this.resultReference = resultReference;
    this.resultSnippet = resultSnippet;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLibrarySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching means the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without being attached and is added by hand below. That way root is
    // always the layout's own root, never the parent. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_library_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLibrarySearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID that failed.
    // Only a full pass reaches the return inside it.
    missingId: {
      id = R.id.result_breadcrumb;
      TextView resultBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (resultBreadcrumb == null) {
        break missingId;
      }

      id = R.id.result_reference;
      TextView resultReference = ViewBindings.findChildViewById(rootView, id);
      if (resultReference == null) {
        break missingId;
      }

      id = R.id.result_snippet;
      TextView resultSnippet = ViewBindings.findChildViewById(rootView, id);
      if (resultSnippet == null) {
        break missingId;
      }

      // The cast requires the bound root to be a MaterialCardView; any other root type throws
      // ClassCastException after the three children are found.
      return new ItemLibrarySearchBinding((MaterialCardView) rootView, resultBreadcrumb,
          resultReference, resultSnippet);
    }
    // getResourceName turns the numeric ID into its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
