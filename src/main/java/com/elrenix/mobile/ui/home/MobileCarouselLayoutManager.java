/*
 * Lays out a non-reversed linear list that never scrolls on a child's behalf and animates
 * code-driven scrolls with its own scroller. Both requestChildRectangleOnScreen overloads return
 * false, so a child or a focus change asking to be brought on screen moves nothing.
 * smoothScrollToPosition builds a fresh CarouselSmoothScroller on each call, which travels at a
 * fixed rate and stops with the target centred rather than merely visible.
 */
package com.elrenix.mobile.ui.home;

public final class MobileCarouselLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    
    public MobileCarouselLayoutManager(android.content.Context context, int orientation) {
        super(context, orientation, false);
    }
    
    @java.lang.Override()
    public final boolean requestChildRectangleOnScreen(@org.jetbrains.annotations.NotNull()
    androidx.recyclerview.widget.RecyclerView parent, @org.jetbrains.annotations.NotNull()
    android.view.View child, @org.jetbrains.annotations.NotNull()
    android.graphics.Rect rect, boolean immediate) {
        // Returning false reports that no scroll took place, so the list stays where the user or
        // the code last left it.
        return false;
    }
    
    @java.lang.Override()
    public final boolean requestChildRectangleOnScreen(@org.jetbrains.annotations.NotNull()
    androidx.recyclerview.widget.RecyclerView parent, @org.jetbrains.annotations.NotNull()
    android.view.View child, @org.jetbrains.annotations.NotNull()
    android.graphics.Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
    
    @java.lang.Override()
    public final void smoothScrollToPosition(@org.jetbrains.annotations.NotNull()
    androidx.recyclerview.widget.RecyclerView recyclerView, @org.jetbrains.annotations.NotNull()
    androidx.recyclerview.widget.RecyclerView.State state, int position) {
        // A new scroller is made per call, and startSmoothScroll stops any smooth scroll still
        // running before this one begins.
        androidx.recyclerview.widget.RecyclerView.SmoothScroller scroller = new CarouselSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
    
    public static final class CarouselSmoothScroller extends androidx.recyclerview.widget.LinearSmoothScroller {
        
        public CarouselSmoothScroller(@org.jetbrains.annotations.NotNull()
        android.content.Context context) {
            super(context);
        }
        
        @java.lang.Override()
        public final float calculateSpeedPerPixel(@org.jetbrains.annotations.NotNull()
        android.util.DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, independent of screen density, so a 1000 px travel takes
            // roughly 250 ms.
            return 0.25F;
        }
        
        // Scrolls so that the target item ends up centred in the box
        @java.lang.Override()
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // With the box at 0..1000 and the item at 100..300, this gives 500 - 200 = 300, moving
            // the item 300 px toward the box's centre; integer division can leave it a pixel off.
            return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
        }
    }
}
