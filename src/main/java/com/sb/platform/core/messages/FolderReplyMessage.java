/*
 * Sends a folder structure string after the header and type byte 'G', with no length prefix, using
 * the platform default charset in both directions.
 */
package com.sb.platform.core.messages;

public class FolderReplyMessage extends AbstractMessage {
    private String folderStructure;

    public FolderReplyMessage(final String jsonFs) {
        this.folderStructure = jsonFs;
    }

    /**
     * The string runs from offset to the end of the array, so nothing may follow it; an offset
     * equal to the array length gives an empty string.
     */
    public FolderReplyMessage(final byte[] byteArray, final int offset) {
        final byte[] folderStructureBytes = new byte[byteArray.length - offset];
        System.arraycopy(byteArray, offset, folderStructureBytes, 0, folderStructureBytes.length);
        this.folderStructure = new String(folderStructureBytes);
    }

    @Override
    public byte[] toByteArray() {
        // Needs a non-null string; neither the constructor nor the setter replaces null.
        final byte[] folderStructureBytes = this.folderStructure.getBytes();
        final byte[] out = new byte[getHeaderSize() + 1 + folderStructureBytes.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'G';
        System.arraycopy(folderStructureBytes, 0, out, offset, folderStructureBytes.length);
        return out;
    }

    /**
     * @return the folderStructure
     */
    public String getFolderStructure() {
        return folderStructure;
    }

    /**
     * @param folderStructure
     *            the folderStructure to set
     */
    public void setFolderStructure(String folderStructure) {
        this.folderStructure = folderStructure;
    }

}
