package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A reader that supports the following operations 1) Read next word, separated
 * by white space 2) Read next word until certain word is reached 3) Read next
 * integer. HTML tags are skipped and act as white space.
 */
public class WindTokenReader {

    private Reader reader;
    /**
     * Kept across readChar calls, so a tag is skipped whole even when it spans several tokens.
     */
    private boolean inTag;
    /**
     * Once set, readChar returns -1 and nextToken returns null on every later call.
     */
    private boolean eof;

    WindTokenReader(InputStream in) {
        inTag = false;
        eof = false;
        reader = new InputStreamReader(in);
    }

    /**
     * Read words until one contains the token after its first character,
     * ignoring case, or an IO exception occurs. Returns true if the token was
     * found, false if the input ended first.
     */
    public boolean findToken(String token) throws IOException {
        boolean done = false;
        String word = null;

        while (!done && ((word = nextToken()) != null)) {
            int index = word.toLowerCase().indexOf(token.toLowerCase());
            if (index > 0) {
                done = true;
            }
        }

        return done;
    }

    /**
     * Get the next token, use whitespace as delimiter
     */
    public String nextToken() throws IOException {
        // Any character up to and including ' ' counts as whitespace, control characters included.
        StringBuffer tokenBuffer = new StringBuffer();

        boolean firstChar = false;

        if (eof) {
            return null;
        }


        int ch = readChar();
        while ((ch != -1) && ((ch > ' ') || !firstChar)) {
            if (ch > ' ') {
                tokenBuffer.append((char) ch);
                firstChar = true;
            }
            ch = readChar();
        }

        if (ch == -1) {
            eof = true;
        }

        // At end of input the last token is still returned, possibly empty. Null comes only on the
        // next call.
        return tokenBuffer.toString();
    }

    /**
     * Read next integer, skipping words that are not numbers. Decimals are
     * rounded to the nearest integer.
     *
     * @return if successful, returns read value. Returns -1 at end of input.
     */
    public int nextInt() throws IOException {
        // End of input also gives -1, so a -1 read from the input cannot be told apart from it.
        int result = -1;

        boolean done = false;

        while (!done) {
            try {
                String word = nextToken();
                if (word == null) {
                    break;
                }
                // A word starting with '.' fails parseInt and is skipped as a non-number.
                if (word.indexOf('.') > 0) {
                    result = parseDecimal(word);
                } else {
                    result = Integer.parseInt(word);
                }
                done = true;
            } catch (NumberFormatException e) {
                // ignore
            }
        }


        return result;
    }

    /**
     * Only the first digit after the point decides rounding, e.g. "12.5" gives 13, "12.49" gives
     * 12 and "-3.7" gives -4. A word with two points, such as "0.00.5", throws and is skipped.
     */
    private int parseDecimal(String word) throws NumberFormatException {
        int integer = -1;

        int decIdx = word.indexOf('.');
        int lastIdx = word.lastIndexOf('.');

        if (lastIdx == decIdx) {
            String intStr = word.substring(0, decIdx);
            String decStr = word.substring(decIdx + 1,
                Math.min(decIdx + 2, word.length()));

            if (!"".equals(intStr)) {
                integer = Integer.parseInt(intStr);
            } else {
                integer = 0;
            }

            if (!"".equals(decStr)) {
                int dec = Integer.parseInt(decStr);

                if (dec > 4) {
                    if (!intStr.startsWith("-")) {
                        integer += 1;
                    } else {
                        integer -= 1;
                    }
                }
            }


        }else{
            throw new NumberFormatException();
        }


        return integer;
    }

    private int readChar() throws IOException {

        if (eof) {
            return -1;
        }
        boolean done = false;
        int ch = -1;

        // Characters inside a tag are consumed until '>'.
        while (!done && (ch = reader.read()) != -1) {

            if (inTag) {
                if (ch == '>') {
                    inTag = false;
                }
            } else {
                if (ch == '<') {
                    inTag = true;
                    // The '<' is returned as a space, so a tag separates the words on either side
                    // of it.
                    ch = ' ';
                    done = true;
                } else {
                    done = true;
                }
            }
        }

        return ch;
    }
}
