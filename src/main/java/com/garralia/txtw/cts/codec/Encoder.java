package com.garralia.txtw.cts.codec;

/**
 * Highest-level encoder abstraction; the type of both argument and result is left entirely to each
 * implementation.
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object. The Object is ultimately dependent on the
     * implementation.
     * 
     * @param source
     *            An object to encode
     * @return An "encoded" Object
     * @throws EncoderException
     *             An encoder exception is thrown when the encoder can not encode the parameter passed in.
     */
    Object encode(Object source) throws EncoderException;
}
