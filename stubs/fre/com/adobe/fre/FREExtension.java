// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

/** The entry point the AIR host loads; it asks it for the context that ActionScript talks to. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
