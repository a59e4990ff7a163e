// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the stand-in backend alone (for manual runs) until the process is stopped. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer.ensureStarted();
        for (String line : Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && f[0].equals(StandInServer.ip())) {
                System.out.println("[standin] answering https://" + f[1] + "/ on " + f[0] + ":443 and :8443");
            }
        }
        Thread.currentThread().join();
    }
}
