/*
 * Binds DocumentData items into card holders for a RecyclerView and diffs the list by document id.
 * It connects to the recyclerview-selection library through a details lookup and a key provider,
 * both keyed by the document id string. Once a SelectionTracker is assigned, each bind reflects
 * whether that item is selected. A selected card shrinks, shows a selection overlay and loses its
 * click listener, so tapping it does not call onClick. Until a tracker is set, holders keep the
 * click listener attached in init.
 */
package com.quavoto.listing.ui

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quavoto.listing.R
import com.jallaro.data.v2.data.DocumentData
import java.util.Locale

class ListingAdapter(private val onClick: (String) -> Unit) :
  ListAdapter<DocumentData, ListingAdapter.ListingHolder>(DIFF_CALLBACK) {

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DocumentData>() {
      // Identity is the id alone, so an edited document is treated as the same row and rebound in
      // place rather than removed and re-inserted.
      override fun areItemsTheSame(oldItem: DocumentData, newItem: DocumentData) =
        oldItem.id == newItem.id

      override fun areContentsTheSame(oldItem: DocumentData, newItem: DocumentData) = oldItem == newItem
    }
  }

  /**
   * Assigned from outside after construction; its keys are document ids, matching
   * SelectionItemKeyProvider.
   */
  var tracker: SelectionTracker<String>? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListingHolder {
    return ListingHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.listing_holder, parent, false)
    )
  }

  override fun onBindViewHolder(holder: ListingHolder, position: Int) {
    val title = getItem(position)?.title
    val content = getItem(position)?.content

    // A blank title falls back to the content. For example, title "" and content "hello world"
    // show "hello world" as the title and "H" as the letter.
    holder.thumbnailTitle.text = if (title.isNullOrBlank()) content else title
    holder.thumbnailLetterView.text =
      if (content.isNullOrBlank()) "" else content.first().toString().uppercase(Locale.getDefault())

    // Holders are recycled, so both branches reset the scale, the overlay and the listener;
    // otherwise a reused holder could keep a previous item's selected look.
    tracker?.let {
      if (it.isSelected(getItem(position).id)) {
        holder.listingThumbnail.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start()
        holder.listingSelection.visibility = View.VISIBLE
        holder.removeClickListener()
      } else {
        holder.listingThumbnail.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        holder.listingSelection.visibility = View.GONE
        holder.setClickListener()
      }
    }
  }

  /**
   * Linear scan of currentList; returns RecyclerView.NO_POSITION when the id is absent.
   */
  private fun getPositionWithSessionId(sessionId: String): Int {
    // SelectionItemKeyProvider.getPosition relies on this, so each key lookup costs time in
    // proportion to the list length.
    currentList.forEachIndexed { index, documentData ->
      if (documentData.id == sessionId)
        return index
    }

    return RecyclerView.NO_POSITION
  }

  /**
   * The holder is its own listener, so the same instance can be attached and removed as the
   * selection changes.
   */
  inner class ListingHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val thumbnailLetterView: TextView = itemView.findViewById<TextView>(R.id.thumbnailLetter)!!
    val listingThumbnail: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.listing_thumbnail)!!
    val listingSelection: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.listing_selection)!!
    val thumbnailTitle: TextView = itemView.findViewById<TextView>(R.id.thumbnailTitle)!!

    init {
      setClickListener()
    }

    override fun onClick(v: View?) {
      // The position can be NO_POSITION after the item is removed but before the next layout; the
      // guard keeps getItem from being called with -1.
      if (adapterPosition == RecyclerView.NO_POSITION)
        return

      onClick.invoke(getItem(adapterPosition).id)
    }

    fun setClickListener() {
      itemView.setOnClickListener(this)
    }

    fun removeClickListener() {
      itemView.setOnClickListener(null)
    }

    fun getItemDetails(): ItemDetailsLookup.ItemDetails<String> {
      return object : ItemDetailsLookup.ItemDetails<String>() {
        /**
         * The position and the key are read each time they are asked for, so they follow the
         * holder if its item moves.
         */
        override fun getPosition() = adapterPosition

        override fun getSelectionKey() = getItem(position).id
      }
    }
  }

  class SelectionItemDetailsLookUp(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
    override fun getItemDetails(event: MotionEvent): ItemDetailsLookup.ItemDetails<String>? {
      // A touch that is not over any child returns null, which the selection library treats as
      // touching no item.
      val view = recyclerView.findChildViewUnder(event.x, event.y) ?: return null

      // The cast holds because this adapter creates only ListingHolder instances.
      return (recyclerView.getChildViewHolder(view) as ListingHolder).getItemDetails()
    }
  }

  class SelectionItemKeyProvider(private val listingAdapter: ListingAdapter) :
    ItemKeyProvider<String>(0) {
    override fun getKey(position: Int) = listingAdapter.getItem(position).id

    override fun getPosition(key: String) = listingAdapter.getPositionWithSessionId(key)
  }
}
