/*
 * Holds one static helper that returns the int sum of its two arguments.
 */
package net.britevia.cppapplib;

public class AndroidLibTest {
    public static int add(int a, int b) {
        return a + b;
    }
}
