package unnamed;

/**
 * Values are 16.16 fixed point, so 65536 is 1.0.
 */
public class FixedMath {


    // assumes 16 bit shift.
    public static int toInt(int x){
        // The arithmetic shift rounds toward negative infinity, e.g. -98304 (-1.5) gives -2.
        return (x >>16);
    }

    /**
     * Fixed point multiplication. 32bit integers are treated as 16 bit int, 16
     * bit decimal Multiplication is be done in 64 bit space, the 16 bit answer
     * is returned.
     */
    public static int multiply(int x, int y) {
        // For example 131072 (2.0) times 196608 (3.0) gives 393216 (6.0).
        return (int) (((long) x * y) >> 16);
    }

    /**
     * Fixed point division. 32bit integers are treated as 16 bit int, 16 bit
     * decimal Divide operation is done in long space. The result back to 16
     * bit.
     */
    public static int divide(int x, int y) {
        // Shifting x by 32 leaves 32 fractional bits after the divide, and the shift by 16 brings
        // them back to 16. A y of zero throws ArithmeticException.
        return (int) (((long) x << 32) / y >> 16);
    }

    /**
     * Fixed point sine of an angle in degrees, 16.16 format. 11796480 is 180
     * degrees, which maps to 205887, the 16 bit representation of PI. The
     * angle is expected in 0..360 degrees.
     */
    public static int sin(int x) {
        // degrees to radians
        int i = multiply(x, divide(205887, 11796480));
        int sign = 1;
        // fold the angle into 0..PI/2
        if (i > 102943 && i <= 205887) {
            i = 205887 - i;
        } else if (i > 205887 && i <= 308830) {
            i -= 205887;
            sign = -1;
        } else if (i > 308830) {
            i = 411774 - i;
            sign = -1;
        }
        int xtmp = multiply(i, i);
        int ret = multiply(498, xtmp);
        ret -= 10882;
        return sign * multiply(multiply(ret, xtmp) + 65536, i);
    }

    /**
     * Fixed point cosine of an angle in degrees, 16.16 format, in the same
     * form as sin().
     */
    public static int cos(int x) {
        // degrees to radians
        int i = multiply(x, divide(205887, 11796480));
        int sign = 1;
        // fold the angle into 0..PI/2
        if (i > 102943 && i <= 205887) {
            i = 205887 - i;
            sign = -1;
        } else if (i > 102943 && i <= 308830) {
            i -= 205887;
            sign = -1;
        } else if (i > 308830) {
            i = 411774 - i;
        }
        int xtmp = multiply(i, i);
        int ret = multiply(2328, xtmp);
        ret -= 32551;
        return (multiply(ret, xtmp) + 65536) * sign;
    }
}
