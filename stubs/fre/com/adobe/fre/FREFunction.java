// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

/** A native function that ActionScript calls by the name its context maps it to. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
