/*
 * Shows each ListItem as a RecyclerView row and writes the row's edits back into that same entry
 * in place. Each bind wires checkboxes, buttons and two spinners. At event time, every listener
 * looks the entry up again through the holder's current adapter position. Changes to motion type,
 * easing or clip animation call ShapeListener.onPreviewRefresh with the entry's start time. The
 * timeline button opens a dialog whose two seek bars keep the start below the end, and only its OK
 * button stores the new times.
 */
package app.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.animation.Easings
import app.audio.AppPrefs
import app.audio.TimeScaler
import app.videoencoder.VisualUtils.logDebug
import app.visualizer4.StickerMotion
import app.model.ListItem
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.activity.MainVisualizer

/**
 * Lists one row per ListItem and writes row edits straight into those entries, telling the
 * ShapeListener when the preview should replay.
 */
class ShapeAdapter(
    private val bitmapProp: ArrayList<ListItem>, private val cn: Context, val action: ShapeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
    }

    // Cleared the first time a spinner reports the option it already shows
    var suppressed = true

    /**
     * The pos argument is not read. Every lookup uses holder.absoluteAdapterPosition when the
     * listener fires, so a row that has moved since binding still edits the entry it now shows.
     */
    fun bindHolder(holder: ShapeViewHolder, pos: Int) {
        // The first spinner lists motion types from StickerMotion, and the second lists easings
        // from Easings.
        bindShapeSpinner(bitmapProp[holder.absoluteAdapterPosition], holder.effectSpinner)
        bindEffectSpinner(bitmapProp[holder.absoluteAdapterPosition], holder.secondEffectSpinner)
        holder.previewImage.setImageBitmap(bitmapProp[holder.absoluteAdapterPosition].preview())
        holder.enableShapeCheck.isChecked = bitmapProp[holder.absoluteAdapterPosition].isEnabled()
        // The previous binding's listener is still attached when isChecked is set. It resolves to
        // this same entry and only writes back the value that entry already holds.
        holder.enableShapeCheck.setOnCheckedChangeListener { _, b -> bitmapProp[holder.absoluteAdapterPosition].setEnabled(b) }

        // The close button hides this layout with INVISIBLE rather than GONE, so the row keeps its
        // space.
        holder.animationButton.setOnClickListener { holder.itemView.findViewById<View>(R.id.optionLayoutInner)!!.visibility = View.VISIBLE }
        holder.colorPaletteButton.setOnClickListener { action.onShapeColorClick(bitmapProp[holder.absoluteAdapterPosition]) }


        // Holders are recycled, so the button is made visible first and the branches below only
        // hide it. Example: a kind 0 entry with shadow disabled ends with the button GONE.
        holder.colorPaletteButton.visibility = View.VISIBLE
        // Kind 0 entries are driven by shape.shadow, and every other kind by legacyShape.outlined.
        if (bitmapProp[holder.absoluteAdapterPosition].kind == 0) {
            holder.clipAnimationCheck.visibility = View.VISIBLE
            holder.clipAnimationCheck.isChecked = bitmapProp[holder.absoluteAdapterPosition].shape.shadow.animated
            holder.clipAnimationCheck.setOnCheckedChangeListener { _, b ->
                bitmapProp[holder.absoluteAdapterPosition].shape.shadow.animated = b
                action.onPreviewRefresh(bitmapProp[holder.absoluteAdapterPosition].animProps().start.toInt())
            }
            if (!bitmapProp[holder.absoluteAdapterPosition].shape.shadow.enabled) {
                holder.colorPaletteButton.visibility = View.GONE
            }
        } else {
            // This detaches a listener left by an earlier kind 0 binding of this holder, so this
            // entry is not written through shape.shadow.
            holder.clipAnimationCheck.setOnCheckedChangeListener(null)
            holder.clipAnimationCheck.visibility = View.GONE
            if (!bitmapProp[holder.absoluteAdapterPosition].legacyShape.outlined) holder.colorPaletteButton.visibility = View.GONE
        }

        holder.changePositionButton.setOnClickListener { action.onEditShape(bitmapProp[holder.absoluteAdapterPosition]) }

        holder.playAnimationLabel.setOnClickListener {
            action.onPreviewRefresh(bitmapProp[holder.absoluteAdapterPosition].animProps().start.toInt())
        }

        holder.closeButton.setOnClickListener {
            holder.itemView.findViewById<View>(R.id.optionLayoutInner)!!.visibility = View.INVISIBLE
        }

        // The entry is captured at click time and a new dialog is built on each click. Seek
        // progress is in TimeScaler units, while the entry stores start and end as Float
        // milliseconds.
        holder.timelineButton.setOnClickListener {
            val shape = bitmapProp[holder.absoluteAdapterPosition]
            val dialog = Dialog(holder.itemView.context)
            dialog.setContentView(R.layout.shape_time_dialog)
            val positionLabel: TextView = dialog.findViewById<TextView>(R.id.inPositionLabel)!!
            val durationLabel = dialog.findViewById<TextView>(R.id.inDurationLabel)!!
            val positionSeek = dialog.findViewById<SeekBar>(R.id.inPositionSeek)!!
            val durationSeek = dialog.findViewById<SeekBar>(R.id.inDurationSeek)!!
            val cancelButton: Button = dialog.findViewById<Button>(R.id.cancelBtn)!!
            val okButton: Button = dialog.findViewById<Button>(R.id.okayBtn)!!
            // Both bars share the same maximum, so start and end span the same range.
            positionSeek.max = AppPrefs.instance.currentSongDuration
            durationSeek.max = AppPrefs.instance.currentSongDuration
            val posProgress = TimeScaler.INSTANCE.msToUnits(shape.animProps().start.toInt())
            val durProgress = TimeScaler.INSTANCE.msToUnits(shape.animProps().end.toInt())
            positionSeek.progress = posProgress
            durationSeek.progress = durProgress
            positionLabel.text = MainVisualizer.formatShortTime(posProgress)
            durationLabel.text = MainVisualizer.formatShortTime(durProgress)
            // The Width listener guards the start bar and the Height listener guards the end bar.
            // Each is seeded with the bar's initial progress as its fallback.
            positionSeek.setOnSeekBarChangeListener(WidthSeekListener(positionSeek, durationSeek, positionLabel, posProgress))
            durationSeek.setOnSeekBarChangeListener(HeightSeekListener(positionSeek, durationSeek, durationLabel, durProgress))
            dialog.show()

            cancelButton.setOnClickListener { dialog.cancel() }
            // Cancel leaves the entry untouched. OK stores both times but does not request a
            // preview refresh.
            okButton.setOnClickListener {
                shape.animProps().start = TimeScaler.INSTANCE.unitsToMs(positionSeek.progress).toFloat()
                shape.animProps().end = TimeScaler.INSTANCE.unitsToMs(durationSeek.progress).toFloat()
                dialog.dismiss()
            }
        }
    }

    /**
     * This builds the easing list and preselects the option whose type equals the entry's
     * easeType. If several options match, the last one wins. The listener closes over
     * defaultEffect, so later changes compare against the most recent choice.
     */
    private fun bindEffectSpinner(shapeEntry: ListItem, spinner: Spinner) {
        val effectOptions = Easings.getEasingTypes() as ArrayList<StickerMotion.EffectOption>
        var defaultEffect = 0
        val effects = ArrayList<String>()
        for (i in effectOptions.indices) {
            effects.add(effectOptions[i].label)
            // If no option matches, defaultEffect stays 0. The spinner then shows the first easing
            // without writing it into the entry.
            if (shapeEntry.animProps().easeType == effectOptions[i].type) defaultEffect = i
        }
        spinner.adapter = EffectSpinnerAdapter(cn, effects)
        spinner.setSelection(defaultEffect)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a choice that differs from the option shown is written back and refreshes
                // the preview, so the callback fired on setup changes nothing.
                if (position != defaultEffect) {
                    // The remembered index is updated so that the same choice reported again
                    // counts as no change.
                    defaultEffect = position
                    shapeEntry.animProps().easeType = effectOptions[position].type
                    logDebug("effect selected")
                    action.onPreviewRefresh(shapeEntry.animProps().start.toInt())
                } else {
                    suppressed = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * This works like bindEffectSpinner but for animProps().type, with options from
     * StickerMotion.createEffectOptions().
     */
    fun bindShapeSpinner(prop: ListItem, spinner: Spinner) {
        val effectOptions = StickerMotion.createEffectOptions()
        var defaultEffect = 0
        val effects = ArrayList<String>()
        for (i in effectOptions.indices) {
            effects.add(effectOptions[i].label)
            if (prop.animProps().type == effectOptions[i].type) defaultEffect = i
        }
        spinner.adapter = EffectSpinnerAdapter(cn, effects)
        spinner.setSelection(defaultEffect)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != defaultEffect) {
                    defaultEffect = position
                    prop.animProps().type = effectOptions[position].type
                    logDebug("effect selected")
                    action.onPreviewRefresh(prop.animProps().start.toInt())
                } else {
                    suppressed = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun getItemCount(): Int {
        return bitmapProp.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ShapeViewHolder, position)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself. The parent is passed
     * only so layout params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_shape_manager, parent, false)
        return ShapeViewHolder(v)
    }

    /**
     * Each view is looked up once per holder, and !! throws if the inflated layout lacks an id.
     */
    class ShapeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val playAnimationLabel: TextView = itemView.findViewById<TextView>(R.id.btn_play_animation)!!
        val effectSpinner: Spinner = itemView.findViewById<Spinner>(R.id.spinner_effect_selection_item)!!
        val secondEffectSpinner: Spinner = itemView.findViewById<Spinner>(R.id.interpolator_effect_selection_item)!!
        val previewImage: ImageView = itemView.findViewById<ImageView>(R.id.img_shape_item_preview)!!
        val closeButton: ImageView = itemView.findViewById<ImageView>(R.id.btn_close_animator)!!
        val enableShapeCheck: CheckBox = itemView.findViewById<CheckBox>(R.id.chk_enable_shape)!!
        val clipAnimationCheck: CheckBox = itemView.findViewById<CheckBox>(R.id.chk_clip_animation)!!
        val colorPaletteButton: Button = itemView.findViewById<Button>(R.id.btn_object_color_palette)!!
        val changePositionButton: Button = itemView.findViewById<Button>(R.id.btn_object_change_position)!!
        val animationButton: Button = itemView.findViewById<Button>(R.id.btn_object_animation)!!
        val timelineButton: Button = itemView.findViewById<Button>(R.id.btn_object_timeline)!!
    }

    /**
     * This is an inner class but uses only the context it is given. getItem returns the position
     * rather than the label. BaseAdapter's dropdown view falls back to getView, so the list and
     * the closed spinner use the same layout.
     */
    inner class EffectSpinnerAdapter(private val context: Context, private val items: ArrayList<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * A passed-in view is reused and only its label text is replaced.
         */
        override fun getView(position: Int, v: View?, viewGroup: ViewGroup): View {
            var view = v
            if (view == null) view = LayoutInflater.from(context).inflate(R.layout.spinner_effect_item, viewGroup, false)
            val label: TextView = view.findViewById<TextView>(R.id.label)!!
            label.text = items[position]
            return view
        }
    }

    class WidthSeekListener(
        private val widthSeek: SeekBar, private val heightSeek: SeekBar, private val label: TextView, private val defaultProgress: Int
    ) : SeekBar.OnSeekBarChangeListener {
        /**
         * The dragged bar's progress already equals p here. Example: start 10, end 50, start
         * dragged to 60 gives 60 < 50 false, so start snaps back to the last value it held
         * below the end.
         */
        override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
            if (fromUser) {
                // The check compares the two bars, not p alone, so equal start and end are
                // rejected too.
                if (widthSeek.progress < heightSeek.progress) {
                    label.text = MainVisualizer.formatShortTime(p)
                    lastProgress = p
                } else widthSeek.progress = lastProgress
            }
        }

        /**
         * This holds the last accepted start. Kotlin initialises it at construction, so the
         * callback above always sees a value.
         */
        private var lastProgress = defaultProgress

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    class HeightSeekListener(
        private val widthSeek: SeekBar, private val heightSeek: SeekBar, private val label: TextView, private val defaultProgress: Int
    ) : SeekBar.OnSeekBarChangeListener {
        /**
         * This mirrors WidthSeekListener for the end bar. Example: start 10 and end 50, with the
         * end dragged to 5, gives 10 < 5 false, so the end snaps back to 50.
         */
        override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
            if (fromUser) {
                if (widthSeek.progress < heightSeek.progress) {
                    label.text = MainVisualizer.formatShortTime(p)
                    lastProgress = p
                } else heightSeek.progress = lastProgress
            }
        }

        /**
         * This holds the last accepted end, seeded with the end's initial progress.
         */
        private var lastProgress = defaultProgress

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * These are callbacks to the host. onPreviewRefresh receives the entry's start time truncated
     * to Int.
     */
    interface ShapeListener {
        fun onEditShape(shapeEntry: ListItem)
        fun onPreviewRefresh(selectedTime: Int)
        fun onShapeColorClick(shapeEntry: ListItem)
    }
}
