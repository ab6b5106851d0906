/*
 * Checked exception that can carry another exception as its cause, set through initCause.
 */
package com.sb.platform.exception;

public class DownloadFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadFileException(Exception e) {
        this.initCause(e);
    }


    public DownloadFileException() {
    }
}
