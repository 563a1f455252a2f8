package com.torvidor.common.codec;

/**
 * Thrown by a Decoder that cannot decode its input.
 */
public class DecoderException extends Exception {
}
