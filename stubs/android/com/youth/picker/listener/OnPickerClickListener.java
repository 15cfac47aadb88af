// Stand-in for the area picker's listener (OnPickerClickListener).
package com.youth.picker.c;

public interface a_2 {

    /** An item was chosen on some level. */
    void a(com.youth.picker.b.a_2 data);

    /** The choice was confirmed. */
    void b(com.youth.picker.b.a_2 data);
}
