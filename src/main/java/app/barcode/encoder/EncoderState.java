package app.barcode.encoder;

/**
 * One Data Matrix encodation mode.
 */
interface EncoderState {

    /**
     * @return the id of the encoding mode (HighLevelEncoder.ASCII_MODE ... BASE256_MODE)
     */
    int getEncodingMode();

    /**
     * Encodes characters from the context's position on, and signals a mode change when done.
     */
    void encode(EncoderContext context);
}
