// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: passwords, notifications and push, web screens (notes/account.md). */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(Router r) {
    }
}
