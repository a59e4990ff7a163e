// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: AEPS (notes/aeps.md). */
final class AepsRoutes {
    private AepsRoutes() {
    }

    static void register(Router r) {
    }
}
