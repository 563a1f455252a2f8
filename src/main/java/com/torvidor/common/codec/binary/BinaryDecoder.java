/*
 * Adds a byte-array overload to Decoder, so implementations must provide both the Object and the
 * byte[] decode.
 */
package com.torvidor.common.codec.binary;

import com.torvidor.common.codec.Decoder;
import com.torvidor.common.codec.DecoderException;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] params) throws DecoderException;
}
