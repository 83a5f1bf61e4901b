/*
 * Compound view that shows an integer with plus and minus buttons and an optional label. init
 * reads bounds, start value, step, orientation, style and label from XML, inflates one of six
 * layouts into itself and wires the buttons to step the value. Every change made through the
 * buttons or update(int) redraws the text and notifies the OnValueChangeListener, while
 * setInitialValue redraws without notifying.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

public class NumberSelector extends LinearLayout{

    private OnValueChangeListener mOnValueChangeListener;
    Context context;
    View rootView;
    AttributeSet attrs; // contains the list of xml attributes/values
    TextView label;
    TextView valueText;

    int orientation = ORIENTATION_HORIZONTAL;
    private static final int ORIENTATION_HORIZONTAL = 1;
    private static final int ORIENTATION_VERTICAL = 2;

    int maxValue = Integer.MAX_VALUE; // default constant
    int minValue = Integer.MIN_VALUE; // default constant
    int value;
    int step = 1;

    int style = STYLE_ROUNDED;
    /**
     * Style values double as indexes into the layout arrays in init, so they must stay 0, 1, 2 in
     * that order.
     */
    private static final int STYLE_ROUNDED = 0;
    private static final int STYLE_SQUARED = 1;
    private static final int STYLE_SIMPLE = 2;

    public NumberSelector(Context context) {
        super(context);
        this.context = context;
        // No attribute set arrives here, so init reads every default: full int range, value 0,
        // step 1, horizontal rounded layout, hidden label.
        this.attrs = attrs;
        init();
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init(){

        TypedArray readAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberSelector, 0, 0);

        int horizontalLayouts[] = {R.layout.rounded_number_selector_horizontal, R.layout.squared_number_selector_horizontal, R.layout.simple_number_selector_horizontal};
        int verticalLayouts[] = {R.layout.rounded_number_selector_vertical, R.layout.squared_number_selector_vertical, R.layout.simple_number_selector_vertical};

        maxValue = readAttrs.getInt(R.styleable.NumberSelector_maxValue, Integer.MAX_VALUE);
        minValue = readAttrs.getInt(R.styleable.NumberSelector_minValue, Integer.MIN_VALUE);
        value = readAttrs.getInt(R.styleable.NumberSelector_initialValue, 0);
        step = readAttrs.getInt(R.styleable.NumberSelector_step, 1);

        String orientationXML = readAttrs.getString(R.styleable.NumberSelector_orientation);
        // Any value other than "vertical" selects horizontal.
        if(orientationXML!=null)
            orientation = orientationXML.equals("vertical") ? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL;

        String styleXML = readAttrs.getString(R.styleable.NumberSelector_style);
        // An unrecognized style string keeps the rounded default.
        if(styleXML!=null){
            if(styleXML.equals("rounded")){
                style = STYLE_ROUNDED;
            } else if(styleXML.equals("squared")) {
                style = STYLE_SQUARED;
            } else if(styleXML.equals("simple")) {
                style = STYLE_SIMPLE;
            }
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view, so rootView is
        // the selector itself and the later findViewById calls search those children.
        if(orientation == ORIENTATION_HORIZONTAL)
            rootView = inflater.inflate(horizontalLayouts[style], this);
        else
            rootView = inflater.inflate(verticalLayouts[style], this);

        rootView.findViewById(R.id.number_selector_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseByOne();
            }
        });
        rootView.findViewById(R.id.number_selector_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseByOne();
            }
        });

        label = (TextView) findViewById(R.id.number_selector_label);
        valueText = (TextView) findViewById(R.id.number_selector_value);
        // The starting value is shown before any listener can be set, so nothing is notified for
        // it.
        valueText.setText(Integer.toString(value));
        valueText.setTypeface(FontUtils.light);

        String labelContent = readAttrs.getString(R.styleable.NumberSelector_label);
        if(labelContent!=null && labelContent.length()>0) {
            label.setText(labelContent);
            // labelSize is applied in pixels, defaulting to 20 px when unset.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, readAttrs.getDimension(R.styleable.NumberSelector_labelSize, 20));
            label.setTypeface(FontUtils.light);
        } else {
            label.setVisibility(View.GONE);
        }
        readAttrs.recycle();
    }

    /**
     * Replaces the value without range checks and without calling the listener.
     */
    public void setInitialValue(int initialValue) {
        value = initialValue;
        valueText.setText(Integer.toString(value));
    }

    /**
     * Bounds are checked only on button presses; the current value is not clamped when they
     * change.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    public int getValue() {
        return value;
    }

    /**
     * The bound is compared before stepping, and the listener fires only when a step is taken, so
     * pressing plus at maxValue does nothing.
     */
    private void increaseByOne(){
        if(value < maxValue){
            value = (int) Math.min((long) value + step, maxValue);
            update();
        }
    }

    private void decreaseByOne(){
        if(value > minValue){
            value = (int) Math.max((long) value - step, minValue);
            update();
        }
    }

    /**
     * Accepts any value, ignoring the bounds, and notifies the listener like a button press.
     */
    public void update(int newValue){
        value = newValue;
        valueText.setText(Integer.toString(value));
        if(mOnValueChangeListener != null){
            mOnValueChangeListener.onComplete(value);
        }
    }

    private void update(){
        valueText.setText(Integer.toString(value));
        if(mOnValueChangeListener != null){
            mOnValueChangeListener.onComplete(value);
        }
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns notification off.
     */
    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener){
        mOnValueChangeListener = onValueChangeListener;
    }

    public interface OnValueChangeListener{
        void onComplete(int value);
    }
}
