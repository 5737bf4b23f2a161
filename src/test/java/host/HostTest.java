/*
 * A JUnit base class that, before each test, builds a TestHost on that test's temporary folder for
 * the side dist() names, and closes it afterwards. Subclasses override dist() to run the client.
 */
package host;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.neoforged.api.distmarker.Dist;

/** A test class over the launcher: each test starts it on a world folder of its own and stops it after. */
public abstract class HostTest {
    /**
     * JUnit injects a new folder for every test, so no world carries over from one test to the
     * next.
     */
    @TempDir protected Path dir;
    protected TestHost host;

    /** The side the launcher starts: the dedicated server, or Dist.CLIENT for --client. */
    protected Dist dist() { return Dist.DEDICATED_SERVER; }

    @BeforeEach
    protected void startHost() { host = new TestHost(dir, dist()); }

    @AfterEach
    protected void stopHost() { host.close(); }
}
