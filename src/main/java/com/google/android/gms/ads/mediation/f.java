/*
 * Holds the state of one mediated ad: two boolean flags, an extras Bundle, views and a controller,
 * each read and written through small accessors. The methods that take a View and e() have empty
 * bodies here, so they do nothing unless a subclass overrides them. d() is overridable and returns
 * the protected view e, which subclasses can set directly.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bfm;

@bfm
public class f {
    protected boolean b;
    protected boolean c;
    protected Bundle d;
    private View a;
    private boolean g;
    private com.google.android.gms.ads.i controller;
    protected View e;

    public f() {
        // The extras start as an empty Bundle, so c() returns non-null until a(Bundle) replaces
        // it.
        this.d = new Bundle();
    }

    public void a(View view) {
    }

    public final boolean a() {
        return this.b;
    }

    public final void a(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.c;
    }

    public final void b(boolean value) {
        this.c = value;
    }

    public View d() {
        return this.e;
    }

    public final Bundle c() {
        return this.d;
    }

    /**
     * This replaces the Bundle reference wholesale, and whatever is passed, including null, is
     * what c() returns afterwards.
     */
    public final void a(Bundle bundle) {
        this.d = bundle;
    }

    public final View f() {
        return this.a;
    }

    public final com.google.android.gms.ads.i g() {
        return this.controller;
    }

    public final void a(com.google.android.gms.ads.i controller) {
        this.controller = controller;
    }

    public boolean h() {
        return this.g;
    }

    public void b(View view) {
    }

    public void c(View view) {
    }

    public void e() {
    }
}
