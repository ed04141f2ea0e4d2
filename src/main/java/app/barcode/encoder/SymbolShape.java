package app.barcode.encoder;

/**
 * Symbol shape constraint.
 */
public enum SymbolShape {

  FORCE_NONE,

  FORCE_SQUARE,

  FORCE_RECTANGLE
}
