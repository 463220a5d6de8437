// Stand-in for the vendor library's logger (the real library is not to be had).
package com.microchip.mplab.logger;

import java.util.logging.Logger;

public class MPLABLogger {
    public static final Logger mplog = Logger.getLogger(MPLABLogger.class.getName());
}
