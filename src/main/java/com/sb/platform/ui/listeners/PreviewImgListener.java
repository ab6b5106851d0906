/*
 * Declares one method that returns preview images as byte arrays for a preview request.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.util.FilePreviewRequestData;

public interface PreviewImgListener {
    public byte[][] getPreviewImages( FilePreviewRequestData FilePreviewRequestData );
}
