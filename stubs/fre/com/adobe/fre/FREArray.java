// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

/** An ActionScript Array. */
public class FREArray extends FREObject {

    private FREArray(List<FREObject> elements) {
        super(elements);
    }

    @SuppressWarnings("unchecked")
    private List<FREObject> elements() {
        return (List<FREObject>) value;
    }

    /**
     * No thread check is made in this stub, while AIR throws FREWrongThreadException for calls
     * made off the thread that called the extension function.
     */
    public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException {
        FREArray array = new FREArray(new ArrayList<FREObject>());
        array.resize(numElements);
        return array;
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return elements().size();
    }

    public void setLength(long length) throws FREInvalidObjectException, FREWrongThreadException,
            FREReadOnlyException {
        resize(length);
    }

    private void resize(long length) {
        List<FREObject> list = elements();
        while (list.size() > length) {
            list.remove(list.size() - 1);
        }
        while (list.size() < length) {
            list.add(null);
        }
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return elements().get((int) index);
    }

    /** The index must lie within the current length. */
    public void setObjectAt(long index, FREObject element) throws FREInvalidObjectException,
            FRETypeMismatchException, FREWrongThreadException {
        if (index < 0 || index >= elements().size()) {
            throw new FREInvalidObjectException("Index " + index + " outside length " + elements().size());
        }
        elements().set((int) index, element);
    }
}
