// Stand-in for the vendor library's option type (the real library is not to be had): an option
// editor is created for one; the callers pass none.
package com.microchip.crownking.opt;

public interface Option {
}
