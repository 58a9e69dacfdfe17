/*
 * Module install hook that runs the serialization setup when the module is restored.
 */
package com.cyleno.wn;

import com.cyleno.wn.filter.SerializationSetup;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    
    @Override
    public void restored() {
            new SerializationSetup().run();
    }
}
