/*
 * At construction, reads a BackEvent's touch x, touch y, progress and swipe edge through a_2.a and
 * copies them into the final fields a, b, c and d_4. toString prints them under the
 * BackEventCompat label.
 */
package d;

import android.window.BackEvent;

public final class b_2 {

    public final float a;

    public final float b;

    public final float c;

    public final int d_4;

    public b_2(BackEvent backEvent) {
        a_2 reader = a_2.a;
        float touchX = reader.d(backEvent);
        float touchY = reader.e(backEvent);
        float progress = reader.b(backEvent);
        int swipeEdge = reader.c(backEvent);
        a = touchX;
        b = touchY;
        c = progress;
        d_4 = swipeEdge;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + a + ", touchY=" + b + ", progress=" + c + ", swipeEdge=" + d_4 + "}";
    }
}
