package org.renvaren.app.android.common.util;

import android.util.Base64;

import org.renvaren.app.lib.common.util.Codec;

/**
 *
 * Helper class for using Android's Base64 coder.
 *
 */
public class Base64Codec extends Codec
{
    /**
     * Zero is Base64.DEFAULT. Encoded text is padded and broken into lines of 76 characters with a
     * trailing newline. Decoding throws IllegalArgumentException on bad input.
     */
    private int flags = 0;

    /**
     * Create the Base64Codec.
     */
    public Base64Codec(String name)
    {
        super(name);
    }

    /**
     * Returns the Base64 encoded string of the binary data.
     * @param buffer The binary input data.
     * @return The Base64 encoded string.
     */
    @Override
    protected String encode(byte[] buffer)
    {
        return Base64.encodeToString(buffer, flags);
    }

    /**
     * Returns the binary from a Base64 string.
     * @param encodedData The string
     * @return The binary data
     */
    @Override
    protected byte[] decode(String encodedData)
    {
        return Base64.decode(encodedData, flags);
    }
}
