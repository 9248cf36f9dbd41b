/*
 * Runs a document editing screen that loads a document by id and drives a timed writing session.
 * State from the view model sets the title, font and progress bar, and one-off effects drive a
 * break dialog, an idle animation, a looping alert sound, text deletion and session-end prompts.
 * onViewCreated attaches the collectors, the text and selection listeners and the close handlers
 * before calling viewModel.onStart. Edits, selection changes and close requests flow back to the
 * view model, which decides which effects to emit. The break dialog and media player are lazy
 * properties shared by the effect handler and onDestroy.
 */
package com.quavoto.editor

import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger
import com.quavoto.utils.extension.applyTypeFaceFromFile
import com.quavoto.utils.extension.getFontFileName
import com.quavoto.utils.extension.hide
import com.quavoto.utils.extension.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

private const val TAG = "EditorFragmentV2"

class EditorFragmentV2 : Fragment(R.layout.fragment_editor_v2) {
    private val viewModel: EditorViewModelV2 by viewModel()
    private val eventLogger: EventLogger by inject()

    /**
     * Non-cancelable dialog that shows a progress bar from the progress_dialog layout. The break
     * timer effects show it, update its progress bar and dismiss it.
     */
    private val breakDialog: AlertDialog by lazy {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.break_title)
            .setView(R.layout.progress_dialog)
            .setMessage(R.string.break_message)
            .setCancelable(false)
            .create()
    }
    /**
     * Looping keeps the alert sounding until HideIdleTimer pauses it. Because it pauses rather
     * than stops, a later StartAnnoyingSound can resume the same player.
     */
    private val mediaPlayer: MediaPlayer by lazy {
        MediaPlayer.create(requireContext(), R.raw.alert_signal).apply {
            isLooping = true
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventLogger.setCurrentScreen(requireActivity(), javaClass.simpleName)
        setupCollectors()
        setupEditor()
        setupToolbar()
        // onStart runs after every collector and listener is attached, so the first state and
        // effects from the loaded document have a receiver.
        val args = EditorFragmentV2Args.fromBundle(requireArguments())
        viewModel.onStart(args.docId)
    }

    override fun onDestroy() {
        breakDialog.dismiss()
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.release()
        super.onDestroy()
    }

    private fun setupCollectors() {
        // Each emitted state redraws the title, font and progress, so these views always show the
        // latest state.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.stateFlow.collect { state ->
                renderTitle(state.documentData.title)
                renderContent(state.fontFamily, state.fontSize)
                renderProgress(state.shouldShowProgress, state.progressPercentage)
            }
        }

        // The stored content goes into the editor once, when the document has loaded; after that
        // the editor is the source of the text.
        lifecycleScope.launch(Dispatchers.Main) {
            // first suspends until a state has loading false, takes its content once, and then the
            // coroutine ends. Later states never overwrite what the user typed.
            val content = viewModel.stateFlow.first { !it.loading }.documentData.content
            requireView().findViewById<ZestEditText>(R.id.documentContent).apply {
                setText(content)
                // Places the cursor after the loaded text, so typing continues at the end. For
                // example, 120 characters of content put the cursor at 120.
                setSelection(content.length)
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.effects.collect { effect ->
                when (effect) {
                    is Effects.ShowBreakTimer -> breakDialog.show()
                    is Effects.HideBreakTimer -> breakDialog.dismiss()
                    is Effects.UpdateBreakTimer -> {
                        // An update may arrive without a prior ShowBreakTimer. Showing the dialog
                        // first also installs its layout, so the lookup below can find the
                        // progress bar.
                        if (!breakDialog.isShowing) breakDialog.show()
                        breakDialog.findViewById<ProgressBar>(R.id.progressBar)
                            ?.setProgress(effect.progress)
                    }

                    is Effects.ShowIdleTimer -> {
                        val idleTimerView =
                            requireView().findViewById<LottieAnimationView>(R.id.idleTimerView)
                        // Repeated ShowIdleTimer effects leave a running animation alone instead
                        // of restarting it from the beginning.
                        if (!idleTimerView.isAnimating) {
                            idleTimerView.show()
                            idleTimerView.playAnimation()
                        }
                    }

                    Effects.HideIdleTimer -> {
                        requireView().findViewById<LottieAnimationView>(R.id.idleTimerView).apply {
                            hide()
                            cancelAnimation()
                        }
                        // Pauses only a playing player, so hiding the idle timer when no sound is
                        // on does nothing to the player.
                        if (mediaPlayer.isPlaying) {
                            mediaPlayer.pause()
                        }
                    }

                    Effects.StartAnnoyingSound -> {
                        // The guard keeps repeated effects from calling start on a player that is
                        // already sounding.
                        if (!mediaPlayer.isPlaying) mediaPlayer.start()
                    }

                    // The deletion changes the editor text, so the text watcher sends the
                    // shortened content back to the view model.
                    Effects.DeleteLastWord -> {
                        requireView().findViewById<ZestEditText>(R.id.documentContent)
                            .deleteLastWord()
                    }

                    Effects.DeleteEntireContent -> {
                        requireView().findViewById<ZestEditText>(R.id.documentContent).apply {
                            // Clearing the text also fires the text watcher, which sends an empty
                            // string to the view model.
                            text?.clear()
                        }
                    }

                    // Yes calls continueEditing to keep the user in the editor. No leaves the
                    // screen directly through navigateUp without telling the view model.
                    Effects.SessionCompleted -> {
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.session_completed))
                            .setMessage(getString(R.string.continue_without_threat))
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes) { dialog, _ ->
                                viewModel.continueEditing()
                                dialog.dismiss()
                                eventLogger.logEvent(Event(EventNames.CONTINUE_WITHOUT_THREAT_CLICKED))
                            }
                            .setNegativeButton(R.string.no) { dialog, _ ->
                                dialog.dismiss()
                                findNavController().navigateUp()
                            }
                            .create()
                            .show()
                        // Logged as soon as the dialog appears, before the user picks either
                        // answer.
                        eventLogger.logEvent(Event(EventNames.SESSION_COMPLETED))
                    }

                    // Yes logs the cancellation and calls cancelEditing, but the dialog itself
                    // does not navigate. No only closes the dialog and keeps the session going.
                    Effects.ShowQuitSessionDialog -> {
                        val context = requireContext()
                        MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.editor_back_confirm_title)
                            .setMessage(R.string.editor_back_confirm_message)
                            .setPositiveButton(R.string.yes) { dialog, _ ->
                                eventLogger.logEvent(Event(EventNames.SESSION_CANCELLED))
                                dialog.dismiss()
                                viewModel.cancelEditing()
                            }
                            .setNegativeButton(R.string.no) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create()
                            .show()

                    }

                    Effects.CloseEditor -> findNavController().navigateUp()
                }
            }
        }
    }

    /**
     * Called on every state emission, so a font or size change in state is applied right away. The
     * size is passed as a float to textSize.
     */
    private fun renderContent(fontFamily: String, size: Int) {
        requireView().findViewById<ZestEditText>(R.id.documentContent).apply {
            textSize = size.toFloat()
            applyTypeFaceFromFile(getFontFileName(fontFamily))
        }
    }

    private fun setupEditor() {
        requireView().findViewById<ZestEditText>(R.id.documentContent).apply {
            requestFocus()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    Unit

                // Every change reaches the view model, whether typed or made in code by setText,
                // deleteLastWord or clear. A null Editable is sent as an empty string.
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onTextChanged(s?.toString().orEmpty())
                }
            })
            // The selection values are ignored; the view model is only told that the selection
            // moved.
            selectionListener = { _, _ ->
                viewModel.selectionChanged()
            }
        }
    }


    private fun setupToolbar() {
        requireView().findViewById<MaterialToolbar>(R.id.editorToolbar).apply {
            setNavigationOnClickListener {
                viewModel.onCloseClicked()
            }
        }
        // Both the toolbar's navigation button and system back call onCloseClicked, so the view
        // model decides whether to ask before closing. The callback is enabled, so back never pops
        // the screen directly, and it is tied to the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onCloseClicked()
                }
            }
        )
    }


    private fun renderTitle(title: String) {
        requireView().findViewById<TextView>(R.id.documentTitle).apply {
            text = title
        }
    }

    /**
     * Shows or hides the progress bar from state. On API 24 (N) and newer the change to the new
     * value is animated; older versions set it directly.
     */
    private fun renderProgress(shouldShowProgress: Boolean, progress: Int) {
        if (shouldShowProgress) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.progressBar)
                    .setProgress(progress, true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar)
                    .setProgress(progress)
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
        }
    }
}
