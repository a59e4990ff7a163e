// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: add money, payment requests, payouts, UPI (notes/payments.md). */
final class PaymentRoutes {
    private PaymentRoutes() {
    }

    static void register(Router r) {
    }
}
