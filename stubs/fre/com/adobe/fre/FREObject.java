// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ActionScript value: a String, int, Number or Boolean, or an "Object" with named properties.
 */
public class FREObject {

    final Object value;

    FREObject(Object value) {
        this.value = value;
    }

    /**
     * This stub makes no thread check, unlike AIR, which throws FREWrongThreadException for calls
     * made off the thread that called the extension function.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /** Only the plain ActionScript class "Object" can be created here. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        // Any class name other than "Object" throws FRENoSuchNameException in this stub, whereas
        // AIR constructs an instance of any ActionScript class it can resolve by that name.
        if (!"Object".equals(className)) {
            throw new FRENoSuchNameException("No class " + className);
        }
        return new FREObject(new LinkedHashMap<String, FREObject>());
    }

    public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException,
            FREASErrorException, FRENoSuchNameException, FREWrongThreadException {
        return properties().get(name);
    }

    public void setProperty(String name, FREObject propertyValue) throws FRETypeMismatchException,
            FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREReadOnlyException,
            FREWrongThreadException {
        properties().put(name, propertyValue);
    }

    @SuppressWarnings("unchecked")
    private Map<String, FREObject> properties() throws FRETypeMismatchException {
        if (!(value instanceof Map)) {
            throw new FRETypeMismatchException("Not an Object: " + this);
        }
        return (Map<String, FREObject>) value;
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).intValue();
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class);
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException("Not a " + type.getSimpleName() + ": " + this);
        }
        return type.cast(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
