/*
 * Shows one saved document, found by the session id in the navigation arguments, and offers share,
 * copy, info, delete and edit actions on it. onViewCreated wires the toolbar, bottom bar, edit
 * button and text styles, then starts collecting the view model's document flow. Each emission
 * stores the document in documentData and fills the title and content views. Share and info read
 * documentData, so they do nothing before the first emission. Copy reads the content view, and
 * delete asks for confirmation before calling the view model and leaving the screen.
 */
package com.quavoto.preview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavoto.preview.model.PreviewViewModel
import com.quavoto.utils.Font
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger
import com.quavoto.utils.extension.applyTypeFaceFromFile
import com.quavoto.utils.extension.drawDiamondCutFab
import com.quavoto.utils.extension.getFontFileName
import com.quavoto.utils.extension.getInteger
import com.quavoto.utils.extension.getValueFromPreference
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PreviewFragment : Fragment(R.layout.fragment_preview) {

    private val eventLogger: EventLogger by inject()
    private val viewModel: PreviewViewModel by viewModel()

    /**
     * Null until the collector's first emission; each later emission replaces it.
     */
    private var documentData: DocumentData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The shared-element move transition is set only on Lollipop and newer; older devices open
        // the screen without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedElementEnterTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.move)
            sharedElementReturnTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.move)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen is reported under the class's simple name, "PreviewFragment".
        eventLogger.setCurrentScreen(requireActivity(), javaClass.simpleName)
        setupToolbar()
        setUpBottomBar()
        setupEditFab()
        applyTextStyles()
        // Every setup step calls requireView(), which works here because onViewCreated runs only
        // after the view exists.
        setupCollector()
    }

    private fun applyTextStyles() {
        // The stored "fontName" preference, or Font.ROBOTO's string when none is stored, is mapped
        // to a font file and applied to the content text only.
        val font = getFontFileName(
            requireContext().getValueFromPreference(
                "fontName",
                Font.ROBOTO.toString()
            )
        )
        val contentView = requireView().findViewById<TextView>(R.id.documentContent)
        contentView.applyTypeFaceFromFile(font)

        val size =
            requireContext().getValueFromPreference(
                "fontSize",
                requireContext().getInteger(R.integer.default_font_size)
            )
        // TextView.textSize is set in sp, and the title is scaled by 1.5, so a size of 16 gives
        // 16sp content and 24sp title.
        contentView.textSize = size.toFloat()
        requireView().findViewById<TextView>(R.id.documentTitle).textSize = size.toFloat() * 1.5f
    }

    private fun setupToolbar() {
        requireView()
            .findViewById<MaterialToolbar>(R.id.previewToolbar)
            .setNavigationOnClickListener {
                findNavController().navigateUp()
            }
    }

    private fun setUpBottomBar() {
        requireView()
            .findViewById<BottomAppBar>(R.id.preview_bottom_bar)
            .drawDiamondCutFab(requireView().findViewById(R.id.editFab))

        requireView().findViewById<BottomAppBar>(R.id.preview_bottom_bar)
            .setOnMenuItemClickListener {
                // Known items return true to mark the click handled; any other id returns false so
                // the click is not consumed.
                when (it.itemId) {
                    R.id.delete -> {
                        eventLogger.logEvent(Event(EventNames.DELETE_CLICKED))
                        showDeleteAlert()
                    }
                    R.id.info -> {
                        eventLogger.logEvent(Event(EventNames.SESSION_INFO_CLICKED))
                        showInfo()
                    }
                    R.id.share -> {
                        eventLogger.logEvent(Event(EventNames.SHARE_CLICKED))
                        // Nothing is shared until the collector has received the document.
                        val document = documentData ?: return@setOnMenuItemClickListener true
                        // Only the document's content is shared as plain text, without the title,
                        // through a system chooser.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, document.content)
                        startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
                    }
                    R.id.copy -> {
                        eventLogger.logEvent(Event(EventNames.COPY_CLICKED))
                        copyText()
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
                return@setOnMenuItemClickListener true
            }
    }

    private fun copyText() {
        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text comes from the content view rather than documentData, so it copies whatever the
        // view shows at the time.
        val clip = ClipData.newPlainText(
            "text",
            requireView().findViewById<TextView>(R.id.documentContent).text
        )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
    }

    private fun showDeleteAlert() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(getString(R.string.delete_confirm))
        builder.apply {
            setPositiveButton(R.string.confirm) { dialog, _ ->
                viewModel.deleteSession(PreviewFragmentArgs.fromBundle(requireArguments()).sessionId)
                dialog.dismiss()
                findNavController().navigateUp()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }
        builder.create().apply {
            // A touch outside the dialog does not close it, so deletion needs an explicit choice
            // of confirm or cancel.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun showInfo() {
        // Nothing shows until the collector has received the document.
        val document = documentData ?: return
        // The label string and the time's toString() are joined directly, with no separator added.
        Toast.makeText(context, resources.getString(R.string.created_time) + document.time.toString(), Toast.LENGTH_SHORT).show()
    }

    private fun setupEditFab() {
        requireView().findViewById<FloatingActionButton>(R.id.editFab)
            .setOnClickListener {
                eventLogger.logEvent(Event(EventNames.PREVIEW_EDIT_CLICKED))
                Toast.makeText(requireContext(), "Coming soon!", Toast.LENGTH_SHORT).show()
            }
    }

    private fun setupCollector() {
        // Collection runs in the view's lifecycleScope and is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The flow is looked up with the same session id that delete uses.
            viewModel.getSessionData(PreviewFragmentArgs.fromBundle(requireArguments()).sessionId)
                .collect {
                    documentData = it
                    // The view still exists here, because the coroutine is tied to the view
                    // lifecycle.
                    requireView().findViewById<TextView>(R.id.documentContent).text = it.content
                    requireView().findViewById<TextView>(R.id.documentTitle).text = it.title
                }
        }
    }
}
