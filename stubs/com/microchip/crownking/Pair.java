// Stand-in for the vendor library's pair type (the real library is not to be had): two public,
// assignable values.
package com.microchip.crownking;

public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
