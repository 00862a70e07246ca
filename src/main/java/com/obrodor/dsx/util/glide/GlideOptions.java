package com.obrodor.dsx.util.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps as its defaults; a plain RequestOptions is copied into one
 * with apply().
 */
public final class GlideOptions extends RequestOptions {
}
