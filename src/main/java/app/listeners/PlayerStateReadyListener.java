package app.listeners;

import A0.c_2;
import F0.H_2;
import y0.B_2;
import y0.E_2;
import y0.G_2;
import y0.J_2;
import y0.K_2;
import y0.L_2;
import y0.M_2;
import y0.N_2;
import y0.O_2;
import y0.a0_2;
import y0.c0_2;
import y0.f0_2;

import java.util.List;

/**
 * Player listener that seeks once when the player becomes ready and then detaches itself. Every
 * other callback is left empty on purpose.
 */
public final class PlayerStateReadyListener implements N_2 {
    public final H_2 player;
    public final long positionMs;

    /**
     * positionMs is captured at construction and applied later, when state 3 arrives.
     */
    public PlayerStateReadyListener(H_2 player, long positionMs) {
        this.player = player;
        this.positionMs = positionMs;
    }

    public final void A(int value, boolean flag) {
    }

    public final void C(J_2 value) {
    }

    public final void D(int value, boolean flag) {
    }

    public final void E(c_2 value) {
    }

    public final void F(boolean flag) {
    }

    public final void a(int value) {
    }

    // On state 3, applies the stored position once and removes this listener.
    public final void b(int state) {
        // This fires only for state 3. Other states leave the listener attached, so the seek waits
        // until that state is reached.
        if (state == 3) {
            long positionMs = this.positionMs;
            H_2 player = this.player;
            player.j(5, positionMs);
            // Removing the listener keeps later state-3 events, such as after buffering, from
            // seeking back to the same position.
            player.L(this);
        }
    }

    public final void c(J_2 value) {
    }

    public final void d(int value) {
    }

    public final void e(f0_2 value) {
    }

    public final void f(L_2 value) {
    }

    public final void h(K_2 value) {
    }

    public final void i(G_2 value) {
    }

    public final void j(int value, O_2 previous, O_2 current) {
    }

    public final void k(boolean flag) {
    }

    public final void l(c0_2 value) {
    }

    public final void m(a0_2 value) {
    }

    public final void n(int first, int second) {
    }

    public final void o(int value) {
    }

    public final void q(B_2 value, int reason) {
    }

    public final void r(boolean flag) {
    }

    public final void s() {
    }

    public final void u(boolean flag) {
    }

    public final void v(E_2 value) {
    }

    public final void w(List list) {
    }

    public final void y(M_2 value) {
    }
}
