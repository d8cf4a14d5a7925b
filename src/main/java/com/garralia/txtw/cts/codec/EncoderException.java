package com.garralia.txtw.cts.codec;

/**
 * Thrown when there is a failure condition during the encoding process. This exception is thrown when an
 * {@link Encoder} encounters a encoding specific exception such as invalid data, inability to calculate a checksum,
 * characters outside of the expected range.
 * 
 */
public class EncoderException extends Exception {

    /**
     * Creates a new instance of this exception with an informative message.
     * 
     * @param message
     *            a useful message relating to the encoder specific error.
     * @see Exception#Exception(String)
     */
    public EncoderException(String message) {
        // Only a message is kept; there is no cause constructor, so an underlying exception must
        // be described in the text.
        super(message);
    }

}
