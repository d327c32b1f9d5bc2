/*
 * Checks the fixed-point sine and cosine against Math at 20, 70, 110 and on to 340 degrees, which
 * puts two angles in each quadrant.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FixedMathTest {

    @Test
    public void sineAndCosineInEachQuadrant() {
        for (int degrees = 20; degrees < 360; degrees += 90) {
            for (int angle : new int[]{degrees, degrees + 50}) {
                double radians = Math.toRadians(angle);
                // Degrees go in shifted left by 16 bits and results are scaled back by 65536, so
                // 110 degrees is passed as 7208960.
                assertEquals("sin " + angle, Math.sin(radians), FixedMath.sin(angle << 16) / 65536.0, 0.02);
                assertEquals("cos " + angle, Math.cos(radians), FixedMath.cos(angle << 16) / 65536.0, 0.02);
            }
        }
    }
}
