// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

public class FREReadOnlyException extends Exception {
    public FREReadOnlyException(String message) {
        super(message);
    }
}
