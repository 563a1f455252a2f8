/*
 * Adds a byte-array overload to Encoder, so implementations must provide both the Object and the
 * byte[] encode.
 */
package com.torvidor.common.codec.binary;

import com.torvidor.common.codec.Encoder;
import com.torvidor.common.codec.EncoderException;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] bytes) throws EncoderException;
}
