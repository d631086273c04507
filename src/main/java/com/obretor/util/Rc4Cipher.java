/*
 * RC4 stream cipher with a fixed key. getInstance builds the key-scheduled 256-byte permutation
 * once, from PushUtil's MD5 digest of a fixed string, and shares it across instances; each
 * instance copies it and generates its own keystream. Because the output is the input XORed with
 * the keystream, the same process call both encrypts and decrypts, provided both sides start from
 * a fresh state.
 */
package com.obretor.util;

import com.obretor.message.PushUtil;

/**
 * RC4加密
 */
public final class Rc4Cipher {

    /**
     * Shared permutation left by the key schedule; instances work only on their own clones of it.
     */
    private static byte[] keyTable;

    private int mix = 0;

    private int pos = 0;

    private byte[] state = null;

    public Rc4Cipher() {
        reset();
    }

    public static synchronized Rc4Cipher getInstance() {
        if (keyTable == null) {
            byte[] key = PushUtil.md5Bytes("obreTorPushMessage");
            if (key != null) {
                int keyLength = key.length;
                keyTable = new byte[256];
                int temp = 0;
                for (int index = 0; index < keyTable.length; index++) {
                    keyTable[index] = (byte) index;
                }
                for (int index = 0; index < keyTable.length; index++) {
                    // & 0xFF keeps the index within 0..255 and brings the negative values that
                    // Java's signed bytes contribute back into range. For example, temp 1 plus
                    // table byte -3 plus key byte 0 gives -2, and -2 & 0xFF is 254.
                    temp = (temp + keyTable[index] + key[index % keyLength]) & 0x000000FF;
                    byte t = keyTable[index];
                    keyTable[index] = keyTable[temp];
                    keyTable[temp] = t;
                }
            }
        }
        return new Rc4Cipher();
    }

    public final void reset() {
        // Cloning gives each instance its own state to swap in, so ciphers never disturb each
        // other or the shared table.
        state = keyTable.clone();
        this.mix = 0;
        this.pos = 0;
    }

    public final byte[] process(final byte[] data) {
        byte[] encryptData = new byte[data.length];
        for (int index = 0; index < data.length; index++) {
            // state, pos and mix carry over between calls, so consecutive calls continue one
            // keystream; call reset to start again from the beginning.
            pos = (pos + 1) & 0x000000FF;
            mix = (mix + state[pos]) & 0x000000FF;
            byte temp = state[pos];
            state[pos] = state[mix];
            state[mix] = temp;
            // The sum of the two swapped bytes, masked to 0..255, picks the keystream byte that is
            // XORed with the data.
            int randIndex = (state[pos] + state[mix]) & 0x000000FF;
            // 以上处理，防止字节界上越界
            encryptData[index] = (byte) (state[randIndex] ^ data[index]);
        }
        return encryptData;
    }

    public final byte[] encrypt(final byte[] data) {
        return process(data);
    }

}
