/*
 * Keeps a required activity and an optional callback, throwing IllegalArgumentException when the
 * activity is null; the nested Callback interface declares no methods.
 */
package com.obrodor.dsx.modules.mine.content;

import com.obrodor.dsx.base.BaseActivity;

public class EditorHolder {
    private BaseActivity activity;
     private Callback editor;

    public EditorHolder(BaseActivity activity, Callback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        this.editor = callback;
        
    }
    
    public interface Callback{
    }
}
