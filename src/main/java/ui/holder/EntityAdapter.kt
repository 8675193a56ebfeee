package ui.holder

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.immutable.ImmutableList
import app.values.EntityDescriptor
import app.values.NonEmptyIntArray
import com.belrivia.collector.R
import com.belrivia.util.EntityType
import com.belrivia.util.VerifyException
import com.belrivia.web.createImageUri
import com.squareup.picasso.Picasso

/**
 * Implementation of a view holder adapter class used to display lists of [EntityDescriptor] objects.
 */
class EntityAdapter(
    /** Context used for inflating item views. */
    private val context: Context,

    partitionList: ImmutableList<Partition>,

    /** Message displayed when the list is empty. */
    emptyMessageRes: Int,

    /** Whether list items are checkable. */
    val checkable: Boolean,

    /** Whether a header item is displayed at the start of each partition. */
    private val reversed: Boolean,

    /** Whether verification status images are displayed. */
    private val showVerification: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The set of checked items when this adapter is [checkable]. */
    val checkedItems = LinkedHashSet<EntityDescriptor>()

    /** Placeholder background color. */
    private val placeholderColor = ContextCompat.getColor(context, R.color.placeholder_background)

    /** Message displayed when the list is empty. */
    private val emptyMessage: String = context.getString(emptyMessageRes)

    /** Size in pixels of the entity image. */
    @Suppress("MemberVisibilityCanBePrivate")
    private val imageSize = context.resources.getDimensionPixelSize(R.dimen.entity_adapter_image_size)

    /** Whether checkable items use checkboxes rather than a fade in check image. */
    val useCheckBox = false

    /** List of entity partitions. */
    private val partitions = ImmutableList.copyOf(partitionList)

    /** Optional listener used to react to user interface interaction. */
    var listener: EntityListener? = null

    /** Background colors for each triage level. */
    private val triageColors = NonEmptyIntArray(
            ContextCompat.getColor(context, R.color.triage_level_0),
            ContextCompat.getColor(context, R.color.triage_level_1),
            ContextCompat.getColor(context, R.color.triage_level_2),
            ContextCompat.getColor(context, R.color.triage_level_3),
            ContextCompat.getColor(context, R.color.triage_level_4))

    /** Number of partitions whose data source has been set. */
    private var checkedCount = 0

    /**
     * Total rows over all partitions, including one header per non-empty partition when reversed.
     */
    private var itemCount = 0

    init {
        if (partitions.isEmpty()) throw IllegalArgumentException("No partitions have been defined.")
    }

    /**
     * With no rows, nothing is shown until every partition has a data source, then one
     * empty-message row.
     */
    override fun getItemCount(): Int {
        val count = itemCount
        return if (count > 0) count else (if (checkedCount < partitions.size) 0 else 1)
    }

    override fun getItemViewType(position: Int): Int {
        val count = itemCount
        // When reversed, the first position of each partition is its header. Counts 3 and 2 give
        // starts 0 and 4, so positions 0 and 4 are headers.
        return if (count > 0) if (reversed && findPartition(position).start == position) R.layout.entity_adapter_item_header else R.layout.entity_adapter_item_entity else {
            // With no rows only the empty-message row exists, and only once every partition has a
            // data source.
            if (checkedCount >= partitions.size) R.layout.entity_adapter_item_empty else throw IndexOutOfBoundsException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val baseHolder = holder as BaseViewHolder

        when (baseHolder) {
            is MessageViewHolder -> baseHolder.messageView.text = emptyMessage
            is TitleViewHolder -> {
                val partition = findPartition(position)
                baseHolder.title.text = partition.title
            }
            is EntityViewHolder -> {
                // Bind the entity to the holder.
                val partition = findPartition(position)
                // The header takes partition.start when reversed, so rows are offset by one:
                // position 5 with start 4 gives row 0.
                val partitionIndex = if (reversed) (position - partition.start - 1) else (position - partition.start)
                val row = partition.dataSource.rowAt(partitionIndex)
                val entity: EntityDescriptor = row.entity
                baseHolder.entity = entity

                baseHolder.primaryText.text = row.name
                baseHolder.secondaryText.text = row.subtitle
                baseHolder.tertiaryText.text = row.description

                row.onSelectionToggled()

                val view: View = baseHolder.rootView
                // Alpha is reset because the recycled view may have been used by another row.
                view.alpha = 1.0f

                val imageSwitcher = baseHolder.imageSwitcher
                imageSwitcher.isClickable = true
                imageSwitcher.isFocusable = true
                imageSwitcher.setOnClickListener(baseHolder.clickListener)

                val image: ImageView = baseHolder.image
                val verificationImage: ImageView = baseHolder.verificationImage

                if (checkable) {
                    // Checked state comes from checkedItems, not from the recycled holder.
                    val isChecked = checkedItems.contains(entity)
                    with(baseHolder) {
                        if (!adapter.checkable) throw IllegalStateException("The associated adapter does not support checked items.")

                        val imageWidth: Float = imageSize.toFloat()

                        this.checked = isChecked

                        if (adapter.useCheckBox) checkBox.isChecked = isChecked
                        else {
                            val checkedImage: ImageView? = baseHolder.checkedImage
                            // Positions are set directly, matching the end states of the holder's
                            // click animations.
                            if (isChecked) {
                                image.translationX = imageWidth
                                image.visibility = View.GONE

                                verificationImage.translationX = imageWidth
                                verificationImage.visibility = View.GONE

                                checkedImage?.translationX = 0.0f
                                checkedImage?.visibility = View.VISIBLE
                            } else {
                                image.translationX = 0.0f
                                image.visibility = View.VISIBLE

                                verificationImage.translationX = 0.0f
                                // Verification visibility is set again below from the new row's
                                // status.
                                verificationImage.visibility = if (verificationStatus != 0) View.VISIBLE else View.GONE

                                checkedImage?.translationX = -imageWidth
                                checkedImage?.visibility = View.GONE
                            }
                        }
                    }
                }

                var drawableResource = 0
                var imageSet = false
                var secondaryVisibility = View.VISIBLE
                var color: Int = placeholderColor

                when (entity.type) {
                    EntityType.PATIENT -> {
                        row.prepareTriage()
                        drawableResource = R.drawable.ic_triage_level_4_48dp
                        // Index 4 is the last of the five triage colors.
                        color = triageColors.values[4]
                    }
                    EntityType.EQUIPMENT -> {
                        drawableResource = R.drawable.ic_equipment_black_48dp
                        // Only equipment and responders load a remote image; other types show the
                        // drawable directly.
                        imageSet = true
                    }
                    EntityType.ASSIGNMENT -> {
                        drawableResource = R.drawable.ic_assignment_black_48dp
                        secondaryVisibility = View.GONE
                    }
                    EntityType.RESPONDER -> {
                        drawableResource = R.drawable.ic_person_black_48dp
                        imageSet = true
                    }
                    EntityType.TEAM -> {
                        drawableResource = R.drawable.ic_collection_black_48dp
                    }
                    // Organizations and civilians are not listed here and keep the defaults.
                    else -> {}
                }

                baseHolder.secondaryText.visibility = secondaryVisibility
                baseHolder.tertiaryText.visibility = secondaryVisibility

                image.setBackgroundColor(color)
                // Cleared so a recycled view does not keep a transition name from an earlier row.
                ViewCompat.setTransitionName(image, null)

                val picasso = Picasso.get()
                // Cancels a pending load for this view so an earlier row's image cannot land on
                // the new row.
                picasso.cancelRequest(image)

                if (imageSet) {
                    val drawable: Drawable = AppCompatResources.getDrawable(context, drawableResource)
                            ?: throw VerifyException("Placeholder drawable is null.")

                    // The placeholder also serves as the error image; the result is resized to an
                    // imageSize square and center-cropped.
                    picasso.load(row.details?.let { createImageUri(it) })
                            .placeholder(drawable)
                            .error(drawable)
                            .resize(imageSize, imageSize).centerCrop(Gravity.CENTER)
                            .into(image)
                } else
                    image.setImageResource(drawableResource)

                // Status 0 hides the verification image when verification is off; 1 to 3 select an
                // icon, other values hide it.
                val verificationStatus = if (showVerification) row.flags else 0
                baseHolder.verificationStatus = verificationStatus

                when (verificationStatus) {
                    1 -> {
                        verificationImage.setImageResource(R.drawable.ic_verify_good_24dp)
                        verificationImage.visibility = View.VISIBLE
                    }
                    2 -> {
                        verificationImage.setImageResource(R.drawable.ic_verify_warn_24dp)
                        verificationImage.visibility = View.VISIBLE
                    }
                    3 -> {
                        verificationImage.setImageResource(R.drawable.ic_verify_bad_24dp)
                        verificationImage.visibility = View.VISIBLE
                    }
                    else -> verificationImage.visibility = View.GONE
                }
            }
            else -> throw IllegalArgumentException("Unsupported view holder class.")
        }
    }

    /**
     * The view type is the layout resource itself, so one value both inflates and picks the
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.entity_adapter_item_empty -> MessageViewHolder(view)
            R.layout.entity_adapter_item_entity -> EntityViewHolder(this, view, imageSize)
            R.layout.entity_adapter_item_header -> TitleViewHolder(view)
            else -> throw IllegalArgumentException("Invalid view type.")
        }
    }

    /**
     * Clears all checked items.
     */
    fun clearChecked() {
        with(this) {
            // Notifies only when something was actually cleared.
            if (checkable && !checkedItems.isEmpty()) {
                checkedItems.clear()

                notifyDataSetChanged()
            }
        }
    }

    /**
     * Locates the partition that describes the specified absolute item position.
     */
    fun findPartition(position: Int): Partition {
        // Search the list for the partition.
        var index = partitions.size - 1

        // Scans from the last partition back; the first with start 0 or more and at most position
        // owns it. Empty partitions have start -1 and are skipped: starts 0, -1, 4 put position 5
        // in the third.
        while (index >= 0) {
            val partition = partitions[index--]
            if (partition.start >= 0 && partition.start <= position)
                return partition
        }

        // Thrown when no non-empty partition starts at or before the position.
        throw IndexOutOfBoundsException("Invalid position: $position.")
    }

    /**
     * Restores the previous state of this adapter when it was saved in the specified [Bundle].
     */
    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle keeps the current checked items.
        if (savedInstanceState != null) {
            // Retrieve the list with the API appropriate for the SDK version.
            val list: ArrayList<EntityDescriptor>?
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                // Android 13 and later use the typed overload; older versions use the untyped one.
                list = savedInstanceState.getParcelableArrayList("checked_items")
            else
                list = savedInstanceState.getParcelableArrayList("checked_items", EntityDescriptor::class.java)

            // Replace the checked items with the restored ones.
            if (list != null) {
                checkedItems.clear()
                checkedItems.addAll(list)

                // Rows are refreshed only once some exist.
                if (itemCount > 0) notifyDataSetChanged()
            }
        }
    }

    /**
     * Assigning a different source marks the partition as set and recomputes all starts; passing
     * the same instance does nothing.
     */
    fun setDataSource(index: Int, dataSource: DataSource) {
        val partition = partitions[index]
        val previousDataSource = partition.dataSource

        if (previousDataSource !== dataSource) {
            partition.dataSource = dataSource
            if (!partition.dirty) partition.dirty = true
        }

        if (previousDataSource !== partition.dataSource) {
            // Gather the updated section headers and their overall offsets into the list.
            var checkedCount = 0
            var count = 0

            for (section in partitions) {
                // Counts partitions that have received a data source, used for the empty-message
                // check.
                if (section.dirty) ++checkedCount

                val sectionCount = section.dataSource.count()
                if (sectionCount > 0) {
                    section.start = count
                    count += sectionCount

                    // Reversed adds a header row per non-empty partition: counts 3, 0, 2 give
                    // starts 0, -1, 4 and 7 items.
                    if (reversed) ++count
                } else
                    section.start = -1
            }

            this.checkedCount = checkedCount
            itemCount = count
            // The whole list is notified since starts of later partitions may shift.
            notifyDataSetChanged()
        }
    }

    /**
     * Builder class used to generate new instances of the list adapter class [EntityAdapter].
     */
    class Builder(private val context: Context) {

        /** List of partitions used to for logically breaking up adapter items. */
        private val partitions = ImmutableList.ListBuilder<Partition>(4)

        /** Whether list items are checkable. */
        private val checkable: Boolean = true

        /** Message displayed when the list is empty. */
        var count = 0

        /** Whether a header item is displayed at the start of each partition. */
        var reversed = true

        /** Whether verification status images are displayed. */
        var showVerification: Boolean = false

        /**
         * Sets the message shown when the list is empty.
         */
        fun setEmptyMessage(resId: Int): Builder {
            count = resId
            return this
        }

        fun setShowVerificationStatus(show: Boolean): Builder {
            showVerification = show
            return this
        }

        fun setShowSections(show: Boolean): Builder {
            reversed = show
            return this
        }

        /**
         * Adds a partition whose title is the string with the specified resource identifier.
         *
         * @param resId               Resource identifier of the partition title string.
         */
        fun setSearchHintText(resId: Int): Builder {
            // Adds a partition titled with this string; count is not changed.
            val text = context.getString(resId)
            partitions.add(Partition(text))
            return this
        }

        /**
         * Constructs and returns the adapter instance.
         */
        fun build(): EntityAdapter {
            // count is passed as the empty-message resource, so it must be a string resource set
            // before building.
            if (count == 0) throw IllegalArgumentException("An empty list message has not been set.")

            // checkable is always true from this builder.
            return EntityAdapter(context, partitions.build(), count, checkable, reversed, showVerification)
        }
    }
}
