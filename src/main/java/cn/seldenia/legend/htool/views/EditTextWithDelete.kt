/*
 * An AppCompatEditText that shows a clear icon in the end drawable slot only while it holds text,
 * clears the text when that icon is tapped, and marks a related view as selected while it has
 * focus. The constructor reads the icon size, icons, tint and target id from styled attributes,
 * then sizes and tints all four compound drawables and sets the starting icon state. While
 * attached, the widget is its own TextWatcher, so each text change, including the clear from
 * onTouchEvent, goes through afterTextChanged to refresh the icon and run the optional callback.
 */
package cn.seldenia.legend.htool.views

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import cn.seldenia.legend.R

class EditTextWithDelete : AppCompatEditText, TextWatcher {

    /**
     * Reused by onTouchEvent on each UP, so the hit area is not reallocated per tap. It holds
     * global screen coordinates.
     */
    private val deleteRect = Rect()
    /**
     * Slots follow compoundDrawablesRelative order: start, top, end, bottom. Slot 2 is the clear
     * icon, which setIconEnd hides while the text is empty.
     */
    private var mDrawableArray: Array<Drawable?> = arrayOf(null, null, null, null)

    /** 图标的大小 */
    private var mEditIconSize = 20f
    /**
     * Runs after each text change, once setIconEnd has updated the icons. Null means no listener.
     */
    private var callback: (() -> Unit)? = null
    private var mEditIconStart = 0
    private var mEditIconEnd = 0
    private var iconColor = 0
    private var iconColorFilter: ColorFilter? = null

    /**
     * Id of a view looked up among the ancestors' subtrees. NO_ID turns the focus lookup off.
     */
    private var targetId: Int = View.NO_ID
    /**
     * Cached lookup result. It stays null when nothing is found, so the search runs again on the
     * next focus change.
     */
    private var targetIdView: View? = null


    companion object {
        private const val TAG = "EditTextWithDelete"
    }

    constructor(context : Context) : this(context, null)
    constructor(context : Context, attrs : AttributeSet?) : this(context, attrs, 0)
    constructor(context : Context, attrs : AttributeSet?, defStyle : Int) : super(context, attrs, defStyle){

        val noColor = ContextCompat.getColor(context , android.R.color.transparent)
        val array = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)
        // The default is converted from 20 dp. For example, at density 2.75 this is 20 * 2.75 +
        // 0.5 = 55.5, truncated to 55. From here on the field holds pixels.
        mEditIconSize = array.getDimensionPixelSize(R.styleable.EditTextWithDeleteV2_g_edit_icon_size, dp2px(context, mEditIconSize)) * 1.0f
        mEditIconStart = array.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)
        mEditIconEnd = array.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)
        iconColor = array.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, noColor)
        targetId = array.getResourceId(R.styleable.EditTextWithDeleteV2_target_id, View.NO_ID)
        array.recycle()
        // A transparent colour (the default) means no tint is applied, so the drawables keep their
        // own colours.
        if(iconColor != noColor){
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        isFocusableInTouchMode = true
        // Keeps the drawables already set in XML. The attribute icons below replace only the start
        // and end slots.
        mDrawableArray = compoundDrawablesRelative
        if(mEditIconStart != 0){
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }

        if(mEditIconEnd != 0){
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }
        for(i in 0 until mDrawableArray.size){
            val size = iconSize(mDrawableArray[i])
            // Each non-null drawable is scaled so its shorter side matches mEditIconSize. Null
            // slots get a 0x0 size and are skipped by the safe call.
            mDrawableArray[i]?.setBounds(0, 0, size.width, size.height)
            iconColorFilter?.let {
                mDrawableArray[i]?.colorFilter = it
            }
        }

        // Sets the starting state, so an empty field starts without the clear icon.
        setIconEnd()

        onFocusChangeListener = OnFocusChangeListener { mView, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${(targetIdView == null)}")
            if(targetIdView == null){
                // Starts from the parent, so the search walks outward from this view's own
                // container.
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus
        }
    }


    fun setOnAfterTextChanged(callback : (() -> Unit))
    {
        this.callback = callback
    }

    /**
     * Looks for targetId in the given view's subtree, then in each ancestor's subtree in turn. It
     * stops at the first hit, or returns null at the first parent that is not a View, such as the
     * window root.
     */
    private fun searchById(mView: ViewParent?): View? {
        if(targetId == View.NO_ID) return null
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        Log.d(TAG, "searchById mView type: ${mView is View}")
        val parent = mView?.parent
        return if(mView is View){
            val findViewById = mView.findViewById<View>(targetId)
            findViewById ?: searchById(parent)
        }else{
            null
        }
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale =  context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onAttachedToWindow(){
        super.onAttachedToWindow()
        // Pairs with the removal in onDetachedFromWindow. While detached, text changes neither
        // toggle the icon nor fire the callback.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(null == mDrawableArray[2]){
            return super.onTouchEvent(event)
        }
        // Only the final UP is checked (a CANCEL is no tap). DOWN, MOVE and CANCEL go to super, so
        // focus and cursor handling still work.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            val nMotionX : Int = event.rawX.toInt()
            val nMotionY : Int = event.rawY.toInt()
            deleteRect.setEmpty()
            getGlobalVisibleRect(deleteRect)
            // The larger of the two paddings covers both LTR and RTL layouts. Example: a global
            // right edge of 500, padding 60 and icon intrinsic width 40 give a hit area from x 400
            // to 500, over the full height.
            val paddingRight : Int = totalPaddingRight.coerceAtLeast(totalPaddingEnd)
            deleteRect.left = deleteRect.right - paddingRight - mDrawableArray[2]!!.intrinsicWidth
            // rawX and rawY are screen coordinates, which match the global rect. A hit clears the
            // text, which passes through afterTextChanged, and consumes the event.
            if (deleteRect.contains(nMotionX, nMotionY)) {
                setText("")
                return true
            } else {
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
    }

    override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
    }

    override fun afterTextChanged(s : Editable?) {
        setIconEnd()
        callback?.invoke()
    }

    private fun setIconEnd()
    {
        // Only the end slot is hidden; the other three slots stay as built in the constructor.
        if (length() == 0) {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], null, mDrawableArray[3])
        } else {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
        }
    }


    fun getEditor() = this

    fun getTextString() : String
    {
        // Null text and empty text both give an empty string.
        return (if (text.isNullOrEmpty()) "" else text) .toString()
    }

    /**
     * A plain String overload; the setText("") call in onTouchEvent resolves to it.
     */
    fun setText(mText : String)
    {
        super.setText(mText)
    }

    /**
     * Picks the larger of the two scale factors, so the smaller dimension reaches the target and
     * the aspect ratio is kept. Example: a target of 60 and a 30x20 drawable give factors 2 and 3,
     * so 3 is used and the size is 90x60.
     */
    private fun iconSize(drawable : Drawable?) : Size
    {
        if(drawable == null)
        {
            return Size(0,0)
        }
        val intrinsicWidth = drawable.intrinsicWidth.toFloat()
        val intrinsicHeight = drawable.intrinsicHeight.toFloat()
        val factor = (mEditIconSize / intrinsicWidth).coerceAtLeast(mEditIconSize / intrinsicHeight)
        return Size((intrinsicWidth * factor).toInt(), (intrinsicHeight * factor).toInt())
    }

}
