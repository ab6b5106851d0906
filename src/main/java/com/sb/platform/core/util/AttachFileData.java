package com.sb.platform.core.util;

import java.io.Serializable;

/**
 * A file attached to a BlockAttachRequestMessage.
 */
public class AttachFileData implements Serializable {

	private static final long serialVersionUID = 1L;
}
