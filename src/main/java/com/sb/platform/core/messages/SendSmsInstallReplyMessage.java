package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;

public class SendSmsInstallReplyMessage extends AbstractMessage{
    private HashSet<String> blocklist = new HashSet<String>();

    public SendSmsInstallReplyMessage(HashSet<String> blockList) {
        this.blocklist = blockList;
    }

    public SendSmsInstallReplyMessage(byte[] messageBytes,int offset) {

        int length = Utils.byteArrayToInteger(messageBytes, offset);

        byte[] objectBytes = new byte[length];

        System.arraycopy(messageBytes,offset + 4,objectBytes,0,objectBytes.length);

        try {
            this.blocklist = readBlockList(objectBytes);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static HashSet<String> readBlockList(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashSet.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in block list");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in block list");
            }
        };
        try {
            Object value = in.readObject();
            if (value != null && !(value instanceof HashSet)) {
                throw new InvalidClassException(value.getClass().getName(), "Unexpected block list type");
            }
            return (HashSet<String>) value;
        } finally {
            in.close();
        }
    }

    public HashSet<String> getBlockList() {
        return blocklist;
    }

    public void setBockList(HashSet<String> blocklist) {
        this.blocklist = blocklist;
    }

    @Override
    public byte[] toByteArray() {
        byte[] objectByteArray = null;
        try {
            objectByteArray = Utils.convertObjectToByteArray(blocklist);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // header, 1 byte message type, 4 bytes payload length, payload
        byte[] messageBytes = new byte[getHeaderSize()+1+4+objectByteArray.length];

        int offset = super.toByteArray(messageBytes, 0);

        messageBytes[offset++] = 98;
        offset = Utils.integerToByteArray(objectByteArray.length, messageBytes, offset);

        System.arraycopy(objectByteArray, 0, messageBytes, offset, objectByteArray.length);

        return messageBytes;
    }
}
