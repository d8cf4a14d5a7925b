package com.garralia.txtw.cts.codec;

/**
 * Thrown when there is a failure condition during the decoding process. This exception is thrown when a {@link Decoder}
 * encounters a decoding specific exception such as invalid data, or characters outside of the expected range.
 * 
 */
public class DecoderException extends Exception {

    /**
     * Creates a new instance of this exception with an informative message.
     * 
     * @param pMessage
     *            A message with meaningful information.
     */
    public DecoderException(String pMessage) {
        // The message is kept as the Exception detail message and is the only state this exception
        // carries.
        super(pMessage);
    }

}
