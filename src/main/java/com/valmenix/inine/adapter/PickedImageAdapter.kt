package com.valmenix.inine.adapter

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valmenix.inine.R
import com.valmenix.inine.entity.GifPicModel

/**
 * The frames of a GIF being made: a long press starts a drag that reorders them; dropping an
 * image on the delete zone over the bottom of the list removes it.
 */
class PickedImageAdapter(private val context: Context, images: ArrayList<GifPicModel>) :
    RecyclerView.Adapter<PickedImageAdapter.ImageHolder>() {

    /** The current frames, in their current order. */
    val imageList: ArrayList<GifPicModel> = ArrayList(images)

    private var dragDeleteListener: DragDeleteListener? = null

    /** Told when the delete zone should show, when the drop hint changes and when a drag ends. */
    interface DragDeleteListener {
        fun onDeleteZoneVisibilityChanged(visible: Boolean)
        fun onDragEnded(viewHolder: RecyclerView.ViewHolder?, newList: ArrayList<GifPicModel?>?)
        fun onDeleteHintChanged(releaseToDelete: Boolean)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_picked_image, parent, false))

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        Glide.with(context).load(imageList[position].path).into(holder.image)
    }

    override fun getItemCount(): Int = imageList.size

    /** Appends [list] to the frames. */
    fun addImages(list: List<GifPicModel>) {
        val start = imageList.size
        imageList.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /** Lets the frames of [recyclerView] be dragged. */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        ItemTouchHelper(DragCallback()).attachToRecyclerView(recyclerView)
    }

    fun setDragDeleteListener(listener: DragDeleteListener) {
        dragDeleteListener = listener
    }

    /**
     * Drag in every direction to reorder. While an image is dragged its centre over the delete zone
     * (the list's last gif_frame_delete_height) means "release to delete"; releasing it there removes it.
     */
    inner class DragCallback : ItemTouchHelper.Callback() {

        private var releaseToDelete = false

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            imageList.add(to, imageList.removeAt(from))
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragDeleteListener?.onDeleteZoneVisibilityChanged(true)
            }
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                val view = viewHolder.itemView
                val zoneTop = recyclerView.height - context.resources.getDimension(R.dimen.gif_frame_delete_height)
                val inZone = view.top + dY + view.height / 2f > zoneTop
                if (inZone != releaseToDelete) {
                    releaseToDelete = inZone
                    dragDeleteListener?.onDeleteHintChanged(inZone)
                }
            }
        }

        /** A drop on the delete zone skips the animation back to the old place. */
        override fun getAnimationDuration(
            recyclerView: RecyclerView,
            animationType: Int,
            animateDx: Float,
            animateDy: Float
        ): Long = if (releaseToDelete) 0L else super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (releaseToDelete) {
                val position = viewHolder.adapterPosition
                imageList.removeAt(position)
                notifyItemRemoved(position)
                releaseToDelete = false
                dragDeleteListener?.onDeleteHintChanged(false)
            }
            dragDeleteListener?.onDeleteZoneVisibilityChanged(false)
            dragDeleteListener?.onDragEnded(viewHolder, ArrayList<GifPicModel?>(imageList))
        }
    }
}
