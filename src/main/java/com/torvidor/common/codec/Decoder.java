/*
 * Generic contract that turns a source object into a decoded object, failing with
 * DecoderException.
 */
package com.torvidor.common.codec;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
