// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: micro-ATM, AEPS receipt and tickets (notes/matm.md). */
final class MatmRoutes {
    private MatmRoutes() {
    }

    static void register(Router r) {
    }
}
