/*
 * Hosts one child view at index 0, centering it and sizing itself to that child's measured size.
 * When there is no child, or it is gone, the view sizes itself from the ad size that the field a
 * reports. The ad listener, ad size and ad unit id are not stored here; each setter and getter
 * passes straight through to that same field.
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.internal.arl;
import com.google.android.gms.internal.bfm;
import com.google.android.gms.internal.jn;

@bfm
public final class b_2 extends ViewGroup {
    private arl a;

    protected b_2() {
        super(null);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // A gone child takes no space and is not positioned.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // The child is centered in the parent's own width. For example, a width of 300 with a
            // child measured at 200 gives a left offset of (300 - 200) / 2 = 50.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = 0;
        View childAt = getChildAt(0);
        // With no visible child, the reserved space comes from the ad size, so the view keeps the
        // ad's footprint before any content is attached.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            d adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jn.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            } else {
                width = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        // The raw size is first raised to the suggested minimum. resolveSize then fits it to the
        // parent's measure spec, so an EXACTLY spec always wins and an AT_MOST spec caps the
        // value.
        width = Math.max(width, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final void setAdListener(a_2 adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(d adSize) {
        // A single size is passed as a one-element array.
        this.a.a(new d[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    public final a_2 getAdListener() {
        return this.a.b();
    }

    public final d getAdSize() {
        return this.a.c();
    }
}
