/*
 * Generic contract that turns a source object into an encoded object, failing with
 * EncoderException.
 */
package com.torvidor.common.codec;

/**
 * 编码解码器
 */
public interface Encoder {
    Object encode(Object source) throws EncoderException;
}
