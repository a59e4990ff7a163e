// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: cash point, recharge, complaints and tickets, reprint (notes/services.md). */
final class ServicesRoutes {
    private ServicesRoutes() {
    }

    static void register(Router r) {
    }
}
