// Stand-in for the area picker's listener (OnPickerClickListener).
package com.youth.picker.listener;

import com.youth.picker.entity.PickerData;

public interface OnPickerClickListener {

    /** An item was chosen on some level. */
    void OnPickerClick(PickerData data);

    /** The choice was confirmed. */
    void OnPickerConfirmClick(PickerData data);
}
