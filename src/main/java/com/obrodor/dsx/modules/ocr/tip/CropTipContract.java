/*
 * Empty view interface for the tip screen; it declares no callbacks for the presenter to call.
 */
package com.obrodor.dsx.modules.ocr.tip;

/**
 * 提示添加图片contract
 */

public class CropTipContract {
    interface CropTipView {

    }
}
