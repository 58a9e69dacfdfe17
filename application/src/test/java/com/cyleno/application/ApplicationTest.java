/*
 * Starts the application headless with every module of every cluster enabled, and checks that
 * three named modules are found and enabled.
 */
package com.cyleno.application;

import java.util.logging.Level;
import junit.framework.Test;
import org.netbeans.junit.NbModuleSuite;
import org.netbeans.junit.NbTestCase;
import org.openide.modules.ModuleInfo;
import org.openide.modules.Modules;

/**
 * Boots the built application with its real modules.
 */
public class ApplicationTest extends NbTestCase {

    /**
     * Any SEVERE log message during the run fails the suite.
     */
    public static Test suite() {
        return NbModuleSuite.createConfiguration(ApplicationTest.class)
                .gui(false).clusters(".*").enableModules(".*")
                .failOnMessage(Level.SEVERE).suite();
    }

    public ApplicationTest(String name) {
        super(name);
    }

    public void testCylenoModulesEnabled() {
        for (String cnb : new String[] {"com.cyleno", "com.cyleno.wn.update", "com.cyleno.license"}) {
            ModuleInfo m = Modules.getDefault().findCodeNameBase(cnb);
            // The module name is the assertion message, so a failure tells which module is missing
            // or disabled.
            assertNotNull(cnb, m);
            assertTrue(cnb, m.isEnabled());
        }
    }
}
