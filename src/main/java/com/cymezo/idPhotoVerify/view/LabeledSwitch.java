/*
 * A tap that toggles the switch reports the new state to one listener. setOn calls setChecked
 * rather than toggle, so changes made through it notify no one.
 */
package com.cymezo.idPhotoVerify.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch with its label. A tap toggles it and tells the listener; setOn only sets the
 * state.
 */
public class LabeledSwitch extends SwitchCompat {

    public interface OnToggledListener {
        void onSwitched(LabeledSwitch labeledSwitch, boolean isOn);
    }

    private OnToggledListener onToggledListener;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setOn(boolean on) {
        setChecked(on);
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isChecked());
        }
    }
}
