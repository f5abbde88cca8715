package app.board;

/**
 * The border of a board that lets the editor restyle it: style 1 is the wide border and 0 the
 * narrow one, and size is the width worked out from base for that style.
 */
public class BorderOptions {
    public int style;
    public int size;
    public int base;
}
