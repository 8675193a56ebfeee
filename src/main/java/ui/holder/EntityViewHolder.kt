package ui.holder

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.VisibilityAnimatorListener
import app.values.EntityDescriptor
import com.belrivia.collector.R

/**
 * View holder used for displaying a generic entity descriptor.
 */
@Suppress("MemberVisibilityCanBePrivate")
class EntityViewHolder
    internal constructor(

        /**
         * The adapter whose items are described by this holder.
         */
        val adapter: EntityAdapter,

        view: View,

        /** Size in pixels of the entity image. */
        val imageSize: Int

    ) : BaseViewHolder(view) {
        /**
     * The entity descriptor bound to this holder.
     */
    var entity: EntityDescriptor? = null

    /**
     * Whether this item has been marked as checked when the adapter is checkable.
     */
    var checked = false

    /**
     * The root view used.
     */
    val rootView: View = view

    /**
     * The image displayed on the left-hand side.
     */
    val imageSwitcher: FrameLayout = view.findViewById(R.id.resource_image_switcher)

    /**
     * The checkbox component marked as selected when the item is checked.
     */
    val checkBox: CheckBox = view.findViewById(R.id.resource_checked)

    /**
     * Primary descriptive text for this entity.
     */
    val primaryText: TextView = view.findViewById(R.id.text1)

    /**
     * Secondary descriptive text for this entity.
     */
    val secondaryText: TextView = view.findViewById(R.id.text2)

    /**
     * Tertiary descriptive text for this entity.
     */
    val tertiaryText: TextView = view.findViewById(R.id.text3)

    /** Listener used to hide the checked image view after the animation finishes. */
    val checkedImageListener: VisibilityAnimatorListener?

    /** Listener used to hide image and verification views after the animation finishes. */
    val imageListener: VisibilityAnimatorListener?

    /**
     * Image displayed when the item is checked.
     */
    val checkedImage: ImageView?
    private val checkedImageView: ImageView = view.findViewById(R.id.resource_image_checked)

    /**
     * The image displayed on the left-hand side.
     */
    val image: ImageView = imageSwitcher.findViewById(R.id.resource_image)

    /**
     * Verification status image: 0 = none, 1 = success, 2 = warning, 3 = failed.
     */
    val verificationImage: ImageView = imageSwitcher.findViewById(R.id.resource_verification_status)

    /**
     * The current verification status (see [verificationImage]).
     */
    var verificationStatus = 0

    // A root click notifies openMemberResource unless the adapter is checkable with checkboxes, where
    // it toggles instead; an image click toggles only when checkable; other views are ignored.
    val clickListener = View.OnClickListener { view ->
        if (view === this.rootView) {
            // If the user clicked the root layout, listener click notifications are performed unless the adapter is
            // checkable and uses a checkbox to mark whether items are checked; in that case the click toggles the item.
            if (!adapter.checkable || !adapter.useCheckBox) {
                adapter.listener?.openMemberResource(this.entity ?: throw IllegalArgumentException("holder is not bound to an entity"))
                return@OnClickListener
            }
        } else if (view !== imageSwitcher || !adapter.checkable) return@OnClickListener

        // The listener can veto the toggle by returning false from canRemoveMember; nothing
        // changes then.
        adapter.listener?.also { if (!it.canRemoveMember(this.entity ?: throw IllegalArgumentException("holder is not bound to an entity"))) return@OnClickListener }

        if (!adapter.checkable) throw IllegalStateException("The associated adapter does not support checked items.")

        // The old state drives both the animation direction and the flip below.
        val isChecked = this.checked
        val imageWidth = this.imageSize.toFloat()

        if (adapter.useCheckBox) {
            this.checkBox.isChecked = !isChecked
        } else {
            val imageAnimator = this.image.animate()
            // Non-null in this branch because init sets it whenever the adapter is checkable
            // without checkboxes.
            val checkedImageAnimator = this.checkedImage!!.animate()
            val verificationImageAnimator = this.verificationImage.animate()

            // Running animations are cancelled first so a quick second tap starts from the current
            // positions and the cancelled listener skips its pending hide.
            imageAnimator.cancel()
            checkedImageAnimator.cancel()
            verificationImageAnimator.cancel()

            // Unchecking: the image returns from imageSize to 0 while the checked image slides to
            // minus imageSize and is hidden at the end; with imageSize 96 it ends at -96.
            if (isChecked) {
                this.image.visibility = View.VISIBLE
                imageAnimator.translationX(0.0f).setListener(null)
                checkedImageAnimator.translationX(-imageWidth).setListener(this.checkedImageListener)

                // The verification image reappears only when a status is set.
                if (this.verificationStatus != 0) this.verificationImage.visibility = View.VISIBLE
                verificationImageAnimator.translationX(0.0f).setListener(null)
            } else {
                // Checking: image and verification image slide right by imageSize and are hidden
                // when the animation ends uncancelled.
                imageAnimator.translationX(imageWidth).setListener(this.imageListener)

                this.checkedImage.visibility = View.VISIBLE
                checkedImageAnimator.translationX(0.0f).setListener(null)
                verificationImageAnimator.translationX(imageWidth).setListener(this.imageListener)
            }
        }

        // Flipped after the animations are set up, since they read the old state.
        this.checked = !isChecked

        @Suppress("MemberVisibilityCanBePrivate")
        with(adapter) {
            val entity = this@EntityViewHolder.entity ?: throw IllegalArgumentException("holder is not bound to an entity")
            // checkedItems is kept in step so rebinding a recycled holder restores the state.
            if (this@EntityViewHolder.checked) checkedItems.add(entity) else checkedItems.remove(entity)

            listener?.onSelectionChanged(this)
        }
    }

    init {
        // Listeners and checkedImage exist only in animated-check mode; otherwise the checked
        // image view is removed from the switcher.
        if (adapter.checkable && !adapter.useCheckBox) {
            checkedImageListener = VisibilityAnimatorListener(checkedImageView)
            imageListener = VisibilityAnimatorListener(image, verificationImage)
            checkedImage = checkedImageView
        } else {
            checkedImageListener = null
            imageListener = null
            checkedImage = null

            imageSwitcher.removeView(checkedImageView)
        }

        val checkBox = this.checkBox
        // The checkbox ignores touches so the root click listener handles toggling.
        checkBox.isClickable = false
        checkBox.isFocusable = false
        checkBox.visibility = if (adapter.useCheckBox) View.VISIBLE else View.GONE

        this.rootView.apply {
            isClickable = true
            isFocusable = true
            setOnClickListener(this@EntityViewHolder.clickListener)
        }
    }
}
