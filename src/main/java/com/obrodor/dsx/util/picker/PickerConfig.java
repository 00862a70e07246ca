/*
 * Plain mutable holder for picker options, read by PhotoPicker.startPicker. Its public fields
 * start at ALL, no counting, no capture, 1 and 10, and the constructors replace a null type with
 * ALL and non-positive counts with 1 and 10. The four-argument form always sets maxSelectable to
 * 10.
 */
package com.obrodor.dsx.util.picker;

public class PickerConfig {

    public enum MediaType {
        IMAGE, VIDEO, ALL
    }

    /**
     * Public fields can be assigned directly, skipping the constructors' checks, which is why
     * startPicker repeats them.
     */
    public MediaType mediaType = MediaType.ALL;
    public boolean countable = false;
    public boolean enableCapture = false;
    public int minSelectable = 1;
    public int maxSelectable = 10;

    public PickerConfig() {
    }

    public PickerConfig(MediaType mediaType, boolean countable, boolean enableCapture, int minSelectable) {
        this.mediaType = mediaType != null ? mediaType : MediaType.ALL;
        this.countable = countable;
        this.enableCapture = enableCapture;
        this.minSelectable = minSelectable > 0 ? minSelectable : 1;
        this.maxSelectable = 10;
    }

    public PickerConfig(MediaType mediaType, boolean countable, boolean enableCapture, int minSelectable, int maxSelectable) {
        this.mediaType = mediaType != null ? mediaType : MediaType.ALL;
        this.countable = countable;
        this.enableCapture = enableCapture;
        this.minSelectable = minSelectable > 0 ? minSelectable : 1;
        this.maxSelectable = maxSelectable > 0 ? maxSelectable : 10;
    }
}
