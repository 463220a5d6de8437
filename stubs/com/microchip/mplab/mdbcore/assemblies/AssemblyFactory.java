// Stand-in for the vendor library's session factory (the real library is not to be had).
package com.microchip.mplab.mdbcore.assemblies;

import java.util.Properties;

public class AssemblyFactory {

    /** Puts the properties into the session's tool properties. */
    public void SetToolProperties(Assembly session, Properties props) {
        session.GetToolProperties().putAll(props);
    }
}
