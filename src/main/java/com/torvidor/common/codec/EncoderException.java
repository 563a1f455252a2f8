package com.torvidor.common.codec;

/**
 * Thrown by an Encoder that cannot encode its input.
 */
public class EncoderException extends Exception {
}
