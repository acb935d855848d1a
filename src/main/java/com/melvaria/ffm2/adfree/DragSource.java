/*
 * Lets a view start drags and learn whether its drop succeeded.
 */
package com.melvaria.ffm2.adfree;

import android.view.View;

public interface DragSource {
    void setDragController(DragController dragger);

    void onDropCompleted(View target, boolean success);

}
