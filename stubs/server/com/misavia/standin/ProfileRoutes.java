// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/** Endpoints of the area: profile, bank accounts, documents, onboarding and KYC (notes/profile.md). */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Router r) {
    }
}
