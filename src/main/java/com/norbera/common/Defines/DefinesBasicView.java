/*
 * Wraps a view that a handler supplies: BuildView asks the handler, stores the result in the
 * inherited view field and returns it. SetHandler must be called first, or BuildView throws a
 * NullPointerException.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

public class DefinesBasicView extends DefinesView {

    public interface DefinesBasicViewHandler {
        View DefinesBasicViewItemView();
    }

    private DefinesBasicViewHandler handler;

    public void SetHandler(DefinesBasicViewHandler handler) {
        this.handler = handler;
    }

    public View BuildView(Context context) {
        view = handler.DefinesBasicViewItemView();
        return view;

    }
}
