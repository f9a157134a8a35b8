/*
 * Builds a general-purpose alert dialog whose sections stay hidden until they are configured:
 * title, messages, progress bar, checkbox row, buttons, and an input row with a countdown send
 * button. The nested Builder writes settings into private fields of one fragment instance.
 * onCreateView reads those fields once and decides which views from the inflated layout become
 * visible and which callbacks they fire. The send button's countdown is shared through
 * CountTimeUtils.times, keyed by type, and TimeTaskEvent posts arriving over EventBus update the
 * button label. Settings must be made before the fragment is shown, because changing the fields
 * later does not update a view that already exists.
 */
package com.meltavex.zhangfei.views.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.KeyboardUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomDialogFragment : DialogFragment() {

    /**
     * Plain message text, shown in mAlertMessage only when non-empty and sized with textSize.
     */
    private var textMessage: String? = null

    /**
     * Extra message, set directly by Builder.setTextMessageMore and shown in mAlertMessageMore
     * when non-empty; textSize is not applied to it, so it keeps the layout's size.
     */
    var mTextMessageMore: String? = null

    /**
     * Styled message for the separate view mAlertMessage2, shown whenever non-null even if empty;
     * it shares textSize with the plain message, and both can appear at once.
     */
    private var spannedMessage: Spanned? = null
    private var title: String? = null
    private var checkBoxText: String? = null
    private var canceledOnTouchOutside = false
    private var autoDismiss = true
    private val cancelable = true
    /**
     * Passed to TextView.setTextSize(float), which treats it as sp; stays 12 unless
     * setMessageWithSize supplies another value.
     */
    private var textSize: Float = 12f
    /**
     * Key into CountTimeUtils.times and the filter for incoming TimeTaskEvent posts; it is null
     * unless setIsShowEditLayout was called. Dialogs given the same type share one countdown.
     */
    private var type: String? = null
    /**
     * These view references are filled by initView from the inflated layout and stay null until
     * onCreateView runs, so the !! accesses elsewhere, such as updateProgress, throw if called
     * earlier.
     */
    var mAlertTitle: TextView? = null
    var mAlertMessage: TextView? = null
    var mAlertMessage2: TextView? = null
    var mBtnNegative: Button? = null
    var mBtnSpace: View? = null
    var mBtnPositive: Button? = null
    var mProgressBar: ProgressBar? = null
    var mCheckBox: LinearLayout? = null
    var mCheckBoxButton: CheckBox? = null
    var mCheckBoxText: TextView? = null
    var mEditLayout: View? = null
    var mEditText: EditText? = null
    var sendBtn: TextView? = null
    var mAlertMessageMore: TextView? = null


    //callback
    private var positiveClick: (() -> Unit)? = null

    private var negativeClick: (() -> Unit)? = null

    private var sendBtnClick: (() -> Unit)? = null

    private var checkBoxCheckedChange: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Set only by setPositiveButton; without it the positive button keeps the visibility from the
     * layout.
     */
    private var hasPositiveButton = false

    private var hasNegativeButton = false

    private var progressable = false

    private var showNextCheck = false

    private var isShowEditLayout = false

    private var showCloseBtn = false

    private var positiveButtonText: String? = null

    private var negativeButtonText: String? = null


    /**
     * Reads the current input text; throws if called before onCreateView has filled mEditText.
     */
    fun getEditText(): String {
        return mEditText!!.text.toString()
    }

    /**
     * Each block below only switches a section to VISIBLE and never hides one, so anything not
     * configured keeps the layout's default visibility.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)
        // activity!! throws if the fragment is not attached; attachToRoot is false because the
        // fragment adds the returned view itself.
        var view: View = activity!!.layoutInflater.inflate(R.layout.dialog_base_layout, container, false)
        initView(view)

        //set Cancel Button
        if (hasNegativeButton) {
            mBtnNegative!!.visibility = View.VISIBLE
            mBtnNegative!!.text = negativeButtonText
            // The callback runs before dismiss, so it can still read state such as getEditText();
            // with autoDismiss off, the callback is responsible for closing the dialog.
            mBtnNegative!!.setOnClickListener {
                negativeClick?.invoke()
                if (autoDismiss) {
                    dismiss()
                }
            }
        }

        if (hasPositiveButton) {
            mBtnPositive!!.visibility = View.VISIBLE
            mBtnPositive!!.text = positiveButtonText
            mBtnPositive!!.setOnClickListener {
                positiveClick?.invoke()
                if (autoDismiss) {
                    dismiss()
                }
            }
        }

        // The spacer separates the two buttons and is only needed when both are shown.
        if (hasPositiveButton && hasNegativeButton) {
            mBtnSpace!!.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(title)) {
            mAlertTitle!!.visibility = View.VISIBLE
            mAlertTitle!!.text = title
        }

        if (!TextUtils.isEmpty(textMessage)) {
            mAlertMessage?.visibility = View.VISIBLE
            mAlertMessage?.text = textMessage
            mAlertMessage?.setTextSize(textSize)
        }
        if (!TextUtils.isEmpty(mTextMessageMore)) {
            mAlertMessageMore?.visibility = View.VISIBLE
            mAlertMessageMore?.text = mTextMessageMore
        }

        if (spannedMessage != null) {
            mAlertMessage2?.visibility = View.VISIBLE
            mAlertMessage2?.text = spannedMessage
            mAlertMessage2?.setTextSize(textSize)
        }

        if (progressable) {
            mProgressBar?.visibility = View.VISIBLE
        }

        if (showNextCheck) {
            mCheckBox?.visibility = View.VISIBLE
            // The listener is attached only when the row is shown; Builder.setCheckButton requires
            // it to be non-null.
            mCheckBoxButton?.setOnCheckedChangeListener(checkBoxCheckedChange)
            // An empty text keeps the layout's default label.
            if (!TextUtils.isEmpty(checkBoxText)) {
                mCheckBoxText!!.text = checkBoxText
            }
        }

        if (isShowEditLayout) {

            mEditLayout?.visibility = View.VISIBLE
            sendBtn?.visibility = View.VISIBLE
            // A tap runs the caller's callback and then opens the soft keyboard on mEditText; it
            // does not restart the countdown, which begins when the view is created.
            sendBtn?.setOnClickListener {
                sendBtnClick?.invoke()
                KeyboardUtils.showSoftInput(mEditText, activity)
            }

            // CountTimeUtils.times holds one entry per type that already has a countdown running.
            // When the key exists, another instance started the timer, so the remaining seconds
            // are shown instead of starting a second countdown.
            if (!CountTimeUtils.times.containsKey(type)) {
                startTimerCount()
            } else {
                // For example, if the shared entry for this type has count 42, the button reads
                // "42s".
                sendBtn?.text = (CountTimeUtils.times[type]?.count.toString() + "s")
                // setOnClickListener above made it clickable again; the running countdown frees it.
                sendBtn?.isClickable = false
            }

        }
        return view
    }

    /**
     * Looks up every view the dialog uses; onCreateView calls it first, before any m* field is
     * touched.
     */
    fun initView(view: View) {
        mAlertTitle = view.findViewById(R.id.alert_title)
        mAlertMessage = view.findViewById(R.id.alert_message)
        mAlertMessage2 = view.findViewById(R.id.alert_message2)
        mBtnNegative = view.findViewById(R.id.btn_negative)
        mBtnSpace = view.findViewById(R.id.button_space)
        mBtnPositive = view.findViewById(R.id.btn_positive)
        mProgressBar = view.findViewById(R.id.update_progress)
        mCheckBox = view.findViewById(R.id.alert_checkbox_layout)
        mCheckBoxButton = view.findViewById(R.id.alert_checkbox_btn)
        mCheckBoxText = view.findViewById(R.id.alert_checkbox_text)
        mEditLayout = view.findViewById(R.id.dialog_edit_layout)
        mEditText = view.findViewById(R.id.dialog_edit)
        sendBtn = view.findViewById(R.id.dialog_send_btn)
        mAlertMessageMore = view.findViewById(R.id.alert_message_more)
    }

    /**
     * Registration here pairs with unregistration in onDestroyView, so events can arrive from
     * attach until the view is torn down.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * cancelable is always true, so the dialog can always be cancelled with back.
     * Only touches outside depend on setCanceledOnTouchOutside, which defaults to false.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is applied before super.onCreateDialog because it is read when the dialog
        // object is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.umeng_socialize_popup_dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setCancelable(cancelable)
        return dialog
    }


    /**
     * The positive button invokes the callback passed along with its text.
     */
    private fun setPositiveButton(text: String, click: () -> Unit) {
        positiveButtonText = text
        positiveClick = click
        hasPositiveButton = true
    }

    fun isShowCloseBtn(showCloseBtn: Boolean) {
        this.showCloseBtn = showCloseBtn
    }

    /**
     * Writes straight to the progress bar, so it works only after the view exists; the bar is
     * visible only if setProgressable(true) was set.
     */
    fun updateProgress(progress: Int) {
        mProgressBar!!.progress = progress
    }

    fun setOnSendBtnClickListener(sendBtnClick: () -> Unit) {
        this.sendBtnClick = sendBtnClick
    }

    /**
     * The negative button invokes the callback passed along with its text.
     */
    private fun setNegativeButton(text: String, click: () -> Unit) {
        negativeButtonText = text
        negativeClick = click
        hasNegativeButton = true
    }

    /**
     * Only records the row's settings; onCreateView shows the row and attaches the listener.
     */
    private fun setCheckBoxButton(text: String, checkedChange: CompoundButton.OnCheckedChangeListener) {
        checkBoxText = text
        checkBoxCheckedChange = checkedChange
        showNextCheck = true
    }


    private fun setTitle(title: String) {
        this.title = title
    }

    fun setCanceledOnTouchOutside(canceled: Boolean) {
        canceledOnTouchOutside = canceled
    }

    fun setProgressable(progressable: Boolean) {
        this.progressable = progressable
    }

    private fun setMessage(message: String) {
        this.textMessage = message
    }

    private fun setMessageWithSize(message: String, size: Float) {
        this.textMessage = message
        this.textSize = size
    }

    /**
     * Passing false still stores the type, but onCreateView then skips the input block, so no
     * countdown starts.
     */
    fun setIsShowEditLayout(showEdit: Boolean, type: String) {
        this.isShowEditLayout = showEdit
        this.type = type
    }

    private fun setSpannedMessage(spannedMessage: Spanned) {
        this.spannedMessage = spannedMessage
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.autoDismiss = autoDismiss
    }

    /**
     * Disables the send button first, then hands CountTimeUtils a 60 and a TimeTaskEvent tagged
     * with this type; later ticks come back through onTimeDownEvent. The containsKey check is
     * repeated so a direct call does not start a second countdown for a type that is already
     * counting. sendBtn!! requires the view to exist.
     */
    fun startTimerCount() {
        sendBtn!!.isClickable = false
        if (!CountTimeUtils.times.containsKey(type)) {
            val event = TimeTaskEvent()
            event.type = type
            CountTimeUtils().startNormalCountDownTime(60, event, null)
        }
    }

    /**
     * Every setter writes into the single dialogFragment created with the Builder and returns the
     * same Builder. create hands back that same instance, so one Builder yields one dialog, and
     * reusing it reconfigures that dialog.
     */
    class Builder {
        internal var dialogFragment = CustomDialogFragment()
        /**
         * Dismisses unless the fragment was shown with the tag "update". Such a dialog stays open
         * through this callback and closes only through autoDismiss.
         */
        val defaultClick: () -> Unit = {
            if ("update" != dialogFragment.getTag()) {
                dialogFragment.dismiss()
            }
        }

        fun setPositiveButton(text: String, onClickListener: () -> Unit = defaultClick): Builder {
            dialogFragment.setPositiveButton(text, onClickListener)
            return this
        }

        fun setNegativeButton(text: String, onClickListener: () -> Unit = defaultClick): Builder {
            dialogFragment.setNegativeButton(text, onClickListener)
            return this
        }

        fun setCheckButton(text: String, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener): Builder {
            dialogFragment.setCheckBoxButton(text, onCheckedChangeListener)
            return this
        }

        fun setSendButton(onClickListener: () -> Unit): Builder {
            dialogFragment.setOnSendBtnClickListener(onClickListener)
            return this
        }

        fun setTitle(title: String): Builder {
            dialogFragment.setTitle(title)
            return this
        }

        fun setMessage(message: String): Builder {
            dialogFragment.setMessage(message)
            return this
        }
        /**
         * Assigns the public field directly instead of going through a private setter; the effect
         * in onCreateView is the same.
         */
        fun setTextMessageMore(messageOne: String): Builder {
            dialogFragment.mTextMessageMore = messageOne
            return this
        }

        fun setMessageWithSize(message: String, size: Float): Builder {
            dialogFragment.setMessageWithSize(message, size)
            return this
        }

        fun setSpannedMessage(spannedMessage: Spanned): Builder {
            dialogFragment.setSpannedMessage(spannedMessage)
            return this
        }

        fun setProgress(progress: Boolean): Builder {
            dialogFragment.setProgressable(progress)
            return this
        }

        fun setCanceledOnTouchOutside(canceled: Boolean): Builder {
            dialogFragment.setCanceledOnTouchOutside(canceled)
            return this
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            dialogFragment.setAutoDismiss(autoDismiss)
            return this
        }

        fun setIsShowEditLayout(show: Boolean, type: String): Builder {
            dialogFragment.setIsShowEditLayout(show, type)
            return this
        }

        fun setIsOpenCloseBtn(isShowCloseBtn: Boolean): Builder {
            dialogFragment.isShowCloseBtn(isShowCloseBtn)
            return this
        }

        fun create(): CustomDialogFragment {
            return dialogFragment
        }
    }


    /**
     * Delivered on the main thread because it changes views. Events whose type differs are
     * ignored, so several countdowns can run side by side. For example, count 5 shows "5s", and
     * count 0 restores the get_code label and makes the button clickable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(timeTaskEvent: TimeTaskEvent) {
        if (timeTaskEvent.type == type) {
            if (timeTaskEvent.count == 0L) {
                sendBtn!!.setText(getString(R.string.get_code))
                sendBtn!!.isClickable = true
            } else {
                sendBtn!!.setText(timeTaskEvent.count.toString() + "s")
            }
        }
    }


}
