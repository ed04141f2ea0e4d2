/*
 * Takes characters one by one into a buffer until chooseMode leaves Base 256 or the message ends.
 * It then fills in the length field, sizes the symbol and writes every buffered byte randomized by
 * its codeword position. It signals the switch back to ASCII only when it stops before the end.
 */
package app.barcode.encoder;

/**
 * Base 256 encodation: a length field, then the bytes as they are, each codeword randomized
 * by its position (255-state algorithm).
 */
final class Base256Encoder implements EncoderState {

    @Override
    public int getEncodingMode() {
        return HighLevelEncoder.BASE256_MODE;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('\0'); // Length field
        while (context.hasMoreCharacters()) {
            buffer.append(context.getCurrentChar());
            context.pos++;
            if (HighLevelEncoder.chooseMode(context.getMessage(), context.pos, getEncodingMode()) != getEncodingMode()) {
                context.signalEncoderChange(HighLevelEncoder.ASCII_MODE);
                break;
            }
        }
        int dataCount = buffer.length() - 1;
        int size = context.getCodewordCount() + buffer.length();
        context.updateSymbolInfo(size);
        // Length 0 means "to the end of the symbol": kept when the data fills the symbol exactly
        if (context.hasMoreCharacters() || context.getSymbolInfo().getDataCapacity() > size) {
            if (dataCount <= 249) {
                buffer.setCharAt(0, (char) dataCount);
            } else {
                // e.g. 300 bytes: the first length byte is 300 / 250 + 249 = 250, and the inserted
                // second byte is 300 % 250 = 50.
                buffer.setCharAt(0, (char) (dataCount / 250 + 249));
                buffer.insert(1, (char) (dataCount % 250));
            }
        }
        for (int i = 0; i < buffer.length(); i++) {
            // position is the 1-based index this codeword will take, recomputed after each write.
            // At position 1 the offset is 149 % 255 + 1 = 150, so byte 16 becomes 166 and byte 200
            // gives 350 - 256 = 94.
            int position = context.getCodewordCount() + 1;
            int value = buffer.charAt(i) + (149 * position) % 255 + 1;
            context.writeCodeword((char) (value <= 255 ? value : value - 256));
        }
    }
}
